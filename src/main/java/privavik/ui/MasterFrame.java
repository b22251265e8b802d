/*
 * Main Swing window that converts Excel workbooks to ENSDF text and ENSDF text to Excel. A file
 * picked in a chooser, dropped onto the message area or reloaded is routed by its name: Excel
 * names switch the window into Excel-to-ENSDF mode and fill the sheet combo boxes, and other names
 * are loaded as ENSDF. Pasted text is always loaded as ENSDF. The option widgets write into the
 * shared DataControl instance and into some static settings (DataControl.errorLimit, the SDS2XDX
 * defaults), and choosing a header sheet copies that sheet's options back into the widgets.
 * Convert reads the sheets or the loaded ENSDF and writes output.ens or output.xls into
 * Setup.outdir. Right-click menus write ICC reports and open helper tool windows, while file and
 * output directories are persisted through Setup.save.
 */
package privavik.ui;

import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.nds.util.Str;

import privavik.ens2xls.ENS2XLS;
import privavik.ensdf.DataControl;
import privavik.ensdf.ENSDFWrap;
import privavik.main.Run;
import privavik.main.Setup;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ScrollPaneConstants;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.text.DefaultCaret;

/**
 * The flags isXLS2ENS, isFileLoaded and hasConverted, the path fields xlsfilePath and ensfilePath,
 * and the control and run objects are inherited; every action below reads or sets them.
 */
public class MasterFrame extends AbstractX2EFrame {

	private static final long serialVersionUID = 1L;

	ENSDFWrap tempRefDataset = null;
	
	// Variables declaration 
	private JTextArea textArea;
	private JTextField pathField;
	/**
	 * Cached handle to the reference-dataset window. It stays null until that window is found
	 * among the open frames by its title, or until it is created from the popup menu.
	 */
	private SetReferenceDatasetFrame setReferenceDatasetFrame = null;
	private JToggleButton openButton;
	private JLabel pathLabel;
	private JToggleButton convertButton;
	private JScrollPane scrollPane;
	private JButton browserButton;
	/**
	 * Replaced with a new menu on every right-click of the frame; the ICC menu items use it as the
	 * parent of their dialogs.
	 */
	private JPopupMenu popupMenu;
	private JLabel uncLimitLabel;
	private ButtonGroup limitButtonGroup;
	private ButtonGroup caseButtonGroup;
	
	/**
	 * Holds the custom uncertainty limit. It is enabled only while otherLimitRadioButton is
	 * selected and is reparsed on each key release.
	 */
	private JTextField uncLimitTextField;
	private JRadioButton limit35RadioButton;
	private JRadioButton limit99RadioButton;
	private JRadioButton otherLimitRadioButton;
	private JCheckBox realUncCheckBox;
	private JLabel lblCommentCase;
	private JRadioButton lowercaseButton;
	private JRadioButton uppercaseButton;
	/**
	 * Refilled with the workbook's sheet names on each Excel load; choosing a sheet here loads the
	 * header options from it into the widgets.
	 */
	private JComboBox<String> headerSheetComboBox;
	private JComboBox<String> dataSheetComboBox;
	private JLabel lblHeaderSheet;
	private JLabel lblDataSheet;
	private JLabel displayLabel;
	private JCheckBox useMaxMinEPCheckBox;
	// End of variables declaration     

	public MasterFrame() {
		super();
		isFileLoaded = false;
		isXLS2ENS = true;
		
		// The control must exist before initComponents, because the max/min checkbox reads
		// control.isUseMaxMinEP while it is built and every option listener writes into control.
		control = new DataControl();

		initComponents();

		// Run is created after the widgets; the listeners only reach it when they fire, which
		// happens after construction.
		run = new Run();

		// The output path field starts from the persisted output directory.
		pathField.setText(Setup.outdir);
		
		// A monospaced font keeps fixed-column ENSDF lines aligned when they are echoed in the
		// message area.
		textArea.setFont(new Font("Courier New", Font.PLAIN, 12));
		// Lets a file or a block of ENSDF text be dropped or pasted onto the message area and
		// loads it directly.
		textArea.setTransferHandler(new TransferHandler() {
			private static final long serialVersionUID = 1L;
			// Accept dropped file lists and text
			@Override
			public boolean canImport(TransferHandler.TransferSupport support) {
				try {
					// Only the first offered flavor is checked. Any exception, such as an empty
					// flavor array, counts as not importable.
					DataFlavor flavor = support.getTransferable().getTransferDataFlavors()[0];
					if (flavor.isFlavorJavaFileListType() || flavor.isFlavorTextType()) {
						return true;
					}
				} catch (Exception e) {
				}
				return false;
			}
			
			@Override
			public boolean importData(TransferHandler.TransferSupport support) {
				if (!canImport(support)) {
					return false;
				}

				Transferable t = support.getTransferable();
				try {
					DataFlavor flavor = support.getTransferable().getTransferDataFlavors()[0];
					// Even when the first flavor is text, the drop may also carry a file list. If
					// it does and the first file exists, that file is loaded just as if it had
					// been chosen in the browser.
					if (flavor.isFlavorTextType()) {
						// First try to read the drop as an existing file;
						// otherwise treat the dropped text as ENSDF lines
						try {
							List<File> fileList = (List<File>) t
									.getTransferData(DataFlavor.javaFileListFlavor);

							if (fileList.get(0).exists()) {
								// Stores the dropped file's own absolute path, not its directory,
								// as Setup.filedir, and persists it before loading.
								Setup.filedir = fileList.get(0).getAbsolutePath();
								Setup.save();
								run.clear();
								loadFile(fileList.get(0));
								return true;
							}
						} catch (Exception e) {}
						// Reached when the drop has no file list or the file does not exist, so
						// the text itself is taken as ENSDF lines.
						Vector<String> linesV = new Vector<String>();
						// Plain text is read line by line through the flavor's reader. HTML text
						// is fetched as a plain string, split on newlines and trimmed line by line
						// instead.
						if (!flavor.getMimeType().contains("html")) {
							try (BufferedReader br = new BufferedReader(flavor.getReaderForText(t))) {
								String line;
								while ((line = br.readLine()) != null) {
									linesV.add(line);
								}
							}
						} else {
							String s = (String) t.getTransferData(DataFlavor.stringFlavor);
							linesV = Str.splitString(s, "\n");
							linesV = Str.trimV(linesV);
						}

						// Pasted lines always switch the window into ENSDF-to-Excel mode.
						loadENSDFLines(linesV);
						return true;
					} else if (flavor.isFlavorJavaFileListType()) {
						// if there is a java filelist.					
						List<File> fileList = (List<File>) t
								.getTransferData(DataFlavor.javaFileListFlavor);
						// Only the first file of a multi-file drop is loaded. This branch does not
						// return early and reaches the final return true.
						Setup.filedir = fileList.get(0).getAbsolutePath();
						Setup.save();
						run.clear();
						loadFile(fileList.get(0));
						
					}
				} catch (UnsupportedFlavorException e) {
					// Any read or load failure rejects the drop by returning false after printing
					// the trace.
					e.printStackTrace();
					return false;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}

				return true;
			}
		});
		
		// From here on, messages printed through run appear in the text area.
		run.setMessenger(textArea);

	}

