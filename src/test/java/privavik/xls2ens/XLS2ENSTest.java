/*
 * End-to-end tests of XLS2ENS. workbook builds a header sheet and a data sheet from tab-separated
 * rows in the temp directory, and convert turns them into ENSDF text. The tests cover the round
 * trip of an ENS2XLS workbook in both uncertainty forms, a gamma-only sheet with real
 * uncertainties, gamma placement from a reference dataset, an operation row in the header, and
 * header errors.
 */
package privavik.xls2ens;

import static org.junit.jupiter.api.Assertions.*;

import excelapi.excel.Excel;

import privavik.ens2xls.ENS2XLS;
import privavik.ensdf.ENSDFRecord;
import privavik.ensdf.ENSDFWrap;
import privavik.ensdf.ENSDFWrapTest;
import privavik.ensdf.GammaWrap;
import privavik.ensdf.LevelWrap;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Path;
import java.util.Vector;

import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XLS2ENSTest {
    @TempDir
    Path dir;

    /** A workbook of a header sheet and a data sheet; rows are tab-separated cells. */
    String workbook(String[] header, String[] data) throws Exception {
        Excel xls = new Excel();
        String[][] sheets = {header, data};
        for (int s = 0; s < 2; s++) {
            Sheet sheet = xls.createSheet(s == 0 ? "Header" : "Data");
            for (int i = 0; i < sheets[s].length; i++) {
                String[] cells = sheets[s][i].split("\t");
                for (int j = 0; j < cells.length; j++) xls.writeCell(sheet, i, j, cells[j], null);
            }
        }
        String path = dir.resolve("in.xlsx").toString();
        xls.writeExcel(path);
        return path;
    }

    /**
     * The header sheet is read before the data sheet, and the ENSDF header is written before the
     * data, all into one string.
     */
    static String convert(XLS2ENS x2e) {
        x2e.readHeaderSheet("Header");
        x2e.readDataSheet("Data");
        StringWriter sw = new StringWriter();
        PrintWriter out = new PrintWriter(sw);
        x2e.writeHeader(out);
        x2e.writeData(out);
        out.flush();
        return sw.toString();
    }

    void roundTrip(boolean real) throws Exception {
        ENS2XLS e2x = new ENS2XLS();
        e2x.loadENSDF(ENSDFWrapTest.DATASET);
        e2x.setIsPrintRealUnc(real);
        String path = dir.resolve(real ? "real.xls" : "ensdf.xls").toString();
        e2x.writeExcel(path);

        XLS2ENS x2e = new XLS2ENS(path);
        ENSDFWrap back = ENSDFWrapTest.parse(convert(x2e));
        // An empty message means the conversion raised no error or warning.
        assertEquals("", x2e.getMessage());
        Vector<ENSDFRecord> a = ENSDFWrapTest.records(e2x.getENSDF()), b = ENSDFWrapTest.records(back);
        assertEquals(a.size(), b.size());
        for (int i = 0; i < a.size(); i++) {
            // The record's energy string is the failure message, so a failing check names the
            // record.
            assertEquals(a.get(i).dataMap(), b.get(i).dataMap(), a.get(i).ES());
            assertEquals(a.get(i).commentsV(), b.get(i).commentsV());
        }
        assertEquals(e2x.getENSDF().header().printENSDF(), back.header().printENSDF());
    }

    @Test
    void workbookFromENS2XLSConvertsBackToSameRecords() throws Exception {
        roundTrip(false);
        roundTrip(true);
    }

    @Test
    void gammaOnlySheetWithRealUncertaintiesAndLimit99() throws Exception {
        // In REAL form, uncertainties are given as absolute numbers. The NAME row sets the comment
        // label used for the GCD column.
        String path = workbook(new String[] {"NUCID\t60Ni", "DSID\t60NI(N,G) E=THERMAL", "UNCFORMAT\tREAL", "ERRORLIMIT\t99", "NAME\tGCD\t|s/|s(0)"},
                new String[] {"EG\tDEG\tRI\tDRI\tELI\tJI\tGCD\tDGCD", "1173.228\t0.045\t99.85\t0.45\t2505.753\t4+\t0.45\t0.07", "1332.49\t0.04\t100\t0.5"});
        String out = convert(new XLS2ENS(path));
        assertTrue(out.startsWith(" 60NI    60NI(N,G) E=THERMAL\n"), out);
        // 100 with 0.5 is written as 100.0 5: the value gains a decimal place so that the
        // uncertainty becomes a whole number in its last digit.
        assertTrue(out.contains(" 60NI  G 1332.49   4  100.0  5 "), out);
        assertTrue(out.contains(" 60NI  L 2505.753    4+"), out);
        // 0.045 on 1173.228 becomes 45, and 0.45 on 99.85 also becomes 45.
        assertTrue(out.contains(" 60NI  G 1173.228  45 99.85  45"), out);
        // comment-data columns are read in REAL form too
        assertTrue(out.contains(" 60NI cG $|s/|s(0)=0.45 {I7}"), out);
        // The 1332.49 gamma has no ELI, so it is unplaced and printed before any level.
        assertTrue(out.indexOf("1332.49") < out.indexOf("2505.753"));
    }

    /**
     * Builds a minimal workbook, attaches the 60Ni dataset as the reference, sets the exact-match
     * and override flags, converts, and returns the converter to be inspected.
     */
    XLS2ENS placed(String[] data, boolean exact, boolean override) throws Exception {
        XLS2ENS x2e = new XLS2ENS(workbook(new String[] {"NUCID\t60Ni", "DSID\tTEST"}, data));
        x2e.setReferenceDataset(ENSDFWrapTest.read(ENSDFWrapTest.DATASET));
        x2e.getControl().setExactMatchDEG(exact);
        x2e.getControl().setOverridePlacement(override);
        convert(x2e);
        return x2e;
    }

    @Test
    void gammasPlacedByReferenceDataset() throws Exception {
        // within deltaEG=1 keV: placed on a new 2505.753 level with J and T of the reference
        XLS2ENS x2e = placed(new String[] {"EG\tDEG", "1173.5\t0.2"}, true, false);
        assertTrue(x2e.hasUsedReferenceEnsdf());
        LevelWrap lev = x2e.getENSDF().levelWrapsV().get(x2e.getENSDF().levelWrapsV().size() - 1);
        // A new level is made with the energy, J and T of the matching reference level.
        assertEquals("2505.753", lev.ES());
        assertEquals("4+", lev.JPI());
        assertEquals("3.3", lev.get("T"));
        assertEquals("1173.5", lev.gammaWrapsV().get(0).ES());
        assertEquals("1332.514", lev.gammaWrapsV().get(0).get("ELF"));

        // 1.8 keV off: only the loose search, widened by both uncertainties, finds it
        assertFalse(placed(new String[] {"EG\tDEG", "1175\t1"}, true, false).hasUsedReferenceEnsdf());
        assertTrue(placed(new String[] {"EG\tDEG", "1175\t1"}, false, false).hasUsedReferenceEnsdf());

        // a gamma the sheet places keeps its level, unless the reference placement overrides it
        String[] sheet = {"EL\tEG", "1000\t1173.2"};
        GammaWrap kept = placed(sheet, true, false).getENSDF().levelWrapsV().get(0).gammaWrapsV().get(0);
        // A gamma that stays on the level given in the sheet gets no placement comment.
        assertTrue(kept.commentsV().isEmpty());
        ENSDFWrap moved = placed(sheet, true, true).getENSDF();
        // With override on, the gamma leaves the 1000 level of the sheet and is moved to the
        // reference level, with a comment naming its old level.
        assertTrue(moved.levelWrapsV().get(0).gammaWrapsV().isEmpty());
        GammaWrap g = moved.levelWrapsV().get(moved.levelWrapsV().size() - 1).gammaWrapsV().get(0);
        assertEquals("$placed from 1000 level in the sheet", g.commentsV().get(0));
    }

    @Test
    void headerOperationRowIsAppliedToConvertedRecords() throws Exception {
        XLS2ENS x2e = new XLS2ENS(workbook(new String[] {"NUCID\t60Ni", "OPERATION\tRI\t*2(0)+1.0(5)"},
                new String[] {"EG\tRI\tDRI", "100\t10.0\t5"}));
        String out = convert(x2e);
        // 10.0(5)·2(0) = 20.0(1.0), and adding 1.0(5) gives 21.0 with sqrt(1.0²+0.5²) = 1.1,
        // written as 11. Runs of spaces are collapsed so that column widths do not matter.
        assertTrue(out.replaceAll(" +", " ").contains(" 60NI G 100 21.0 11"), out);
    }

    @Test
    void headerWithoutNUCIDGivesMessage() throws Exception {
        XLS2ENS x2e = new XLS2ENS(workbook(new String[] {"DSID\tTEST", "COLOR\tRED"}, new String[] {"EG", "100"}));
        convert(x2e);
        // The missing NUCID is reported as an error and the unknown key as a warning with its row
        // number, counted from 1; conversion still goes on.
        assertTrue(x2e.getMessage().contains("Error: no NUCID in header sheet Header"), x2e.getMessage());
        assertTrue(x2e.getMessage().contains("Warning: row 2 of header sheet: unknown key COLOR"));
        // The data sheet is still read: EG 100 with no level becomes an unplaced gamma.
        assertEquals("100", x2e.getENSDF().unpGammaWrapsV().get(0).ES());
    }
}
