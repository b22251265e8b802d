package ensdfparser.ensdf;

/**
 * Stand-in for the ensdfparser library (stubs/): an alpha decay record.
 */
public class Alpha extends Record {
    public String IAS() { return col(22, 29); }

    public String DIAS() { return col(30, 31); }

    public String HFS() { return col(32, 39); }

    public String DHFS() { return col(40, 41); }
}
