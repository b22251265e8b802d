/*
 * Swing base frame that loads an Excel or ENSDF input through the shared Run object and opens the
 * matching operation windows. Loading resets the DataControl, hands the path or lines to Run, then
 * calls the subclass's initializeOptions before marking the file as loaded. The isFileLoaded and
 * isXLS2ENS flags gate which operation windows may open, and the remembered paths let the last
 * file be reloaded. Operation windows are looked up among all open frames by title and reused when
 * found.
 */
package privavik.ui;

import privavik.ensdf.DataControl;
import privavik.main.Run;
import privavik.main.Setup;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Common code shared by the application frames
 */
public abstract class AbstractX2EFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	
	/*class recording input file path*/
	protected boolean isFileLoaded, isXLS2ENS;
	/**
	 * Declared here but not read or set anywhere in this class.
	 */
	protected boolean hasConverted = false;
	/**
	 * Each path keeps the last file loaded in its mode, so switching modes does not erase the
	 * other path. An empty string means nothing has been loaded in that mode yet.
	 */
	protected String ensfilePath = "", xlsfilePath = "";

	/*initialize main functional classes*/
	protected Run run; // real class do running
	protected DataControl control; // class controlling records
	
	/*-------------------------------------------------------------*
	 * Initialization                                              *
	 * -------------------------------------------------------------*/
	//initialize general options, implemented by subclasses
	protected abstract void initializeOptions();
	
	//handle mouse clicks on the frame, implemented by subclasses
	protected abstract void frameMouseClicked(MouseEvent me);
	
	/*------------------------------------------------------*
	 * Basic operation of reading file                      *
	 * ------------------------------------------------------*/
	protected void readExcelDataSheet(String dataSheetName) {
		// The message is printed and then cleared, so the next read does not print the same text
		// again.
		run.getXLS2ENS().setDataSheetName(dataSheetName);
		run.getXLS2ENS().readDataSheet(dataSheetName);
		run.printMessage(run.getXLS2ENS().getMessage());
		run.getXLS2ENS().clearMessage();
	}
	
	protected void readExcelHeaderSheet(String headerSheetName) {
		run.getXLS2ENS().setHeaderSheetName(headerSheetName);
		run.getXLS2ENS().readHeaderSheet(headerSheetName);
		run.printMessage(run.getXLS2ENS().getMessage());
		run.getXLS2ENS().clearMessage();
	}
	
	protected void reloadLastFile() {
		try {
			// The check uses the path for the mode loaded last, so a previously loaded file of the
			// other type is not reloaded.
			if ((isXLS2ENS ? xlsfilePath : ensfilePath).isEmpty()) {
				run.printMessage("Warning: no file to be reloaded. Please load a file first");
				return;
			}
			File dataFile = null;
			// isXLS2ENS selects which remembered path to use; an empty one was refused above.
			if (isXLS2ENS)	dataFile = new File(xlsfilePath);
			else			dataFile = new File(ensfilePath);
			
			// The output is cleared before loading, so the reload message and the new load
			// messages start on an empty display.
			run.clear();
			run.printMessage("Reloading...");
			loadFile(dataFile);
		} catch(Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e);
		}
	}
	
	protected void loadDataFileBrowser() {
		// The flag is cleared before the dialog opens, so cancelling the dialog leaves it false
		// even if a file was loaded earlier.
		isFileLoaded = false;
		try {
			run.clear();
			JFileChooser fc;
			try {
				fc = new JFileChooser(".");
			} catch (Exception e) {
				// If the default chooser cannot be built, it is retried with
				// RestrictedFileSystemView.
				fc = new JFileChooser(".", new RestrictedFileSystemView());
			}
			
			if (Setup.filedir != null) {
				fc.setCurrentDirectory(new File(Setup.filedir));
			}
			
			int ret = fc.showOpenDialog(this);
			if (ret == JFileChooser.APPROVE_OPTION) {
				// The chosen folder is saved to Setup so the next dialog opens there.
				Setup.filedir = fc.getCurrentDirectory().toString();
				Setup.save();
				File dataFile = fc.getSelectedFile();
				loadFile(dataFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
			String msg = "Error when loading input file.";
			JOptionPane.showMessageDialog(this, msg);
		}
	}
	
	/**
	 * Loads lines held in memory. It leaves ensfilePath unchanged, so a later reload reads the
	 * last ENSDF file from disk instead of these lines.
	 */
	protected void loadENSDFLines(Vector<String> linesV) {
		control.reset();
		isXLS2ENS = false;
		run.loadENSDFLines(linesV);
		initializeOptions();
		isFileLoaded = true;
	}
	
	protected void loadFile(File dataFile) {
		String filePath = dataFile.getAbsolutePath();
		String fileName = dataFile.getName();
		control.reset();
		isFileLoaded = false;
		// This is a substring test, so "data.xlsx" and "a.xls.bak" both take the Excel path, and
		// every other name is read as ENSDF.
		if (fileName.contains(".xls")) {
			isXLS2ENS = true;
			xlsfilePath = filePath;
			run.loadExcel(filePath);
		} else {
			isXLS2ENS = false;
			ensfilePath = filePath;
			run.loadENSDF(filePath);
		}
		// Options are set up only after Run has the new data. If loading throws, the method stops
		// before isFileLoaded is set back to true.
		initializeOptions();
		isFileLoaded = true;
	}
	
	/*------------------------------------------------------*
	 * Basic operation of ENSDF manipulation                *
	 * ------------------------------------------------------*/
	protected void updateColumnOperationFrame() {
		if (isXLS2ENS) {
			String title = "Make operation on column data in Excel";
			ExcelColumnOperationFrame frame = null;
			// getFrames returns every frame in the application. The cast below assumes that only
			// this class uses this title, and when several frames share the title, the last one is
			// kept.
			Frame [] frames = ExcelColumnOperationFrame.getFrames();
			for (int i = 0; i < frames.length; i++) {
				if (frames[i].getTitle().equals(title)) {
					frame = (ExcelColumnOperationFrame) frames[i];
				} 
			}
			if (frame != null) {
				try {
					frame.readColumnData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// In Excel mode an open column window re-reads its column data. In ENSDF mode an open
			// record window is reset instead. If no window is open, nothing happens.
			return;
		} else {
			String title = "Make operation on record data in ENSDF";
			ENSDFOperationFrame frame = null;
			Frame [] frames = ExcelColumnOperationFrame.getFrames();
			for (int i = 0; i < frames.length; i++) {
				if (frames[i].getTitle().equals(title)) {
					frame = (ENSDFOperationFrame) frames[i];
				} 
			}
			if (frame != null) {
				try {
					frame.reset();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected void popupColumnOperationFrame() {
		if (!isFileLoaded) {
			JOptionPane.showMessageDialog(this, "You haven't loaded an Excel file with column data!");
			return;
		}

		if (!isXLS2ENS) {
			JOptionPane.showMessageDialog(this, "Please load an Excel file with column data!");
			return;
		}

		String title = "Make operation on column data in Excel";
		ExcelColumnOperationFrame frame = null;
		Frame [] frames = ExcelColumnOperationFrame.getFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i].getTitle().equals(title)) {
				frame = (ExcelColumnOperationFrame) frames[i];
			} 
		}
		if (frame == null) {
			frame = new ExcelColumnOperationFrame(this);
			frame.setTitle(title);
			// The new window goes 5 pixels to the right of this frame and 5 pixels lower. For
			// example, x=100 with width 600 places it at x=705.
			frame.setLocation(this.getX()+this.getWidth()+5,this.getY()+5);
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.setResizable(false);
		}
		// A window that was already found is shown again and is not rebuilt.
		frame.setVisible(true);
	}
	
	/*
	 *	Basic operations of manipulating ENSDF lines
	 */
	protected void popupENSDFOperationFrame() {
		if (!isFileLoaded) {
			JOptionPane.showMessageDialog(this, "You haven't loaded an ENSDF file!");
			return;
		}

		if (isXLS2ENS) {
			JOptionPane.showMessageDialog(this, "Please load an ENSDF file!");
			return;
		}
		
		String title = "Make operation on record data in ENSDF";
		ENSDFOperationFrame frame = null;
		Frame [] frames = ExcelColumnOperationFrame.getFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i].getTitle().equals(title)) {
				frame = (ENSDFOperationFrame) frames[i];
			} 
		}
		if (frame == null) {
			frame = new ENSDFOperationFrame(this);
			frame.setTitle(title);
			frame.setLocation(this.getX()+this.getWidth()+5,this.getY()+5);
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.setResizable(false);
		}
		frame.setVisible(true);
	}

	/**
	 * Returns the shown window, or null if no ENSDF file is loaded.
	 */
	protected GammaRIOperationFrame popupDRISettingFrame() {
		if (!isFileLoaded) {
			JOptionPane.showMessageDialog(this, "You haven't loaded an ENSDF file!");
			return null;
		}

		if (isXLS2ENS) {
			JOptionPane.showMessageDialog(this, "Please load an ENSDF file!");
			return null;
		}
		
		String title = "Setting uncertainty for gamma intensity in ENSDF";
		GammaRIOperationFrame frame = null;
		Frame [] frames = ExcelColumnOperationFrame.getFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i].getTitle().equals(title)) {
				frame = (GammaRIOperationFrame) frames[i];
			} 
		}
		if (frame == null) {
			// Unlike the other operation windows, this one is given Run rather than this frame.
			frame = new GammaRIOperationFrame(run);
			frame.setTitle(title);
			frame.setLocation(this.getX()+this.getWidth()+5,this.getY()+5);
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.setResizable(false);
		}
		frame.setVisible(true);
		
		return frame;
	}
	
	//--------------------------------------------------------------------
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// The master window is created on the Swing event thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				MasterFrame frame = new MasterFrame();
				frame.setVisible(true);
			}
		});
	}
}
