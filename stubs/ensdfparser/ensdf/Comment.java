package ensdfparser.ensdf;

/**
 * Stand-in for the ensdfparser library (stubs/): a comment or documentation text of a record, its
 * head being the field names before a leading '$' (" 60NI cG E,RI$From 1990AB01": head "E,RI").
 */
public class Comment {
    private String head = "", body = "";

    public Comment(String text) {
        text = text.trim();
        int i = text.indexOf('$');
        if (i > 0 && !text.substring(0, i).trim().contains(" ")) {
            head = text.substring(0, i).trim();
            text = text.substring(i + 1);
        }
        body = text.trim();
    }

    public String head() { return head; }

    public String body() { return body; }
}
