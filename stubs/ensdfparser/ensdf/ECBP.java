package ensdfparser.ensdf;

/**
 * Stand-in for the ensdfparser library (stubs/): an EC/B+ decay record.
 */
public class ECBP extends Beta {
    public String IES() { return col(32, 39); }

    public String DIES() { return col(40, 41); }

    public String TIS() { return col(65, 74); }

    public String DTIS() { return col(75, 76); }
}
