/*
 * Sits between the windows and the two converters. Loading an ENSDF file or a workbook sets
 * isExcelLoaded, and that flag decides which converter's dataset getENSDF returns. After each
 * converter call, its collected message is flushed to the message area and then cleared. loadExcel
 * replaces the XLS2ENS each time, so the reference dataset is passed to the new instance.
 */
package privavik.main;

import excelapi.excel.Excel;

import privavik.ens2xls.ENS2XLS;
import privavik.ensdf.DataControl;
import privavik.ensdf.ENSDFWrap;
import privavik.xls2ens.XLS2ENS;

import java.io.File;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JTextArea;

/**
 * Joins the converters to the windows: holds the ENS2XLS, the XLS2ENS and the workbook of the
 * loaded file, the reference dataset and the message area. Failures are printed as messages.
 */
public class Run {
	private ENS2XLS ens2xls = new ENS2XLS();
	private XLS2ENS xls2ens = new XLS2ENS();
	private Excel excel = null;
	private ENSDFWrap referenceDataset = null;
	/**
	 * True after loadExcel and false after either ENSDF load.
	 */
	private boolean isExcelLoaded = false;
	private String infilePath = "";
	private JTextArea messenger = null;
	
	public void loadENSDF(String path){
		isExcelLoaded = false;
		ens2xls.loadENSDF(path);
		printConverterMessage();
	}
	
	public void loadENSDFLines(Vector<String> linesV){
		isExcelLoaded = false;
		ens2xls.loadENSDFLines(linesV);
		printConverterMessage();
	}
	
	private void printConverterMessage(){
		printMessage(ens2xls.getMessage());
		// Clearing after printing keeps the next flush from repeating old messages.
		ens2xls.clearMessage();
	}
	
	public void loadExcel(String path){
		// Set before the try, so it stays true even when the workbook cannot be read.
		isExcelLoaded = true;
		try {
			excel = new Excel(path);
		} catch (Exception e) {
			printMessage("Error: cannot read workbook " + path + ": " + e.getMessage());
		}
		// A fresh converter is built even when the workbook read above failed; it gets the stored
		// reference because the earlier instance is dropped.
		xls2ens = new XLS2ENS(path);
		xls2ens.setReferenceDataset(referenceDataset);
	}
	
	/**
	 * Read the settings rows of the header sheet into control.
	 */
	public void initializeControlFromExcelHeader(DataControl control, String headerSheetName){
		// resetENSDF and clearMessage follow, so only the control keeps what the header read
		// produced, and its messages are not shown.
		xls2ens.readHeaderSheet(headerSheetName, control);
		xls2ens.resetENSDF();
		xls2ens.clearMessage();
	}
	
	public void convertToExcel(String path){
		try {
			// Messages from writeExcel, such as no dataset being loaded, are flushed before the
			// closing line.
			ens2xls.writeExcel(path);
			printConverterMessage();
			printMessage("ENSDF has been converted into Excel file:\n  " + path);
		} catch (Exception e) {
			printMessage("Error when writing Excel file " + path + ": " + e.getMessage());
		}
	}
	
	public void convertToENSDF(String path){
		// try-with-resources closes the writer on success and on failure.
		try (PrintWriter out = new PrintWriter(new File(path))) {
			// The header has to be written before the data lines.
			xls2ens.writeHeader(out);
			xls2ens.writeData(out);
			printMessage(xls2ens.getMessage());
			xls2ens.clearMessage();
			printMessage("Excel has been converted into ENSDF file:\n  " + path);
		} catch (Exception e) {
			printMessage("Error when writing ENSDF file " + path + ": " + e.getMessage());
		}
	}
	
	public void writeENSDF(ENSDFWrap ensWrap, String path){
		try (PrintWriter out = new PrintWriter(new File(path))) {
			out.print(ensWrap.printENSDF());
		} catch (Exception e) {
			printMessage("Error when writing ENSDF file " + path + ": " + e.getMessage());
		}
	}
	
	/**
	 * The loaded dataset, or after a workbook conversion the converted one.
	 */
	public ENSDFWrap getENSDF(){
		return isExcelLoaded ? xls2ens.getENSDF() : ens2xls.getENSDF();
	}
	
	public ENS2XLS getENS2XLS(){ return ens2xls; }
	
	public XLS2ENS getXLS2ENS(){ return xls2ens; }
	
	public Excel getExcel(){ return excel; }
	
	public ENSDFWrap getReferenceDataset(){ return referenceDataset; }
	
	public void setReferenceDataset(ENSDFWrap ref){
		referenceDataset = ref;
		xls2ens.setReferenceDataset(ref);
	}
	
	public String getInfilePath(){ return infilePath; }
	
	public void setInfilePath(String s){ infilePath = s; }
	
	public void setMessenger(JTextArea area){ messenger = area; }
	
	/** A line into the message area, or standard output when there is none. */
	public void printMessage(String s){
		// Empty strings print nothing; a missing trailing newline is added so each message ends
		// its own line.
		if (!s.isEmpty()) printMessageAsIs(s.endsWith("\n") ? s : s + "\n");
	}
	
	/**
	 * Printed as given, with no newline added.
	 */
	public void printMessageAsIs(String s){
		if (messenger==null) System.out.print(s);
		else messenger.append(s);
	}
	
	public void clear(){
		if (messenger!=null) messenger.setText("");
	}
	
	public String title(){ return DataControl.title; }
	
	public String dirSeparator(){ return File.separator; }
}
