package ensdfparser.ensdf;

import java.util.Vector;

/**
 * Stand-in for the ensdfparser library (stubs/): a level record (also the level part of a parent record), with the
 * gamma, decay and delayed-particle records placed under it.
 */
public class Level extends Record {
    Vector<Gamma> gammasV = new Vector<Gamma>();
    Vector<Record> decaysV = new Vector<Record>();
    Vector<DParticle> dparticlesV = new Vector<DParticle>();

    public String JPiS() { return col(22, 39); }

    public String T12S() {
        String t = col(40, 49);
        return t.contains(" ") ? t.substring(0, t.indexOf(' ')) : t;
    }

    public String T12Unit() {
        String t = col(40, 49);
        return t.contains(" ") ? t.substring(t.indexOf(' ') + 1).trim() : "";
    }

    public String DT12S() { return col(50, 55); }

    public String LS() { return col(56, 64); }

    public String SS() { return col(65, 74); }

    public String DSS() { return col(75, 76); }

    public String msS() { return col(78, 79); }

    public Gamma gammaAt(int i) { return gammasV.get(i); }

    public Vector<Gamma> gammasV() { return gammasV; }

    /** The B, E and A records fed from this level, in file order. */
    public Vector<Record> decaysV() { return decaysV; }

    public Vector<DParticle> dparticlesV() { return dparticlesV; }
}
