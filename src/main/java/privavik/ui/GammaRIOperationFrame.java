/*
 * A Swing frame that fills in gamma-ray intensity uncertainties (DRI) for the dataset named by
 * run, using one of two modes picked by radio buttons. In one mode, up to five rows each give a
 * lower RI, an upper RI and a percent DRI. In the other, a minimum percent, a maximum percent and
 * a maximum RI feed a function a/(RI+b). Key listeners warn about non-numeric or negative input,
 * and the radio listeners enable only the fields of the chosen mode. A mouse click on "Do
 * operation" re-reads the input file, turns the fields into DRIRule objects inside a
 * GammaDRIEstimator (makeInputDRIRules), applies them and writes the result under Setup.outdir.
 * Once an estimator exists, the evaluation field shows the percent and absolute DRI for a typed
 * RI.
 */
package privavik.ui;

import ensdfparser.nds.util.Str;

import privavik.ensdf.DRIRule;
import privavik.ensdf.DataControl;
import privavik.ensdf.ENSDFWrap;
import privavik.ensdf.GammaDRIEstimator;
import privavik.main.Run;
import privavik.main.Setup;
import privavik.xls2ens.XLS2ENS;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

/**
 * a GUI frame to set/input DRI by a user
 *
 */
public class GammaRIOperationFrame extends JFrame {
  private static final long serialVersionUID = 1L;
  /**
   * Supplies the input path, the ENSDF reader, message output and writeENSDF; the text-field
   * parsers also print their format errors through it, so it must be set before any field is read.
   */
  Run run = null;
  /**
   * The three row maps share keys 1 to 5, filled in the same order; loops walk
   * lowerRIFieldMap.keySet() and look up the other two maps by that key. LinkedHashMap keeps rows
   * in order 1..5, which fixes which row wins a tie on the largest upper RI in makeInputDRIRules.
   */
  private LinkedHashMap<Integer, JTextField> lowerRIFieldMap; // maps to
                                                              // lowerRI text
                                                              // fields
  private LinkedHashMap<Integer, JTextField> upperRIFieldMap; // maps to
                                                              // upperRI text
                                                              // fields
  private LinkedHashMap<Integer, JTextField> DRIFieldMap; // maps to
                                                          // percentDRI text
                                                          // fields
  private GammaDRIEstimator driEstimator = null;
  /**
   * Read only while the frame is built, to choose the starting selection and which group of inputs
   * starts enabled; toggling the radio buttons later does not change it.
   */
  private boolean useDRIFunctionByDefault = true; // boolean
                                                  // useDRIFunctionByDefault =
                                                  // true: setting DRI by a
                                                  // default function of RI
                                                  // over given DRI in a given
                                                  // RI range
  // defalt false: setting DRI by a given percent DRI in a given RI range

  private boolean resetAllDRI = false;
  /**
   * Rows 1 to 4 start as the adjoining ranges 0-10, 10-20, 20-40 and 40-100 with 20, 15, 10 and 5
   * percent; row 5 starts blank.
   */
  private JTextField lowerRIField1; // text field to input a user assigned lower
                                    // RI
  private JTextField upperRIField1; // text field to input a user assigned upper
                                    // RI
  private JTextField DRIField1; // text field to input a user assigned percent
                                // DRI
  private JTextField lowerRIField2; // text field to input a user assigned lower
                                    // RI
  private JTextField upperRIField2; // text field to input a user assigned upper
                                    // RI
  private JTextField DRIField2; // text field to input a user assigned percent
                                // DRI
  private JTextField lowerRIField3; // text field to input a user assigned lower
                                    // RI
  private JTextField upperRIField3; // text field to input a user assigned upper
                                    // RI
  private JTextField DRIField3; // text field to input a user assigned percent
                                // DRI
  private JTextField lowerRIField4; // text field to input a user assigned lower
                                    // RI
  private JTextField upperRIField4; // text field to input a user assigned upper
                                    // RI
  private JTextField DRIField4; // text field to input a user assigned percent
                                // DRI
  private JTextField lowerRIField5; // text field to input a user assigned lower
                                    // RI
  private JTextField upperRIField5; // text field to input a user assigned upper
                                    // RI
  private JTextField DRIField5; // text field to input a user assigned percent
                                // DRI
  private JPanel panel;
  /**
   * Fixed HTML heading; the remaining fields are kept so that the layout code and later handlers
   * can reach them.
   */
  private JLabel titleLabel;
  private JButton runButton;
  private JRadioButton individualRangesRadioButton;
  private ButtonGroup buttonGroup;
  private JRadioButton generalRangeRadioButton;
  private JLabel functionLabel;
  /**
   * Together with maxUncTextField and maxRITextField, these are the three inputs of the function
   * mode, read in makeInputDRIRules and passed to DRIRule.setDefaultFunc.
   */
  private JTextField minUncTextField;
  private JLabel minUncLabel;
  private JPanel uncRangePanel;
  private JTextField maxUncTextField;
  private JLabel maxUncLabel;
  private JPanel parPanel;
  private JLabel ALabel;
  private JLabel BLabel;
  private JPanel RIRangePanel;
  private JLabel minRILabel;
  private JLabel maxRILabel;
  private JTextField maxRITextField;
  /**
   * AValLabel and BValLabel stay blank until a function-mode run fills them from the first rule's
   * parameters; a range-mode run sets them back to empty text.
   */
  private JLabel AValLabel;
  private JLabel BValLabel;
  private JSeparator separator_1;
  private JPanel evalPanel;
  private JLabel evalRILabel;
  /**
   * Disabled at build time and enabled by the run button's handler only after an estimator exists,
   * because its key handler needs driEstimator to compute anything.
   */
  private JTextField evalRITextField;
  private JLabel percentDRINameLabel;
  private JSeparator separator_2;
  /**
   * percentDRIValLabel and DRIValLabel receive the rounded results computed in
   * EvalRITextFieldKeyReleased.
   */
  private JLabel percentDRIValLabel;
  private JLabel DRINameLabel;
  private JLabel DRIValLabel;
  /**
   * Mirrors its checked state into resetAllDRI through an item listener, so no handler reads the
   * box directly.
   */
  private JCheckBox resetAllCheckBox;

  /**
   * Create the frame.
   * 
   * @param run user interface
   */
  public GammaRIOperationFrame(final Run run) {
    // Every panel uses GroupLayout with fixed preferred widths, so the frame keeps the size that
    // pack() gives it.
    setResizable(false);
    this.run = run;
    // All widgets, layouts and listeners are created here, before the frame is shown by its
    // caller.
    initComponents();
  }

