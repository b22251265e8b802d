package ensdfparser.ensdf;

/**
 * Stand-in for the ensdfparser library (stubs/): a gamma record; ILI and FLI are the indexes of its initial
 * level and of the level it feeds, -1 when none.
 */
public class Gamma extends Record {
    int ILI = -1, FLI = -1;

    public String RIS() { return col(22, 29); }

    public String DRIS() { return col(30, 31); }

    public double RID() { return num(RIS()); }

    public double DRID() { return unc(RIS(), DRIS()); }

    public String MS() { return col(32, 41); }

    public String MRS() { return col(42, 49); }

    public String DMRS() { return col(50, 55); }

    public String CCS() { return col(56, 62); }

    public String DCCS() { return col(63, 64); }

    public String TIS() { return col(65, 74); }

    public String DTIS() { return col(75, 76); }

    public String coinS() { return col(78, 78); }

    public String flag() { return col(77, 77) + item("FLAG"); }

    public String FLRecord() { return item("FL"); }

    public int ILI() { return ILI; }

    public int FLI() { return FLI; }
}
