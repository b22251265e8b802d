/*
 * Tests of the Run driver and of the Test tool entry points: loading ENSDF from lines or a file,
 * conversion to a workbook and back, writing datasets, and the LaTeX and Excel table tools. Run
 * tests report through a JTextArea messenger and use the JUnit temp directory. Tool tests write
 * their input at the fixed paths the tools read, run the tool, read its output and delete both
 * files in finally.
 */
package privavik.main;

import static org.junit.jupiter.api.Assertions.*;

import privavik.ensdf.DataControl;
import privavik.ensdf.ENSDFWrap;
import privavik.ensdf.ENSDFWrapTest;

import ensdfparser.nds.config.NDSConfig;
import excelapi.excel.Excel;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Vector;

import javax.swing.JTextArea;

import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RunTest {
    @TempDir
    Path dir;

    @Test
    void ensdfFileLoadedAndConvertedToWorkbook() throws Exception {
        Run run = new Run();
        JTextArea area = new JTextArea();
        run.setMessenger(area);
        // Lines that are all blank hold no dataset, so the messenger gets exactly one error line.
        run.loadENSDFLines(new Vector<String>(List.of("", " ")));
        assertEquals("Error: no ENSDF dataset found\n", area.getText());
        run.loadENSDF(ENSDFWrapTest.DATASET);
        assertEquals(3, run.getENSDF().levelWrapsV().size());
        String xls = dir.resolve("output.xls").toString();
        // Uncertainties are written in real form; the next test relies on this when it checks that
        // isRealUncForAll is read back from the header sheet.
        run.getENS2XLS().setIsPrintRealUnc(true);
        run.convertToExcel(xls);
        // The workbook has exactly the two sheets Header and Data, in that order.
        assertEquals(List.of("Header", "Data"), new excelapi.excel.Excel(xls).getSheetNames());
    }

    @Test
    void workbookLoadedWithHeaderSettingsAndConvertedToENSDF() throws Exception {
        Run run = new Run();
        run.loadENSDF(ENSDFWrapTest.DATASET);
        String xls = dir.resolve("output.xlsx").toString();
        run.getENS2XLS().setIsPrintRealUnc(true);
        run.convertToExcel(xls);

        // as the window does: load, settings into its control, then header, control, data
        run.loadExcel(xls);
        DataControl control = new DataControl();
        run.initializeControlFromExcelHeader(control, "Header");
        assertTrue(control.isRealUncForAll());
        // The control is set after the header sheet is read and before the data sheet, so the data
        // rows are converted under the settings taken from the header.
        run.getXLS2ENS().resetENSDF();
        run.getXLS2ENS().readHeaderSheet("Header");
        run.getXLS2ENS().setControl(control);
        run.getXLS2ENS().readDataSheet("Data");
        String ens = dir.resolve("output.ens").toString();
        run.convertToENSDF(ens);

        String text = Files.readString(Path.of(ens));
        // The identification record must come first, with nucleus, dataset ID, reference and the
        // last column group each in place.
        assertTrue(text.startsWith(" 60NI    60CO B- DECAY (1925.28 D)     1999AB01                           202101\n"));
        assertTrue(text.contains(" 60NI  G 1173.228  3  99.85  3  E2(+M3)"), text);
        // the converted dataset serves the ICC report
        assertTrue(run.getENSDF().printICCReport("LEVEL").contains("1990AB01"));
    }

    @Test
    void datasetWrittenWithWriteENSDF() throws Exception {
        Run run = new Run();
        ENSDFWrap ensWrap = ENSDFWrapTest.read(ENSDFWrapTest.DATASET);
        String path = dir.resolve("dataset_after_operation.out").toString();
        run.writeENSDF(ensWrap, path);
        // writeENSDF must write exactly the text of printENSDF, with nothing added.
        assertEquals(ensWrap.printENSDF(), Files.readString(Path.of(path)));
    }

    @Test
    void recordOperationAddsAdoptedICCComments() throws Exception {
        // The tool reads and writes these fixed paths, so the test creates their folders and
        // writes the input there itself.
        File in = new File("/Users/evaluator/work/evaluation/ENSDF/A151/finished/Gd151/Gd151_ec_decay_17.609_h.ens");
        File out = new File("/Users/evaluator/work/evaluation/ENSDF/check/output.ens");
        in.getParentFile().mkdirs();
        out.getParentFile().mkdirs();
        // The gamma record is padded to 80 columns; it is compared trimmed later.
        String gamma = "151EU  G 21.54     1 10      2 M1+E2                                         \n";
        Files.writeString(in.toPath(), "151EU    151GD EC DECAY (17.609 H)\n"
                + "151EU  L 0.0         5/2+\n"
                + "151EU  L 21.541    1 7/2+\n"
                + gamma
                + "151EU cG $I(ceK)=1.00 5, I(ceL)=0.50 3, I(ceL1)=0.30 2\n");
        try {
            // main takes no arguments and works on the fixed input file, writing the fixed output
            // file.
            privavik.main.Test.main(new String[0]);
            List<String> lines = Files.readAllLines(out.toPath());
            assertEquals(gamma.trim(), lines.get(3).trim());
            assertEquals("151EU cG $I(ceK)=1.00 5, I(ceL)=0.50 3, I(ceL1)=0.30 2", lines.get(4));
            // The three I(ce) items give three |a exp values: K and L on the first new comment
            // line, L1 on a second.
            assertEquals("151EU cG $Adopted |a(K)exp=0.0090 {I19}, |a(L)exp=0.0045 {I10}", lines.get(5));
            assertEquals("151EU cG $Adopted |a(L1)exp=0.0027 {I6}", lines.get(6));
            // the file ends with this gamma: its comments are written once, the new ones follow
            assertEquals(7, lines.size());
        } finally {
            in.delete();
            out.delete();
        }
    }

    @Test
    void latexHeadGivesItsOptionsBeforeTheClass() throws Exception {
        StringWriter w = new StringWriter();
        // NDSConfig.portrait is static and shared, so it is set back to true in finally and other
        // tests keep the default.
        NDSConfig.portrait = false;
        try {
            privavik.main.Test.writeHead(w);
        } finally {
            NDSConfig.portrait = true;
        }
        assertTrue(w.toString().startsWith("\\documentclass[10pt,letterpaper,landscape]{article}\n"));
    }

    @Test
    void latexTableRowsReadBackIntoCells() throws Exception {
        File tex = new File("/users/evaluator/work/evaluation/mytools/PRIVAVIK_Java/test/TABLEI-31oct2022.tex");
        File xls = new File(tex.getPath().replace(".tex", ".xls"));
        tex.getParentFile().mkdirs();
        // One LaTeX table row: cells are separated by &, and the row ends with \\; the \& inside
        // the third cell is a literal ampersand, not a separator.
        Files.writeString(tex.toPath(), "64&87&$^{151}$Gd$^{\\&}$&$\\beta^-$&1\\\\\n");
        try {
            privavik.main.Test.Latex2Excel();
            excelapi.excel.Table t = new Excel(xls.getPath()).getTableOfSheetAt(0);
            // The superscript markup is dropped and \& becomes a plain &.
            assertEquals("151Gd&", t.valueAt(0, 2));
            // $\beta^-$ becomes a Greek beta followed by a full-width hyphen-minus.
            assertEquals("\u03B2\uFF0D", t.valueAt(0, 3));
            assertEquals("1", t.valueAt(0, 4));
        } finally {
            tex.delete();
            xls.delete();
        }
    }

    /** Runs the table writer on a sheet of these rows (tab-separated cells) and gives the LaTeX. */
    String tableToLatex(String... rows) throws Exception {
        File in = new File("/users/evaluator/work/evaluation/mytools/PRIVAVIK_Java/test/table-I.xlsx");
        File tex = new File("text.tex"), xls = new File("H:\\work\\evaluation\\mytools\\EXCEL2ENSDF_Java\\test.xls");
        in.getParentFile().mkdirs();
        Excel x = new Excel();
        Sheet sheet = x.createSheet("Table");
        for (int i = 0; i < rows.length; i++) {
            String[] cells = rows[i].split("\t");
            for (int j = 0; j < cells.length; j++) x.writeCell(sheet, i, j, cells[j], null);
        }
        x.writeExcel(in.getPath());
        try {
            // The tool is stopped after 5 seconds, so a run that never ends fails the test instead
            // of hanging it.
            assertTimeoutPreemptively(Duration.ofSeconds(5), () -> privavik.main.Test.test());
            return Files.readString(tex.toPath());
        } finally {
            in.delete();
            tex.delete();
            xls.delete();
        }
    }

    @Test
    void sheetWrittenAsLatexTables() throws Exception {
        // no data rows: no table
        assertFalse(tableToLatex("Title", "Z").contains("\\begin{longtable}"));
        // rows of a shorter multi-line cell keep its column; the last row after a footnote is written
        String latex = tableToLatex("Title", "Z", "64\t\t\t1\n2\n3\t\t\t4\n5", "a: note", "65\t\t\t7");
        // Counting the characters lost when all & are removed gives the number of separators;
        // every table line must have exactly 9, which is 10 columns.
        for (String line : latex.split("\n"))
            if (line.contains("&")) assertEquals(9, line.length() - line.replace("&", "").length(), line);
        assertTrue(latex.contains("65&&&7&"), latex);
    }
}
