package ensdfparser.ensdf;

import java.util.Vector;

/**
 * Stand-in for the ensdfparser library (stubs/): what every ENSDF record has, read from its
 * lines: the primary record line, its continuation items, comments and documentation.
 */
public class Record {
    protected String line = "";
    protected Vector<Comment> commentV = new Vector<Comment>();
    protected Vector<Comment> documentV = new Vector<Comment>();
    protected Vector<ContRecord> contRecsV = new Vector<ContRecord>();
    /** Every continuation item, also those the record takes itself (FL=, FLAG=). */
    protected Vector<ContRecord> items = new Vector<ContRecord>();

    /** The primary record line first, then its continuation, comment and document lines. */
    public void setValues(Vector<String> lines) throws Exception {
        line = pad(lines.get(0));
        StringBuilder cont = new StringBuilder();
        Vector<Comment> last = null;
        StringBuilder text = null;
        for (int i = 1; i < lines.size(); i++) {
            String l = pad(lines.get(i));
            char c6 = l.charAt(5), c7 = Character.toUpperCase(l.charAt(6));
            if (c7 == ' ') {
                cont.append('$').append(l.substring(9).trim());
                continue;
            }
            Vector<Comment> target = c7 == 'D' ? documentV : commentV;
            if (c6 != ' ' && target == last && text != null) {
                text.append(' ').append(l.substring(9).trim());
                target.set(target.size() - 1, new Comment(text.toString()));
            } else {
                text = new StringBuilder(l.substring(9).trim());
                target.add(new Comment(text.toString()));
                last = target;
            }
        }
        for (String item : cont.toString().split("\\$"))
            if (!item.trim().isEmpty()) items.add(new ContRecord(item));
        for (ContRecord c : items)
            if (!c.name().equalsIgnoreCase("FL") && !c.name().equalsIgnoreCase("FLAG")) contRecsV.add(c);
    }

    static String pad(String s) {
        return String.format("%-80s", s);
    }

    /** Columns from-to, 1-based and inclusive, trimmed. */
    protected String col(int from, int to) {
        return line.substring(from - 1, to).trim();
    }

    protected String item(String name) {
        for (ContRecord c : items)
            if (c.name().equalsIgnoreCase(name)) return c.s();
        return "";
    }

    protected static float num(String s) {
        try {
            return Float.parseFloat(s.replace("(", "").replace(")", "").trim());
        } catch (Exception e) {
            return -1f;
        }
    }

    protected float unc(String s, String ds) {
        return new SDS2XDX(s.replace("(", "").replace(")", ""), ds).dxf();
    }

    public String ES() { return col(10, 19); }

    public String DES() { return col(20, 21); }

    public float EF() { return num(ES()); }

    public float DEF() { return unc(ES(), DES()); }

    public String flag() { return col(77, 77); }

    public String q() { return col(80, 80); }

    public Vector<Comment> commentV() { return commentV; }

    public Comment commentAt(int i) { return commentV.get(i); }

    public Vector<Comment> documentV() { return documentV; }

    public Comment documentAt(int i) { return documentV.get(i); }

    public Vector<ContRecord> contRecsV() { return contRecsV; }
}
