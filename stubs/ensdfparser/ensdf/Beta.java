package ensdfparser.ensdf;

/**
 * Stand-in for the ensdfparser library (stubs/): a B- decay record.
 */
public class Beta extends Record {
    public String IBS() { return col(22, 29); }

    public String DIBS() { return col(30, 31); }

    public String LOGFTS() { return col(42, 49); }

    public String DLOGFTS() { return col(50, 55); }

    public String UN() { return col(78, 79); }
}
