package excelapi.excel;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Stand-in for the excelapi library (stubs/): a workbook over Apache POI, opened from a .xls or
 * .xlsx file or made new, and written in the format the file name's extension names.
 */
public class Excel {
    private Workbook workbook;

    public Excel() {
        workbook = new HSSFWorkbook();
    }

    public Excel(String path) throws Exception {
        try (InputStream in = new FileInputStream(path)) {
            workbook = WorkbookFactory.create(in);
        }
    }

    public Workbook getWorkbook() { return workbook; }

    public Vector<String> getSheetNames() {
        Vector<String> names = new Vector<String>();
        for (int i = 0; i < workbook.getNumberOfSheets(); i++)
            names.add(workbook.getSheetName(i));
        return names;
    }

    public Table getTableOfSheetAt(int i) { return new Table(workbook.getSheetAt(i)); }

    public Sheet createSheet(String name) { return workbook.createSheet(name); }

    /** A style from a text such as "alignment: horizontal left,vert center". */
    public CellStyle createStyle(String spec) {
        CellStyle style = workbook.createCellStyle();
        String s = spec.toLowerCase();
        for (HorizontalAlignment a : HorizontalAlignment.values())
            if (s.contains("horizontal " + a.name().toLowerCase())) style.setAlignment(a);
        for (VerticalAlignment a : VerticalAlignment.values())
            if (s.contains("vert " + a.name().toLowerCase())) style.setVerticalAlignment(a);
        return style;
    }

    public void writeCell(Sheet sheet, int row, int col, String value, CellStyle style) {
        Row r = sheet.getRow(row) == null ? sheet.createRow(row) : sheet.getRow(row);
        Cell c = r.createCell(col);
        c.setCellValue(value);
        if (style != null) c.setCellStyle(style);
    }

    /** Writes .xlsx as Office Open XML and anything else as .xls; cell texts carry over. */
    public void writeExcel(String path) throws Exception {
        boolean xlsx = path.toLowerCase().endsWith(".xlsx");
        Workbook out = workbook;
        if (xlsx != (workbook instanceof XSSFWorkbook)) {
            out = xlsx ? new XSSFWorkbook() : new HSSFWorkbook();
            for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
                Sheet to = out.createSheet(workbook.getSheetName(i));
                Table from = getTableOfSheetAt(i);
                for (int r = 0; r < from.nRows(); r++)
                    for (int c = 0; c < from.nColumns(); c++)
                        if (!from.valueAt(r, c).isEmpty()) writeCell(to, r, c, from.valueAt(r, c), null);
            }
        }
        try (OutputStream os = new FileOutputStream(path)) {
            out.write(os);
        }
    }
}
