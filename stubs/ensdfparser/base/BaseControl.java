package ensdfparser.base;

/**
 * Stand-in for the ensdfparser library (stubs/): the base of the output settings, holding the
 * shared default uncertainty limit.
 */
public class BaseControl {
    public static int errorLimit = 35;
}
