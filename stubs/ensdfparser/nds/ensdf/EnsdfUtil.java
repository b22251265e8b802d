package ensdfparser.nds.ensdf;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the ensdfparser library (stubs/): ENSDF line and half-life unit helpers.
 */
public class EnsdfUtil {
    private static final List<String> units = Arrays.asList("Y", "D", "H", "M", "S", "MS", "US", "NS", "PS", "FS", "AS");
    private static final double[] factors = {365.2422, 24, 60, 60, 1000, 1000, 1000, 1000, 1000, 1000};

    /** Columns 6 to 8 of the line. */
    public static String getENSDFLineType(String line) {
        return String.format("%-80s", line).substring(5, 8);
    }

    public static boolean isRecordLine(String line, String type) {
        return getENSDFLineType(line).equals("  " + type);
    }

    public static boolean isHalflifeUnit(String unit) {
        return units.contains(unit.trim().toUpperCase());
    }

    /**
     * The next smaller ("SMALL") or bigger ("BIG") unit and the factor that takes a value into it,
     * or {"", ""} at the end of the scale.
     */
    public static String[] nextHalflifeUnit(String unit, String direction) {
        int i = units.indexOf(unit.trim().toUpperCase());
        if (direction.equalsIgnoreCase("SMALL") && i >= 0 && i < units.size() - 1)
            return new String[] {units.get(i + 1), String.valueOf(factors[i])};
        if (direction.equalsIgnoreCase("BIG") && i > 0)
            return new String[] {units.get(i - 1), String.valueOf(1 / factors[i - 1])};
        return new String[] {"", ""};
    }

    /** "NAME=value {Iunc}" as written in a mixed-case comment; leading '#' marks are dropped. */
    public static String printValueAsComment(String name, String s, String ds) {
        name = name.replaceAll("^#+", "");
        if (ds == null || ds.isEmpty()) return name + "=" + s;
        String limit = ds.equals("LT") ? "<" : ds.equals("GT") ? ">" : ds.equals("LE") ? "{<=}" : ds.equals("GE") ? "{>=}" : "";
        if (!limit.isEmpty()) return name + limit + s;
        if (ds.matches("[A-Z]{2}")) return name + " " + ds + " " + s;
        return name + "=" + s + " {I" + ds + "}";
    }
}