  /**
   * Initialize the contents of the frame.
   */
  private void initComponents() {
    // The maps must exist before the rows are built, because each row registers its fields in them
    // as it is created, and addTextFieldListeners later walks them.
    lowerRIFieldMap = new LinkedHashMap<Integer, JTextField>();
    upperRIFieldMap = new LinkedHashMap<Integer, JTextField>();
    DRIFieldMap = new LinkedHashMap<Integer, JTextField>();
    panel = new JPanel();

    // Each of the five row panels is built the same way: three fields 60 pixels wide, side by
    // side, with gaps that line them up under the column labels.
    JPanel panel_1 = new JPanel();
    lowerRIField1 = new JTextField();
    // setName gives each field the label that the error messages print, so a message says "DRI3"
    // rather than pointing at a position.
    lowerRIField1.setText("0");
    lowerRIField1.setColumns(10);
    lowerRIField1.setName("lowerRI1");
    lowerRIFieldMap.put(1, lowerRIField1);

    upperRIField1 = new JTextField();
    upperRIField1.setText("10");
    upperRIField1.setColumns(10);
    upperRIField1.setName("upperRI1");
    upperRIFieldMap.put(1, upperRIField1);

    DRIField1 = new JTextField();
    DRIField1.setText("20");
    DRIField1.setColumns(10);
    DRIField1.setName("DRI1");
    DRIFieldMap.put(1, DRIField1);
    // The horizontal group places lower RI, upper RI and DRI left to right; the vertical group
    // aligns the three on a shared baseline.
    GroupLayout gl_panel_1 = new GroupLayout(panel_1);
    gl_panel_1.setHorizontalGroup(gl_panel_1.createParallelGroup(Alignment.LEADING)
        .addGroup(gl_panel_1.createSequentialGroup().addContainerGap()
            .addComponent(lowerRIField1, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
            .addGap(18)
            .addComponent(upperRIField1, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
            .addGap(62).addComponent(DRIField1, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
            .addContainerGap(139, Short.MAX_VALUE)));
    gl_panel_1.setVerticalGroup(gl_panel_1.createParallelGroup(Alignment.LEADING).addGroup(gl_panel_1
        .createSequentialGroup().addGap(5)
        .addGroup(gl_panel_1
            .createParallelGroup(Alignment.BASELINE).addComponent(lowerRIField1,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(upperRIField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(DRIField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    panel_1.setLayout(gl_panel_1);

    // Column headers that sit above the row panels; they are placed in the outer panel's layout,
    // not inside each row.
    JLabel lblLowerRi = new JLabel("lower RI");

    JLabel lblUpperRi = new JLabel("upper RI");

    // Row 2's lower bound starts equal to row 1's upper bound, so the default rows cover 0 to 100
    // without a gap.
    JPanel panel_2 = new JPanel();
    lowerRIField2 = new JTextField();
    lowerRIField2.setText("10");
    lowerRIField2.setColumns(10);
    lowerRIField2.setName("lowerRI2");
    lowerRIFieldMap.put(2, lowerRIField2);

    upperRIField2 = new JTextField();
    upperRIField2.setText("20");
    upperRIField2.setColumns(10);
    upperRIField2.setName("upperRI2");
    upperRIFieldMap.put(2, upperRIField2);

    DRIField2 = new JTextField();
    DRIField2.setText("15");
    DRIField2.setColumns(10);
    DRIField2.setName("DRI2");
    DRIFieldMap.put(2, DRIField2);
    GroupLayout gl_panel_2 = new GroupLayout(panel_2);
    gl_panel_2.setHorizontalGroup(gl_panel_2.createParallelGroup(Alignment.LEADING)
        .addGroup(gl_panel_2.createSequentialGroup().addContainerGap()
            .addComponent(lowerRIField2, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
            .addGap(18)
            .addComponent(upperRIField2, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
            .addGap(62).addComponent(DRIField2, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
            .addContainerGap(139, Short.MAX_VALUE)));
    gl_panel_2.setVerticalGroup(gl_panel_2.createParallelGroup(Alignment.LEADING).addGroup(gl_panel_2
        .createSequentialGroup().addGap(3)
        .addGroup(gl_panel_2
            .createParallelGroup(Alignment.BASELINE).addComponent(lowerRIField2,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(upperRIField2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(DRIField2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    panel_2.setLayout(gl_panel_2);

    JPanel panel_3 = new JPanel();
    lowerRIField3 = new JTextField();
    lowerRIField3.setText("20");
    lowerRIField3.setColumns(10);
    lowerRIField3.setName("lowerRI3");
    lowerRIFieldMap.put(3, lowerRIField3);

    upperRIField3 = new JTextField();
    upperRIField3.setText("40");
    upperRIField3.setColumns(10);
    upperRIField3.setName("upperRI3");
    upperRIFieldMap.put(3, upperRIField3);

    DRIField3 = new JTextField();
    DRIField3.setText("10");
    DRIField3.setColumns(10);
    DRIField3.setName("DRI3");
    DRIFieldMap.put(3, DRIField3);
    GroupLayout gl_panel_3 = new GroupLayout(panel_3);
    gl_panel_3.setHorizontalGroup(gl_panel_3.createParallelGroup(Alignment.LEADING)
        .addGroup(gl_panel_3.createSequentialGroup().addContainerGap()
            .addComponent(lowerRIField3, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
            .addGap(18)
            .addComponent(upperRIField3, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
            .addGap(62).addComponent(DRIField3, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
            .addContainerGap(139, Short.MAX_VALUE)));
    gl_panel_3.setVerticalGroup(gl_panel_3.createParallelGroup(Alignment.LEADING).addGroup(gl_panel_3
        .createSequentialGroup().addGap(3)
        .addGroup(gl_panel_3
            .createParallelGroup(Alignment.BASELINE).addComponent(lowerRIField3,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(upperRIField3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(DRIField3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    panel_3.setLayout(gl_panel_3);

    JPanel panel_4 = new JPanel();
    lowerRIField4 = new JTextField();
    lowerRIField4.setText("40");
    lowerRIField4.setColumns(10);
    lowerRIField4.setName("lowerRI4");
    lowerRIFieldMap.put(4, lowerRIField4);

    upperRIField4 = new JTextField();
    upperRIField4.setText("100");
    upperRIField4.setColumns(10);
    upperRIField4.setName("upperRI4");
    upperRIFieldMap.put(4, upperRIField4);

    DRIField4 = new JTextField();
    DRIField4.setText("5");
    DRIField4.setColumns(10);
    DRIField4.setName("DRI4");
    DRIFieldMap.put(4, DRIField4);
    GroupLayout gl_panel_4 = new GroupLayout(panel_4);
    gl_panel_4.setHorizontalGroup(gl_panel_4.createParallelGroup(Alignment.LEADING)
        .addGroup(gl_panel_4.createSequentialGroup().addContainerGap()
            .addComponent(lowerRIField4, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
            .addGap(18)
            .addComponent(upperRIField4, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
            .addGap(62).addComponent(DRIField4, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
            .addContainerGap(139, Short.MAX_VALUE)));
    gl_panel_4.setVerticalGroup(gl_panel_4.createParallelGroup(Alignment.LEADING).addGroup(gl_panel_4
        .createSequentialGroup().addGap(3)
        .addGroup(gl_panel_4
            .createParallelGroup(Alignment.BASELINE).addComponent(lowerRIField4,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(upperRIField4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(DRIField4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    panel_4.setLayout(gl_panel_4);

    JPanel panel_5 = new JPanel();
    // Row 5 has no default text, so each of its fields parses to the -1 sentinel, the row never
    // passes the range check, and while it stays fully blank no error message is produced for it.
    lowerRIField5 = new JTextField();
    lowerRIField5.setColumns(10);
    lowerRIField5.setName("lowerRI5");
    lowerRIFieldMap.put(5, lowerRIField5);

    upperRIField5 = new JTextField();
    upperRIField5.setColumns(10);
    upperRIField5.setName("upperRI5");
    upperRIFieldMap.put(5, upperRIField5);

    DRIField5 = new JTextField();
    DRIField5.setColumns(10);
    DRIField5.setName("DRI5");
    DRIFieldMap.put(5, DRIField5);
    GroupLayout gl_panel_5 = new GroupLayout(panel_5);
    gl_panel_5.setHorizontalGroup(gl_panel_5.createParallelGroup(Alignment.LEADING)
        .addGroup(gl_panel_5.createSequentialGroup().addContainerGap()
            .addComponent(lowerRIField5, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
            .addGap(18)
            .addComponent(upperRIField5, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
            .addGap(62).addComponent(DRIField5, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
            .addContainerGap(141, Short.MAX_VALUE)));
    gl_panel_5.setVerticalGroup(gl_panel_5.createParallelGroup(Alignment.LEADING).addGroup(gl_panel_5
        .createSequentialGroup().addGap(3)
        .addGroup(gl_panel_5
            .createParallelGroup(Alignment.BASELINE).addComponent(lowerRIField5,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(upperRIField5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(DRIField5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    panel_5.setLayout(gl_panel_5);

    // Selecting this button enables the five rows and disables the function inputs; the
    // ButtonGroup keeps only one of the two modes selected.
    individualRangesRadioButton = new JRadioButton("set by individual RI ranges");
    individualRangesRadioButton.setToolTipText("set intensity ranges for assigning DRI");
    // An ItemListener also fires on deselection; the isSelected test means only the newly selected
    // button acts, so each switch sets the enabled state exactly once.
    individualRangesRadioButton.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(final ItemEvent evt) {
        if (((JRadioButton) evt.getSource()).isSelected()) {
          setRIRangeInputsEnabled(true);
          setDRIFunctionINputsEnabled(false);
        }
      }
    });
    // Grouping makes the two radio buttons exclusive; selecting one deselects the other, which
    // sends that button a DESELECTED event that its own listener ignores.
    buttonGroup = new ButtonGroup();

    buttonGroup.add(individualRangesRadioButton);

    // HTML entities are used so the label renders the delta and gamma symbols.
    JLabel lblDRI = new JLabel("<HTML>set %&Delta;I&gamma;/I&gamma;</HTML>");
    lblDRI.setToolTipText("set the uncertainty of intensty in specified RI range");

    titleLabel = new JLabel(
        "<HTML><center>Set relative &Delta;I&gamma;/I&gamma; based on RI range for empty &Delta;I&gamma;</center></HTML>");
    titleLabel.setHorizontalAlignment(SwingConstants.CENTER);

    // The separator between the heading and the radio buttons.
    JSeparator separator = new JSeparator();

    generalRangeRadioButton = new JRadioButton(
        "<HTML>estimate by a function for a given range of %&Delta;I&gamma;/I&gamma</HTML>");
    // The mirror of the range-mode listener: it disables the row fields and enables the three
    // function inputs.
    generalRangeRadioButton.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(final ItemEvent evt) {
        if (((JRadioButton) evt.getSource()).isSelected()) {
          setRIRangeInputsEnabled(false);
          setDRIFunctionINputsEnabled(true);
        }
      }
    });
    generalRangeRadioButton.setToolTipText(
        "<HTML>Based on a general range of %&Delta;I&gamma;/I&gamma, estimate<br>uncertainties of all RIs in the whole RI range, by a function<br>smoothly varying in the given range of %&Delta;I&gamma;/I&gamma</HTML>");
    generalRangeRadioButton.setSelected(true);
    buttonGroup.add(generalRangeRadioButton);

    // Shows the formula that the function mode fits; the label is not linked to any code that
    // reads it.
    functionLabel = new JLabel("<HTML>%&Delta;I&gamma;/I&gamma; estimated by: a/(RI+b)</HTML>");
    functionLabel.setHorizontalAlignment(SwingConstants.CENTER);
    functionLabel.setForeground(new Color(32, 90, 255));

    uncRangePanel = new JPanel();

    // The default 5 percent is the minimum of the function range; makeInputDRIRules requires it to
    // be positive and below the maximum.
    minUncTextField = new JTextField();
    minUncTextField.setText("5");
    minUncTextField.setName("minDRI");
    minUncTextField.setColumns(10);

    // The labels pair "from min(%)" with "to max(%)", and the RI panel below pairs the limits with
    // "at max RI" and a fixed "at min RI=0".
    minUncLabel = new JLabel("from min(%)=");
    minUncLabel.setHorizontalAlignment(SwingConstants.TRAILING);

    maxUncLabel = new JLabel("to max(%)=");
    maxUncLabel.setHorizontalAlignment(SwingConstants.TRAILING);

    // The default 20 percent is the maximum; inputs at or above 99 are rejected before any rule is
    // built.
    maxUncTextField = new JTextField();
    maxUncTextField.setText("20");
    maxUncTextField.setName("maxDRI");
    maxUncTextField.setColumns(10);
    // Puts the minimum label and field first, then the maximum label and field, on a single row.
    GroupLayout gl_uncRangePanel = new GroupLayout(uncRangePanel);
    gl_uncRangePanel.setHorizontalGroup(gl_uncRangePanel.createParallelGroup(Alignment.LEADING)
        .addGroup(gl_uncRangePanel.createSequentialGroup().addContainerGap()
            .addComponent(minUncLabel, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(minUncTextField, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(ComponentPlacement.RELATED).addComponent(maxUncLabel)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(maxUncTextField, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
            .addContainerGap(19, Short.MAX_VALUE)));
    gl_uncRangePanel.setVerticalGroup(gl_uncRangePanel.createParallelGroup(Alignment.LEADING).addGroup(
        gl_uncRangePanel.createSequentialGroup()
            .addGroup(gl_uncRangePanel
                .createParallelGroup(Alignment.LEADING).addGroup(gl_uncRangePanel.createParallelGroup(Alignment.BASELINE)
                    .addComponent(minUncTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(minUncLabel))
                .addComponent(maxUncTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGroup(gl_uncRangePanel.createSequentialGroup().addContainerGap().addComponent(maxUncLabel)))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    uncRangePanel.setLayout(gl_uncRangePanel);

    // Holds the "a=" and "b=" captions and the value labels that doOperationMouseClicked fills
    // after a function-mode run.
    parPanel = new JPanel();

    ALabel = new JLabel("With    a=");
    ALabel.setHorizontalAlignment(SwingConstants.TRAILING);

    BLabel = new JLabel("b=");
    BLabel.setHorizontalAlignment(SwingConstants.TRAILING);

    // The single space keeps the label's preferred height non-zero before any value is shown.
    AValLabel = new JLabel(" ");

    BValLabel = new JLabel(" ");
    GroupLayout gl_parPanel = new GroupLayout(parPanel);
    gl_parPanel.setHorizontalGroup(gl_parPanel.createParallelGroup(Alignment.LEADING)
        .addGroup(gl_parPanel.createSequentialGroup().addContainerGap()
            .addComponent(ALabel, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(AValLabel, GroupLayout.PREFERRED_SIZE, 58, GroupLayout.PREFERRED_SIZE).addGap(29)
            .addComponent(BLabel, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(BValLabel, GroupLayout.PREFERRED_SIZE, 58, GroupLayout.PREFERRED_SIZE)
            .addContainerGap(30, Short.MAX_VALUE)));
    gl_parPanel.setVerticalGroup(gl_parPanel.createParallelGroup(Alignment.LEADING).addGroup(gl_parPanel
        .createSequentialGroup()
        .addGroup(gl_parPanel
            .createParallelGroup(Alignment.BASELINE).addComponent(ALabel).addComponent(AValLabel,
                GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
            .addComponent(BLabel).addComponent(BValLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
        .addContainerGap(12, Short.MAX_VALUE)));
    parPanel.setLayout(gl_parPanel);

    // Only the maximum RI can be edited; the minimum RI is fixed text showing 0.
    RIRangePanel = new JPanel();

    minRILabel = new JLabel("at min RI=0");
    minRILabel.setHorizontalAlignment(SwingConstants.TRAILING);

    maxRILabel = new JLabel("at max RI=");
    maxRILabel.setHorizontalAlignment(SwingConstants.TRAILING);

    // The value read from this field is passed to setDefaultFunc as riForMinDRI, the RI at which
    // the minimum percent applies.
    maxRITextField = new JTextField();
    maxRITextField.setText("100");
    maxRITextField.setName("maxRI");
    maxRITextField.setColumns(10);
    GroupLayout gl_RIRangePanel = new GroupLayout(RIRangePanel);
    gl_RIRangePanel.setHorizontalGroup(gl_RIRangePanel.createParallelGroup(Alignment.TRAILING)
        .addGroup(gl_RIRangePanel.createSequentialGroup().addContainerGap(52, Short.MAX_VALUE).addComponent(maxRILabel)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(maxRITextField, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE).addGap(26)
            .addComponent(minRILabel, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE).addGap(66)));
    gl_RIRangePanel.setVerticalGroup(gl_RIRangePanel.createParallelGroup(Alignment.LEADING).addGroup(gl_RIRangePanel
        .createSequentialGroup()
        .addGroup(gl_RIRangePanel
            .createParallelGroup(
                Alignment.BASELINE)
            .addComponent(maxRITextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(maxRILabel).addComponent(minRILabel))
        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    RIRangePanel.setLayout(gl_RIRangePanel);
    // The outer panel stacks, top to bottom: heading, separator, range radio button, column
    // labels, the five rows, the function radio button, the formula, the percent range, the RI
    // range and the a/b parameters.
    GroupLayout gl_panel = new GroupLayout(panel);
    gl_panel.setHorizontalGroup(gl_panel.createParallelGroup(Alignment.TRAILING)
        .addGroup(gl_panel.createSequentialGroup().addContainerGap(58, Short.MAX_VALUE)
            .addComponent(lblLowerRi, GroupLayout.PREFERRED_SIZE, 58, GroupLayout.PREFERRED_SIZE).addGap(18)
            .addComponent(lblUpperRi, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE).addGap(52)
            .addComponent(lblDRI, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE).addGap(38))
        .addGroup(gl_panel.createSequentialGroup().addGap(23)
            .addComponent(titleLabel, GroupLayout.PREFERRED_SIZE, 318, GroupLayout.PREFERRED_SIZE).addContainerGap(24,
                Short.MAX_VALUE))
        .addGroup(gl_panel.createSequentialGroup().addGap(26).addComponent(functionLabel, GroupLayout.DEFAULT_SIZE, 313,
            Short.MAX_VALUE)
            .addGap(26))
        .addGroup(gl_panel.createSequentialGroup().addContainerGap(37, Short.MAX_VALUE)
            .addComponent(parPanel, GroupLayout.PREFERRED_SIZE, 296, GroupLayout.PREFERRED_SIZE).addGap(32))
        .addGroup(gl_panel.createSequentialGroup()
            .addGroup(gl_panel.createParallelGroup(Alignment.TRAILING)
                .addComponent(RIRangePanel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 349, Short.MAX_VALUE)
                .addGroup(Alignment.LEADING, gl_panel.createSequentialGroup().addGap(45)
                    .addGroup(gl_panel.createParallelGroup(Alignment.LEADING, false)
                        .addComponent(panel_4, 0, 0, Short.MAX_VALUE)
                        .addComponent(panel_3, 0, 0, Short.MAX_VALUE)
                        .addComponent(panel_2, 0, 0, Short.MAX_VALUE)
                        .addComponent(panel_1, GroupLayout.DEFAULT_SIZE, 296, Short.MAX_VALUE)
                        .addComponent(panel_5, GroupLayout.PREFERRED_SIZE, 296, GroupLayout.PREFERRED_SIZE)))
                .addGroup(
                    Alignment.LEADING,
                    gl_panel.createSequentialGroup().addGap(14).addGroup(
                        gl_panel
                            .createParallelGroup(
                                Alignment.LEADING)
                            .addComponent(separator, GroupLayout.PREFERRED_SIZE, 329, GroupLayout.PREFERRED_SIZE)
                            .addComponent(individualRangesRadioButton, GroupLayout.PREFERRED_SIZE, 279,
                                GroupLayout.PREFERRED_SIZE)
                            .addComponent(generalRangeRadioButton, GroupLayout.PREFERRED_SIZE, 335, Short.MAX_VALUE)
                            .addComponent(uncRangePanel, GroupLayout.DEFAULT_SIZE, 335, Short.MAX_VALUE))))
            .addGap(16)));
    // Each row panel has a fixed height of 34, and one flexible gap before RIRangePanel absorbs
    // any extra height.
    gl_panel.setVerticalGroup(gl_panel.createParallelGroup(Alignment.LEADING)
        .addGroup(gl_panel.createSequentialGroup().addContainerGap()
            .addComponent(titleLabel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).addGap(2)
            .addComponent(separator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(15)
            .addComponent(individualRangesRadioButton).addPreferredGap(ComponentPlacement.RELATED)
            .addGroup(gl_panel
                .createParallelGroup(Alignment.BASELINE).addComponent(lblLowerRi).addComponent(lblUpperRi)
                .addComponent(lblDRI))
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(panel_1, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(panel_2, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(panel_3, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(panel_4, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(panel_5, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(ComponentPlacement.UNRELATED).addComponent(generalRangeRadioButton)
            .addPreferredGap(ComponentPlacement.RELATED).addComponent(functionLabel).addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(uncRangePanel, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(RIRangePanel, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(parPanel, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE).addContainerGap()));
    // The calls that follow must run after the panel layout is set, because they change state on
    // fields that now exist.
    panel.setLayout(gl_panel);
    // default settings
    setRIRangeInputsEnabled(!useDRIFunctionByDefault);
    setDRIFunctionINputsEnabled(useDRIFunctionByDefault);
    // Setting false on a button that is already unselected fires no event; if the default were
    // false, this would select range mode and the group would deselect the function button.
    individualRangesRadioButton.setSelected(!useDRIFunctionByDefault);

    // The button starts the full read, apply and write sequence in doOperationMouseClicked.
    runButton = new JButton("Do operation");
    // It is a MouseAdapter rather than an ActionListener, so only a mouse click on the button
    // reaches this handler.
    runButton.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(final MouseEvent evt) {
        try {
          // Runs on the event thread, so the frame does not respond until reading, applying and
          // writing are finished.
          doOperationMouseClicked(evt);
          // update the textfield for evaluating percentDRI
          if (driEstimator != null) {
            // The evaluation field is enabled whenever any estimator exists, including one kept
            // from an earlier click.
            evalRITextField.setEnabled(true);
          }
        } catch (Exception e) {
          // Any exception raised while reading or applying the rules stops here; the stack trace
          // goes to stderr and a short note goes to the run's message output.
          e.printStackTrace();
          run.printMessage("\nError when setting uncertainties for Gamma RI\n");
        }
      }
    });

    separator_1 = new JSeparator();

    evalPanel = new JPanel();

    evalRILabel = new JLabel("Eval: at RI=");
    evalRILabel.setHorizontalAlignment(SwingConstants.TRAILING);

    // Starts disabled so that no evaluation can be attempted before a run has produced an
    // estimator.
    evalRITextField = new JTextField();
    evalRITextField.setName("inputRI");
    evalRITextField.setEnabled(false);
    evalRITextField.setColumns(10);

    percentDRINameLabel = new JLabel("<HTML>%&Delta;I&gamma;/I&gamma;=</HTML>");
    percentDRINameLabel.setHorizontalAlignment(SwingConstants.TRAILING);

    percentDRIValLabel = new JLabel(" ");
    percentDRIValLabel.setForeground(new Color(0, 128, 255));

    DRINameLabel = new JLabel("<HTML>&Delta;I&gamma;=</HTML>");
    DRINameLabel.setHorizontalAlignment(SwingConstants.TRAILING);

    DRIValLabel = new JLabel(" ");
    DRIValLabel.setForeground(new Color(0, 128, 255));
    GroupLayout gl_evalPanel = new GroupLayout(evalPanel);
    gl_evalPanel.setHorizontalGroup(gl_evalPanel.createParallelGroup(Alignment.LEADING)
        .addGroup(gl_evalPanel.createSequentialGroup().addContainerGap()
            .addComponent(evalRILabel, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(evalRITextField, GroupLayout.PREFERRED_SIZE, 54, GroupLayout.PREFERRED_SIZE).addGap(1)
            .addComponent(percentDRINameLabel, GroupLayout.PREFERRED_SIZE, 54, GroupLayout.PREFERRED_SIZE).addGap(1)
            .addComponent(percentDRIValLabel, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE).addGap(1)
            .addComponent(DRINameLabel, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE).addGap(1)
            .addComponent(DRIValLabel, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
            .addContainerGap(19, Short.MAX_VALUE)));
    gl_evalPanel.setVerticalGroup(gl_evalPanel.createParallelGroup(Alignment.LEADING).addGroup(gl_evalPanel
        .createSequentialGroup()
        .addGroup(gl_evalPanel.createParallelGroup(Alignment.LEADING)
            .addGroup(gl_evalPanel
                .createParallelGroup(
                    Alignment.BASELINE)
                .addComponent(evalRILabel).addComponent(evalRITextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                    GroupLayout.PREFERRED_SIZE)
                .addComponent(percentDRINameLabel).addComponent(percentDRIValLabel, GroupLayout.PREFERRED_SIZE, 21,
                    GroupLayout.PREFERRED_SIZE))
            .addGroup(gl_evalPanel.createSequentialGroup().addGap(4).addComponent(DRIValLabel,
                GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
            .addGroup(gl_evalPanel.createSequentialGroup().addContainerGap().addComponent(DRINameLabel)))
        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    evalPanel.setLayout(gl_evalPanel);

    separator_2 = new JSeparator();

    // When checked, uncertainties are set even on intensities that already have a DRI; by default
    // only empty ones are filled.
    resetAllCheckBox = new JCheckBox("<HTML>reset all existing non-empty &Delta;I&gamma;</HTML>");
    resetAllCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
    // Copies the box's state into resetAllDRI; the value is used on the next run, both in the log
    // message and when the estimator is constructed.
    resetAllCheckBox.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(final ItemEvent evt) {
        if (((JCheckBox) evt.getSource()).isSelected()) {
          resetAllDRI = true;
        } else {
          resetAllDRI = false;
        }
      }
    });
    resetAllCheckBox.setToolTipText(
        "<HTML>check to reset all &Delta;I&gamma; even if it is not empty.<br>By default, uncetainty is set only if &Delta;I&gamma; is empty</HTML>");
    // Matches the box to the default false; since the state does not change, the listener does not
    // fire.
    resetAllCheckBox.setSelected(resetAllDRI);

    // The content pane stacks the main panel, a separator, the reset checkbox, the run button, a
    // second separator and the evaluation row.
    GroupLayout groupLayout = new GroupLayout(getContentPane());
    groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(Alignment.TRAILING).addGroup(groupLayout
        .createSequentialGroup()
        .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(
                groupLayout.createSequentialGroup().addContainerGap().addComponent(panel, GroupLayout.PREFERRED_SIZE,
                    365, GroupLayout.PREFERRED_SIZE))
            .addGroup(groupLayout.createSequentialGroup().addContainerGap().addComponent(evalPanel,
                GroupLayout.DEFAULT_SIZE, 365, Short.MAX_VALUE))
            .addGroup(groupLayout.createSequentialGroup().addGap(20)
                .addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(separator_2, GroupLayout.PREFERRED_SIZE, 329, GroupLayout.PREFERRED_SIZE)
                    .addComponent(separator_1, GroupLayout.PREFERRED_SIZE, 329, GroupLayout.PREFERRED_SIZE)
                    .addGroup(groupLayout.createSequentialGroup().addComponent(runButton).addGap(111)))
                .addGap(22))
            .addGroup(groupLayout.createSequentialGroup().addGap(67).addComponent(resetAllCheckBox,
                GroupLayout.PREFERRED_SIZE, 242, GroupLayout.PREFERRED_SIZE)))
        .addContainerGap()));
    groupLayout.setVerticalGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
        .addGroup(groupLayout.createSequentialGroup().addContainerGap()
            .addComponent(panel, GroupLayout.PREFERRED_SIZE, 439, Short.MAX_VALUE).addGap(2)
            .addComponent(separator_1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(3)
            .addComponent(resetAllCheckBox).addPreferredGap(ComponentPlacement.RELATED, 1, Short.MAX_VALUE)
            .addComponent(runButton).addGap(3)
            .addComponent(separator_2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(evalPanel, GroupLayout.PREFERRED_SIZE, 27, Short.MAX_VALUE)
            .addGap(5)));
    // Listeners are added after the layout, but they depend only on the fields having been
    // created.
    getContentPane().setLayout(groupLayout);
    // now add input text field listeners to check input value
    addTextFieldListeners();

    // Sizes the frame to the preferred sizes of the layout; since the frame cannot be resized,
    // this size stays fixed.
    pack();
  }

  /**
   * Add listeners to text fields
   */
  private void addTextFieldListeners() {
    // Assumes upperRIFieldMap and DRIFieldMap hold every key that lowerRIFieldMap holds; a missing
    // key would cause a NullPointerException here.
    for (final int index : lowerRIFieldMap.keySet()) {
      // keyReleased fires after the character is in the document, so the handler sees the field's
      // current text.
      lowerRIFieldMap.get(index).addKeyListener(new KeyAdapter() {
        @Override
        public void keyReleased(final KeyEvent evt) {
          textFieldKeyReleased(evt);
        }
      });
      upperRIFieldMap.get(index).addKeyListener(new KeyAdapter() {
        @Override
        public void keyReleased(final KeyEvent evt) {
          textFieldKeyReleased(evt);
        }
      });
      DRIFieldMap.get(index).addKeyListener(new KeyAdapter() {
        @Override
        public void keyReleased(final KeyEvent evt) {
          textFieldKeyReleased(evt);
        }
      });
    }
    // The three function inputs share the same check as the row fields.
    minUncTextField.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(final KeyEvent evt) {
        textFieldKeyReleased(evt);
      }
    });
    maxUncTextField.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(final KeyEvent evt) {
        textFieldKeyReleased(evt);
      }
    });
    maxRITextField.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(final KeyEvent evt) {
        textFieldKeyReleased(evt);
      }
    });
    // evalRITextField
    evalRITextField.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(final KeyEvent evt) {
        // The evaluation field has its own handler, because besides the check it recomputes the
        // displayed DRI after each key.
        EvalRITextFieldKeyReleased(evt);
      }
    });

  }

  /**
   * Check correctness of keyboard input in a text field
   * 
   * @param evt
   */
  private void textFieldKeyReleased(final KeyEvent evt) {
    // The check only warns: it neither changes the text nor blocks later use, and the same text is
    // parsed again when the rules are built.
    JTextField tf = (JTextField) evt.getSource();
    // Trimmed so that a field holding only spaces counts as empty and passes without a dialog.
    String text = tf.getText().trim();
    if (!text.isEmpty()) { // not empty text field
      // Str.isNumeric is the gate; Float.valueOf runs only on text it accepted.
      if (!Str.isNumeric(text)) {
        JOptionPane.showMessageDialog(this,
            "Error: wrong format of input value for " + tf.getName());
        // The returns end the checks early; nothing follows them in this method.
        return;
      } else if (Float.valueOf(text) < 0) { // negative value
        // Zero is allowed here; makeInputDRIRules applies the stricter range and percent limits.
        JOptionPane.showMessageDialog(this,
            "Error: negative input value for " + tf.getName());
        return;
      }
    }
  }

  /**
   * Check correctness of keyboard input in a text field
   * 
   * @param evt
   */
  private void EvalRITextFieldKeyReleased(final KeyEvent evt) {
    // Applies the same format and sign checks as textFieldKeyReleased, but returns before
    // evaluating, so invalid text leaves the previous results on screen.
    JTextField tf = (JTextField) evt.getSource();
    String text = tf.getText().trim();
    if (!text.isEmpty()) { // not empty text field
      if (!Str.isNumeric(text)) {
        JOptionPane.showMessageDialog(this,
            "Error: wrong format of input value for " + tf.getName());
        return;
      } else if (Float.valueOf(text) < 0) { // negative value
        JOptionPane.showMessageDialog(this,
            "Error: negative input value for " + tf.getName());
        return;
      }
    }
    // Nothing is computed until a run has created driEstimator.
    if (driEstimator != null) {
      // An empty or unparseable field gives the -1 sentinel, so the ri > 0 test below also skips
      // blank input and an RI of exactly 0.
      float ri = getFloatValueOfTextField(evalRITextField);
      if (ri > 0) {
        // eval returns a percentage, which is then scaled back to an absolute DRI; for example, RI
        // 50 with an estimated 10 percent gives dri = 50*10/100 = 5.0.
        float percentDRI = driEstimator.eval(ri);
        float dri = ri * percentDRI / 100;
        // round the value again according to the precision for the input ri
        String percentDRIS = Str.roundToNDigitsAfterDot(
            String.valueOf(percentDRI), 1);
        // The count comes from the RI as typed, and the absolute DRI is rounded with one more
        // digit than that; the percent above always uses 1 digit.
        int n = Str.findNDigitsAfterDot(evalRITextField.getText());// number of
                                                                   // digits
                                                                   // after the
                                                                   // dot
        String dris = Str.roundToNDigitsAfterDot(String.valueOf(dri),
            n + 1);
        // Both labels are overwritten on every valid key release, so they always reflect the last
        // RI that parsed as positive.
        percentDRIValLabel.setText(percentDRIS);
        DRIValLabel.setText(dris);
      }
    }
  }

  /**
   * Get float value from a text field
   * 
   * @param tf
   * @return float value
   */
  private float getFloatValueOfTextField(final JTextField tf) {
    // -1 is the failure value; callers reject it through their >= 0 or > 0 checks, so a typed "-1"
    // cannot be told apart from a parse failure.
    float value = -1;
    try {
      // Float.valueOf accepts surrounding whitespace and forms such as "1e2"; an empty string
      // throws NumberFormatException.
      value = Float.valueOf(tf.getText());
    } catch (NumberFormatException e) {
      // Blank fields fail silently; a format message is printed only for non-blank text that does
      // not parse.
      if (!tf.getText().trim().isEmpty()) {
        run.printMessage("Error: wrong format of input value for "
            + tf.getName());
      }
    } catch (Exception e) {
      // Any other exception also leaves the -1 failure value, without a message.
      ;
    }
    return value;
  }

  /**
   * Get int value from a text field
   * 
   * @param tf
   * @return int value
   */
  private int getIntValueOfTextField(final JTextField tf) {
    // Uses the same -1 failure value and reporting as the float version; Integer.valueOf rejects
    // decimals and surrounding spaces, so "2.5" or " 5" is reported as wrong format.
    int value = -1;
    try {
      value = Integer.valueOf(tf.getText());
    } catch (NumberFormatException e) {
      if (!tf.getText().trim().isEmpty()) {
        run.printMessage("Error: wrong format of input value for "
            + tf.getName());
      }

    } catch (Exception e) {
      ;
    }
    return value;
  }

  /**
   * Get/make a vector of DRI rules from user's inputs
   */
  protected void makeInputDRIRules() {
    // Reads the fields of the selected mode, turns each valid set into a DRIRule, and collects all
    // problems in msg so that one dialog covers every bad row; valid rows still become rules when
    // others fail.
    try {
      // A fresh vector on each call, so rules never carry over between clicks; only driEstimator
      // can persist.
      Vector<DRIRule> rules = new Vector<DRIRule>();
      // Set to "RANGE" or "FUNCTION" and passed to the estimator, which lets later code tell the
      // two modes apart.
      String type = "";
      String msg = "";
      if (individualRangesRadioButton.isSelected()) {
        // maxRI starts at 0 and percentDRIatMaxRI at -1; both are updated only by rows that become
        // rules.
        float lowerRI = -1, upperRI = -1, percentDRI = -1, maxRI = 0, percentDRIatMaxRI = -1;
        // Rows are visited in key order 1 to 5, so error messages appear in row order.
        for (final int index : lowerRIFieldMap.keySet()) {
          JTextField lowerRIField = lowerRIFieldMap.get(index);
          JTextField upperRIField = upperRIFieldMap.get(index);
          JTextField DRIField = DRIFieldMap.get(index);
          boolean isGoodRI = false;
          // Each failed parse becomes -1, so an empty lower or upper field fails the range test
          // below.
          lowerRI = getFloatValueOfTextField(lowerRIField);
          upperRI = getFloatValueOfTextField(upperRIField);
          percentDRI = getFloatValueOfTextField(DRIField);
          // A row is a usable range only when lower >= 0 and lower < upper; for example, 10 to 10
          // or 20 to 10 is rejected, while 0 to 10 is accepted.
          if (lowerRI < upperRI && lowerRI >= 0) {
            isGoodRI = true;
          }
          // check the correctness of input data from the fields
          if (isGoodRI) {
            // Percent values from 99 upward are rejected; zero, negative and unparseable values
            // (-1) take the next branch.
            if (percentDRI >= 99) {
              msg += "Error: uncertainty is set to be too large for "
                  + DRIField.getName() + "\n";
            } else if (percentDRI <= 0) {
              // An empty DRI field and a typed non-positive value get different messages;
              // unparseable text also arrives here as -1 and is reported as non-positive, after
              // the parser has already printed its format message.
              if (DRIField.getText().trim().isEmpty()) {
                msg += "Error: uncertainty field is empty for "
                    + DRIField.getName() + "\n";
              } else {
                msg += "Error: uncertainty is set to be non-positive for "
                    + DRIField.getName() + "\n";
              }
            } else {
              // Only here, with a valid range and a percent strictly between 0 and 99, is a rule
              // created; setIndex records which row produced it.
              DRIRule rule = new DRIRule(lowerRI, upperRI, percentDRI);
              rule.setIndex(index);
              rules.add(rule);
              // maxRI starts at 0 and only a row that made a rule sets it. The strict > keeps the
              // first row when two rows share the largest upper RI.
              if (upperRI > maxRI) {
                maxRI = upperRI;
                percentDRIatMaxRI = percentDRI;
              }
            }
          } else { // something wrong was input in one or more of the input
                   // fields
            String lowerRIS = lowerRIField.getText().trim();
            // Strings are compared, not parsed values, so the messages below can tell a blank row
            // from a mistyped one.
            String upperRIS = upperRIField.getText().trim();
            String DRIS = DRIField.getText().trim();
            // A filled DRI with both RI fields blank gets a specific message; a completely blank
            // row, such as the default row 5, gets none.
            if ((lowerRIS + upperRIS).isEmpty() && !DRIS.isEmpty()) {
              msg += "Error: Empty fields of RI range for "
                  + DRIField.getName() + "\n";
            } else if (!(lowerRIS + upperRIS + DRIS).isEmpty()) {
              // Any other partial or wrong row, for example lower 10 with upper 5, gets the
              // generic two-line message.
              msg += "Error: incorrect inputs in one or more of the fields\n";
              msg += "       for RI range for " + DRIField.getName() + " !Please check.\n";
            }
          }
        }
        // Because each rule has upper > lower >= 0, maxRI is positive whenever a rule exists, so
        // in practice this test depends only on rules.size().
        if (rules.size() > 0 && maxRI > 0) {
          // add one more rule for the remaining upper RIs: 1) add enough
          // margins
          // for the upper range, 2) add the same percent DRI of maximum RI in
          // user's set
          DRIRule rule = new DRIRule(maxRI, maxRI * 10, percentDRIatMaxRI);
          rules.add(rule);
        }
        // The type is set even when no rule was made; it only matters once an estimator is created
        // below.
        type = "RANGE";
      } else if (generalRangeRadioButton.isSelected()) {
        // In this mode at most one rule is ever added.
        type = "FUNCTION";
        float minDRI = getFloatValueOfTextField(minUncTextField);
        float maxDRI = getFloatValueOfTextField(maxUncTextField);
        // The value from the "max RI" field is named riForMinDRI because the minimum percent is
        // the one paired with the maximum RI.
        float riForMinDRI = getFloatValueOfTextField(maxRITextField);
        boolean isGoodDRI = false;
        // All three values must be positive and the maximum percent strictly above the minimum;
        // the defaults 5, 20 and 100 pass.
        if (minDRI > 0 && maxDRI > minDRI && riForMinDRI > 0) {
          isGoodDRI = true;
        } // check the correctness of input data from the fields
        if (isGoodDRI) {
          // Since minDRI < maxDRI is already ensured, checking only the maximum keeps both
          // percents below 99.
          if (maxDRI >= 99) {
            msg += "Error: uncertainty is set to be too large for "
                + maxUncTextField.getName() + "\n";
          } else {
            // The no-argument rule is turned into the function rule by setDefaultFunc;
            // doOperationMouseClicked later reads its fitted parameters through pars().
            DRIRule rule = new DRIRule();
            rule.setDefaultFunc(minDRI, maxDRI, riForMinDRI);
            rules.add(rule);
          }
        } else { // something wrong was input
          // As in range mode, raw strings decide which message is shown, and a fully blank set of
          // fields produces none.
          String minDRIS = minUncTextField.getText().trim();
          String maxDRIS = maxUncTextField.getText().trim();
          String maxRIS = maxRITextField.getText().trim();
          // Both percent fields blank with an RI given gets its own message; any other non-blank
          // mix gets the generic one.
          if ((minDRIS + maxDRIS).isEmpty() && !maxRIS.isEmpty()) {
            msg += "Error: Empty fields of %(DRI/RI) range\n";
          } else if (!(minDRIS + maxDRIS + maxRIS).isEmpty()) {
            msg += "Error: incorrect inputs in one or more of the fields! Please check.\n";
          }
        }
      }
      // driEstimator, declared as a field and null until first set, is replaced only when at least
      // one rule was made; otherwise the estimator from an earlier click is kept and is applied
      // again.
      if (rules.size() > 0) {
        // resetAllDRI is taken at construction time, so toggling the checkbox affects only
        // estimators built later.
        driEstimator = new GammaDRIEstimator(rules, resetAllDRI);
        driEstimator.setDRIRuleType(type);
      }
      // The details go to the run's message output, and the dialog only says that some inputs were
      // invalid; rules from valid inputs are still used.
      if (msg.length() > 0) {
        run.printMessage(msg);
        JOptionPane.showMessageDialog(this,
            "Invalid inputs in data fields for setting DRI.");
      }
    } catch (Exception e) {
      // Exceptions end rule building and print a stack trace; msg is not shown, and driEstimator
      // keeps its last value.
      e.printStackTrace();
    }
  }

  /**
   * enable/disable user inputs of RI ranges and percent DRI
   * 
   * @param b
   */
  private void setRIRangeInputsEnabled(final boolean b) {
    // Each row has its own try, so a failure on one row does not stop the others from being
    // enabled or disabled.
    for (final int index : lowerRIFieldMap.keySet()) {
      try {
        lowerRIFieldMap.get(index).setEnabled(b);
        upperRIFieldMap.get(index).setEnabled(b);
        DRIFieldMap.get(index).setEnabled(b);
      } catch (Exception e) {
        ;
      }
    }
  }

  /**
   * enable/disable user inputs of the DRI function of RI
   * 
   * @param b
   */
  private void setDRIFunctionINputsEnabled(final boolean b) {
    try {
      maxRITextField.setEnabled(b);
      maxUncTextField.setEnabled(b);
      minUncTextField.setEnabled(b);
    } catch (Exception e) {
      ;
    }
  }

  /**
   * enable/disable all user inputs
   * 
   * @param b
   */
  private void setAllInputsEnabled(final boolean b) {
    // Only the row fields and the range radio button are affected; the function inputs and the
    // function radio button keep their state.
    for (final int index : lowerRIFieldMap.keySet()) {
      lowerRIFieldMap.get(index).setEnabled(b);
      upperRIFieldMap.get(index).setEnabled(b);
      DRIFieldMap.get(index).setEnabled(b);
    }
    individualRangesRadioButton.setEnabled(b);
  }

  /**
   * Run DRI rules and evaluate new DRI for dataset
   * 
   * @param evt
   * @throws Exception
   */
  protected void doOperationMouseClicked(final MouseEvent evt) throws Exception {
    // read the input file to create the dataset model
    run.getENS2XLS().readENSDF(run.getInfilePath());
    // The input file is read again on every click before the model is fetched, and the rules are
    // applied to that model.
    ENSDFWrap ensWrap = run.getENS2XLS().getENSDF();
    // apply DRI rules
    run.printMessage("\nSetting uncertainties for Gamma RI in:\n   "
        + run.getInfilePath());
    // The message only reports the mode; the actual behavior is decided by the flag the estimator
    // was given in makeInputDRIRules.
    if (resetAllDRI) {
      run.printMessage("*** for all intensities even if DRI is not empty ***");
    } else {
      run.printMessage("*** only for intensities without uncertainties ***");
    }
    // The same file name in Setup.outdir is used on every click.
    String ensfilePath = Setup.outdir + run.dirSeparator()
        + "dataset_after_setting_DRI.out";

    XLS2ENS x2s = new XLS2ENS();
    x2s.getControl().setErrorLimit(DataControl.errorLimit);
    // make DRIRules input in a driEstimator object
    makeInputDRIRules();
    // apply rules
    if (driEstimator != null) {
      // The rules change ensWrap, which is the object written to the output file below.
      driEstimator.applyDRIRules(ensWrap);
      String as = "";
      String bs = "";
      // Only the first rule is checked: in function mode it is the single function rule, and in
      // range mode it is row-based, so the else branch runs.
      if (driEstimator.DRIRules().get(0).type().equals("FUNCTION")) {
        try {
          DRIRule rule = driEstimator.DRIRules().get(0);
          float[] pars = rule.pars();
          // The first two parameters are shown as a and b of a/(RI+b); any failure in the try
          // leaves both strings empty.
          float a = pars[0];
          float b = pars[1];
          as = Str.roundToNDigitsAfterDot(String.valueOf(a), 1);
          bs = Str.roundToNDigitsAfterDot(String.valueOf(b), 1);
          run.printMessage("-->DRI is estimated using a default DRI function of RI\n");
        } catch (Exception e) {
          ;
        }
      } else {
        run.printMessage("-->DRI is set based on percentage DRI in individual RI ranges\n");
      }
      // In range mode as and bs are still empty, so this clears values left from an earlier
      // function-mode run.
      AValLabel.setText(as);
      BValLabel.setText(bs);
    }
    // write output data to a file
    try {
      // Writing is attempted even when no estimator exists, in which case the model is written as
      // read.
      run.writeENSDF(ensWrap, ensfilePath);
      run.printMessage("\nResults have been successfully written into:\n  "
          + ensfilePath);
    } catch (Exception e) {
      // A write failure is handled here and does not propagate, so the button handler still
      // enables the evaluation field afterwards.
      e.printStackTrace();
      run.printMessage("\nError when writting output after setting DRI\n");
    }
  }

}
