package ensdfparser.nds.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Stand-in for the ensdfparser library (stubs/): string helpers for ENSDF text.
 */
public class Str {
    public static boolean isNumeric(String s) {
        try {
            Double.parseDouble(s.trim());
            return !s.trim().isEmpty() && !s.trim().matches(".*[fFdD]$");
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isInteger(String s) {
        try {
            Integer.parseInt(s.trim());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isLetters(String s) {
        return s != null && s.matches("[A-Za-z]+");
    }

    public static boolean isDigit(char c) {
        return Character.isDigit(c);
    }

    public static boolean hasMatch(String s, String regex) {
        return Pattern.compile(regex).matcher(s).find();
    }

    /** True when any of (), [] or {} is unbalanced or closed in the wrong order. */
    public static boolean hasUnmatchedBracketAny(String s) {
        StringBuilder stack = new StringBuilder();
        for (char c : s.toCharArray()) {
            int i = "([{".indexOf(c), j = ")]}".indexOf(c);
            if (i >= 0) stack.append(c);
            else if (j >= 0) {
                if (stack.length() == 0 || stack.charAt(stack.length() - 1) != "([{".charAt(j)) return true;
                stack.setLength(stack.length() - 1);
            }
        }
        return stack.length() > 0;
    }

    public static String rtrim(String s) {
        return s.replaceAll("\\s+$", "");
    }

    public static int findNDigitsAfterDot(String s) {
        int i = s.trim().indexOf('.');
        return i < 0 ? 0 : s.trim().length() - i - 1;
    }

    public static String roundToNDigitsAfterDot(String s, int n) {
        return new BigDecimal(s.trim()).setScale(n, RoundingMode.HALF_UP).toPlainString();
    }

    public static Vector<String> splitString(String s, String sep) {
        Vector<String> out = new Vector<String>();
        for (String t : s.split(Pattern.quote(sep), -1))
            out.add(t);
        return out;
    }

    /** Trims every element and drops the empty ones. */
    public static Vector<String> trimV(Vector<String> v) {
        Vector<String> out = new Vector<String>();
        for (String t : v)
            if (!t.trim().isEmpty()) out.add(t.trim());
        return out;
    }

    public static Vector<String> readFile(File f) throws IOException {
        return new Vector<String>(Files.readAllLines(f.toPath(), StandardCharsets.ISO_8859_1));
    }

    /** A resource on the classpath, or null. */
    public static InputStream getInputStream(String name) {
        return Str.class.getClassLoader().getResourceAsStream(name.startsWith("/") ? name.substring(1) : name);
    }

    /**
     * Wraps text into lines of at most maxLen columns that start with prefix; on each line after
     * the first the character at markPos of the prefix becomes the continuation mark 2, 3, ...,
     * A, B, ... Lines are broken at a blank or after a '$' or ','. Lines are joined by "\n".
     */
    public static String wrapString(String text, String prefix, int maxLen, int markPos) {
        StringBuilder out = new StringBuilder();
        int width = maxLen - prefix.length();
        String rest = text.trim();
        String marks = "23456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        for (int n = 0; !rest.isEmpty(); n++) {
            String p = prefix;
            if (n > 0) p = prefix.substring(0, markPos) + marks.charAt(Math.min(n - 1, marks.length() - 1)) + prefix.substring(markPos + 1);
            int cut = rest.length();
            if (cut > width) {
                cut = width;
                for (int i = width; i > width / 2; i--) {
                    char c = rest.charAt(i - 1);
                    if (c == ' ' || c == '$' || c == ',') { cut = i; break; }
                }
            }
            if (n > 0) out.append("\n");
            out.append(p).append(rtrim(rest.substring(0, cut)));
            rest = rest.substring(cut).trim();
        }
        return out.toString();
    }

    /** ENSDF lines of text for the NUCID (e.g. "60NI") with a record prefix such as " cG ". */
    public static Vector<String> makeENSDFLines(String NUCID, String prefix, String text) {
        String id = NUCID.trim().toUpperCase();
        int i = 0;
        while (i < id.length() && Character.isDigit(id.charAt(i))) i++;
        String nucid = String.format("%3s%-2s", id.substring(0, i), id.substring(i));
        return new Vector<String>(java.util.Arrays.asList(wrapString(text, nucid + prefix, 80, 5).split("\n")));
    }
}
