/*
 * Converts a sample ENSDF dataset with ENS2XLS into a workbook in a temporary folder, reopens it
 * and checks cells of the header and data sheets. One test repeats this with real uncertainties,
 * and another checks that a missing input file gives no dataset and a message naming the path.
 */
package privavik.ens2xls;

import static org.junit.jupiter.api.Assertions.*;

import excelapi.excel.Excel;
import excelapi.excel.Table;

import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ENS2XLSTest {
    /**
     * The path is relative, so the tests rely on the project root as working folder.
     */
    static final String DATASET = "src/test/resources/60ni_decay.ens";

    /** The data sheet's cell under a column title, in the given row. */
    static String cell(Table t, int row, String title) {
        // Gives null when no column has that title, which the tests use to check that a column is
        // absent.
        for (int j = 0; j < t.nColumns(); j++)
            if (t.valueAt(0, j).equals(title)) return t.valueAt(row, j);
        return null;
    }

    /**
     * real switches ENS2XLS to real uncertainties; the empty-message check fails the test on any
     * conversion warning.
     */
    static Excel convert(Path dir, boolean real, String name) throws Exception {
        ENS2XLS e2x = new ENS2XLS();
        e2x.loadENSDF(DATASET);
        e2x.setIsPrintRealUnc(real);
        String path = dir.resolve(name).toString();
        e2x.writeExcel(path);
        assertEquals("", e2x.getMessage());
        return new Excel(path);
    }

    @Test
    void workbookInENSDFForm(@TempDir Path dir) throws Exception {
        Excel xls = convert(dir, false, "output.xls");
        assertEquals(new Vector<String>(java.util.List.of("Header", "Data")), xls.getSheetNames());

        Table h = xls.getTableOfSheetAt(0);
        assertEquals("NUCID", h.valueAt(0, 0));
        assertEquals("60Ni", h.valueAt(0, 1));
        assertEquals("60CO B- DECAY (1925.28 D)     1999AB01                           202101", h.valueAt(1, 1));
        assertEquals("ENSDF", h.valueAt(2, 0));
        assertEquals(" 60NI  H TYP=FUL$AUT=A. EVALUATOR$CIT=ENSDF$CUT=1-Jan-2020$", h.valueAt(2, 1));
        assertEquals(" 60CO cP T$From 2006AB01.", h.valueAt(5, 1));

        Table d = xls.getTableOfSheetAt(1);
        // row 1: the unplaced gamma; row 2: ground state; row 3: 1332 level and its gamma;
        // row 4: 2505 level, its beta and first gamma; row 5: its second gamma
        assertEquals(6, d.nRows());
        assertEquals("", cell(d, 1, "EL"));
        assertEquals("347.14", cell(d, 1, "EG"));
        assertEquals("STABLE", cell(d, 2, "T"));
        assertEquals("0.713", cell(d, 3, "T"));
        assertEquals("PS", cell(d, 3, "TU"));
        assertEquals("-0.10", cell(d, 3, "MOME2"));
        assertEquals("1.12E-4", cell(d, 3, "EKC"));
        assertEquals("1990AB01", cell(d, 3, "ECC_REF"));
        assertEquals("E,RI$From 1990AB01, |a(L)exp=1.1E-5 {I2}.", cell(d, 3, "CG"));
        assertEquals("317.32", cell(d, 4, "EB"));
        assertEquals("10", cell(d, 4, "DEB"));
        assertEquals("IB$From intensity balance.", cell(d, 4, "CB"));
        assertEquals("", cell(d, 5, "EL"));
        assertEquals("2158.57", cell(d, 5, "EG"));
        assertEquals("1332.514", cell(d, 5, "FL"));
        assertNull(cell(d, 1, "ELF"));
        assertNull(cell(d, 1, "XREF"));
    }

    @Test
    void workbookWithRealUncertainties(@TempDir Path dir) throws Exception {
        Excel xls = convert(dir, true, "output.xlsx");
        Table h = xls.getTableOfSheetAt(0);
        // UNCFORMAT REAL is the last header row, the form XLS2ENS reads back.
        assertEquals("UNCFORMAT", h.valueAt(h.nRows() - 1, 0));
        assertEquals("REAL", h.valueAt(h.nRows() - 1, 1));

        Table d = xls.getTableOfSheetAt(1);
        // Absolute uncertainties are printed instead of ENSDF digits.
        assertEquals("0.004", cell(d, 3, "DEL"));
        assertEquals("0.0006", cell(d, 3, "DRI"));
        assertEquals("0.000002", cell(d, 3, "DCC"));
        assertEquals("0.10", cell(d, 4, "DEB"));
        assertEquals("0.0022", cell(d, 4, "DMR"));
    }

    @Test
    void missingFileGivesMessage() {
        ENS2XLS e2x = new ENS2XLS();
        // A missing file is reported in the message and leaves no dataset.
        e2x.loadENSDF("no/such/file.ens");
        assertNull(e2x.getENSDF());
        assertTrue(e2x.getMessage().contains("no/such/file.ens"));
    }
}
