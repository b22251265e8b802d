package privavik.ensdf;

import ensdfparser.ensdf.FindValue;
import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.nds.util.Str;

import excelapi.excel.Excel;
import excelapi.excel.Table;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the record wraps and the converters.
 */
public class Util {

    /**
     * Pad s with spaces to length n.
     * @throws IOException if s is longer than n
     */
    public static String fixLength(String s, int n) throws IOException {
        // Never truncates; an overlong string is an error.
        if (s.length() > n)
            throw new IOException("\"" + s + "\" is longer than " + n + " characters");
        return String.format("%-" + n + "s", s);
    }

    /**
     * "60Ni" gives " 60NI": mass number right-justified in columns 1-3, element in 4-5.
     */
    public static String makeNUCIDPrefix(String NUCID) {
        String s = NUCID.trim().toUpperCase();
        // Leading digits are the mass number: "60NI" gives i = 2. A mass of more than three digits
        // or an element of more than two letters makes the prefix longer than 5 characters.
        int i = 0;
        while (i < s.length() && Character.isDigit(s.charAt(i))) i++;
        return String.format("%3s%-2s", s.substring(0, i), s.substring(i));
    }

    /**
     * The number in an energy string: "1234.5+X" gives "1234.5", "X+100" gives "100", "X" gives "".
     */
    public static String getNumberPart(String s) {
        // The first number in the string. A sign is not part of the match, so "-5" gives "5".
        Matcher m = Pattern.compile("\\d*\\.?\\d+(?:[eE][-+]?\\d+)?").matcher(s);
        return m.find() ? m.group() : "";
    }

    /**
     * Round a value and its uncertainty when the uncertainty passes errorLimit; anything else is
     * returned as it is.
     * @return {value, uncertainty}
     */
    public static String[] checkUncertainty(String val, String unc, int errorLimit) {
        // Every digit run is checked, so "+4-40" with a limit of 35 counts as too big.
        Matcher m = Pattern.compile("\\d+").matcher(unc);
        boolean tooBig = false;
        while (m.find())
            tooBig |= Integer.parseInt(m.group()) > errorLimit;
        // Returned unchanged unless some part passes the limit, the value is numeric and the
        // uncertainty is plain or "+n-m".
        if (!tooBig || !Str.isNumeric(val) || !unc.matches("\\d+|\\+\\d+-\\d+"))
            return new String[] {val, unc};
        SDS2XDX sx = new SDS2XDX(val, unc);
        sx.setErrorLimit(errorLimit);
        return new String[] {sx.s(), sx.ds()};
    }

    /**
     * Split "1.23(4)", "1.23 4" or "1.23(+4-3)" into {value, uncertainty}; text that is not a
     * number with an uncertainty, such as "+SN", is returned whole, and "" as an empty array.
     */
    public static String[] parseDataEntry(String s) {
        s = s.trim();
        if (s.isEmpty()) return new String[0];
        // Group 1 is the value up to a space or "(". Group 2 is a bracketed uncertainty and group
        // 3 one after a space. A lone "1.23" matches neither, so it comes back whole as a
        // one-element array.
        Matcher m = Pattern.compile("^([^\\s(]+)\\s*(?:\\(([^)]+)\\)|\\s([^\\s]+))$").matcher(s);
        if (m.find() && Str.isNumeric(m.group(1)))
            return new String[] {m.group(1), m.group(2) != null ? m.group(2).trim() : m.group(3)};
        return new String[] {s};
    }

    /**
     * ENSDF comment or document lines for the texts, each wrapped to 80 columns with the
     * continuation mark in column 6. A text without a head loses its leading '$'. With
     * isLowerCase false the text and the comment mark are put in upper case.
     */
    public static String makeENSDFLine(String prefix, Vector<String> textV, boolean isLowerCase) {
        StringBuilder out = new StringBuilder();
        if (!isLowerCase) prefix = prefix.toUpperCase();
        for (String text : textV) {
            // A leading '$' is dropped before the blank test, so "$" alone is skipped.
            if (text.startsWith("$")) text = text.substring(1);
            if (text.trim().isEmpty()) continue;
            if (!isLowerCase) text = text.toUpperCase();
            out.append(Str.wrapString(text, prefix, 80, 5)).append("\n");
        }
        return out.toString();
    }

