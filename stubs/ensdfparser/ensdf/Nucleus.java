package ensdfparser.ensdf;

/**
 * Stand-in for the ensdfparser library (stubs/): a nucleus read from a NUCID (" 60NI": A=60, EN="Ni").
 */
public class Nucleus {
    private int A = 0;
    private String EN = "";

    public Nucleus(String nucid) {
        String s = nucid.trim();
        int i = 0;
        while (i < s.length() && Character.isDigit(s.charAt(i))) i++;
        if (i > 0) A = Integer.parseInt(s.substring(0, i));
        EN = s.substring(i);
        if (EN.length() > 1) EN = EN.charAt(0) + EN.substring(1).toLowerCase();
    }

    public int A() { return A; }

    public String EN() { return EN; }

    public String nameENSDF() { return (A + EN).toUpperCase(); }
}
