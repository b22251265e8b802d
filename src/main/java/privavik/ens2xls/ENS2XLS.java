package privavik.ens2xls;

import ensdfparser.ensdf.ENSDF;
import ensdfparser.nds.util.Str;

import excelapi.excel.Excel;

import privavik.ensdf.ENSDFRecord;
import privavik.ensdf.ENSDFWrap;
import privavik.ensdf.LevelWrap;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Vector;

import org.apache.poi.ss.usermodel.Sheet;

/**
 * Reads an ENSDF dataset and writes it as a workbook: a header sheet "Header" and a data sheet
 * "Data", one row a gamma, with a level's fields on its first row.
 */
public class ENS2XLS {
    /** Keys that ENSDFWrap adds to gammas for placement; they are not record fields. */
    public static final List<String> placementKeys = Arrays.asList("ELI", "DELI", "JI", "ELF", "DELF", "JF");

    private ENSDFWrap ensWrap = null;
    private Excel excel = new Excel();
    private boolean isPrintRealUnc = false;
    private String message = "";

    public ENS2XLS() {
    }

    /**
     * Read the first dataset of an ENSDF file; a missing or empty file leaves a message.
     */
    public void readENSDF(String path) {
        // Cleared first, so a failed read leaves no earlier dataset for writeExcel to write.
        ensWrap = null;
        Vector<String> linesV;
        try {
            linesV = Str.readFile(new File(path));
        } catch (Exception e) {
            writeMessageln("Error: cannot read ENSDF file " + path);
            return;
        }
        loadENSDFLines(linesV);
    }

    public void loadENSDF(String path) {
        readENSDF(path);
    }

    /**
     * Read the first dataset in the lines.
     */
    public void loadENSDFLines(Vector<String> linesV) {
        // Cleared first, so any failure below leaves ensWrap null and writeExcel refuses to write.
        ensWrap = null;
        try {
            ENSDF ens = new ENSDF();
            ens.setValues(linesV);
            // An empty identification line means no dataset was found; ensWrap stays null.
            if (ens.idLine().isEmpty()) {
                writeMessageln("Error: no ENSDF dataset found");
                return;
            }
            ensWrap = new ENSDFWrap(ens);
            if (!ensWrap.getMessage().isEmpty()) writeMessage(ensWrap.getMessage());
        } catch (Exception e) {
            writeMessageln("Error when reading ENSDF data: " + e);
        }
    }

    public ENSDFWrap getENSDF() { return ensWrap; }

    public void resetExcel() { excel = new Excel(); }

    public boolean isPrintRealUnc() { return isPrintRealUnc; }

    public void setIsPrintRealUnc(boolean b) { isPrintRealUnc = b; }

    public String getMessage() { return message; }

    public void clearMessage() { message = ""; }

    public void writeMessage(String s) { message += s; }

    public void writeMessageln(String s) { message += s + "\n"; }

    /**
     * Write the loaded dataset to a workbook, .xls or .xlsx as the path's extension says.
     */
    public void writeExcel(String path) throws Exception {
        if (ensWrap == null) {
            writeMessageln("Error: no ENSDF dataset is loaded");
            return;
        }
        Sheet header = excel.createSheet("Header");
        int row = 0;
        writeRow(header, row++, "NUCID", ensWrap.NUCID());
        // the identification record from column 10 on: DSID, DSREF, PUB and DATE
        writeRow(header, row++, "DSID", Str.rtrim(String.format("%-80s", ensWrap.header().idLine()).substring(9)));
        for (String line : ensWrap.header().linesV())
            writeRow(header, row++, "ENSDF", Str.rtrim(line));
        if (!ensWrap.decayType().isEmpty()) writeRow(header, row++, "DECAYTYPE", ensWrap.decayType());
        if (!ensWrap.delayType().isEmpty()) writeRow(header, row++, "DELAYTYPE", ensWrap.delayType());
        if (isPrintRealUnc) writeRow(header, row++, "UNCFORMAT", "REAL");

        // rows: unplaced records first, then each level with its records
        Vector<LinkedHashMap<String, String>> rowsV = new Vector<LinkedHashMap<String, String>>();
        Vector<LinkedHashSet<String>> columnSets = new Vector<LinkedHashSet<String>>();
        // Four column groups in a fixed order: level, gamma, decay, delayed particle. Each
        // LinkedHashSet keeps keys in first-seen order without duplicates, so columns of one kind
        // stay together whatever row first brings a key.
        for (int i = 0; i < 4; i++) columnSets.add(new LinkedHashSet<String>());
        addRows(rowsV, columnSets, null, ensWrap.unpGammaWrapsV(), ensWrap.unpDecayWrapsV(), ensWrap.unpDelayWrapsV());
        for (LevelWrap lev : ensWrap.levelWrapsV())
            addRows(rowsV, columnSets, lev, lev.gammaWrapsV(), lev.decayWrapsV(), lev.delayWrapsV());

        Vector<String> columns = new Vector<String>();
        for (LinkedHashSet<String> set : columnSets) columns.addAll(set);
        Sheet data = excel.createSheet("Data");
        for (int j = 0; j < columns.size(); j++)
            excel.writeCell(data, 0, j, columns.get(j), null);
        for (int i = 0; i < rowsV.size(); i++)
            for (int j = 0; j < columns.size(); j++) {
                String s = rowsV.get(i).get(columns.get(j));
                // Empty or absent values leave the cell unwritten.
                if (s != null && !s.isEmpty()) excel.writeCell(data, i + 1, j, s, null);
            }
        excel.writeExcel(path);
    }

