/*
 * Shows a fixed-size window where the user loads a reference ENSDF dataset and sets how gammas are
 * matched against it, then starts a conversion through the owning MasterFrame. Widget changes are
 * written straight into the DataControl and Run taken from that owner. Loading a file wraps its
 * first dataset, keeps it in referenceDataset and hands it to run. The use-reference checkbox then
 * switches run between that dataset and null. Closing the window clears the reference in run, and
 * updateSettings pulls the current control and run values back into the widgets.
 */
package privavik.ui;

import ensdfparser.nds.ensdf.MassChain;
import ensdfparser.nds.util.Str;

import privavik.ensdf.DataControl;
import privavik.ensdf.ENSDFWrap;
import privavik.main.Run;
import privavik.main.Setup;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.LinkedHashMap;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

public class SetReferenceDatasetFrame extends JFrame{
	
	private static final long serialVersionUID = 1L;

	/**
	 * Shared with the owning MasterFrame; every setting changed in this window is written into
	 * these objects rather than kept locally.
	 */
	Run run = null;
	DataControl control = null;
	private MasterFrame parent;
	/**
	 * Per-index input maps that all share the same Integer keys. The listener loops walk the keys
	 * of lowerRIFieldMap and look up the same key in the other maps, so each key must exist in all
	 * of them or get returns null.
	 */
	private LinkedHashMap<Integer,JTextField> lowerRIFieldMap;
	private LinkedHashMap<Integer,JTextField> upperRIFieldMap;
	private LinkedHashMap<Integer,JTextField> NDecimalsFieldMap;
	private LinkedHashMap<Integer,JCheckBox> ignoreCheckBoxMap;
	private LinkedHashMap<Integer,JTextField> DEGFieldMap;
	
	/**
	 * Most recently loaded reference. It is kept while the checkbox is off, so re-checking the box
	 * hands the same dataset back to run without reloading the file.
	 */
	ENSDFWrap referenceDataset = null;
	
