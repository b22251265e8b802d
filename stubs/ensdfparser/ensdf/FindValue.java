package ensdfparser.ensdf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the ensdfparser library (stubs/): finds "NAME=value unc (ref)" in a comment line or
 * entry; the uncertainty may be written "4", "{I4}", "+4-3", or as a limit ("NAME<value",
 * "NAME LE value", "NAME AP value").
 */
public class FindValue {
    private String s = "", ds = "", ref = "";

    public void findValueInLine(String line, String name) {
        String text = line.length() > 9 ? line.substring(9) : line;
        findValueInEntry(text, name);
    }

    public void findValueInEntry(String entry, String name) {
        s = ds = ref = "";
        Matcher m = Pattern.compile("(?<![A-Za-z0-9|])" + Pattern.quote(name)
            + "\\s*(<=|>=|=|<|>|\\s(?:LT|GT|LE|GE|AP|CA|SY)\\s)\\s*([-+]?[0-9.]+(?:[EeDd][-+]?\\d+)?)"
            + "(?:\\s*(?:\\{I(\\d+)\\}|(\\+\\d+-\\d+)|(\\d+)(?![0-9.])))?(?:\\s*\\(([^)]*)\\))?").matcher(entry);
        if (!m.find()) return;
        s = m.group(2);
        String op = m.group(1).trim();
        if (!op.equals("="))
            ds = op.equals("<") ? "LT" : op.equals(">") ? "GT" : op.equals("<=") ? "LE" : op.equals(">=") ? "GE" : op;
        else
            ds = m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : m.group(5) != null ? m.group(5) : "";
        ref = m.group(6) == null ? "" : m.group(6).trim();
    }

    public boolean canGetV() { return !s.isEmpty(); }

    public boolean canGetX() {
        try {
            Double.parseDouble(s);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String s() { return s; }

    public String ds() { return ds; }

    public String ref() { return ref; }
}
