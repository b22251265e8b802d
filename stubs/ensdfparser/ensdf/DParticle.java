package ensdfparser.ensdf;

/**
 * Stand-in for the ensdfparser library (stubs/): a delayed-particle record; the particle is in column 9.
 */
public class DParticle extends Level {
    public String particle() { return col(9, 9); }

    public String IPS() { return col(22, 29); }

    public String DIPS() { return col(30, 31); }

    public String EIS() { return col(32, 39); }

    public String coinS() { return col(78, 78); }
}