    private void writeRow(Sheet sheet, int row, String key, String value) {
        excel.writeCell(sheet, row, 0, key, null);
        excel.writeCell(sheet, row, 1, value, null);
    }

    /**
     * One row for each gamma, decay and delayed particle of a level (or of the unplaced records),
     * at least one for the level itself.
     */
    private void addRows(Vector<LinkedHashMap<String, String>> rowsV, Vector<LinkedHashSet<String>> columnSets,
            LevelWrap lev, Vector<? extends ENSDFRecord> gammasV, Vector<? extends ENSDFRecord> decaysV,
            Vector<? extends ENSDFRecord> delaysV) {
        // n is the longest of the three lists, and at least 1 for a level, so a level with no
        // records still gets its row. The unplaced lists, when all empty, give no row. Example: 3
        // gammas and 1 decay give 3 rows, with the level and the decay on the first.
        int n = Math.max(Math.max(gammasV.size(), decaysV.size()), Math.max(delaysV.size(), lev == null ? 0 : 1));
        for (int i = 0; i < n; i++) {
            LinkedHashMap<String, String> row = new LinkedHashMap<String, String>();
            // The level's fields go only on its first row.
            if (i == 0 && lev != null) putRecord(row, columnSets.get(0), lev);
            if (i < gammasV.size()) putRecord(row, columnSets.get(1), gammasV.get(i));
            if (i < decaysV.size()) putRecord(row, columnSets.get(2), decaysV.get(i));
            if (i < delaysV.size()) putRecord(row, columnSets.get(3), delaysV.get(i));
            rowsV.add(row);
        }
    }

    private void putRecord(LinkedHashMap<String, String> row, LinkedHashSet<String> columns, ENSDFRecord rec) {
        for (String key : rec.dataMap().keySet()) {
            String val = rec.get(key);
            // Empty values and placement keys are skipped, so a column appears only when some
            // record has a value for it.
            if (val.isEmpty() || placementKeys.contains(key)) continue;
            // The value's key is the uncertainty key without its first letter, as "DEL" for "EL".
            if (isPrintRealUnc && rec.isUncertaintyColumn(key)) val = realUnc(rec.get(key.substring(1)), val);
            row.put(key, val);
            columns.add(key);
        }
        if (!rec.commentsV().isEmpty()) {
            // All comment lines of a record share one cell, joined by newlines; documents below do
            // the same.
            row.put(rec.commentTypeName(), String.join("\n", rec.commentsV()));
            columns.add(rec.commentTypeName());
        }
        if (!rec.documentsV().isEmpty()) {
            row.put(rec.documentTypeName(), String.join("\n", rec.documentsV()));
            columns.add(rec.documentTypeName());
        }
    }

    /**
     * The uncertainty as an absolute value: "1.23" with "4" gives "0.04", "+4-3" gives
     * "+0.04-0.03"; limits and the like stay as they are.
     */
    static String realUnc(String val, String unc) {
        // Parentheses are dropped so a value such as "(1.23)" still counts as a number.
        String v = val.toUpperCase().replace("(", "").replace(")", "");
        // Only a plain digit uncertainty or the "+n-m" form is converted; anything else is
        // returned unchanged.
        if (!Str.isNumeric(v) || !unc.matches("\\d+|\\+\\d+-\\d+")) return unc;
        // One unit in the value's last decimal place: "1.23" has scale 2, giving 0.01; "1200" has
        // scale 0, giving 1.
        BigDecimal unit = BigDecimal.ONE.movePointLeft(new BigDecimal(v).scale());
        StringBuilder out = new StringBuilder();
        // Splitting before each sign keeps the sign with its digits: "+4-3" gives "+4" and "-3".
        for (String part : unc.split("(?=[+-])")) {
            String sign = part.startsWith("+") || part.startsWith("-") ? part.substring(0, 1) : "";
            // toPlainString avoids exponent form: 0.01 times 4 is written "0.04".
            out.append(sign).append(unit.multiply(new BigDecimal(part.substring(sign.length()))).toPlainString());
        }
        return out.toString();
    }
}