	/**
	 * Copies run and control before calling initComponents, because initComponents reads both to
	 * seed the widgets; reversing the order would dereference null.
	 */
	public SetReferenceDatasetFrame(MasterFrame parent) {
		setResizable(false);
		this.parent = parent;
		run = parent.run;
		control = parent.control;
		initComponents();
		// windowClosed is delivered only when the frame is disposed, not when it is merely hidden.
		// Unchecking fires the checkbox listener, which already clears run, but an
		// already-unchecked box fires nothing, so run is cleared explicitly as well.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				useRefDatasetCheckBox.setSelected(false);
				run.setReferenceDataset(null);
			}
		});
	}

	/**
	 * Returns the owning MasterFrame rather than the AWT container parent, so callers get the
	 * frame that supplied run and control.
	 */
	@Override
	public MasterFrame getParent() {
		return parent;
	}

	private void initComponents() {
		lowerRIFieldMap = new LinkedHashMap<Integer,JTextField>();
		upperRIFieldMap = new LinkedHashMap<Integer,JTextField>();
		NDecimalsFieldMap = new LinkedHashMap<Integer,JTextField>();
		DEGFieldMap = new LinkedHashMap<Integer,JTextField>();
		ignoreCheckBoxMap = new LinkedHashMap<Integer,JCheckBox>();
		
		panel = new JPanel();
		
		
		
		
		
		deltaEGPanel = new JPanel();
		
		setDeltaEGLabel = new JLabel("<HTML>set &Delta;E&gamma; for matching:");
		
		deltaEGTextField = new JTextField();
		// A tolerance of zero or below leaves the field blank instead of showing that number.
		if (control.deltaEGForMatching()>0) {
			deltaEGTextField.setText(control.deltaEGForMatching()+"");
		}
		deltaEGTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent evt) {
				deltaEGTextFieldKeyReleased(evt);
			}
		});
		deltaEGTextField.setColumns(10);
		
		exactMatchingCheckBox = new JCheckBox("<HTML>exact match within &Delta;E&gamma;</HTML> ");
		exactMatchingCheckBox.setSelected(control.isExactMatchDEG());
		// Writes the box state into control on each toggle; the frame keeps no copy of the flag.
		exactMatchingCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {				
				JCheckBox tcb = (JCheckBox) e.getSource();
				if (tcb.isSelected()) {
					control.setExactMatchDEG(true);					
				}
				else {
					control.setExactMatchDEG(false);
				}
				
			}
		});
		exactMatchingCheckBox.setSelected(control.isExactMatchDEG());
		
		separator3 = new JSeparator();
		GroupLayout gl_deltaEGPanel = new GroupLayout(deltaEGPanel);
		gl_deltaEGPanel.setHorizontalGroup(
			gl_deltaEGPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_deltaEGPanel.createSequentialGroup()
					.addGroup(gl_deltaEGPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_deltaEGPanel.createSequentialGroup()
							.addGap(12)
							.addComponent(setDeltaEGLabel, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE)
							.addGap(1)
							.addComponent(deltaEGTextField, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
							.addGap(18)
							.addComponent(exactMatchingCheckBox, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_deltaEGPanel.createSequentialGroup()
							.addContainerGap()
							.addComponent(separator3, GroupLayout.PREFERRED_SIZE, 391, GroupLayout.PREFERRED_SIZE)))
					.addContainerGap(14, Short.MAX_VALUE))
		);
		gl_deltaEGPanel.setVerticalGroup(
			gl_deltaEGPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_deltaEGPanel.createSequentialGroup()
					.addComponent(separator3, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
					.addGroup(gl_deltaEGPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_deltaEGPanel.createSequentialGroup()
							.addGap(4)
							.addGroup(gl_deltaEGPanel.createParallelGroup(Alignment.BASELINE)
								.addComponent(setDeltaEGLabel)
								.addComponent(deltaEGTextField, GroupLayout.PREFERRED_SIZE, 24, Short.MAX_VALUE)))
						.addGroup(gl_deltaEGPanel.createSequentialGroup()
							.addGap(7)
							.addComponent(exactMatchingCheckBox)))
					.addContainerGap())
		);
		deltaEGPanel.setLayout(gl_deltaEGPanel);
		
		overridePanel = new JPanel();		
		overrideCheckBox = new JCheckBox("override existing placements in Excel (but kept in comments)");
		overrideCheckBox.setSelected(control.isOverridePlacement());
		overrideCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {				
				JCheckBox tcb = (JCheckBox) e.getSource();
				if (tcb.isSelected()) {
					control.setOverridePlacement(true);					
				}
				else {
					control.setOverridePlacement(false);
				}				
			}
		});
		GroupLayout gl_overridePanel = new GroupLayout(overridePanel);
		gl_overridePanel.setHorizontalGroup(
			gl_overridePanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_overridePanel.createSequentialGroup()
					.addGap(12)
					.addComponent(overrideCheckBox, GroupLayout.DEFAULT_SIZE, 388, Short.MAX_VALUE)
					.addGap(16))
		);
		gl_overridePanel.setVerticalGroup(
			gl_overridePanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_overridePanel.createSequentialGroup()
					.addGap(4)
					.addComponent(overrideCheckBox)
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		overridePanel.setLayout(gl_overridePanel);
		
		
		titleLabel = new JLabel("<HTML>Set reference dataset for placing gammas in input Excel</HTML>");
		titleLabel.setHorizontalAlignment(JLabel.CENTER);
		
		JSeparator separator1 = new JSeparator();
		
		loadReferenceButton = new JButton("load reference ENSDF dataset");
		loadReferenceButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadReferenceButtonActionPerformed(e);
			}
		});
		
		noteLabel = new JLabel("<HTML><center>If not exact match, additional matches will be searched for<br> with a looser condition.</center></HTML>");
		noteLabel.setForeground(new Color(0, 0, 255));
		noteLabel.setHorizontalAlignment(JLabel.CENTER);
		
		refLabel = new JLabel("Ref. dataset:");
		refLabel.setFont(new Font("SansSerif", Font.ITALIC, 11));
		// Stacks the title, separator, load button, dataset label, tolerance panel, note and
		// override panel from top to bottom. The nested deltaEGPanel and overridePanel use their
		// own GroupLayouts, built above.
		GroupLayout gl_panel = new GroupLayout(panel);
		gl_panel.setHorizontalGroup(
			gl_panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel.createSequentialGroup()
					.addGap(10)
					.addComponent(noteLabel, GroupLayout.DEFAULT_SIZE, 411, Short.MAX_VALUE)
					.addGap(9))
				.addGroup(gl_panel.createSequentialGroup()
					.addGap(22)
					.addComponent(titleLabel, GroupLayout.DEFAULT_SIZE, 387, Short.MAX_VALUE)
					.addGap(21))
				.addGroup(gl_panel.createSequentialGroup()
					.addGap(7)
					.addComponent(separator1, GroupLayout.DEFAULT_SIZE, 416, Short.MAX_VALUE)
					.addGap(7))
				.addGroup(gl_panel.createSequentialGroup()
					.addContainerGap()
					.addComponent(refLabel, GroupLayout.DEFAULT_SIZE, 424, Short.MAX_VALUE))
				.addGroup(gl_panel.createSequentialGroup()
					.addGap(92)
					.addComponent(loadReferenceButton, GroupLayout.PREFERRED_SIZE, 246, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(92, Short.MAX_VALUE))
				.addGroup(Alignment.TRAILING, gl_panel.createSequentialGroup()
					.addGap(16)
					.addGroup(gl_panel.createParallelGroup(Alignment.TRAILING)
						.addComponent(deltaEGPanel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 411, Short.MAX_VALUE)
						.addComponent(overridePanel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 411, Short.MAX_VALUE))
					.addGap(3))
		);
		gl_panel.setVerticalGroup(
			gl_panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel.createSequentialGroup()
					.addContainerGap()
					.addComponent(titleLabel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
					.addGap(2)
					.addComponent(separator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(loadReferenceButton)
					.addGap(2)
					.addComponent(refLabel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(deltaEGPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGap(1)
					.addComponent(noteLabel)
					.addGap(1)
					.addComponent(overridePanel, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		panel.setLayout(gl_panel);
		
		convertButton = new JButton("convert");
		convertButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				convertButtonActionPerformed(evt);
			}
		});
		
		separator2 = new JSeparator();
		
		useRefDatasetCheckBox = new JCheckBox("set dataset above as reference ");
		// The initial state is set before the listener is attached, so this selection writes
		// nothing back into run.
		useRefDatasetCheckBox.setSelected(run.getReferenceDataset()!=null);
		useRefDatasetCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				JCheckBox tcb = (JCheckBox) e.getSource();
				if (tcb.isSelected()) {
					// Checking the box with nothing loaded only warns and keeps run's reference
					// null; the box itself stays checked.
					if (referenceDataset==null) {
						run.printMessage("***Warning: no reference dataset has been loaded. Please load it");
						run.setReferenceDataset(null);						
					}
					else {
						run.setReferenceDataset(referenceDataset);
					}
				}
				else {
					run.setReferenceDataset(null);
				}
			}
		});
		
		GroupLayout groupLayout = new GroupLayout(getContentPane());
			groupLayout.setHorizontalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(groupLayout.createSequentialGroup()
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addGroup(groupLayout.createSequentialGroup()							
								.addGap(8)
								.addComponent(separator2, GroupLayout.PREFERRED_SIZE, 416, GroupLayout.PREFERRED_SIZE))							
							.addGroup(groupLayout.createSequentialGroup()
								.addGap(1)
								.addComponent(panel, GroupLayout.DEFAULT_SIZE, 430, Short.MAX_VALUE))
							.addGroup(groupLayout.createSequentialGroup()
								.addGap(182)
								.addComponent(convertButton))
							.addGroup(groupLayout.createSequentialGroup()
								.addGap(129)
								.addComponent(useRefDatasetCheckBox, GroupLayout.PREFERRED_SIZE, 223, GroupLayout.PREFERRED_SIZE)))
						.addContainerGap())
			);
			groupLayout.setVerticalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(groupLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(panel, GroupLayout.PREFERRED_SIZE, 206, GroupLayout.PREFERRED_SIZE)
						.addGap(2)						
						.addComponent(separator2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(useRefDatasetCheckBox)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(convertButton)
						.addContainerGap(9, Short.MAX_VALUE))
		);
		getContentPane().setLayout(groupLayout);
		
		// Both methods walk the keys of lowerRIFieldMap, so they attach listeners only for indices
		// present in that map.
		addTextFieldListeners();
		addCheckBoxItemListener();
	}
	
	/**
	 * Parses the whole text on every key release and stores it in control at once, so partial
	 * input is checked too. For example, deleting the last digit of 1.5 leaves an empty string,
	 * which throws NumberFormatException and shows the dialog, and control keeps 1.5.
	 */
	protected void deltaEGTextFieldKeyReleased(KeyEvent evt) {
		try {
			JTextField tf = (JTextField) evt.getSource();
			control.setDeltaEGForMatching(Float.parseFloat(tf.getText()));
		}
		catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "Error: wrong input for deltaEG! Please re-type a numerical value.");
		}
		
	}
	
	private void loadReferenceButtonActionPerformed(ActionEvent evt) {
		try {
			run.printMessage("Load a reference ENSDF dataset for gamma-level matching and placement");
			JFileChooser fc;
			// If the default chooser cannot be built, the code falls back to a chooser using
			// RestrictedFileSystemView on the same starting directory.
			try {
				fc = new JFileChooser(".");
			} catch(Exception ex) {
					fc = new JFileChooser(".", new RestrictedFileSystemView());
			}
			// Starts in the directory remembered in Setup.filedir, which is updated and written
			// out with Setup.save only when a file is approved.
			if (Setup.filedir!=null) {
				fc.setCurrentDirectory(new File(Setup.filedir));
			}
			
			int ret = fc.showOpenDialog(this);
		    if (ret==JFileChooser.APPROVE_OPTION) {
		    	// Records the directory only on approval; cancelling leaves Setup.filedir
		    	// unchanged.
		    	Setup.filedir = fc.getCurrentDirectory().toString();
		    	Setup.save();
		        
		    	File dataFile = fc.getSelectedFile();
				
				MassChain data = new MassChain();
				data.load(dataFile);
				// Only the first dataset in the file is used: a file holding three datasets yields
				// a reference built from index 0. A file with none shows an error and keeps the
				// previous reference.
				if (data.nENSDF()>=1) {
					referenceDataset = new ENSDFWrap(data.getENSDF(0));
					refLabel.setText("Ref. dataset: "+dataFile.getAbsolutePath());
					// referenceDataset must be assigned before this call: selecting fires the item
					// listener, which copies referenceDataset into run. A box already checked fires
					// nothing, so run is given the new dataset here too.
					useRefDatasetCheckBox.setSelected(true);
					run.setReferenceDataset(referenceDataset);
					run.printMessage("Done loading reference ENSDF dataset:");
					run.printMessage("  "+dataFile.getAbsolutePath());
				}
				else {
					JOptionPane.showMessageDialog(this, "Error: input reference file does not contain any ENSDF dataset!");
				}		        
		    }		
		}
		catch(Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Error in opening the ENSDF reference dataset!");
		}
	}

	/**
	 * Attaches the same validator to the four text fields stored under each index. The lookups in
	 * upperRIFieldMap, NDecimalsFieldMap and DEGFieldMap assume those maps hold every key of
	 * lowerRIFieldMap.
	 */
	private void addTextFieldListeners() {
		for (final int index : lowerRIFieldMap.keySet()) {
			lowerRIFieldMap.get(index).addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent evt) {
					textFieldKeyReleased(evt);
					
				}
			});
			upperRIFieldMap.get(index).addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent evt) {
					textFieldKeyReleased(evt);
				}
			});
			NDecimalsFieldMap.get(index).addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent evt) {
					textFieldKeyReleased(evt);
				}
			});
			DEGFieldMap.get(index).addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent evt) {
					textFieldKeyReleased(evt);
				}
			});
		}
	}
		
	/**
	 * Ties each index's ignore checkbox to the DEG field with the same key: checking the box
	 * disables the field and unchecking enables it again. The loop variable is final so the
	 * anonymous listener can capture it.
	 */
	private void addCheckBoxItemListener() {
		for (final int index : lowerRIFieldMap.keySet()) {
			ignoreCheckBoxMap.get(index).addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					JCheckBox tcb = (JCheckBox) e.getSource();
					if (tcb.isSelected()) {
						DEGFieldMap.get(index).setEnabled(false);
					}
					else {
						DEGFieldMap.get(index).setEnabled(true);
					}
				}
			});
		}
	}

	/**
	 * Only validates and reports; it stores nothing and changes no field. Empty text after
	 * trimming is accepted silently. Text rejected by Str.isNumeric is reported as badly
	 * formatted, and numeric text that parses below zero is reported as negative. Each return
	 * stops after the first message, so one key release shows at most one dialog.
	 */
	private void textFieldKeyReleased(KeyEvent evt) {
		JTextField tf = (JTextField) evt.getSource();
		String text = tf.getText().trim();
		
		if (!text.isEmpty()) {
			if (!Str.isNumeric(text)) {
				JOptionPane.showMessageDialog(this, "Error: wrong format of input value for "+tf.getName());
				return;
			}
			
			if (Float.valueOf(text)<0) {
				JOptionPane.showMessageDialog(this, "Error: negative input value for "+tf.getName());
				return;
			}			
		}
	}

	/**
	 * Pulls values back from control and run. setSelected fires item listeners only when the state
	 * actually changes, so the flag listeners write back the same values. Checking the reference
	 * box this way sets run to this frame's referenceDataset, or to null with a warning if nothing
	 * was loaded here. A tolerance of zero or below leaves the text field as it was, and any
	 * exception is swallowed.
	 */
	public void updateSettings() {
		try {
			if (control.deltaEGForMatching()>0) {
				deltaEGTextField.setText(control.deltaEGForMatching()+"");
			}
			exactMatchingCheckBox.setSelected(control.isExactMatchDEG());
			overrideCheckBox.setSelected(control.isOverridePlacement());
			useRefDatasetCheckBox.setSelected(run.getReferenceDataset()!=null);
		}
		catch(Exception e) {
			
		}		
	}

	/**
	 * Delegates to the owner, so the conversion uses the settings this frame has written into the
	 * shared control and run.
	 */
	private void convertButtonActionPerformed(ActionEvent evt) {
		parent.convertButtonActionPerformed(evt);
	}
	
	/**
	 * Widget fields assigned in initComponents; the event handlers read them, so they are null
	 * until that method has run.
	 */
	private JPanel panel;
	private JLabel titleLabel;
	private JButton convertButton;
	private JCheckBox overrideCheckBox;
	private JCheckBox exactMatchingCheckBox;
	private JButton loadReferenceButton;
	private JPanel deltaEGPanel;
	private JLabel setDeltaEGLabel;
	private JTextField deltaEGTextField;
	private JPanel overridePanel;
	private JLabel noteLabel;
	private JSeparator separator2;
	private JLabel refLabel;
	private JSeparator separator3;
	/**
	 * Package-private, unlike the other widgets, so other classes in privavik.ui can read or set
	 * it directly.
	 */
	JCheckBox useRefDatasetCheckBox;
}
