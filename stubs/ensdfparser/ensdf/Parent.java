package ensdfparser.ensdf;

import java.util.Vector;

/**
 * Stand-in for the ensdfparser library (stubs/): a parent record: the parent nucleus, its level (E, J, T
 * in the level columns) and the Q value.
 */
public class Parent extends Record {
    private Level level = new Level();

    public void setValues(Vector<String> lines) throws Exception {
        super.setValues(lines);
        level.setValues(new Vector<String>(lines.subList(0, 1)));
    }

    public Nucleus nucleus() { return new Nucleus(line.substring(0, 5)); }

    public Level level() { return level; }

    public String QS() { return col(65, 74); }

    public String DQS() { return col(75, 76); }
}
