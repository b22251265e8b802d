package ensdfparser.nds.config;

/**
 * Stand-in for the ensdfparser library (stubs/): page settings of the printed tables.
 */
public class NDSConfig {
    public static boolean portrait = true;
}
