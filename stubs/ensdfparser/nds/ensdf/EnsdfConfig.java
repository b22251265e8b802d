package ensdfparser.nds.ensdf;

import java.util.LinkedHashMap;

/**
 * Stand-in for the ensdfparser library (stubs/): the record fields, each with its 0-based start
 * column (pos) and width (len) in the 80-column record line; pos -1 marks a field that is written
 * on continuation lines only. Column names are the keys the record wraps keep their data under.
 */
public class EnsdfConfig {
    public static class EntryInfo {
        public int pos;
        public int len;

        public EntryInfo(int pos, int len) {
            this.pos = pos;
            this.len = len;
        }
    }

    public static final LinkedHashMap<String, EntryInfo> gammaEMMap = map(
        "BE1W BE2W BM1W BM2W BE3W BE1 BE2 BM1 BM2 BE3", true);
    public static final LinkedHashMap<String, EntryInfo> iccFieldMap = map(
        "EKC ELC EMC ENC EL1C EL2C EL3C ECC", true);
    public static final LinkedHashMap<String, EntryInfo> angularFieldMap = map("A2 A4", true);
    public static final LinkedHashMap<String, EntryInfo> levelFieldMap = map(
        "EL 9 10 DEL 19 2 JPI 21 18 T 39 10 DT 49 6 L 55 9 S 64 10 DS 74 2 LFLAG 76 1 MS 77 2 LQUE 79 1 "
        + "TU -1 0 XREF -1 0 MOME2 -1 0 DMOME2 -1 0 MOMM1 -1 0 DMOMM1 -1 0 WIDTH -1 0 DWIDTH -1 0", false);
    public static final LinkedHashMap<String, EntryInfo> gammaFieldMap = map(
        "EG 9 10 DEG 19 2 RI 21 8 DRI 29 2 MUL 31 10 MR 41 8 DMR 49 6 CC 55 7 DCC 62 2 TI 64 10 "
        + "DTI 74 2 GFLAG 76 1 GCOIN 77 1 GQUE 79 1 FL -1 0 DCO -1 0 DDCO -1 0 POL -1 0 DPOL -1 0", false);
    public static final LinkedHashMap<String, EntryInfo> betaFieldMap = map(
        "EB 9 10 DEB 19 2 IB 21 8 DIB 29 2 LOGFT 41 8 DLOGFT 49 6 DFLAG 76 1 UN 77 2 DQUE 79 1", false);
    public static final LinkedHashMap<String, EntryInfo> ecFieldMap = map(
        "EB 9 10 DEB 19 2 IB 21 8 DIB 29 2 IE 31 8 DIE 39 2 LOGFT 41 8 DLOGFT 49 6 TIE 64 10 DTIE 74 2 "
        + "DFLAG 76 1 UN 77 2 DQUE 79 1", false);
    public static final LinkedHashMap<String, EntryInfo> alphaFieldMap = map(
        "EA 9 10 DEA 19 2 IA 21 8 DIA 29 2 HF 31 8 DHF 39 2 DFLAG 76 1 DQUE 79 1", false);
    public static final LinkedHashMap<String, EntryInfo> delayFieldMap = map(
        "EP 9 10 DEP 19 2 IP 21 8 DIP 29 2 EI 31 8 TD 39 10 DTD 49 6 LD 55 9 PFLAG 76 1 PCOIN 77 1 PQUE 79 1", false);
    public static final LinkedHashMap<String, EntryInfo> parentFieldMap = map(
        "EPA 9 10 DEPA 19 2 JPA 21 18 TP 39 10 DTP 49 6 QP 64 10 DQP 74 2 TPU -1 0 PID -1 0", false);

    static {
        gammaFieldMap.putAll(gammaEMMap);
        gammaFieldMap.putAll(iccFieldMap);
        gammaFieldMap.putAll(angularFieldMap);
        for (String k : new java.util.ArrayList<String>(gammaFieldMap.keySet()))
            if (gammaFieldMap.get(k).pos < 0 && !k.startsWith("D") || k.equals("DCO"))
                gammaFieldMap.put(k + "_REF", new EntryInfo(-1, 0));
    }

    /** "NAME pos len ..." triples; with cont, names only, each with its D key. */
    private static LinkedHashMap<String, EntryInfo> map(String spec, boolean cont) {
        LinkedHashMap<String, EntryInfo> m = new LinkedHashMap<String, EntryInfo>();
        String[] t = spec.trim().split("\\s+");
        if (cont) {
            for (String name : t) {
                m.put(name, new EntryInfo(-1, 0));
                m.put("D" + name, new EntryInfo(-1, 0));
            }
            return m;
        }
        for (int i = 0; i + 2 < t.length; i += 3)
            m.put(t[i], new EntryInfo(Integer.parseInt(t[i + 1]), Integer.parseInt(t[i + 2])));
        return m;
    }

    public static boolean isLevelColumn(String name) { return levelFieldMap.containsKey(name.trim().toUpperCase()); }

    public static boolean isGammaColumn(String name) { return gammaFieldMap.containsKey(name.trim().toUpperCase()); }

    public static boolean isDecayColumn(String name) {
        String n = name.trim().toUpperCase();
        return betaFieldMap.containsKey(n) || ecFieldMap.containsKey(n) || alphaFieldMap.containsKey(n);
    }

    public static boolean isDelayColumn(String name) { return delayFieldMap.containsKey(name.trim().toUpperCase()); }

    private static boolean isColumn(String n) {
        return isLevelColumn(n) || isGammaColumn(n) || isDecayColumn(n) || isDelayColumn(n) || parentFieldMap.containsKey(n);
    }

    /** A column whose name is "D" followed by another column's name. */
    public static boolean isUncertaintyColumn(String name) {
        String n = name.trim().toUpperCase();
        return n.startsWith("D") && n.length() > 1 && isColumn(n) && isColumn(n.substring(1));
    }

    public static boolean isValueColumn(String name) {
        String n = name.trim().toUpperCase();
        return isColumn(n) && !isUncertaintyColumn(n) && !n.endsWith("_REF");
    }
}
