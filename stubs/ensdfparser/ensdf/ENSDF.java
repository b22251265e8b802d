package ensdfparser.ensdf;

import java.util.HashSet;
import java.util.Vector;

/**
 * Stand-in for the ensdfparser library (stubs/): one ENSDF dataset. The header lines (all lines
 * before the first level, gamma, decay or delayed-particle record, but the identification record)
 * are kept as they are, in file order; parents, levels and the placed and unplaced records are
 * read into their classes.
 */
public class ENSDF {
    private Nucleus nucleus = new Nucleus("");
    private String idLine = "", DPType = "", decayRecordType = "";
    private Vector<String> headerLinesV = new Vector<String>();
    private Vector<Parent> parentsV = new Vector<Parent>();
    private Vector<Level> levelsV = new Vector<Level>();
    private Level unplaced = new Level();
    private int nBands = 0;

    public void setValues(Vector<String> lines) throws Exception {
        Vector<Record> records = new Vector<Record>();
        Vector<Vector<String>> recordLines = new Vector<Vector<String>>();
        Vector<String> current = null;
        boolean inHeader = true, started = false;
        Level level = unplaced;
        HashSet<String> bands = new HashSet<String>();
        for (String l : lines) {
            if (l.trim().isEmpty()) {
                if (started) break;
                continue;
            }
            l = Record.pad(l);
            if (!started) {
                started = true;
                idLine = l;
                nucleus = new Nucleus(l.substring(0, 5));
                continue;
            }
            char c6 = l.charAt(5), c7 = l.charAt(6), c8 = l.charAt(7);
            boolean primary = c6 == ' ' && c7 == ' ';
            Record rec = null;
            if (primary && "LGBEAD".indexOf(c8) >= 0) {
                inHeader = false;
                if (c8 == 'L') {
                    level = new Level();
                    levelsV.add(level);
                    rec = level;
                } else if (c8 == 'G') {
                    Gamma g = new Gamma();
                    g.ILI = level == unplaced ? -1 : levelsV.size() - 1;
                    level.gammasV.add(g);
                    rec = g;
                } else if (c8 == 'D') {
                    rec = new DParticle();
                    level.dparticlesV.add((DParticle) rec);
                    DPType = l.substring(8, 9).trim();
                } else {
                    rec = c8 == 'B' ? new Beta() : c8 == 'E' ? new ECBP() : new Alpha();
                    level.decaysV.add(rec);
                    if (decayRecordType.isEmpty()) decayRecordType = "" + c8;
                }
            } else if (primary && c8 == 'P') {
                rec = new Parent();
                parentsV.add((Parent) rec);
            } else if (primary || (c7 == 'P' && c8 == 'N')) {
                current = null;
            } else if (Character.toUpperCase(c7) == 'C' && c8 == 'L' && l.substring(9).trim().startsWith("BAND(")) {
                bands.add(l.substring(9).trim().split("\\$")[0]);
            }
            if (rec != null) {
                current = new Vector<String>();
                records.add(rec);
                recordLines.add(current);
            }
            if (inHeader) headerLinesV.add(l.replaceAll("\\s+$", ""));
            if (current != null && (rec != null || c8 == current.get(0).charAt(7)))
                current.add(l);
        }
        for (int i = 0; i < records.size(); i++)
            records.get(i).setValues(recordLines.get(i));
        nBands = bands.size();
        if (decayRecordType.isEmpty() && started) {
            String id = DSId0();
            decayRecordType = id.contains("B- DECAY") ? "B" : id.contains(" EC DECAY") || id.contains("B+ DECAY") ? "E"
                : id.contains(" A DECAY") ? "A" : "";
        }
        for (Level lev : levelsV)
            for (Gamma g : lev.gammasV) g.FLI = finalLevel(g, lev);
    }

    /** The level named by FL=, else the lower level closest to E(level) - E(gamma). */
    private int finalLevel(Gamma g, Level from) {
        String fl = g.FLRecord();
        int best = -1;
        double d = Double.MAX_VALUE, target = from.EF() - g.EF();
        for (int i = 0; i < levelsV.size() && levelsV.get(i) != from; i++) {
            Level l = levelsV.get(i);
            if (!fl.isEmpty()) {
                if (l.ES().equals(fl) || Record.num(fl) >= 0 && Math.abs(l.EF() - Record.num(fl)) < 1e-3) return i;
                continue;
            }
            if (g.EF() >= 0 && Math.abs(l.EF() - target) < d) {
                d = Math.abs(l.EF() - target);
                best = i;
            }
        }
        return best;
    }

    public Nucleus nucleus() { return nucleus; }

    public String DSId0() { return idLine.substring(9, 39).trim(); }

    public String idLine() { return idLine.trim().isEmpty() ? "" : idLine.replaceAll("\\s+$", ""); }

    public Vector<String> headerLinesV() { return headerLinesV; }

    public Vector<Parent> parentsV() { return parentsV; }

    public String decayRecordType() { return decayRecordType; }

    public String DPType() { return DPType; }

    public int nBands() { return nBands; }

    public Vector<Level> levelsV() { return levelsV; }

    public Level levelAt(int i) { return levelsV.get(i); }

    public int nTotGam() {
        int n = unplaced.gammasV.size();
        for (Level l : levelsV) n += l.gammasV.size();
        return n;
    }

    private <T> Vector<T> unp(Class<T> c) {
        Vector<T> v = new Vector<T>();
        for (Record r : unplaced.decaysV)
            if (r.getClass() == c) v.add(c.cast(r));
        return v;
    }

    public Vector<Beta> unpBetas() { return unp(Beta.class); }

    public Vector<ECBP> unpECBPs() { return unp(ECBP.class); }

    public Vector<Alpha> unpAlphas() { return unp(Alpha.class); }

    public int nUnpBetas() { return unpBetas().size(); }

    public int nUnpECBPs() { return unpECBPs().size(); }

    public int nUnpAlphas() { return unpAlphas().size(); }

    public Vector<DParticle> unpDParticles() { return unplaced.dparticlesV; }

    public int nUnpDParticles() { return unplaced.dparticlesV.size(); }

    public Vector<Gamma> unpGammas() { return unplaced.gammasV; }

    public int nUnpGammas() { return unplaced.gammasV.size(); }

    public Gamma unpGammaAt(int i) { return unplaced.gammasV.get(i); }
}
