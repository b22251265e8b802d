package ensdfparser.nds.latex;

import java.util.HashMap;

/**
 * Stand-in for the ensdfparser library (stubs/): the mixed-case ENSDF spelling of a field name,
 * or "" when it has none.
 */
public class Translator {
    private static final HashMap<String, String> words = new HashMap<String, String>();

    public static void init() {
        String[][] pairs = {{"MR", "|d"}, {"CC", "|a"}, {"ECC", "|a(exp)"}, {"EKC", "|a(K)exp"},
            {"ELC", "|a(L)exp"}, {"EMC", "|a(M)exp"}, {"A2", "A{-2}"}, {"A4", "A{-4}"},
            {"BE2W", "B(E2)(W.u.)"}, {"BM1W", "B(M1)(W.u.)"}, {"BE1W", "B(E1)(W.u.)"},
            {"TI", "TI"}, {"RI", "I|g"}, {"EG", "E|g"}, {"EL", "E(level)"}, {"T", "T{-1/2}"}};
        for (String[] p : pairs) words.put(p[0], p[1]);
    }

    public static String getTransWord(String name) {
        if (words.isEmpty()) init();
        String w = words.get(name.trim().toUpperCase());
        return w == null ? "" : w;
    }
}