	/**
	 * Builds every widget, wires its listener to the shared control or to a handler method, and
	 * lays the widgets out. The panel of buttons and options sits on top, the output-path row in
	 * the middle, and the scrolling message area at the bottom.
	 */
	protected void initComponents() {

		pathLabel = new javax.swing.JLabel();
		pathField = new javax.swing.JTextField();

		// Closing the main window ends the whole application, including any open tool windows.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

		pathLabel.setText("Output path:");

		pathField.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent evt) {
				pathFieldPropertyChange(evt);
			}
		});
		// Every key release in the path field saves the typed text as the output directory.
		pathField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent evt) {
				pathFieldKeyReleased(evt);
			}
		});

		scrollPane = new JScrollPane();
		scrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "message"));
		scrollPane.setToolTipText("display the processing status and message.");

		browserButton = new JButton("Browse");
		browserButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				browseButtonActionPerformed(evt);
			}
		});

		openButton = new JToggleButton();
		openButton.setText("Open file");
		openButton.setToolTipText("open an Excel file for converting to ENSDF, or open an ENSDF file for converting to Excel");
		// A mouse listener is used instead of an action listener so that the handler can tell a
		// left click from a right click.
		openButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
					openButtonMouseClicked(evt);
			}
		});

		convertButton = new JToggleButton();
		convertButton.setText("Convert");
		convertButton.setToolTipText("<HTML>calculate BXLW values in input ENSDF datasets and write detailed reports.</HTML>");
		convertButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				convertButtonActionPerformed(evt);
			}
		});
		
		realUncCheckBox = new JCheckBox("all real uncertainty");
		realUncCheckBox.setToolTipText("<HTML>For PrivaVik, check it if all uncertainty values (in separate columns) in INPUT Excel<br>   are given in real format. If checked, it will overwrite settings in the Header sheet.<br>For ENSDF2Excel, if checked, uncertainties will be presented in real format in separate<br>    in the OUTPUT Excel. Not for Header sheet where uncertainty should be in ENSDF format.</HTML>");
		realUncCheckBox.setSelected(false);
		// Checking the box turns off the ENSDF-format-for-all flag and turns on real format for
		// all. Unchecking only clears the real flag and leaves the ENSDF flag off.
		realUncCheckBox.addItemListener(new java.awt.event.ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				if (((JCheckBox) evt.getSource()).isSelected()) {
					control.setENSDFUncForAll(false);
					control.setRealUncForAll(true);
				} else {
					control.setRealUncForAll(false);
				}
			}
		});
		
		limitButtonGroup = new ButtonGroup();
		caseButtonGroup = new ButtonGroup();
		
		uncLimitLabel = new JLabel("Uncertainty Limit:");
		uncLimitLabel.setToolTipText("<HTML>choose ENSDF uncertainty limit for rounding-up</HTML>");

		limit35RadioButton = new JRadioButton("35");
		limit35RadioButton.setToolTipText("default ENSDF uncertainty limit");
		limit35RadioButton.setSelected(true);
		// The selected limit is stored both in this control instance and in the static
		// DataControl.errorLimit. Deselection does nothing, because the newly selected button sets
		// its own value.
		limit35RadioButton.addItemListener(new java.awt.event.ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (((JRadioButton) e.getSource()).isSelected()) {
					control.setErrorLimit(35);
					DataControl.errorLimit = 35;
				}
			}
		});
		limitButtonGroup.add(limit35RadioButton);
		
		limit99RadioButton = new JRadioButton("99");
		limit99RadioButton.addItemListener(new java.awt.event.ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (((JRadioButton) e.getSource()).isSelected()) {
					control.setErrorLimit(99);
					DataControl.errorLimit = 99;
				}
			}
		});
		limitButtonGroup.add(limit99RadioButton);
		
		// Radio button with an empty label; its value comes from uncLimitTextField beside it.
		otherLimitRadioButton = new JRadioButton("");
		otherLimitRadioButton.addItemListener(new java.awt.event.ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				otherLimitItemStateChanged(e);
			}
		});
		limitButtonGroup.add(otherLimitRadioButton);

		uncLimitTextField = new JTextField();
		uncLimitTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent evt) {
				uncLimitFieldKeyReleased(evt);
			}
		});
		uncLimitTextField.setColumns(10);
		// Disabled until the "other" radio button is selected; otherLimitItemStateChanged switches
		// it on and off.
		uncLimitTextField.setEnabled(false);

		lblCommentCase = new JLabel("Comment case:");
		lblCommentCase.setToolTipText("<HTML>set lower-case or upper-case for the type of uncertainties in ENSDF output</HTML>");

		lowercaseButton = new JRadioButton("lower");
		lowercaseButton.setSelected(true);
		// Both case listeners act on selection and on deselection. A switch inside the group fires
		// both events, and both set the same lower-case value.
		lowercaseButton.addItemListener(new java.awt.event.ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (((JRadioButton) e.getSource()).isSelected()) {
					control.setLowerCase(true);
				} else {
					control.setLowerCase(false);
				}
			}
		});
		caseButtonGroup.add(lowercaseButton);

		uppercaseButton = new JRadioButton("upper");
		uppercaseButton.addItemListener(new java.awt.event.ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (((JRadioButton) e.getSource()).isSelected()) {
					control.setLowerCase(false);
				} else {
					control.setLowerCase(true);
				}
			}
		});
		caseButtonGroup.add(uppercaseButton);

		// Placeholder item shown until a workbook is loaded.
		String headerSheetItems[] = {"select header sheet"};
		headerSheetComboBox = new JComboBox<String>(headerSheetItems);
		headerSheetComboBox.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				String sheetName = (String) ((JComboBox<?>) e.getSource()).getSelectedItem();
				int itemCount = ((JComboBox<?>) e.getSource()).getItemCount();
				int sheetCount = run.getExcel().getSheetNames().size();
				// making sheet name not empty and not null and 
				// all sheet names (strings) has been added to the comboboxes
				if (sheetName != null && sheetName.length() > 0 && itemCount==sheetCount) {
					initializeControlFromExcelHeader(sheetName);
				}
			}
		});

		String dataSheetItems[] = {"select data sheet"};
		// Has no listener: the chosen data sheet is read only when Convert is pressed.
		dataSheetComboBox = new JComboBox<String>(dataSheetItems);

		lblHeaderSheet = new JLabel("Header sheet:");

		lblDataSheet = new JLabel("Data sheet:");
		
		// Clicks on the frame itself open the tool shortcuts handled in frameMouseClicked.
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				frameMouseClicked(evt);
			}
		});
		
		JPanel panel = new JPanel();
		// The outer layout stacks three parts: the options panel at a fixed height of 140, the
		// path row, and the message area, which takes all remaining height.
		GroupLayout groupLayout = new GroupLayout(getContentPane());
		groupLayout.setHorizontalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
						.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
								.addGroup(groupLayout.createSequentialGroup()
										.addGap(16)
										.addComponent(pathLabel, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
										.addGap(1)
										.addComponent(pathField, GroupLayout.PREFERRED_SIZE, 394, GroupLayout.PREFERRED_SIZE)
										.addGap(4)
										.addComponent(browserButton, GroupLayout.DEFAULT_SIZE, 103, Short.MAX_VALUE)
										.addGap(1)
										)
								.addGroup(groupLayout.createSequentialGroup()
										.addGap(4)
										.addComponent(panel, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE))
								.addGroup(groupLayout.createSequentialGroup()
										.addGap(4)
										.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)))
						.addGap(4))


				);
		groupLayout.setVerticalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
						.addGap(1)
						.addComponent(panel, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
								.addComponent(pathField, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
								.addComponent(browserButton)	
								.addComponent(pathLabel, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 265, Short.MAX_VALUE)
						.addContainerGap())


				);

		displayLabel = new JLabel(" ");
		// Clickable " ? " label that opens the bundled instruction PDF.
		JLabel readmeLabel = new JLabel(" ? ");
		readmeLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				String filename = "PRIVAVIK_instructions.pdf";
				// The PDF is read as a resource through Str.getInputStream; a null stream means it
				// was not found.
				InputStream is = Str.getInputStream(filename);
				if (is != null) {
					try (is) {
				        // The resource is copied under its own name into the system temp
				        // directory, replacing any earlier copy, and is marked for deletion at
				        // exit. It is then opened with the desktop's default viewer.
				        File tempFile = new File(System.getProperty("java.io.tmpdir"), filename);
				        Path tempOutput = tempFile.toPath();
				        System.out.println("tempOutput: "+tempOutput);
				        tempFile.deleteOnExit();
				        Files.copy(is, tempOutput, StandardCopyOption.REPLACE_EXISTING);
				        Desktop.getDesktop().open(tempFile);
				    } catch (Exception e1) {
				    	// A copy can fail while a viewer still holds the earlier temp file open,
				    	// which is what the second line hints at.
				    	run.printMessage("Error: cannot open instruction file\n"+filename);
				    	run.printMessage("     : it could be already open\n");
				    }
				} else {
					run.printMessage("Error: instruction file not found.");
				}
			}
		});
		readmeLabel.setToolTipText("instruction");
		readmeLabel.setForeground(Color.BLUE);
		readmeLabel.setFont(new Font("SansSerif", Font.PLAIN, 14));
		
		useMaxMinEPCheckBox = new JCheckBox("<HTML>use Max&Min approach to propagate large uncertainty (>10%)</HTML>");
		// The initial state is set before the listener is attached, so no event fires here. The
		// SDS2XDX defaults are synced to the control's value by hand instead.
		useMaxMinEPCheckBox.setSelected(control.isUseMaxMinEP);
		SDS2XDX.setIsUseMaxMinEPByDefault(control.isUseMaxMinEP);
		SDS2XDX.setIsUseNormEPByDefault(!control.isUseMaxMinEP);
		useMaxMinEPCheckBox.addItemListener(new java.awt.event.ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent evt) {
				// Checked selects the max/min approach. Unchecked selects the normal approach,
				// which the convert message calls Taylor's expansion. This checkbox never turns
				// the Monte-Carlo approach on.
				if (((JCheckBox) evt.getSource()).isSelected()) {
					control.isUseMaxMinEP = true;
					control.isUseMCEP = false;
					control.isUseNormEP = false;
					SDS2XDX.setIsUseMaxMinEPByDefault(true);
					SDS2XDX.setIsUseNormEPByDefault(false);
				} else {
					control.isUseMaxMinEP = false;
					control.isUseMCEP = false;
					control.isUseNormEP = true;
					SDS2XDX.setIsUseMaxMinEPByDefault(false);
					SDS2XDX.setIsUseNormEPByDefault(true);
				}
			}
			
		});
		useMaxMinEPCheckBox.setToolTipText("<HTML>check to use Maximum&Minimum approach to propagate large uncertainty (>10%)</HTML>");
		
		GroupLayout gl_panel = new GroupLayout(panel);
		gl_panel.setHorizontalGroup(
			gl_panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel.createSequentialGroup()
					.addGap(6)
					.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
						.addComponent(convertButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addComponent(openButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addGroup(gl_panel.createSequentialGroup()
							.addGap(6)
							.addComponent(displayLabel, GroupLayout.PREFERRED_SIZE, 124, GroupLayout.PREFERRED_SIZE)))
					.addGap(30)
					.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblDataSheet, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
						.addComponent(dataSheetComboBox, GroupLayout.PREFERRED_SIZE, 182, GroupLayout.PREFERRED_SIZE)
						.addGroup(gl_panel.createSequentialGroup()
							.addGap(1)
							.addComponent(headerSheetComboBox, GroupLayout.PREFERRED_SIZE, 182, GroupLayout.PREFERRED_SIZE))
						.addComponent(lblHeaderSheet, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
					.addGap(65)
					.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_panel.createSequentialGroup()
							.addComponent(limit35RadioButton, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
							.addGap(10)
							.addComponent(limit99RadioButton, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
							.addGap(10)
							.addComponent(otherLimitRadioButton, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
							.addGap(2)
							.addComponent(uncLimitTextField, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE))
						.addComponent(lblCommentCase, GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE)
						.addGroup(gl_panel.createSequentialGroup()
							.addComponent(uncLimitLabel, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED, 10, Short.MAX_VALUE)
							.addComponent(readmeLabel))
						.addGroup(gl_panel.createSequentialGroup()
							.addComponent(lowercaseButton, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
							.addGap(10)
							.addComponent(uppercaseButton, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE))))
					.addGroup(gl_panel.createSequentialGroup()
						.addGap(10)
						.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
							.addComponent(useMaxMinEPCheckBox, GroupLayout.PREFERRED_SIZE, 413, GroupLayout.PREFERRED_SIZE)
							.addComponent(realUncCheckBox, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
						.addContainerGap(177, Short.MAX_VALUE))
		);
		gl_panel.setVerticalGroup(
			gl_panel.createParallelGroup(Alignment.TRAILING)
				.addGroup(gl_panel.createSequentialGroup()
					.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_panel.createSequentialGroup()
							.addGap(10)
							.addComponent(openButton)
							.addGap(2)
							.addComponent(displayLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addGap(2)
							.addComponent(convertButton)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(realUncCheckBox, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_panel.createSequentialGroup()
							.addGap(4)
							.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
								.addGroup(gl_panel.createSequentialGroup()
									.addGroup(gl_panel.createParallelGroup(Alignment.BASELINE)
										.addComponent(uncLimitLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(readmeLabel))
									.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
										.addGroup(gl_panel.createSequentialGroup()
											.addGap(6)
											.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
												.addComponent(limit35RadioButton)
												.addComponent(limit99RadioButton)
												.addComponent(otherLimitRadioButton))
											.addGap(12)
											.addComponent(lblCommentCase, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
										.addGroup(gl_panel.createSequentialGroup()
											.addGap(4)
											.addComponent(uncLimitTextField, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)))
									.addPreferredGap(ComponentPlacement.RELATED)
									.addGroup(gl_panel.createParallelGroup(Alignment.BASELINE, false)
										.addComponent(lowercaseButton)
										.addComponent(uppercaseButton)))
								.addGroup(gl_panel.createSequentialGroup()
									.addComponent(lblHeaderSheet, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addGap(1)
									.addComponent(headerSheetComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(ComponentPlacement.RELATED)
									.addComponent(lblDataSheet, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addGap(1)
									.addComponent(dataSheetComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
						.addGap(4)
					.addComponent(useMaxMinEPCheckBox, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
		);
		panel.setLayout(gl_panel);
		// With honorsVisibility off, hidden components still keep their space in the layout.
		groupLayout.setHonorsVisibility(false);

		// The text area is created only after the layout code, which never references it. It is
		// attached as the scroll pane's viewport view below.
		textArea = new JTextArea();
		textArea.setMargin(new Insets(5, 5, 5, 5));
		// Read-only for the user; text reaches it only through run's messenger.
		textArea.setEditable(false);

		DefaultCaret caret = (DefaultCaret) textArea.getCaret();
		caret.setUpdatePolicy(8);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		scrollPane.add(textArea);
		scrollPane.setViewportView(textArea);
		getContentPane().setLayout(groupLayout);

		// pack sizes the frame from the preferred sizes set in the groups above.
		pack();
		textArea.setVisible(true);
		scrollPane.setVisible(true);
	}


	@Override
	protected void readExcelDataSheet(String dataSheetName) {
		// Records the sheet name before reading it. The messages gathered while reading are
		// printed and then cleared, so the next read does not print them again.
		run.getXLS2ENS().setDataSheetName(dataSheetName);
		run.getXLS2ENS().readDataSheet(dataSheetName);
		run.printMessage(run.getXLS2ENS().getMessage());
		run.getXLS2ENS().clearMessage();
	}

	@Override
	protected void readExcelHeaderSheet(String headerSheetName) {
		// Same pattern as readExcelDataSheet, applied to the header sheet.
		run.getXLS2ENS().setHeaderSheetName(headerSheetName);
		run.getXLS2ENS().readHeaderSheet(headerSheetName);
		run.printMessage(run.getXLS2ENS().getMessage());
		run.getXLS2ENS().clearMessage();
	}

	/**
	 * Run fills the control from the header sheet, and the widgets are then set to match it.
	 * Selecting 35 or 99 fires that button's listener, which stores the limit. Any other positive
	 * limit goes into the text field with the "other" button selected. A limit of 0 or less leaves
	 * the radio buttons as they were.
	 */
	protected void initializeControlFromExcelHeader(String headerSheetName) {
		run.initializeControlFromExcelHeader(control, headerSheetName);
		int limit = control.errorLimit();
		if (limit == 35) {
			limit35RadioButton.setSelected(true);
		} else if (limit == 99) {
			limit99RadioButton.setSelected(true);
		} else if (limit > 0) {
			uncLimitTextField.setText( String.valueOf(limit));
			otherLimitRadioButton.setSelected(true);
			// no selection event when the button was already selected
			DataControl.errorLimit = limit;
		}
		// Setting both buttons keeps the group consistent whatever state it was in before.
		lowercaseButton.setSelected(control.isLowerCase());
		uppercaseButton.setSelected(!control.isLowerCase());
		// The checkbox fires its listener only if its state actually changes, and the listener
		// then reapplies the real/ENSDF uncertainty flags to control.
		realUncCheckBox.setSelected(control.isRealUncForAll());
	}

	/**
	 * Shows a chooser and loads the picked file. It is like loadDataFileBrowser, but it prints the
	 * program title first and shows the raw exception in a dialog on failure.
	 */
	protected void openButtonActionPerformed(java.awt.event.ActionEvent evt) {
		isFileLoaded = false;
		try {
			run.clear();
			run.printMessage(run.title());
			JFileChooser fc;
			try {
				// The chooser starts in the working directory. If it cannot be built, it is
				// rebuilt with RestrictedFileSystemView.
				fc = new JFileChooser(".");
			} catch (Exception e) {
				fc = new JFileChooser(".", new RestrictedFileSystemView());
			}
			
			if (Setup.filedir != null) {
				fc.setCurrentDirectory(new File(Setup.filedir));
			}

			int ret = fc.showOpenDialog(this);
			if (ret == JFileChooser.APPROVE_OPTION) {
				// Stores the chooser's directory, not the file, so the next chooser opens there.
				Setup.filedir = fc.getCurrentDirectory().toString();
				Setup.save();

				File dataFile = fc.getSelectedFile();
				loadFile(dataFile);
			}

		}
		catch (Exception e) {
			e.printStackTrace();		
			JOptionPane.showMessageDialog(this, e);
		}

	}


	/**
	 * Acts only in Excel-to-ENSDF mode, where a reference dataset can place gammas. If no window
	 * is cached yet, it looks for an open frame with the window's title; the last match wins. A
	 * found or cached window is told to refresh its settings.
	 */
	protected void updateReferenceDatasetFrame() {
		if (isXLS2ENS) {
			if (setReferenceDatasetFrame == null) {
				String title = "Set reference dataset for placing gammas";
				Frame [] frames = Frame.getFrames();
				for (int i = 0; i < frames.length; i++) {
					if (frames[i].getTitle().equals(title)) {
						setReferenceDatasetFrame = (SetReferenceDatasetFrame) frames[i];
					}
				}
			} 
			if (setReferenceDatasetFrame != null) {
				setReferenceDatasetFrame.updateSettings();
			}
		}
	}

	/**
	 * Compares the full modifier mask with equality, so a click made while Shift or Ctrl is held
	 * matches neither branch and does nothing.
	 */
	private void openButtonMouseClicked(MouseEvent evt) {
		
		if (evt.getModifiers() == InputEvent.BUTTON1_MASK) {
			// A left click picks a new file, refreshes the column-operation window and clears any
			// reference dataset, so the new file starts without one. The reference window is then
			// refreshed to show that.
			loadDataFileBrowser();
			updateColumnOperationFrame();
			run.setReferenceDataset(null);
			updateReferenceDatasetFrame();
		} else if (evt.getModifiers() == InputEvent.BUTTON3_MASK) {
			// Local menu that shadows the popupMenu field; it is rebuilt on each right-click.
			JPopupMenu popupMenu = new JPopupMenu();
			popupMenu.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED, SystemColor.windowText, UIManager.getColor("ArrowButton.background")));
			popupMenu.setForeground(SystemColor.windowText);
			popupMenu.setBackground(UIManager.getColor("ArrowButton.background"));

			JMenuItem reloadItem = new JMenuItem("reload last file");
			reloadItem.setToolTipText("reload last-loaded file");
			reloadItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					reloadLastFile();
					updateReferenceDatasetFrame();
				}
			});
			popupMenu.add(reloadItem);
			
			JMenuItem setReferenceDataset = new JMenuItem("set reference dataset for placing gammas in input Excel");
			setReferenceDataset.setToolTipText("<HTML>Open a reference dataset for matching and placing gammas<br>in input Excel file with no levels being given</HTML>");
			setReferenceDataset.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					try {
						setReferenceDatasetActionPerformed(evt);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			popupMenu.add(setReferenceDataset);
			
			popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
		}
	}
	
	/**
	 * Reuses the window found among open frames by its title, or the cached one, and only
	 * refreshes its settings. If neither exists, it creates the window to the right of this frame,
	 * with a close that disposes only that window. Either way the window ends up visible and
	 * focused.
	 */
	private void setReferenceDatasetActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			String title = "Set reference dataset for placing gammas";
			Frame [] frames = Frame.getFrames();
			for (int i = 0; i < frames.length; i++) {
				if (frames[i].getTitle().equals(title)) {
					setReferenceDatasetFrame = (SetReferenceDatasetFrame) frames[i];
				}
			}
			if (setReferenceDatasetFrame == null) {
				setReferenceDatasetFrame = new SetReferenceDatasetFrame(this);
				setReferenceDatasetFrame.setTitle(title);
				setReferenceDatasetFrame.setLocation(this.getX()+this.getWidth(), this.getY());
				setReferenceDatasetFrame.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
				setReferenceDatasetFrame.setVisible(true);
				setReferenceDatasetFrame.pack();
				setReferenceDatasetFrame.setResizable(false);
			} else {
				setReferenceDatasetFrame.updateSettings();
			}
			
			setReferenceDatasetFrame.setVisible(true);
			setReferenceDatasetFrame.requestFocus();
			
		} catch (Exception e) {
			run.printMessage("Error when openning settings window for reference dataset.\n");
			e.printStackTrace();
		}
	}
	
	@Override
	protected void reloadLastFile() {
		try {
			// An empty path for the current kind means no such file was loaded. Pasted lines set
			// neither path.
			if ((isXLS2ENS ? xlsfilePath : ensfilePath).isEmpty()) {
				run.printMessage("Warning: no file to be reloaded. Please load a file first");
				return;
			}
			File dataFile = null;
			if (isXLS2ENS) {
				dataFile =  new File(xlsfilePath); 			
			} else {
				dataFile = new File(ensfilePath);
			}
			// Clears the message area before reloading, as the other load paths do.
			run.clear();
			run.printMessage("Reloading...");
			loadFile(dataFile);
		}
		catch (Exception e) {
			e.printStackTrace();		
			JOptionPane.showMessageDialog(this, e);
		}

	}

	@Override
	protected void loadDataFileBrowser() {
		// The loaded flag is cleared before the chooser opens, so cancelling the dialog blocks
		// Convert until a file is loaded again.
		isFileLoaded = false;
		try {
			run.clear();

			JFileChooser fc;
			try {
				fc = new JFileChooser(".");
			} catch (Exception e) {
				fc = new JFileChooser(".", new RestrictedFileSystemView());
			}
			if (Setup.filedir != null) {
				fc.setCurrentDirectory(new File(Setup.filedir));
			}

			int ret = fc.showOpenDialog(this);
			if (ret == JFileChooser.APPROVE_OPTION) {
				Setup.filedir = fc.getCurrentDirectory().toString();
				Setup.save();
				File dataFile = fc.getSelectedFile();
				loadFile(dataFile);
			} 

		}
		catch (Exception e) {
			e.printStackTrace();		
			String msg = "Error when loading input file.";
			JOptionPane.showMessageDialog(this, msg);
		}
	}

	@Override
	protected void loadENSDFLines(Vector<String> linesV) {
		// Pasted lines start from default options. No input path is recorded, so reloading
		// afterwards finds nothing unless an ENSDF file was loaded before.
		control.reset();

		isXLS2ENS = false;
		run.loadENSDFLines(linesV);

		displayLabel.setText("ENSDF to Excel");
		initializeOptions();

		isFileLoaded = true;
	}

	@Override
	protected void loadFile(File dataFile) {
		String filePath = dataFile.getAbsolutePath();
		String fileName = dataFile.getName();
		// Options go back to their defaults on every load. The flag stays false until loading
		// finishes, so an exception here leaves Convert blocked.
		control.reset();
		isFileLoaded = false;
		// The mode is chosen only by the name containing ".xls". For example, "a.xlsx" and
		// "data.xls.bak" go to Excel mode, and "a.ens" goes to ENSDF mode.
		if (fileName.contains(".xls")) {
			isXLS2ENS = true;
			xlsfilePath = filePath;
			run.loadExcel(filePath);
			
			Vector<String> sheetNames = run.getExcel().getSheetNames();
			// Removing the items and then re-adding every sheet name triggers the header
			// listener's count check. Selecting the first sheet afterwards is what loads the
			// header options.
			headerSheetComboBox.removeAllItems();
			for (int i = 0; i < sheetNames.size(); i++ ) {
				headerSheetComboBox.addItem( sheetNames.get(i));
			}
			if (sheetNames.size() > 0) {
				headerSheetComboBox.setSelectedItem( sheetNames.get(0) );
			}
			dataSheetComboBox.removeAllItems();
			for (int i = 0; i < sheetNames.size(); i++ ) {
				dataSheetComboBox.addItem( sheetNames.get(i) );
			}
			// The data sheet defaults to the second sheet. With a single sheet, the box keeps the
			// only sheet, which was selected when it was added.
			if (sheetNames.size() > 1) {
				dataSheetComboBox.setSelectedItem( sheetNames.get(1) );
			} 
			displayLabel.setText("Excel to ENSDF");
		} else {
			isXLS2ENS = false;
			ensfilePath = filePath;
			run.loadENSDF(filePath);
			displayLabel.setText("ENSDF to Excel");
		}
		// The input path is recorded for both modes.
		run.setInfilePath(filePath);

		// Called only after isXLS2ENS is settled, because the enabled state of the options depends
		// on it.
		initializeOptions();

		isFileLoaded = true;
	}

	@Override
	protected void initializeOptions() {
		// The sheet, limit and case options apply only to Excel input. The real-uncertainty and
		// max/min checkboxes, and the limit text field, are left as they are.
		headerSheetComboBox.setEnabled(isXLS2ENS);
		dataSheetComboBox.setEnabled(isXLS2ENS);
		uncLimitLabel.setEnabled(isXLS2ENS);
		limit35RadioButton.setEnabled(isXLS2ENS);
		limit99RadioButton.setEnabled(isXLS2ENS);
		otherLimitRadioButton.setEnabled(isXLS2ENS);
		lblCommentCase.setEnabled(isXLS2ENS);
		lowercaseButton.setEnabled(isXLS2ENS);
		uppercaseButton.setEnabled(isXLS2ENS);
	}

	protected void convertButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// Checks run in this order: a file is loaded, a custom limit has text if it is selected,
		// and the output directory exists. Any failure shows a dialog and converts nothing.
		if (!isFileLoaded) {
			JOptionPane.showMessageDialog(this, "You haven't loaded any file (ENSDF or Excel) for converting!");
			return;
		} 
		if (otherLimitRadioButton.isSelected() && uncLimitTextField.getText().isEmpty()) {
			JOptionPane.showMessageDialog(this, "You haven't specified the uncertainty limit!");
			return;
		}

		File f = new File(Setup.outdir);
		if (f == null || !f.exists()) { 
			String msg = "The output path does not exist!\nPlease choose a new one.";
			JOptionPane.showMessageDialog(this, msg);
			return;
		}

		try {
			// Reports at most one propagation approach, checked in the order max/min, normal,
			// Monte-Carlo.
			String msg = "";
			if (control.isUseMaxMinEP) {
				msg = msg + "   * Maximum&Minimum approach is used to propagate large uncertainty (>10%) except E(level)\n";
			} else if (control.isUseNormEP) {
				msg = msg + "   * Taylor's expansion approach is used to propagate large uncertainty (>10%) except E(level)\n";
			} else if (control.isUseMCEP) {
				msg = msg + "   * Monte-Carlo approach is used to propagate large uncertainty (>10%) except E(level)\n";
			}
			if (msg.length() > 0) run.printMessage(msg+"\n");
			
			if (isXLS2ENS) {
				// The output name is fixed, so each conversion overwrites output.ens in the output
				// directory. It also replaces ensfilePath, the path kept for the other mode.
				ensfilePath = Setup.outdir + run.dirSeparator() + "output.ens";
				if (control.isRealUncForAll()) {
					run.printMessage("All uncertainties will be read in format=real and\nformat settings in Header sheet will be overwritten.\n");
				}
				// The sheets are reread on each conversion. The header is read first, then the
				// current control is handed over, then the data sheet is read, so the data sheet
				// is read with the options shown in the window.
				run.getXLS2ENS().resetENSDF();
				readExcelHeaderSheet((String) headerSheetComboBox.getSelectedItem());
				run.getXLS2ENS().setControl(control);
				readExcelDataSheet((String) dataSheetComboBox.getSelectedItem());
				if (run.getXLS2ENS().hasUsedReferenceEnsdf()) {
					run.printMessage("***Reference ENSDF dataset has been used for placing gammas\n");
				}
				// Converting after the sheets are read means a changed sheet choice or option
				// takes effect without reloading the workbook.
				run.convertToENSDF(ensfilePath);
			} else {
				ENS2XLS ens2xls = run.getENS2XLS();
				ens2xls.resetExcel(); 
				xlsfilePath = Setup.outdir + run.dirSeparator() + "output.xls";
				// Copies the real-uncertainty choice to the Excel writer only when it differs from
				// the writer's current setting.
				if (control.isRealUncForAll() != ens2xls.isPrintRealUnc()) {
					ens2xls.setIsPrintRealUnc(control.isRealUncForAll());
				}
				run.convertToExcel(xlsfilePath);
			}
			// In Excel mode this flag gates the ICC report items, which need a converted ENSDF.
			hasConverted = true;
		}
		catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e);
		}
	}

	/**
	 * Runs the same checks as convertButtonActionPerformed, but converts without rereading the
	 * sheets, passing the control, or reporting the propagation approach.
	 */
	private void convertButtonActionPerformed_old(java.awt.event.ActionEvent evt) {
		if (!isFileLoaded) {
			JOptionPane.showMessageDialog(this, "You haven't loaded any file (ENSDF or Excel) for converting!");
			return;
		} 
		if (otherLimitRadioButton.isSelected() && uncLimitTextField.getText().isEmpty()) {
			JOptionPane.showMessageDialog(this, "You haven't specified the uncertainty limit!");
			return;
		}

		File f = new File(Setup.outdir);
		if (f == null || !f.exists()) { 
			String msg = "The output path does not exist!\nPlease choose a new one.";
			JOptionPane.showMessageDialog(this, msg);
			return;
		}

		try {
			if (isXLS2ENS) {
				ensfilePath = Setup.outdir + run.dirSeparator() + "output.ens";
				if (control.isRealUncForAll()) {
					run.printMessage("All uncertainties will be read in format=real and\nformat settings in Header sheet will be overwritten.\n");
				}
				run.convertToENSDF(ensfilePath);
			} else {
				run.getENS2XLS().resetExcel(); 
				xlsfilePath = Setup.outdir + run.dirSeparator() + "output.xls";
				run.convertToExcel(xlsfilePath);
			}
			hasConverted = true;
		}
		catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e);
		}
	}


	protected void browseButtonActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			JFileChooser fc;
			try {
				fc = new JFileChooser(".");
			} catch (Exception e) {
				fc = new JFileChooser(".", new RestrictedFileSystemView());
			}
			// Allows only directories to be picked as the output location.
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			fc.setApproveButtonText("Select");
			fc.setApproveButtonToolTipText("Select this directory");
			if (Setup.outdir != null) {
				fc.setCurrentDirectory(new File(Setup.outdir));
			}

			int ret = fc.showOpenDialog(this);
			if (ret == JFileChooser.APPROVE_OPTION) {				
				File file = fc.getSelectedFile();
				Setup.outdir = file.getAbsolutePath();
				Setup.save();
				// The comparison is made against the field's old text before it is overwritten, so
				// DataControl.isNewOutpath is true only when a different directory was chosen.
				if (Setup.outdir.equals(pathField.getText())) {
					DataControl.isNewOutpath = false;
				} else {
					DataControl.isNewOutpath = true;
				}
				pathField.setText(Setup.outdir);
			} 
		} 
		catch (Exception e) {
			String message = "Error when selecting output path!";
			JOptionPane.showMessageDialog(this, message);
			run.printMessage(message);
		}
	}

	protected void pathFieldPropertyChange(java.beans.PropertyChangeEvent evt) {
	}

	protected void pathFieldKeyReleased(KeyEvent evt) {
		// Runs on every key release. An empty field shows a dialog and keeps the previously saved
		// output directory.
		if (pathField.getText().isEmpty()) {
			JOptionPane.showMessageDialog(this, "Error: empty output path!");
			return;
		}
		DataControl.isNewOutpath = true;
		// Flags a new output path unless the typed text equals the saved directory. For example,
		// typing back the same path clears the flag.
		if (Setup.outdir.equals(pathField.getText())) {
			DataControl.isNewOutpath = false;
		}
		Setup.outdir = pathField.getText();
		Setup.save();
		
	}	

	/**
	 * Runs on every key release and reparses the whole field. A cleared field waits for the next
	 * key; a non-digit or a limit outside 1-99 shows the dialog and keeps the previous limit.
	 */
	private void uncLimitFieldKeyReleased(KeyEvent evt) {
		try {
			if (uncLimitTextField.getText().trim().isEmpty()) return;
			int limit = Integer.parseInt(uncLimitTextField.getText().trim());
			if (limit < 1 || limit > 99) throw new NumberFormatException();
			control.setErrorLimit(limit);
			DataControl.errorLimit = limit;
		} catch (NumberFormatException e) {
			String msg = "Error: wrong input for error limit! Please re-type a integer <100.";
			JOptionPane.showMessageDialog(this, msg);
		}
	}	

	private void otherLimitItemStateChanged(ItemEvent e) {
		// Selecting "other" enables the field and applies any text already in it. An empty field
		// leaves the previous limit in place until a value is typed, and deselecting disables the
		// field again.
		if (((JRadioButton) e.getSource()).isSelected()) {
			uncLimitTextField.setEnabled(true);
			try {
				String text = uncLimitTextField.getText().trim();
				if (!text.isEmpty() ) {
					int limit = Integer.parseInt(text);
					control.setErrorLimit(limit);
					DataControl.errorLimit = limit;
				}
			} catch (NumberFormatException e1) {
				String msg = "Error: wrong input for error limit! Please re-type a integer <100.";
				JOptionPane.showMessageDialog(this, msg);
			}
		} else {
			uncLimitTextField.setEnabled(false);
		}
	}

	@Override
	protected void frameMouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1) { // Left-click event
			// A control-held double left-click on the frame opens the column-operation tool
			// without going through the menu.
			if (e.isControlDown() && e.getClickCount() >= 2) {
				popupColumnOperationFrame();
			}
		} else if (e.getButton() == MouseEvent.BUTTON3) { // Right-click event
			popupMenu = new JPopupMenu();
			popupMenu.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED, SystemColor.windowText, UIManager.getColor("ArrowButton.background")));
			popupMenu.setForeground(SystemColor.windowText);
			popupMenu.setBackground(UIManager.getColor("ArrowButton.background"));
			
			// The report path is fixed when the menu is built, so an output-directory change made
			// while the menu is open is not used.
			String filepath = Setup.outdir + run.dirSeparator() + "ICC_summary.rpt";
			JMenuItem writeICCByLevel = new JMenuItem("extract and write ICC by Level");
			writeICCByLevel.setToolTipText("<HTML>extract cc values from continuation records and comments and write them by order of<br>level into an output file &lt;ICC_summary.rpt&gt; that can be used as input for BrIccMixing</HTML>");
			writeICCByLevel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					try {
						if (pathField.getText().isEmpty()) {
							JOptionPane.showMessageDialog(popupMenu, "You haven't specify the output path.");
							return;
						}
						// An Excel load must be converted first, since the report comes from the
						// ENSDF produced by conversion. An ENSDF load only needs to be loaded.
						if ((isXLS2ENS && hasConverted) || (!isXLS2ENS && isFileLoaded)) {
							run.printMessageAsIs("\nWrite ICC values in level order into a file that can be used as BrIccMixing input ... ");
							// The second argument chooses the order of the report: by level here,
							// by gamma in the next item. Both items write the same file name.
							run.getENSDF().writeICCReport(filepath, "LEVEL");
							run.printMessageAsIs("\nDone!\n\n");							
						} else {
							if (isXLS2ENS) {
								run.printMessage("\nError when writing ICC values: Excel is loaded but hasn't been converted to ENSDF\n");
							} else {
								run.printMessage("\nError when writing ICC values: something wrong with the loaded ENSDF\n");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						run.printMessage("\nError when writing ICC values.\n\n");
					}
				}				
			});	
			popupMenu.add(writeICCByLevel);

			JMenuItem writeICCByGamma = new JMenuItem("extract and write ICC by Gamma");
			writeICCByGamma.setToolTipText("<HTML>extract cc values from continuation records and comments and write them by order of<br>gamma into an output file &lt;ICC_summary.rpt&gt; that can be used as input for BrIccMixing</HTML>");
			writeICCByGamma.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					try {
						if (pathField.getText().isEmpty()) {
							JOptionPane.showMessageDialog(popupMenu, "You haven't specify the output path.");
							return;
						}
						if ((isXLS2ENS && hasConverted) || (!isXLS2ENS && isFileLoaded)) {
							run.printMessageAsIs("\nWrite ICC values in gamma order into a file that can be used as BrIccMixing input ... ");
							run.getENSDF().writeICCReport(filepath, "GAMMA");
							run.printMessageAsIs("Done!\n\n");							
						} else {
							if (isXLS2ENS) {
								run.printMessage("\nError when writing ICC values: Excel is loaded but hasn't been converted to ENSDF\n");
							} else {
								run.printMessage("\nError when writing ICC values: something wrong with the loaded ENSDF\n");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						run.printMessage("\nError when writing ICC values.\n\n");
					}
				}				
			});	
			popupMenu.add(writeICCByGamma);


			// Opens the column tool, meant for a separate Excel file rather than the one loaded
			// for conversion.
			JMenuItem operationOnColumn = new JMenuItem("Open tool for operation on Excel column");
			operationOnColumn.setToolTipText("<HTML>open a window for available operations on data in columns in an input Excel file<br>(not the Excel file for PrivaVik conversion; see instructions in the tool window)</HTML>");
			operationOnColumn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					popupColumnOperationFrame();
				}
			});	
			popupMenu.add(operationOnColumn);


			JMenuItem operationOnENSDF = new JMenuItem("Open tool for operation on ENSDF data");
			operationOnENSDF.setToolTipText("<HTML>open a window for available operations on data of a record in an input ENSDF file<br>and generate a new ENSDF file after the selected operations</HTML>");
			operationOnENSDF.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					popupENSDFOperationFrame();
				}
			});	
			popupMenu.add(operationOnENSDF);

			JMenuItem setDRIMenuItem = new JMenuItem("<HTML>Open tool for setting &Delta;I&gamma;</HTML>");
			setDRIMenuItem.setToolTipText("<HTML>open a window for setting &Delta;I&gamma; for I&gamma; with no uncertainty</HTML>");
			setDRIMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					popupDRISettingFrame();
				}
			});	
			popupMenu.add(setDRIMenuItem);

			// The menu appears at the click position on the frame.
			popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
	}
	
	public static void main(String args[]) { 
		// The frame is built and shown on the Swing event thread through invokeLater.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				new MasterFrame().setVisible(true);

			}
		});
	}


}