    private static String limit(String unc) {
        switch (unc) {
        case "LT": return "<";
        case "GT": return ">";
        case "LE": return "<=";
        case "GE": return ">=";
        // Any other two-letter code, such as "AP", becomes " AP "; "" means the uncertainty is not
        // a limit.
        default: return unc.matches("[A-Z]{2}") ? " " + unc + " " : "";
        }
    }

    /**
     * "NAME=value unit {Iunc}" in lower case, "NAME=value unit unc" in upper case; a limit gives
     * "NAME<value", "NAME AP value".
     */
    public static String printValueInComment(String name, String val, String unc, String unit, boolean isLowerCase)
            throws IOException {
        if (val.isEmpty()) return "";
        String u = unit.isEmpty() ? "" : " " + unit;
        // A limit replaces the "=" and the uncertainty: "LT" gives "NAME<value".
        if (!limit(unc).isEmpty()) return name + limit(unc) + val + u;
        if (unc.isEmpty()) return name + "=" + val + u;
        return name + "=" + val + u + (isLowerCase ? " {I" + unc + "}" : " " + unc);
    }

    /**
     * "NAME=value unit unc" as a continuation item; a limit gives "NAME<value", "NAME LE value".
     */
    public static String printValueInContinuation(String name, String val, String unc, String unit) throws IOException {
        if (val.isEmpty()) return "";
        String u = unit.isEmpty() ? "" : " " + unit;
        // Here only LT and GT become symbols; LE, GE and the other codes are written as words.
        if (unc.equals("LT") || unc.equals("GT")) return name + limit(unc) + val + u;
        if (unc.matches("[A-Z]{2}")) return name + " " + unc + " " + val + u;
        // trim drops the trailing space when unc is empty.
        return (name + "=" + val + u + " " + unc).trim();
    }

    /**
     * ICC values in a gamma's comments, keyed by shell: "|a(K)exp=0.0123 {I4}" under "K",
     * "|a(T)exp" under "T", ratios such as "K/L=2.3 3" under "K/L".
     */
    public static HashMap<String, Vector<FindValue>> findCCsInComments(GammaWrap gamma) {
        HashMap<String, Vector<FindValue>> out = new HashMap<String, Vector<FindValue>>();
        // The first alternative takes the shell from "|a(...)exp". The second takes a ratio such
        // as "K/L=" not preceded by a letter or '|'.
        Pattern p = Pattern.compile("\\|a\\(([A-Z0-9+]+)\\)exp|(?<![A-Za-z|])([KLMNO]\\d?/[KLMNO]\\d?)\\s*=");
        for (String c : gamma.commentsV()) {
            Matcher m = p.matcher(c);
            while (m.find()) {
                String shell = m.group(1) != null ? m.group(1) : m.group(2);
                FindValue fv = new FindValue();
                // The value is searched from the match on, keyed by the whole "|a(K)exp" text or
                // by the ratio.
                fv.findValueInEntry(c.substring(m.start()), m.group(1) != null ? m.group() : shell);
                // Matches whose value cannot be read are dropped.
                if (!fv.canGetX()) continue;
                out.computeIfAbsent(shell, k -> new Vector<FindValue>()).add(fv);
            }
        }
        return out;
    }

    /**
     * The first sheet of a workbook as text cells [row][column].
     */
    public static String[][] readExcelTable(String path) throws IOException {
        try {
            Table table = new Excel(path).getTableOfSheetAt(0);
            String[][] out = new String[table.nRows()][table.nColumns()];
            for (int i = 0; i < out.length; i++)
                for (int j = 0; j < out[i].length; j++)
                    out[i][j] = table.valueAt(i, j);
            return out;
        } catch (Exception e) {
            // Any failure is turned into an IOException naming the path.
            throw new IOException("Cannot read " + path + ": " + e.getMessage());
        }
    }

    /** By energy; records whose energy is not a number keep their order, after the others. */
    public static <T extends ENSDFRecord> void sortByEnergy(Vector<T> recordsV) {
        // Non-numeric energies sort as Double.MAX_VALUE. Collections.sort is stable, so they keep
        // their order at the end. "X+100" sorts at 100.
        Collections.sort(recordsV, Comparator.comparingDouble((T r) -> {
            String s = getNumberPart(r.ES() == null ? "" : r.ES());
            return s.isEmpty() ? Double.MAX_VALUE : Double.parseDouble(s);
        }));
    }

    public static void sortEntries(Vector<ENSDFRecord> recordsV) {
        sortByEnergy(recordsV);
    }

    public static void sortGammas(Vector<GammaWrap> gammasV) {
        sortByEnergy(gammasV);
    }
}
