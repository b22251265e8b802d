/*
 * Round-trip and report tests for ENSDFWrap on the 60Ni decay dataset. read loads a file through
 * MassChain, parse rebuilds a dataset from printed text, and records flattens a wrapper into one
 * ordered list so that two datasets can be compared record by record. Other test classes reuse
 * these helpers and the DATASET path.
 */
package privavik.ensdf;

import static org.junit.jupiter.api.Assertions.*;

import ensdfparser.ensdf.ENSDF;
import ensdfparser.nds.ensdf.MassChain;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ENSDFWrapTest {
    public static final String DATASET = "src/test/resources/60ni_decay.ens";

    /**
     * Only the first dataset (index 0) of the loaded file is wrapped.
     */
    public static ENSDFWrap read(String path) throws Exception {
        MassChain mc = new MassChain();
        mc.load(new File(path));
        return new ENSDFWrap(mc.getENSDF(0));
    }

    public static ENSDFWrap parse(String text) throws Exception {
        ENSDF ens = new ENSDF();
        ens.setValues(new Vector<String>(Arrays.asList(text.split("\n"))));
        return new ENSDFWrap(ens);
    }

    /**
     * The order is fixed so that the same index in two lists means the same record: unplaced
     * gammas first, then for each level the level itself, its decays and its gammas.
     */
    public static Vector<ENSDFRecord> records(ENSDFWrap w) {
        Vector<ENSDFRecord> v = new Vector<ENSDFRecord>();
        v.addAll(w.unpGammaWrapsV());
        for (LevelWrap l : w.levelWrapsV()) {
            v.add(l);
            v.addAll(l.decayWrapsV());
            v.addAll(l.gammaWrapsV());
        }
        return v;
    }

    @Test
    void datasetReadAndWrittenBackGivesTheSameRecords() throws Exception {
        ENSDFWrap w = read(DATASET);
        String printed = w.printENSDF();
        ENSDFWrap back = parse(printed);

        // Equal sizes show that no record was lost or added; pairwise dataMap and commentsV checks
        // show that field values and comment texts survive printing and re-parsing.
        Vector<ENSDFRecord> a = records(w), b = records(back);
        assertEquals(a.size(), b.size());
        for (int i = 0; i < a.size(); i++) {
            assertEquals(a.get(i).dataMap(), b.get(i).dataMap());
            assertEquals(a.get(i).commentsV(), b.get(i).commentsV());
        }
        assertEquals(w.header().printENSDF(), back.header().printENSDF());
        // The printed dataset ends with an empty line after its last record.
        assertTrue(printed.endsWith("\n\n"));
        for (String line : printed.split("\n"))
            assertTrue(line.length() <= 80, line);

        // the gamma with FL= ends on that level, the others on the closest one
        GammaWrap g2158 = w.levelWrapsV().get(2).gammaWrapsV().get(1);
        assertEquals("1332.514", g2158.get("ELF"));
        assertEquals("0.0", w.levelWrapsV().get(1).gammaWrapsV().get(0).get("ELF"));
        assertEquals("B", w.decayType());
        assertEquals("6", w.header().pn().get("PNOPT"));
        assertTrue(w.header().printENSDF().contains(" 60CO cP T$From 2006AB01."));
    }

    @Test
    void iccReportByLevelAndByGamma(@TempDir Path dir) throws Exception {
        ENSDFWrap w = read(DATASET);
        // An adopted comment with |a(K)exp and K/L is added to the 1173 gamma, so the report also
        // gets entries taken from comments, not only from the dataset.
        w.levelWrapsV().get(2).gammaWrapsV().get(0).commentsV().add("$Adopted |a(K)exp=1.5E-4 {I3}, K/L=8.2 4");

        String byLevel = w.printICCReport("LEVEL");
        // Report rows are fixed-width: a 20-character source, a 5-character quantity, a
        // 10-character value, a 3-character uncertainty and a 4-character last column.
        assertTrue(byLevel.contains(String.format("%-20s    %-5s    %-10s  %-3s    %-4s\n", "1990AB01*", "T", "1.30E-4", "4", "A")));
        assertTrue(byLevel.contains(String.format("%-20s    %-5s    %-10s  %-3s    %-4s\n", "Entry*", "L", "1.1E-5", "2", "A")));
        assertTrue(byLevel.contains(String.format("%-20s    %-5s    %-10s  %-3s    %-4s\n", "Entry", "K/L", "8.2", "4", "R")));
        // level order puts 1332 before 1173; energy order the other way round
        assertTrue(byLevel.indexOf("1332.492") < byLevel.indexOf("1173.228"));
        String byGamma = w.printICCReport("GAMMA");
        assertTrue(byGamma.indexOf("1173.228") < byGamma.indexOf("1332.492"));

        File rpt = dir.resolve("ICC_summary.rpt").toFile();
        w.writeICCReport(rpt.getPath(), "GAMMA");
        // The written file must match the GAMMA report string character for character.
        assertEquals(byGamma, Files.readString(rpt.toPath()));
    }

    @Test
    void driRulesSetOnlyMissingUncertaintiesUnlessResetAll() throws Exception {
        ENSDFWrap w = read(DATASET);
        GammaWrap g347 = w.unpGammaWrapsV().get(0);
        GammaWrap g1332 = w.levelWrapsV().get(1).gammaWrapsV().get(0);
        GammaWrap g1173 = w.levelWrapsV().get(2).gammaWrapsV().get(0);
        // The 347 and 1173 gammas get an empty DRI, which counts as missing; the 1332 gamma gets
        // the non-numeric AP.
        g347.put("DRI", "");
        g1332.put("DRI", "AP");
        g1173.put("RI", "12");
        g1173.put("DRI", "");

        Vector<DRIRule> ranges = new Vector<DRIRule>();
        ranges.add(new DRIRule(0, 1, 50));
        ranges.add(new DRIRule(1, 200, 10));
        // With the second argument false, only missing uncertainties are set, so AP on the 1332
        // gamma survives.
        new GammaDRIEstimator(ranges, false).applyDRIRules(w);
        // RI 0.008 falls under the 50% rule: 50% of 0.008 is 0.004, which is 4 in the last digit
        // of RI.
        assertEquals("0.008", g347.RIS());
        assertEquals("4", g347.DRIS());
        assertEquals("AP", g1332.DRIS());
        // 10% of 12 needs a digit more than RI has, so the limit drops and RI keeps its digits
        assertEquals("12", g1173.RIS());
        assertEquals("1", g1173.DRIS());

        // the default function a/(RI+b): 20% at RI 0, 5% at RI 100
        DRIRule func = new DRIRule();
        func.setDefaultFunc(5, 20);
        Vector<DRIRule> funcs = new Vector<DRIRule>();
        funcs.add(func);
        GammaWrap g2158 = w.levelWrapsV().get(2).gammaWrapsV().get(1);
        // the rules handed in are used, not the estimator's own (here none)
        new GammaDRIEstimator(new Vector<DRIRule>(), true).applyDRIRules(w, funcs);
        assertEquals("AP", g1332.DRIS());
        // setDefaultFunc(5,20) gives a/b = 0.20 and a/(100+b) = 0.05, so b is about 33.3 and a
        // about 6.67. For RI 12 that is 6.67/45.3, about 14.7%, or 1.76, which rounds to 2. With
        // reset on, the existing DRI of 1 is replaced, but AP still stays.
        assertEquals("2", g1173.DRIS());
        // RI 0.0012 gives about 20%, or 0.00024, which is 2 in the last digit.
        assertEquals("0.0012", g2158.RIS());
        assertEquals("2", g2158.DRIS());
    }
}
