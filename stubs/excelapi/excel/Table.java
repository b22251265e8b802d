package excelapi.excel;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Stand-in for the excelapi library (stubs/): one sheet as a table of cell texts, read through
 * Apache POI; empty cells give "".
 */
public class Table {
    private final Sheet sheet;
    private final DataFormatter formatter = new DataFormatter();

    public Table(Sheet sheet) {
        this.sheet = sheet;
    }

    public int nRows() {
        return sheet.getLastRowNum() + 1;
    }

    public int nColumns() {
        int n = 0;
        for (Row r : sheet)
            n = Math.max(n, r.getLastCellNum());
        return n;
    }

    public String valueAt(int row, int col) {
        Row r = sheet.getRow(row);
        if (r == null || r.getCell(col) == null) return "";
        return formatter.formatCellValue(r.getCell(col));
    }
}
