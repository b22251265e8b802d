package privavik.main;

import static org.junit.jupiter.api.Assertions.*;

import privavik.ensdf.DataControl;
import privavik.ensdf.ENSDFWrap;
import privavik.ensdf.ENSDFWrapTest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import javax.swing.JTextArea;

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
        run.loadENSDFLines(new Vector<String>(List.of("", " ")));
        assertEquals("Error: no ENSDF dataset found\n", area.getText());
        run.loadENSDF(ENSDFWrapTest.DATASET);
        assertEquals(3, run.getENSDF().levelWrapsV().size());
        String xls = dir.resolve("output.xls").toString();
        run.getENS2XLS().setIsPrintRealUnc(true);
        run.convertToExcel(xls);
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
        run.getXLS2ENS().resetENSDF();
        run.getXLS2ENS().readHeaderSheet("Header");
        run.getXLS2ENS().setControl(control);
        run.getXLS2ENS().readDataSheet("Data");
        String ens = dir.resolve("output.ens").toString();
        run.convertToENSDF(ens);

        String text = Files.readString(Path.of(ens));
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
        assertEquals(ensWrap.printENSDF(), Files.readString(Path.of(path)));
    }

    @Test
    void recordOperationAddsAdoptedICCComments() throws Exception {
        File in = new File("/Users/evaluator/work/evaluation/ENSDF/A151/finished/Gd151/Gd151_ec_decay_17.609_h.ens");
        File out = new File("/Users/evaluator/work/evaluation/ENSDF/check/output.ens");
        in.getParentFile().mkdirs();
        out.getParentFile().mkdirs();
        String gamma = "151EU  G 21.54     1 10      2 M1+E2                                         \n";
        Files.writeString(in.toPath(), "151EU    151GD EC DECAY (17.609 H)\n"
                + "151EU  L 0.0         5/2+\n"
                + "151EU  L 21.541    1 7/2+\n"
                + gamma
                + "151EU cG $I(ceK)=1.00 5, I(ceL)=0.50 3, I(ceL1)=0.30 2\n");
        try {
            privavik.main.Test.main(new String[0]);
            List<String> lines = Files.readAllLines(out.toPath());
            assertEquals(gamma.trim(), lines.get(3).trim());
            assertEquals("151EU cG $I(ceK)=1.00 5, I(ceL)=0.50 3, I(ceL1)=0.30 2", lines.get(4));
            assertEquals("151EU cG $Adopted |a(K)exp=0.0090 {I19}, |a(L)exp=0.0045 {I10}", lines.get(5));
            assertEquals("151EU cG $Adopted |a(L1)exp=0.0027 {I6}", lines.get(6));
            // the file ends with this gamma: its comments are written once, the new ones follow
            assertEquals(7, lines.size());
        } finally {
            in.delete();
            out.delete();
        }
    }
}
