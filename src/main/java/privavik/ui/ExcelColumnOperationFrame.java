/*
 * A window that reads the first sheet of the parent's loaded workbook, lists the titles in its
 * first row, and combines the chosen columns row by row with SDS2XDX value and uncertainty
 * arithmetic. The button handler reads the operation and the uncertainty limit, runs doOperation
 * on the cached table, writes the result table to a fixed file in the output folder and prints the
 * new column. The table is read only in the constructor, so readColumnData must run again to see a
 * changed workbook.
 */
package privavik.ui;

import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.nds.util.Str;

import excelapi.excel.Excel;

import privavik.ensdf.Util;
import privavik.main.Setup;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.apache.poi.ss.usermodel.Sheet;

/**
 * Operations on value(uncertainty) columns of a table: the values of the chosen columns are added,
 * subtracted, multiplied or divided row by row, and each row's result is written as a new column.
 */
public class ExcelColumnOperationFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	
	private AbstractX2EFrame parent;
	/**
	 * Stays empty until readColumnData succeeds.
	 */
	private String[][] table = new String[0][0];
	private DefaultListModel<String> columnModel = new DefaultListModel<String>();
	private JList<String> columnList = new JList<String>(columnModel);
	private JRadioButton addRadioButton = new JRadioButton("Add", true);
	private JRadioButton subtractRadioButton = new JRadioButton("Subtract");
	private JRadioButton multiplyRadioButton = new JRadioButton("Multiply");
	private JRadioButton divideRadioButton = new JRadioButton("Divide");
	/**
	 * Its default matches the fallback of 35 used when the text is not an integer.
	 */
	private JTextField limitTextField = new JTextField("35", 4);
	
	public ExcelColumnOperationFrame(AbstractX2EFrame parent) {
		this.parent = parent;
		addRadioButton.setToolTipText("add values of all columns at each row");
		subtractRadioButton.setToolTipText("subtract values in following columns from the value in the first column at each row");
		multiplyRadioButton.setToolTipText("multiply values of all columns at each row");
		divideRadioButton.setToolTipText("divide the value in the first column by values in following columns at each row");
		
		JPanel opPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		ButtonGroup group = new ButtonGroup();
		for (JRadioButton b : new JRadioButton[] {addRadioButton, subtractRadioButton, multiplyRadioButton, divideRadioButton}) {
			group.add(b);
			opPanel.add(b);
		}
		JPanel limitPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		limitPanel.add(new JLabel("uncertainty limit:"));
		limitPanel.add(limitTextField);
		JButton runButton = new JButton("Do operation");
		runButton.addActionListener(e -> doOperationClicked());
		limitPanel.add(runButton);
		
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(new JLabel("<HTML>Works on any table whose first row holds column titles and whose cells hold value(uncertainty),<br>"
				+ "not only on a workbook made for conversion. Choose the columns (first one first):</HTML>"));
		panel.add(new JScrollPane(columnList));
		panel.add(opPanel);
		panel.add(limitPanel);
		getContentPane().add(panel, BorderLayout.CENTER);
		pack();
		
		// If reading fails, only a message is printed and the window still opens, with an empty
		// column list.
		try {
			readColumnData();
		} catch (Exception e) {
			parent.run.printMessage("Error when reading columns: " + e.getMessage());
		}
	}
	
	/**
	 * Read the first sheet of the loaded workbook and list its column titles.
	 */
	public void readColumnData() throws Exception {
		table = Util.readExcelTable(parent.xlsfilePath);
		columnModel.clear();
		// With no rows at all, no titles are listed.
		for (int j = 0; table.length > 0 && j < table[0].length; j++)
			columnModel.addElement(table[0][j]);
	}
	
	/**
	 * The table with one more column: for each row, the value(unc) of the first chosen column
	 * combined with those of the others by the operation (ADD, SUBTRACT, MULTIPLY, DIVIDE). A row
	 * with a cell that is not a number gets an empty result.
	 */
	String[][] doOperation(int[] columns, String operation, int errorLimit) {
		String[][] out = new String[table.length][];
		// The operation's position picks its symbol, so SUBTRACT gives "-"; a name outside the
		// list gives index -1 and charAt throws.
		String symbol = "+-*/".charAt(List.of("ADD", "SUBTRACT", "MULTIPLY", "DIVIDE").indexOf(operation)) + "";
		for (int i = 0; i < table.length; i++) {
			// Each row is copied into an array one cell longer that holds the result, so table
			// itself is left unchanged.
			out[i] = java.util.Arrays.copyOf(table[i], table[i].length + 1);
			String title = "";
			SDS2XDX x = null;
			for (int j : columns) {
				// Row 0 only builds the title: columns titled A, B and C under SUBTRACT give
				// "A-B-C".
				if (i == 0) {
					title += (title.isEmpty() ? "" : symbol) + table[0][j];
					continue;
				}
				// "1.23(4)" gives {"1.23", "4"}; an empty cell gives a zero-length array.
				String[] v = Util.parseDataEntry(table[i][j]);
				// One empty or non-numeric cell clears x and stops the row, so its result is "".
				if (v.length == 0 || !Str.isNumeric(v[0])) {
					x = null;
					break;
				}
				// A bare value has the uncertainty "".
				String unc = v.length > 1 ? v[1] : "";
				// The first chosen column seeds x with the error limit, and each later column is
				// folded into it. Subtraction adds the value with its sign flipped, so "3" becomes
				// "-3" and "-2.5" becomes "2.5". Multiplication takes the value as a double and
				// the absolute uncertainty from a separate SDS2XDX.
				if (x == null) x = new SDS2XDX(v[0], unc, errorLimit);
				else if (operation.equals("ADD")) x = x.add(v[0], unc);
				else if (operation.equals("SUBTRACT")) x = x.add(v[0].startsWith("-") ? v[0].substring(1) : "-" + v[0], unc);
				else if (operation.equals("MULTIPLY")) x = x.multiply(Double.parseDouble(v[0]), new SDS2XDX(v[0], unc).dxf());
				else x = x.divided(v[0], unc);
			}
			// Row 0 gets the joined title; every other row gets the result, or "" when x was
			// cleared.
			out[i][table[i].length] = i == 0 ? title : x == null ? "" : x.toString();
		}
		return out;
	}
	
	private void doOperationClicked() {
		// getSelectedIndices returns the indices in ascending order, so the first column is the
		// leftmost chosen, not the first one clicked.
		int[] columns = columnList.getSelectedIndices();
		if (columns.length < 2) {
			parent.run.printMessage("Please choose at least two columns.");
			return;
		}
		String operation = addRadioButton.isSelected() ? "ADD" : subtractRadioButton.isSelected() ? "SUBTRACT"
				: multiplyRadioButton.isSelected() ? "MULTIPLY" : "DIVIDE";
		int limit = 35;
		try {
			limit = Integer.parseInt(limitTextField.getText().trim());
		} catch (NumberFormatException e) {
			parent.run.printMessage("Error: wrong uncertainty limit, 35 is used.");
		}
		String[][] out = doOperation(columns, operation, limit);
		// A fixed file name, so each run overwrites the previous output.
		String path = Setup.outdir + File.separator + "column_operation_output.xls";
		try {
			Excel xls = new Excel();
			Sheet sheet = xls.createSheet("Sheet1");
			for (int i = 0; i < out.length; i++)
				for (int j = 0; j < out[i].length; j++)
					xls.writeCell(sheet, i, j, out[i][j], null);
			xls.writeExcel(path);
		} catch (Exception e) {
			parent.run.printMessage("Error when writing " + path + ": " + e.getMessage());
			// Nothing is printed when the write fails.
			return;
		}
		// Row 0 holds the titles, so i + 1 is the sheet's 1-based row number; i = 1 prints as "row
		// 2".
		parent.run.printMessage("\n" + out[0][out[0].length - 1] + ":");
		for (int i = 1; i < out.length; i++)
			parent.run.printMessage(String.format("  row %-4d %s", i + 1, out[i][out[i].length - 1]));
		parent.run.printMessage("Results have been written into:\n  " + path);
	}
}
