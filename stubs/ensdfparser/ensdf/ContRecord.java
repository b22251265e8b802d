package ensdfparser.ensdf;

/**
 * Stand-in for the ensdfparser library (stubs/): one item of a continuation record,
 * "NAME=value [unit] [unc] [(ref)]", "NAME<value", "NAME LE value" or "NAME AP value". An item
 * that has no such form is suppressed.
 */
public class ContRecord {
    private String name = "", s = "", ds = "", units = "", ref = "";
    private boolean suppressed = false;

    public ContRecord(String item) {
        item = item.trim();
        if (item.endsWith(")") && item.lastIndexOf(" (") > 0) {
            ref = item.substring(item.lastIndexOf(" (") + 2, item.length() - 1).trim();
            item = item.substring(0, item.lastIndexOf(" (")).trim();
        }
        java.util.regex.Matcher m = java.util.regex.Pattern
            .compile("^(.+?)\\s*(<=|>=|=|<|>|\\s(?:LT|GT|LE|GE|AP|CA|SY)\\s)\\s*(.+)$").matcher(item);
        if (!m.find()) {
            name = item;
            suppressed = true;
            return;
        }
        name = m.group(1).trim();
        String op = m.group(2).trim();
        String[] t = m.group(3).trim().split("\\s+");
        s = t[0];
        if (!op.equals("=")) {
            ds = op.equals("<") ? "LT" : op.equals(">") ? "GT" : op.equals("<=") ? "LE" : op.equals(">=") ? "GE" : op;
            if (t.length > 1) units = t[1];
        } else if (t.length == 2) {
            if (t[1].matches("\\d+|\\+\\d+-\\d+|[A-Z]{2}")) ds = t[1];
            else units = t[1];
        } else if (t.length >= 3) {
            units = t[1];
            ds = t[2];
        }
    }

    public String name() { return name; }

    public String s() { return s; }

    public String ds() { return ds; }

    public String units() { return units; }

    public String ref() { return ref; }

    public boolean isSuppressed() { return suppressed; }
}
