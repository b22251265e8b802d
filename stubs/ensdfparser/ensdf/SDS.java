package ensdfparser.ensdf;

/**
 * Stand-in for the ensdfparser library (stubs/): a value string with its uncertainty and unit.
 */
public class SDS {
    private String s, ds, unit;

    public SDS(String s, String ds, String unit) {
        this.s = s == null ? "" : s.trim();
        this.ds = ds == null ? "" : ds.trim();
        this.unit = unit == null ? "" : unit.trim();
    }

    public boolean isEmpty() { return s.isEmpty(); }

    public String s() { return s; }

    public String ds() { return ds; }

    public String sds() { return (s + " " + unit + " " + ds).trim().replaceAll("\\s+", " "); }
}
