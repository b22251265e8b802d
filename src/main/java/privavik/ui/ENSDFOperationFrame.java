/*
 * Builds a Swing window for queuing arithmetic, text and uncertainty operations on fields of the
 * level, gamma, decay and delayed-particle records of the dataset held by the parent's Run, then
 * applying them in one pass. The constructor takes the dataset from Run, and the record-type combo
 * fills the field combos. "Set operation" parses the operand text into ColumnOperation entries
 * appended to columnOperationsV and retargets them to the step-3 field. "Do operation" re-reads
 * the file, hands each queued entry in order to XLS2ENS.doColumnOperation with the matching record
 * vectors, can convert RI to branching ratios, and writes dataset_after_operation.out under
 * Setup.outdir. The run button stays disabled until an entry is queued, and the rounding limit
 * lives in the shared DataControl.
 */
package privavik.ui;

import ensdfparser.calc.GammaBranchingCalculator;
import ensdfparser.ensdf.FindValue;
import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.nds.ensdf.EnsdfConfig;
import ensdfparser.nds.util.Str;

import privavik.ensdf.DataControl;
import privavik.ensdf.DecayWrap;
import privavik.ensdf.DelayWrap;
import privavik.ensdf.ENSDFRecord;
import privavik.ensdf.ENSDFWrap;
import privavik.ensdf.GammaWrap;
import privavik.ensdf.LevelWrap;
import privavik.ensdf.PNRecordWrap;
import privavik.ensdf.Util;
import privavik.main.Run;
import privavik.main.Setup;
import privavik.xls2ens.ColumnOperation;
import privavik.xls2ens.XLS2ENS;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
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
 * T is bounded by AbstractX2EFrame because this frame reads the parent's run, its ensfilePath and
 * popupDRISettingFrame. All operation state lives here in fields shared by the Swing listeners.
 * Those listeners run on the event thread, so the queue and the dataset are changed from one
 * thread.
 */
public class ENSDFOperationFrame <T extends AbstractX2EFrame > extends  JFrame {

    private static final long serialVersionUID = 1L;

    /**
     * Copied from the parent. It supplies the loaded dataset, the ENSDF reader used before each
     * run, the writer, the directory separator and the message log that every handler prints to.
     */
    Run run = null;
   
    private T parent;
   
    /**
     * Holds the uncertainty limit chosen with the 35, 99 or custom radios. doOperationMouseClicked
     * copies it into each new XLS2ENS control, and convertIG sets it on every value it builds.
     */
    DataControl control;

    /**
     * Dataset whose records are changed in place. It is replaced by a fresh read from disk at the
     * start of each normal run, when comment values are injected, and in reset(). It stays null
     * when Run cannot supply one, and then no controls are built.
     */
    private ENSDFWrap ensWrap = null;
   
    boolean hasOperationTitle = false;
    /**
     * Cached result of canConvertIG(), recomputed in reset(). It both enables the checkbox and
     * must still be true at run time before convertIG is called.
     */
    boolean canConvertIG = false;
    /**
     * Set to true once a run has used values pulled from comments. It blocks a second run on the
     * already changed records until the set button re-reads the comments and clears it.
     */
    boolean hasUsedComValues = false;
    String[] opTitles = null;
   
    /**
     * Queue of pending operations in the order they were set, which is also the order
     * doOperationMouseClicked applies them. Several entries may share a field. Entries are removed
     * by the two clear buttons, by DECORR handling and by resetColumnOperation, and getOperations
     * hands out the same objects, not copies.
     */
    Vector< ColumnOperation > columnOperationsV = new Vector< >();

    // selected data column
    ColumnOperation selectedOperation = null;
    
    public T getParent(){
        return parent;
    }

    /**
     * Creates the operation frame for the ENSDF dataset loaded in the parent
     */
    public ENSDFOperationFrame(T parent) {
        // Only the parent is stored before the dataset check, so an early return leaves a frame
        // with no components.
        this.parent = parent;
        this.run = parent.run;
        control = new DataControl();
        // Any exception from getENSDF is swallowed and ensWrap stays null, which is then reported
        // by the dialog below.
        try{
            ensWrap = run.getENSDF();
        }catch(Exception ex){
            }

        // Without a dataset the combos could not be filled, because initComponents reads ensWrap
        // straight away. The constructor therefore stops after the prompt and returns an empty
        // frame.
        if(ensWrap==null) {
            JOptionPane.showMessageDialog(this, "Please load an ENSDF file");
            return ;
        }

        initComponents();
    }
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")

    private void initComponents() {
        // Creates every control, wires the listeners and lays them out with nested GroupLayouts in
        // five steps from top to bottom. Listener order matters in one place: the record-type
        // listener is registered before its first selection so that the field combos get filled.
        // Several components created here are local, and the rest are the fields declared at the
        // end of the class.
        panel = new JPanel();
        JPanel opPanel1 = new JPanel();
        operationButtonGroup = new ButtonGroup();
        addRadioButton = new JRadioButton();
        subtractRadioButton = new JRadioButton();
        multiplyRadioButton = new JRadioButton();
        divideRadioButton = new JRadioButton();
        decorrectEGButton = new JRadioButton();
        operationListLabel = new JLabel();
        titleLabel = new JLabel();
        JSeparator separator1 = new JSeparator();
        uncertaintyLimitLabel = new JLabel();
        JSeparator separator2 = new JSeparator();
        opPanel2 = new JPanel();
        appendBeforeRadioButton = new JRadioButton();
        appendAfterRadioButton = new JRadioButton();
        replaceRadioButton = new JRadioButton();
        removeUncRadioButton = new JRadioButton();
        opTextField = new JTextField();
        opConstLabel = new JLabel();
        exampleLabel = new JLabel();
        resetAllButton = new JButton();
        resetSelectedButton = new JButton();
        setOperationButton = new JButton();
        opPanel3 = new JPanel();
        setDRIRadioButton = new JRadioButton();
        addExtraUncRadioButton = new JRadioButton();
        noteLabel = new JLabel();
        convertIGcheckBox = new JCheckBox();
        moveToColumnLabel = new JLabel();
        comValueCheckBox = new JCheckBox();
        comValueNameLabel = new JLabel();
        comNameTextField = new JTextField();
        separator3 = new JSeparator();
        setNoteLabel = new JLabel();
        stepOneLabel = new JLabel();
        stepTwoLabel = new JLabel();
        opPanel4 = new JPanel();
        useExpressionRadioButton = new JRadioButton();
        JSeparator separator4 = new JSeparator();
        stepThreeLabel = new JLabel();
        separator5 = new JSeparator();
        separator6 = new JSeparator();
        stepFourLabel = new JLabel();
        stepFiveLabel = new JLabel();

        addRadioButton.setText("Add");
        addRadioButton.setToolTipText("add values of all columns at each row");
        // Every operation radio, including Set ΔRI, extra uncertainty and expression, shares
        // operationButtonGroup. Only one kind of operation can therefore be chosen per set-button
        // press.
        operationButtonGroup.add(addRadioButton);

        subtractRadioButton.setText("Subtract");
        subtractRadioButton.setToolTipText("subtract values in following columns from the value in the first column at each row");
        subtractRadioButton.setSelected(false);
        operationButtonGroup.add(subtractRadioButton);

        multiplyRadioButton.setText("Multiply");
        multiplyRadioButton.setToolTipText("multiply values of all columns at each row");
        // Multiply is the preselected operation, so pressing the set button without touching the
        // radios queues a MULTIPLY.
        multiplyRadioButton.setSelected(true);
        operationButtonGroup.add(multiplyRadioButton);

        divideRadioButton.setText("Divide");
        divideRadioButton.setToolTipText("divide the value in the first column by values in following columns at each row");
        divideRadioButton.setSelected(false);
        operationButtonGroup.add(divideRadioButton);

        decorrectEGButton.setText("De-recoil EG");
        // De-recoil needs no operand and is not queued by the set button. While it is selected,
        // the text field and the set button are disabled, and doOperationMouseClicked adds the
        // DECORR entry itself when the run starts.
        decorrectEGButton.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                if(((JRadioButton)e.getSource()).isSelected()){
                    opTextField.setEnabled(false);
                    setOperationButton.setEnabled(false);
                }else{
                    opTextField.setEnabled(true);
                    setOperationButton.setEnabled(true);
                }
            }
        });
        decorrectEGButton.setToolTipText("de-correct recoil energy for corrected EG");
        operationButtonGroup.add(decorrectEGButton);
        // Starts disabled. The field-combo listener enables it only while the selected field is
        // EG.
        decorrectEGButton.setEnabled(false);

        GroupLayout gl_opPanel1 = new GroupLayout(opPanel1);
        gl_opPanel1.setHorizontalGroup(
            gl_opPanel1.createParallelGroup(Alignment.LEADING)
                .addGroup(gl_opPanel1.createSequentialGroup()
                    .addGap(12)
                    .addComponent(addRadioButton, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                    .addGap(1)
                    .addComponent(subtractRadioButton, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(multiplyRadioButton, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
                    .addGap(1)
                    .addComponent(divideRadioButton, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(decorrectEGButton, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(44, Short.MAX_VALUE))
        );
        gl_opPanel1.setVerticalGroup(
            gl_opPanel1.createParallelGroup(Alignment.LEADING)
                .addGroup(gl_opPanel1.createSequentialGroup()
                    .addGap(4)
                    .addGroup(gl_opPanel1.createParallelGroup(Alignment.BASELINE)
                        .addComponent(addRadioButton)
                        .addComponent(subtractRadioButton)
                        .addComponent(multiplyRadioButton)
                        .addComponent(divideRadioButton)
                        .addComponent(decorrectEGButton))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        opPanel1.setLayout(gl_opPanel1);

        operationListLabel.setText("Operation on record:");

        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText("<HTML>Operation on record in an ENSDF dataset</HTML>");
        titleLabel.setToolTipText("<HTML>make operation on values in column of the input Excel table listed as value(uncertainty) </HTML>");
        titleLabel.setForeground(new Color(0, 0, 205));
        titleLabel.setFont(new Font("SansSerif", Font.BOLD, 14));

        uncertaintyLimitLabel.setText("Uncertainty Limit:");
        uncertaintyLimitLabel.setToolTipText("<HTML>choose ENSDF uncertainty limit for rounding-up</HTML>");

        limitButtonGroup = new ButtonGroup();
        limit35RadioButton = new JRadioButton();
        limit35RadioButton.setText("35");
        limit35RadioButton.setToolTipText("default ENSDF uncertainty limit");
        limit35RadioButton.setSelected(true);
        // Each limit radio writes its value into control only on selection. Deselection is ignored
        // because the newly selected radio in the group writes its own value.
        limit35RadioButton.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                if(((JRadioButton)e.getSource()).isSelected()){
                    control.setErrorLimit(35);
                }
            }
        });
        limitButtonGroup.add(limit35RadioButton);

        limit99RadioButton = new JRadioButton();
        limit99RadioButton.setText("99");
        limit99RadioButton.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                if(((JRadioButton)e.getSource()).isSelected()){
                    control.setErrorLimit(99);
                }
            }
        });
        limitButtonGroup.add(limit99RadioButton);

        otherLimitRadioButton = new JRadioButton();
        otherLimitRadioButton.setText("");
        // The blank-labelled radio hands off to otherLimitItemStateChanged, which enables the text
        // box and applies any integer already typed there.
        otherLimitRadioButton.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                otherLimitItemStateChanged(e);
            }
        });
        limitButtonGroup.add(otherLimitRadioButton);

        otherLimitTextField = new JTextField();
        // Each key release in the custom-limit box is validated and applied at once through
        // otherLimitFieldKeyReleased.
        otherLimitTextField.addKeyListener(new KeyAdapter(){
            @Override
            public void keyReleased(KeyEvent e) {
                otherLimitFieldKeyReleased(e);
            }
        });
        otherLimitTextField.setColumns(10);
        otherLimitTextField.setEnabled(false);

        appendBeforeRadioButton.setText("Append (pre)");
        appendBeforeRadioButton.setToolTipText("append a text before the record");
        operationButtonGroup.add(appendBeforeRadioButton);

        appendAfterRadioButton.setText("Append (end)");
        appendAfterRadioButton.setToolTipText("append a text at the end of the record");
        operationButtonGroup.add(appendAfterRadioButton);

        replaceRadioButton.setText("Replace");
        replaceRadioButton.setToolTipText("replace a record with the given text");
        operationButtonGroup.add(replaceRadioButton);

        removeUncRadioButton.setText("Remove Unc.");
        // Removing an uncertainty takes no operand, so the text field is disabled while this radio
        // is selected. The set button still works because needOpText is false for REMOVEUNC.
        removeUncRadioButton.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent arg0) {
                if(((JRadioButton)arg0.getSource()).isSelected()){
                    opTextField.setEnabled(false);
                }else{
                    opTextField.setEnabled(true);
                }
            }
        });
        removeUncRadioButton.setToolTipText("remove uncertainty of a record");
        operationButtonGroup.add(removeUncRadioButton);

        GroupLayout gl_opPanel2 = new GroupLayout(opPanel2);
        gl_opPanel2.setHorizontalGroup(
            gl_opPanel2.createParallelGroup(Alignment.LEADING)
                .addGroup(gl_opPanel2.createSequentialGroup()
                    .addGap(12)
                    .addComponent(appendBeforeRadioButton, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)
                    .addGap(3)
                    .addComponent(appendAfterRadioButton, GroupLayout.PREFERRED_SIZE, 111, GroupLayout.PREFERRED_SIZE)
                    .addGap(5)
                    .addComponent(replaceRadioButton, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                    .addGap(1)
                    .addComponent(removeUncRadioButton, GroupLayout.DEFAULT_SIZE, 103, Short.MAX_VALUE))
        );
        gl_opPanel2.setVerticalGroup(
            gl_opPanel2.createParallelGroup(Alignment.LEADING)
                .addGroup(gl_opPanel2.createSequentialGroup()
                    .addGap(3)
                    .addGroup(gl_opPanel2.createParallelGroup(Alignment.BASELINE)
                        .addComponent(appendBeforeRadioButton)
                        .addComponent(appendAfterRadioButton)
                        .addComponent(replaceRadioButton)
                        .addComponent(removeUncRadioButton))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        opPanel2.setLayout(gl_opPanel2);

        opTextField.setColumns(10);

        opConstLabel.setText("const or text for op:");
        opConstLabel.setToolTipText("type the constant for the selected operation, like 1.23(4) or a text for appending");

        exampleLabel.setText("e.g., 1.23(4), or +SN, or EXPR:(R+1.23(3))*(1+CC)");

        String[] tp = { "record type" };
        recordTypeComboBox = new JComboBox<String>(tp);
        // The combo is reset to a one-item placeholder model. It stays that way only when the
        // dataset has none of the four record kinds, and then both field combos remain empty.
        recordTypeComboBox.setModel(new DefaultComboBoxModel<String>(new String[] { "record type" }));

        Vector<String> types = new Vector<String>();
        // A type is offered only when the dataset has records of that kind. For decay and delay
        // records the test is a non-empty type string rather than a count.
        if(ensWrap.levelWrapsV().size()>0) types.add("LEVEL");
        if(ensWrap.gammaWrapsV().size()>0) types.add("GAMMA");
        if(!ensWrap.decayType().isEmpty()) types.add("DECAY");
        if(!ensWrap.delayType().isEmpty()) types.add("DELAY");
        if(types.size()>0){
            recordTypeComboBox.removeAllItems();
            for(String s : types) recordTypeComboBox.addItem(s);
        }


        String[] tmp = { "field" };
        recordPropertyComboBox = new JComboBox<String>(tmp);

        newFieldComboBox = new JComboBox<String>(new String[]{});

        // Both the source-field combo and the step-3 target combo get the same list, so the result
        // can only be redirected to a field of the same record type.
        recordTypeComboBox.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                String recordType = (String)((JComboBox<?>)e.getSource()).getSelectedItem();
                initializeRecordPropertySelections(recordPropertyComboBox, recordType);
                initializeRecordPropertySelections(newFieldComboBox, recordType);
            }
        });

        // JComboBox fires an action event on setSelectedItem even when the selection does not
        // change. This call therefore runs the listener above and fills both field combos with the
        // first type's fields before the window shows.
        recordTypeComboBox.setSelectedIndex(0);

        // Loads any queued operation for the chosen field into the controls and points the step-3
        // combo back at the same field. removeAllItems also fires this listener with a null item,
        // which clears the operand text and disables de-recoil.
        recordPropertyComboBox.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent evt) {
                // display the operation/constants if any
                String recName = (String)((JComboBox<?>)evt.getSource()).getSelectedItem();
                displayOperation(recName);
                newFieldComboBox.setSelectedItem(recName);
                if(recName!=null && recName.equals("EG")){
                    decorrectEGButton.setEnabled(true);
                }else{
                    decorrectEGButton.setEnabled(false);
                }
            }
        });

        newFieldComboBox.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent evt) {

            }
        });

        resetAllButton.setText("clear all");
        resetAllButton.setToolTipText("clear all operations");
        // Empties the whole queue and disables the run button, since there would be nothing to
        // apply. Records already changed by comment-value injection are not restored here.
        resetAllButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                columnOperationsV.clear();
                runButton.setEnabled(false);
                run.printMessage("**All operations have been removed and cleared.\n");
            }
        });

        resetSelectedButton.setText("clear for selected only");
        resetSelectedButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                // Removes the selected field's entries, and those of every field they were moved
                // to, through resetColumnOperation, then lists what is left. The run button is
                // disabled only when the queue ends up empty. Any exception is swallowed silently.
                try{
                    String recName = (String) recordPropertyComboBox.getSelectedItem();
                    resetColumnOperation(recName);
                    run.printMessage("**Operations on <"  + recName + "> have been removed and cleared.\n");
                    if(columnOperationsV.size()!=0) {
                        run.printMessage("**Remaining operations:\n");
                        for(ColumnOperation co : columnOperationsV){
                            // "%3s" right-aligns names of up to three characters, so "EG" prints
                            // as " EG" and the columns of the listing line up.
                            String name = String.format("%3s", co.columnName);
                            String opS = String.format("%s", co.operation);
                            String msg = "   ->on " + name ;
                            // Expression entries show their stored expression. The others show the
                            // operation name and, when present and non-empty, the constant's
                            // toString form.
                            if(co.useExpression){
                                opS = String.format("%s", co.expression);
                                msg += " op: " + opS;
                            }else{
                                msg += " op: " + opS;
                                if(co.constant!=null){
                                    String constVal = co.constant.toString();
                                    if(constVal.length()>0) msg += " with " + constVal;
                                }
                            }
                            run.printMessage(msg);

                        }
                    }else runButton.setEnabled(false);

                }catch(Exception ex){
                }
            }
        });
        resetSelectedButton.setToolTipText("clear operation for selected field");

        setOperationButton.setText("set operation for selected");
        setOperationButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                setOperationButtonActionPerformed(e);
            }
        });
        setOperationButton.setToolTipText("set operation for selected field and previous setting will be overridden");

        setDRIRadioButton.setText("<HTML>Set &Delta;RI</HTML>");
        // Both the action listener and the item listener open the ΔRI settings frame when this
        // radio ends up selected. Selecting another radio only fires the item listener with a
        // deselection, which does nothing.
        setDRIRadioButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent arg0) {
                if(((JRadioButton)arg0.getSource()).isSelected()){
                    openDRISettingFrame();
                }
            }
        });
        setDRIRadioButton.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent arg0) {
                setDRIItemStateChanged(arg0);
            }
        });
        setDRIRadioButton.setToolTipText("<HTML>estimate and set uncertainty of intensity based on<br> a general statement about the uncertaint range</HTML>");
        operationButtonGroup.add(setDRIRadioButton);


        addExtraUncRadioButton.setText("add extra unc. (%)");
        addExtraUncRadioButton.setToolTipText("<HTML>add an additional uncertainty in percentage in quadrature to the existing one.<br>For adding an actual uncertainty value, use \"Add\" operation with a constant, like \"0.0(5)\".</HTML>");
        operationButtonGroup.add(addExtraUncRadioButton);


        GroupLayout gl_opPanel3 = new GroupLayout(opPanel3);
        gl_opPanel3.setHorizontalGroup(
            gl_opPanel3.createParallelGroup(Alignment.LEADING)
                .addGroup(gl_opPanel3.createSequentialGroup()
                    .addGap(12)
                    .addComponent(addExtraUncRadioButton, GroupLayout.PREFERRED_SIZE, 146, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(setDRIRadioButton, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(224, Short.MAX_VALUE))
        );
        gl_opPanel3.setVerticalGroup(
            gl_opPanel3.createParallelGroup(Alignment.LEADING)
                .addGroup(gl_opPanel3.createSequentialGroup()
                    .addGap(4)
                    .addGroup(gl_opPanel3.createParallelGroup(Alignment.BASELINE)
                        .addComponent(addExtraUncRadioButton)
                        .addComponent(setDRIRadioButton))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        opPanel3.setLayout(gl_opPanel3);

        noteLabel.setText("<HTML><center>One operation for each record except for using expression.</center><center>For expression, operations in a sequential order by default with single numerial values, like '+1.23(4)*0.23(4)' (+ first), unless followed by 'Expr:', then any regular arithmetic expression can be used like '(R+1.23(4))(1+CC)' where 'R' is required for record value under operation and CC for ICC value of the same record. Names must be known and valid for the same record except for 'R'</center></HTML>");
        noteLabel.setHorizontalAlignment(SwingConstants.CENTER);
        noteLabel.setForeground(Color.BLUE);

        convertIGcheckBox.setText("convert relative Ig to %BR from each level");
        convertIGcheckBox.setToolTipText("");
        convertIGcheckBox.setSelected(false);
        // Evaluated once here from the dataset's PN record. reset() re-evaluates it after the
        // dataset is reloaded.
        canConvertIG = canConvertIG();
        convertIGcheckBox.setEnabled(canConvertIG);

        moveToColumnLabel.setText("Put result in field:");
        moveToColumnLabel.setHorizontalAlignment(SwingConstants.LEFT);
        moveToColumnLabel.setToolTipText("<HTML>choose a different field to place the result after operation</HTML>");

        JLabel moveNoteLabel = new JLabel("same field by default");
        moveNoteLabel.setToolTipText("<HTML>choose ENSDF uncertainty limit for rounding-up</HTML>");
        moveNoteLabel.setHorizontalAlignment(SwingConstants.LEFT);

        comValueCheckBox.setText("Or on a value (first show) from comment, following");
        comValueCheckBox.setToolTipText("operation on a value (first showed) picked up from a comment");
        comValueCheckBox.setSelected(false);

        comValueNameLabel.setText("name=");
        comValueNameLabel.setToolTipText("<HTML>choose a different field to place the result after operation</HTML>");
        comValueNameLabel.setHorizontalAlignment(SwingConstants.LEFT);

        comNameTextField.setColumns(10);
        // The comment-name box starts in step with the unchecked box. The listener below keeps it
        // mutually exclusive with the field combo, so only one of the two picks the source.
        comNameTextField.setEnabled(comValueCheckBox.isSelected());

        comValueCheckBox.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                if(((JCheckBox)e.getSource()).isSelected()){
                    recordPropertyComboBox.setEnabled(false);
                    comNameTextField.setEnabled(true);
                }else{
                    recordPropertyComboBox.setEnabled(true);
                    comNameTextField.setEnabled(false);
                }
            }
        });

        setNoteLabel.setText("Operations can be set for multiple records one-by-one");
        setNoteLabel.setHorizontalAlignment(SwingConstants.CENTER);
        setNoteLabel.setForeground(new Color(0, 0, 255));

        stepOneLabel.setText("Step 1: select a record field to make operation on");
        stepOneLabel.setForeground(new Color(0, 0, 255));
        stepOneLabel.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 12));
        stepOneLabel.setToolTipText("");

        stepTwoLabel.setText("Step 2: select an operation and type operand or expression");
        stepTwoLabel.setToolTipText("");
        stepTwoLabel.setForeground(Color.BLUE);
        stepTwoLabel.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 12));

        useExpressionRadioButton.setText("Use expression, like +1.23(4)*0.23(4)");
        useExpressionRadioButton.setToolTipText("<HTML>use expresson for multiple operations</HTML>");
        operationButtonGroup.add(useExpressionRadioButton);


        GroupLayout gl_opPanel4 = new GroupLayout(opPanel4);
        gl_opPanel4.setHorizontalGroup(
            gl_opPanel4.createParallelGroup(Alignment.LEADING)
                .addGroup(gl_opPanel4.createSequentialGroup()
                    .addGap(12)
                    .addComponent(useExpressionRadioButton, GroupLayout.PREFERRED_SIZE, 253, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(151, Short.MAX_VALUE))
        );
        gl_opPanel4.setVerticalGroup(
            gl_opPanel4.createParallelGroup(Alignment.LEADING)
                .addGroup(gl_opPanel4.createSequentialGroup()
                    .addGap(4)
                    .addComponent(useExpressionRadioButton)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        opPanel4.setLayout(gl_opPanel4);

        stepThreeLabel.setText("Step 3: select a final record field to place the new value");
        stepThreeLabel.setToolTipText("");
        stepThreeLabel.setForeground(Color.BLUE);
        stepThreeLabel.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 12));

        stepFourLabel.setText("Step 4: set (add) the current operation");
        stepFourLabel.setToolTipText("Note that multiple operations can be built for the same record field and just set one by one in order");
        stepFourLabel.setForeground(Color.BLUE);
        stepFourLabel.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 12));

        GroupLayout gl_panel = new GroupLayout(panel);
        gl_panel.setHorizontalGroup(
            gl_panel.createParallelGroup(Alignment.LEADING)
                .addGroup(gl_panel.createSequentialGroup()
                    .addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
                        .addGroup(gl_panel.createSequentialGroup()
                            .addGap(1)
                            .addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
                                .addComponent(opPanel2, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 452, Short.MAX_VALUE)
                                .addComponent(opPanel3, 0, 0, Short.MAX_VALUE)))
                        .addGroup(gl_panel.createSequentialGroup()
                            .addGap(11)
                            .addComponent(convertIGcheckBox, GroupLayout.PREFERRED_SIZE, 271, GroupLayout.PREFERRED_SIZE)
                            .addGap(129))
                        .addGroup(gl_panel.createSequentialGroup()
                            .addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
                                .addGroup(gl_panel.createSequentialGroup()
                                    .addGap(37)
                                    .addComponent(exampleLabel, GroupLayout.DEFAULT_SIZE, 404, Short.MAX_VALUE))
                                .addGroup(gl_panel.createSequentialGroup()
                                    .addGap(14)
                                    .addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
                                        .addGroup(gl_panel.createSequentialGroup()
                                            .addComponent(setOperationButton, GroupLayout.PREFERRED_SIZE, 229, GroupLayout.PREFERRED_SIZE)
                                            .addPreferredGap(ComponentPlacement.RELATED)
                                            .addComponent(resetSelectedButton, GroupLayout.DEFAULT_SIZE, 192, Short.MAX_VALUE))
                                        .addGroup(gl_panel.createSequentialGroup()
                                            .addComponent(moveToColumnLabel, GroupLayout.PREFERRED_SIZE, 107, GroupLayout.PREFERRED_SIZE)
                                            .addPreferredGap(ComponentPlacement.RELATED)
                                            .addComponent(newFieldComboBox, GroupLayout.PREFERRED_SIZE, 63, GroupLayout.PREFERRED_SIZE)
                                            .addPreferredGap(ComponentPlacement.RELATED)
                                            .addComponent(moveNoteLabel, GroupLayout.DEFAULT_SIZE, 162, Short.MAX_VALUE)
                                            .addPreferredGap(ComponentPlacement.UNRELATED)
                                            .addComponent(resetAllButton))
                                        .addGroup(gl_panel.createSequentialGroup()
                                            .addGap(6)
                                            .addComponent(setNoteLabel, GroupLayout.PREFERRED_SIZE, 371, GroupLayout.PREFERRED_SIZE)))))
                            .addGap(12))
                        .addGroup(gl_panel.createSequentialGroup()
                            .addGap(1)
                            .addComponent(opPanel4, GroupLayout.DEFAULT_SIZE, 452, Short.MAX_VALUE))
                        .addGroup(gl_panel.createSequentialGroup()
                            .addGap(1)
                            .addComponent(opPanel1, GroupLayout.DEFAULT_SIZE, 452, Short.MAX_VALUE))
                        .addGroup(gl_panel.createSequentialGroup()
                            .addContainerGap()
                            .addComponent(stepOneLabel, GroupLayout.PREFERRED_SIZE, 410, GroupLayout.PREFERRED_SIZE))
                        .addGroup(gl_panel.createSequentialGroup()
                            .addContainerGap()
                            .addComponent(stepTwoLabel, GroupLayout.PREFERRED_SIZE, 415, GroupLayout.PREFERRED_SIZE)))
                    .addGap(1))
                .addGroup(gl_panel.createSequentialGroup()
                    .addGap(20)
                    .addComponent(opConstLabel, GroupLayout.PREFERRED_SIZE, 118, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(opTextField, 281, 281, 281)
                    .addContainerGap(29, Short.MAX_VALUE))
                .addGroup(gl_panel.createSequentialGroup()
                    .addGap(68)
                    .addComponent(titleLabel, GroupLayout.PREFERRED_SIZE, 318, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(68, Short.MAX_VALUE))
                .addGroup(gl_panel.createSequentialGroup()
                    .addGap(81)
                    .addComponent(uncertaintyLimitLabel, GroupLayout.PREFERRED_SIZE, 112, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(limit35RadioButton, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
                    .addGap(10)
                    .addComponent(limit99RadioButton, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                    .addGap(10)
                    .addComponent(otherLimitRadioButton, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                    .addGap(2)
                    .addComponent(otherLimitTextField, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(80, Short.MAX_VALUE))
                .addGroup(gl_panel.createSequentialGroup()
                    .addGap(53)
                    .addGroup(gl_panel.createParallelGroup(Alignment.LEADING, false)
                        .addGroup(gl_panel.createSequentialGroup()
                            .addComponent(operationListLabel, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
                            .addGap(1)
                            .addComponent(recordTypeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(recordPropertyComboBox, GroupLayout.PREFERRED_SIZE, 63, GroupLayout.PREFERRED_SIZE))
                        .addGroup(gl_panel.createSequentialGroup()
                            .addGap(6)
                            .addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
                                .addGroup(gl_panel.createSequentialGroup()
                                    .addGap(22)
                                    .addComponent(comValueNameLabel, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
                                    .addGap(1)
                                    .addComponent(comNameTextField, GroupLayout.PREFERRED_SIZE, 190, GroupLayout.PREFERRED_SIZE))
                                .addComponent(comValueCheckBox, GroupLayout.PREFERRED_SIZE, 318, GroupLayout.PREFERRED_SIZE))))
                    .addContainerGap(77, Short.MAX_VALUE))
                .addGroup(gl_panel.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(separator1, GroupLayout.DEFAULT_SIZE, 442, Short.MAX_VALUE)
                    .addContainerGap())
                .addGroup(gl_panel.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(separator2, GroupLayout.DEFAULT_SIZE, 442, Short.MAX_VALUE)
                    .addContainerGap())
                .addGroup(gl_panel.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(separator3, GroupLayout.DEFAULT_SIZE, 442, Short.MAX_VALUE)
                    .addContainerGap())
                .addGroup(gl_panel.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(separator4, GroupLayout.DEFAULT_SIZE, 442, Short.MAX_VALUE)
                    .addContainerGap())
                .addGroup(gl_panel.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(stepThreeLabel, GroupLayout.PREFERRED_SIZE, 398, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(50, Short.MAX_VALUE))
                .addGroup(gl_panel.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(separator5, GroupLayout.DEFAULT_SIZE, 442, Short.MAX_VALUE)
                    .addGap(6))
                .addGroup(gl_panel.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(stepFourLabel, GroupLayout.PREFERRED_SIZE, 398, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(50, Short.MAX_VALUE))
                .addGroup(gl_panel.createSequentialGroup()
                    .addGap(24)
                    .addComponent(noteLabel, GroupLayout.PREFERRED_SIZE, 406, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(24, Short.MAX_VALUE))
        );
        gl_panel.setVerticalGroup(
            gl_panel.createParallelGroup(Alignment.LEADING)
                .addGroup(gl_panel.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(titleLabel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(separator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(4)
                    .addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
                        .addComponent(uncertaintyLimitLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addGroup(gl_panel.createSequentialGroup()
                            .addGap(2)
                            .addComponent(limit35RadioButton))
                        .addGroup(gl_panel.createSequentialGroup()
                            .addGap(2)
                            .addComponent(limit99RadioButton))
                        .addGroup(gl_panel.createSequentialGroup()
                            .addGap(2)
                            .addComponent(otherLimitRadioButton))
                        .addComponent(otherLimitTextField, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
                    .addGap(2)
                    .addComponent(separator2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(1)
                    .addComponent(stepOneLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(1)
                    .addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
                        .addComponent(recordPropertyComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGroup(gl_panel.createParallelGroup(Alignment.BASELINE)
                            .addComponent(recordTypeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(operationListLabel)))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(comValueCheckBox, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(gl_panel.createParallelGroup(Alignment.BASELINE)
                        .addComponent(comValueNameLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(comNameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(separator3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(2)
                    .addComponent(stepTwoLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(1)
                    .addComponent(opPanel1, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addGap(1)
                    .addComponent(opPanel2, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addGap(1)
                    .addComponent(opPanel3, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addGap(1)
                    .addComponent(opPanel4, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(noteLabel)
                    .addGap(12)
                    .addGroup(gl_panel.createParallelGroup(Alignment.BASELINE)
                        .addComponent(opConstLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(opTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(1)
                    .addComponent(exampleLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(separator4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(2)
                    .addComponent(stepThreeLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(2)
                    .addGroup(gl_panel.createParallelGroup(Alignment.BASELINE)
                        .addComponent(moveToColumnLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(newFieldComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(moveNoteLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(resetAllButton))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(separator5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(stepFourLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(8)
                    .addGroup(gl_panel.createParallelGroup(Alignment.BASELINE)
                        .addComponent(setOperationButton)
                        .addComponent(resetSelectedButton))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(setNoteLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(2)
                    .addComponent(convertIGcheckBox, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        panel.setLayout(gl_panel);

        runButton = new JButton();
        runButton.setText("Do operation");
        runButton.setEnabled(false);
        // Exceptions from a run are printed and also sent to the message log, so a failure does
        // not escape the click handler.
        runButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent arg0) {
                try{
                    doOperationMouseClicked(arg0);
                }catch(Exception ex){
                    ex.printStackTrace();
                    run.printMessage(ex.getMessage());
                }
            }
        });

        stepFiveLabel.setText("Step 5:");
        stepFiveLabel.setForeground(new Color(0, 0, 255));
        stepFiveLabel.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 12));

        GroupLayout groupLayout = new GroupLayout(getContentPane());
        groupLayout.setHorizontalGroup(
            groupLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(groupLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(stepFiveLabel, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                    .addGap(61)
                    .addComponent(runButton, GroupLayout.PREFERRED_SIZE, 182, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(137, Short.MAX_VALUE))
                .addGroup(groupLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(separator6, GroupLayout.PREFERRED_SIZE, 442, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(8, Short.MAX_VALUE))
                .addGroup(groupLayout.createSequentialGroup()
                    .addGap(1)
                    .addComponent(panel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGap(1))
        );
        groupLayout.setVerticalGroup(
            groupLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(groupLayout.createSequentialGroup()
                    .addGap(1)
                    .addComponent(panel, GroupLayout.PREFERRED_SIZE, 670, GroupLayout.PREFERRED_SIZE)
                    .addGap(6)
                    .addComponent(separator6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(groupLayout.createSequentialGroup()
                            .addGap(10)
                            .addComponent(stepFiveLabel)
                            .addContainerGap(10, Short.MAX_VALUE))
                        .addGroup(groupLayout.createSequentialGroup()
                            .addGap(6)
                            .addComponent(runButton)
                            .addContainerGap())))
        );
        getContentPane().setLayout(groupLayout);
        // pack sizes the frame to the preferred sizes above, including the main panel's fixed
        // 670-pixel height.
        pack();
    }

    protected void openDRISettingFrame() {
        // The parent creates the ΔRI frame. It is placed 5 pixels to the right of this frame's
        // right edge and 5 pixels below its top, for example at x = 405 + 5 for a frame at x = 5
        // that is 400 wide.
        GammaRIOperationFrame frame = parent.popupDRISettingFrame();
        frame.setLocation(getX() + getWidth() + 5, getY() + 5);
    }

    protected void setDRIItemStateChanged(ItemEvent arg0) {
        if(((JRadioButton)arg0.getSource()).isSelected()){
            openDRISettingFrame();
        }
    }

    /**
     * Redirects the result of the queued operations on the selected field into the step-3 field.
     * Unless the result stays in the source field, both fields must have "D"-prefixed uncertainty
     * fields, and T is excluded on both sides. On a rejected choice the selection returns to the
     * source field.
     */
    protected void setNewPropertyFieldAfterOperation() {
        try{
            String newFieldName = (String)newFieldComboBox.getSelectedItem();
            String oldFieldName = (String) recordPropertyComboBox.getSelectedItem();
            // Entries on the source field at this moment. On a second call only the first entry
            // still matches, because the loop below renames the later ones.
            Vector<ColumnOperation> opsV = getOperations(oldFieldName);

            // consistent uncertainty field
            boolean hasUncField1 = EnsdfConfig.isUncertaintyColumn("D" + newFieldName);
            boolean hasUncField2 = EnsdfConfig.isUncertaintyColumn("D" + oldFieldName);
            // Either the target equals the source, or both the source and the target have a "D"
            // uncertainty field and neither is T. For example, RI to TI is accepted only if
            // EnsdfConfig reports both DRI and DTI as uncertainty fields.
            if( newFieldName.equals(oldFieldName) || hasUncField1 && hasUncField2 && !newFieldName.equals("T") && !oldFieldName.equals("T")){
                // continued below
            }else{
                JOptionPane.showMessageDialog(this, "Error: cannot put result into " + newFieldName + " field");
                newFieldComboBox.setSelectedItem(oldFieldName);
                return;
            }

            // The first entry keeps reading the source and only its destination changes. Each
            // later entry is rekeyed to the new field as both source and destination. For example,
            // [RI: MULTIPLY 2, RI: ADD 1] moved to TI becomes [RI→TI MULTIPLY 2, TI→TI ADD 1].
            // Entries already pointing at the target are skipped.
            for(int i=0; i< opsV.size(); i++){
                ColumnOperation co = opsV.get(i);
                // oldFieldName is reused to hold this entry's previous destination, so after the
                // loop it names the last entry's old target.
                oldFieldName = co.moveToColumnName;
                if(newFieldName.equals(oldFieldName)) continue;
                if(i==0) co.moveToColumnName = newFieldName;
                else{
                    co.columnName = newFieldName;
                    co.moveToColumnName = newFieldName;
                }
            }
            // No message is printed when every entry already pointed at the target. When the
            // source has no entries, the step-3 change is reported even though nothing is rekeyed.
            if(!oldFieldName.equals(newFieldName))
                run.printMessage("Result after operation of " + oldFieldName + " will be placed in " + newFieldName + " field\n");
        }catch(Exception ex){
        }
    }

    /**
     * Loads the queued operations of a field back into the controls. Several operations are shown
     * as one sequential expression, for example "+1.2(3)*2". A single operation selects its radio
     * button. A null constant (DECORR) shows no text.
     */
    private void displayOperation(String recName) {
        // Clearing the text first makes a field with no queued entries show an empty operand,
        // while the radio selection stays unchanged.
        Vector<ColumnOperation> coV = getOperations(recName);
        opTextField.setText("");
        if(coV.size()==0) return;

        String constStr = "";
        // Two or more entries switch to expression mode and are joined with their symbols. For
        // example, MULTIPLY 1.2(3) followed by ADD 2 shows "*1.2(3)+2". Entries whose constant is
        // null or empty add nothing, and non-arithmetic names get no symbol.
        if(coV.size()!=1){
            useExpressionRadioButton.setSelected(true);
            for(ColumnOperation co : coV){
                String op = getOpSymbol(co.operation);
                SDS2XDX s2x = co.constant;
                String s = s2x==null ? "" : s2x.s(), ds = s2x==null ? "" : s2x.ds();
                String tempS = "";
                if(!s.isEmpty()){
                    if(ds.isEmpty()) tempS = s;
                    else tempS =  s + "(" + ds + ")";
                    constStr += op + tempS;
                }
            }
        } else{
            ColumnOperation co = coV.get(0);
            String opName = co.operation;
            // EXTRAUNC(%), SETDRI and expression entries match no branch here, so the radio that
            // was selected before stays selected.
            if(opName.equals("ADD")) addRadioButton.setSelected(true);
            else if(opName.equals("SUBTRACT")) subtractRadioButton.setSelected(true);
            else if(opName.equals("MULTIPLY")) multiplyRadioButton.setSelected(true);
            else if(opName.equals("DIVIDE")) divideRadioButton.setSelected(true);
            else if(opName.equals("APPENDAFTER")) appendAfterRadioButton.setSelected(true);
            else if(opName.equals("APPENDBEFORE")) appendBeforeRadioButton.setSelected(true);
            else if(opName.equals("REPLACE")) replaceRadioButton.setSelected(true);
            else if(opName.startsWith("DECORR")) decorrectEGButton.setSelected(true);
            else if(opName.startsWith("REMOVE")) removeUncRadioButton.setSelected(true);

            SDS2XDX s2x = co.constant;
            String s = s2x==null ? "" : s2x.s(), ds = s2x==null ? "" : s2x.ds();
            if(!s.isEmpty()){
                if(ds.isEmpty()) constStr = s;
                else constStr =  s + "(" + ds + ")";
            }

        }
        opTextField.setText(constStr);

    }

    private String getOpSymbol(String opName){
        // Matching is by upper-cased prefix, so both "SUBTRACT" and any other name starting with
        // "SUB" give "-". A name matching none of the four prefixes gives an empty symbol.
        opName = opName.toUpperCase().trim();
        if(opName.startsWith("ADD")) return "+";
        else if(opName.startsWith("SUB")) return "-";
        else if(opName.startsWith("MULT")) return "*";
        else if(opName.startsWith("DIV")) return "/";
        return "";
    }

    // get the column operation for a specified column
    private Vector<ColumnOperation> getOperations(String recName) {
        // Matches columnName exactly, so a null or unknown name gives an empty vector. The
        // returned vector is new, but its elements are the queue's own objects, and
        // setNewPropertyFieldAfterOperation changes the queue through them.
        Vector<ColumnOperation> out = new Vector<ColumnOperation>();
        for(ColumnOperation co: columnOperationsV){
            if(co.columnName.equals(recName)) out.add(co);
        }
        return out;
    }

    // remove all operations on a field, including those on the field its result is moved to
    private void resetColumnOperation(String recName) {
        // The walk runs from the end so that removing the current entry never shifts an entry not
        // yet visited. Each recursion into a moved-to field follows a removal, so the queue
        // shrinks before every descent and two fields that point at each other cannot recurse
        // forever.
        for(int i=columnOperationsV.size()-1; i>=0; i--){
            // the removal below the moved column may have shortened the list
            if(i>=columnOperationsV.size()) continue;
            ColumnOperation co = columnOperationsV.get(i);
            if(co.columnName.equals(recName)){
                columnOperationsV.remove(co);
                if(!co.moveToColumnName.equals(recName)){
                    // also remove operation on the moved column
                    resetColumnOperation(co.moveToColumnName);
                }
            }
        }
    }

    /*
     *  setOperationButtonActionPerformed set operation and add it to a vector
     *  No operation is made yet now. Once this method is ready,
     *  the button "Do operation" will be enabled. Only at the end
     *  operation will be done. This can avoid repeated writing.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected <E extends ENSDFRecord> void setOperationButtonActionPerformed(ActionEvent e) {
        // The raw text is kept with its case. Upper-casing happens only in the copy used for the
        // expression checks.
        String constStr = opTextField.getText();
        String[] values = {};

        String recName = (String) recordPropertyComboBox.getSelectedItem();
        String moveToName = (String) newFieldComboBox.getSelectedItem();
        if(comValueCheckBox.isSelected()){
            String recType = recordTypeComboBox.getSelectedItem().toString();
            if(recType==null || recType.isEmpty()){
                JOptionPane.showMessageDialog(this, "Please select record type first");
                return;
            }
            String valName = comNameTextField.getText().trim();
            if(valName.isEmpty()){
                JOptionPane.showMessageDialog(this, "Please type the name of the value in comment");
                return;
            }

            // make sure the ensdf records include nessary values picked up from comments
            try{
                // Re-reading the file restores the original records before the comment values are
                // injected. Clearing hasUsedComValues then allows one more run. If the read fails,
                // nothing is queued.
                run.getENS2XLS().readENSDF(parent.ensfilePath);
                ensWrap = run.getENS2XLS().getENSDF();
                hasUsedComValues = false;
            }catch(Exception ex){
                ex.printStackTrace();
                JOptionPane.showMessageDialog(this, "Error: something wrong when reading ENSDF");
                return;
            }

            // In comment mode the value is written into the step-3 field, and that field, not the
            // disabled source combo, becomes the field of the queued operation.
            recName = moveToName;
            Vector<E> recordsV = new Vector<>();
            // Which records are searched depends on which group the target field belongs to. Decay
            // and delayed-particle records are collected both from standalone lists and from under
            // each level. A field in none of the groups leaves the vector empty, and nothing is
            // injected.
            if(EnsdfConfig.isLevelColumn(recName)){
                recordsV = (Vector<E>) (Vector<?>) ensWrap.levelWrapsV();
            }else if(EnsdfConfig.isGammaColumn(recName)){
                recordsV = (Vector<E>) (Vector<?>) ensWrap.gammaWrapsV();
            }else if(EnsdfConfig.isDecayColumn(recName)){
                recordsV = (Vector<E>) (Vector<?>) ensWrap.unpDecayWrapsV();
                for(int j2=0; j2<ensWrap.levelWrapsV().size(); j2++) {
                    Vector<DecayWrap> tempV = ensWrap.levelWrapsV().get(j2).decayWrapsV();
                    for(DecayWrap dw : tempV) ((Vector) recordsV).add(dw);
                }
            }else if(EnsdfConfig.isDelayColumn(recName)){
                recordsV = (Vector<E>) (Vector<?>) ensWrap.unpDelayWrapsV();
                for(int j2=0; j2<ensWrap.levelWrapsV().size(); j2++){
                    Vector<DelayWrap> tempV = ensWrap.levelWrapsV().get(j2).delayWrapsV();
                    for(DelayWrap dw : tempV) ((Vector) recordsV).add(dw);
                }
            }

            // loop through all selected records
            for(int i=0; i<recordsV.size(); i++){
                E r = recordsV.get(i);
                boolean hasValue = false;
                // Only the first comment whose text after its first "$" starts with the typed name
                // is used. For example, with the name NAME, the comment "X$NAME=1.2 3" is reduced
                // to "NAME=1.2 3" before FindValue reads it. A comment without "$" is used whole.
                for(String cs : r.commentsV()){
                    int k = cs.indexOf("$");
                    if(k<0) k=-1;
                    cs = cs.substring(k+1).trim();
                    if(!cs.startsWith(valName)) continue;
                    FindValue fv = new FindValue();
                    fv.findValueInEntry(cs, valName);
                    if(!fv.canGetV()) continue;
                    String s = fv.s(), ds = fv.ds();
                    // The value goes into the target field, and its uncertainty into "D" plus the
                    // field only when EnsdfConfig reports that as an uncertainty field. An empty
                    // value or uncertainty leaves the existing entry untouched.
                    if(!s.isEmpty()) r.dataMap().put(recName, s);
                    if(!ds.isEmpty() && EnsdfConfig.isUncertaintyColumn("D" + recName)){
                        r.dataMap().put("D" + recName, ds);
                    }
                    hasValue = true;
                    break; // out of comments for a record
                }
                // Records whose comments gave no value are marked "NO" rather than skipped, and
                // that mark stays on the record until the file is read again.
                if(!hasValue) r.setMark("NO");
            }
        }

        // isMultOP selects expression parsing. isMath requires the first operand to be numeric.
        // needOpText requires an operand at all. With no radio selected, opName stays empty and is
        // checked as a math operation.
        boolean isMultOP = false;
        boolean isMath = true;
        boolean needOpText = true;
        String opName = "";
        if(addRadioButton.isSelected()) opName = "ADD";
        else if(subtractRadioButton.isSelected()) opName = "SUBTRACT";
        else if(multiplyRadioButton.isSelected()) opName = "MULTIPLY";
        else if(divideRadioButton.isSelected()) opName = "DIVIDE";
        else if(appendAfterRadioButton.isSelected()){ opName = "APPENDAFTER"; isMath = false;}
        else if(appendBeforeRadioButton.isSelected()){ opName = "APPENDBEFORE"; isMath = false;}
        else if(replaceRadioButton.isSelected()){ opName = "REPLACE"; isMath = false;}
        else if(useExpressionRadioButton.isSelected()){ isMultOP = true;}
        else if(decorrectEGButton.isSelected()){ opName = "DECORR"; needOpText = false; isMath = false;}
        else if(removeUncRadioButton.isSelected()){ opName = "REMOVEUNC"; needOpText = false; isMath = false;}
        else if(setDRIRadioButton.isSelected()){ isMath = false; needOpText = false; opName = "SETDRI";}
        else if(addExtraUncRadioButton.isSelected()){ opName = "EXTRAUNC(%)" ;}

        if(!isMultOP){
            // De-recoil drops every queued entry on the field, iterating over a copy so the queue
            // can be changed inside the loop, but it queues nothing itself. DECORR is appended at
            // run time when the radio is still selected.
            if(opName.equals("DECORR")){

                // option for EG: de-recoil correction
                Vector<ColumnOperation> tempV = new Vector<ColumnOperation>();
                tempV.addAll(columnOperationsV);
                for(ColumnOperation co: tempV){
                    if(co.columnName.equals(recName)) columnOperationsV.remove(co);
                }

                run.printMessage(String.format("*** De-correct recoil energy for EG. All other ops on EG are removed"));

            }else{
                try{
                    // If parsing throws, values keeps its empty initial array. The check below
                    // then rejects it whenever an operand is required, while SETDRI and REMOVEUNC
                    // accept an empty or unparsable text.
                    values = Util.parseDataEntry(constStr);
                }catch(Exception ex){
                }
                if(needOpText && ( (values.length==0) || (isMath && !Str.isNumeric(values[0])) )){
                    JOptionPane.showMessageDialog(this, "Error: invalid input for constant");
                    return;
                }

                // The new entry goes to the end of the queue, so it is applied after any entry
                // already queued for the same field.
                columnOperationsV.add(new ColumnOperation(recName, opName, values));
                run.printMessage(String.format("*** set operation=%-10s for record=%-5s with const=%s (override previous)",
                        opName, recName, constStr));
            }
        }else{ // multiple operations by expression or default of sequential order

            String s = constStr.toUpperCase().trim();
            if( Str.hasMatch(s, "[+\\-*/]{2,}") ||
                Str.hasMatch(s.replace("EXPR:", ""), "[^0-9.a-zA-Z+\\-*/\\(\\)]") ){
                JOptionPane.showMessageDialog(this, "Error: invalid expression for multiple operations: " + constStr);
                return;
            }

            if( Str.hasMatch( s, "[\\[\\]\\{\\}]") ){
                JOptionPane.showMessageDialog(this, "Error: invalid brackets in multiple-operation expression: " + constStr);
                return;
            }

            if( Str.hasUnmatchedBracketAny(s) ){
                JOptionPane.showMessageDialog(this, "Error: unmatched brackets in multiple-operation expression: " + constStr);
                return;
            }

            // The prefix test is case-insensitive because s is upper-cased, but the stored
            // expression is cut from the original text. For example, "Expr:(R+1.23(3))*(1+CC)"
            // stores "(R+1.23(3))*(1+CC)" with opName left empty.
            if(s.startsWith("EXPR:")){ // store expression

                String expression = constStr.substring(5).trim();
                columnOperationsV.add(new ColumnOperation(recName, opName, expression));
                run.printMessage(String.format("*** multi-op: set operations for record (name=R)=%-5s with expression=%s", recName, expression));

            }else{ // sequential: '1.23(4)+0.23(4)', '0.3(3)*0.22(3)/0.11(3)-0.34(3)' ...

                // check pattern
                if(Str.hasMatch(s, "[a-zA-Z]{2,}")){
                    JOptionPane.showMessageDialog(this, "Error: invalid expression for default multiple operations: " + constStr+"\n"
                            +"       Regular expression should follow 'EXPR:'");
                    return;
                }

                char op = 0;
                int nb = 0;
                if(constStr.isEmpty()){
                    JOptionPane.showMessageDialog(this, "Error: invalid expression for multiple operations: " + constStr);
                    return;
                }
                // A leading value gets an implicit "+", and the appended "*" acts as a terminator
                // that flushes the last value. For example, "1.2(3)*2" becomes "+1.2(3)*2*" and
                // queues ADD 1.2(3), then MULTIPLY 2. Text starting with "(" or "." gets no sign
                // and is rejected when the terminator is reached.
                if(Str.isDigit(constStr.charAt(0))) constStr = "+"+constStr; // set sign before first value
                constStr += "*"; // trailing operator so that the last value is stored
                String valStr = "";
                for(int i=0; i<constStr.length(); i++){
                    char c = constStr.charAt(i);
                    // nb counts parenthesis depth, so the operator-like characters inside an
                    // uncertainty are not treated as separators. The parentheses themselves still
                    // fall through and are appended to valStr.
                    if(c=='(') nb ++;
                    else if(c==')') nb --;
                    else if("+-*/".contains(c+"") && nb==0) {
                        // An operator at depth zero closes the pending value when both an operator
                        // and a value are present. An operator with no value before it, such as
                        // the second one in "+*2", is an error, and so is a value with no
                        // operator. The very first operator just starts the sequence.
                        if(op!=0 && !valStr.isEmpty()){
                            // valStr is a value or compound entry with uncertainty
                            try{
                                values = Util.parseDataEntry(valStr);
                            }catch(Exception ex){
                            }
                            // Entries queued for earlier values of the same text stay in the queue
                            // when a later value fails here. For example, "2*E" leaves ADD 2
                            // queued and returns before the run button is enabled.
                            if(values.length==0 || !Str.isNumeric(values[0])){
                                JOptionPane.showMessageDialog(this, "Error: invalid expression for multiple operations: " + valStr);
                                return;
                            }
                            if(op=='+') opName = "ADD";
                            else if(op=='-') opName = "SUBSTRACT";
                            else if(op=='*') opName = "MULTIPLY";
                            else if(op=='/') opName = "DIVIDE";
                            columnOperationsV.add(new ColumnOperation(recName, opName, values));
                            run.printMessage(String.format("*** multi-op: set op=%-10s for record=%-5s with const=%s", opName, recName, valStr));
                        }else if(op!=0 || !valStr.isEmpty()){
                                JOptionPane.showMessageDialog(this, "Error: invalid expression for multiple operations: " + constStr);
                            return;
                        }
                        op = c;
                        valStr = "";
                        continue;
                    }
                    valStr += c;
                }

            }
        }

        // Only a successful set reaches this point. The step-3 choice is applied to the entries
        // just queued, and the run is enabled. Changing the step-3 combo on its own changes
        // nothing.
        setNewPropertyFieldAfterOperation();
        runButton.setEnabled(true);
    }

    /*
     * initializeRecordPropertySelections: add different supported data column based on the record type
     */
    public void initializeRecordPropertySelections(JComboBox<String> recordPropertyComboBox, String recordType) {

        // The parameter shadows the field of the same name, so either combo can be refilled.
        // Clearing first fires the combo's listeners with a null selection.
        recordPropertyComboBox.removeAllItems();
        ArrayList<String> itemsV = new ArrayList<String>();

        if(recordType.equals("LEVEL")){
            itemsV = new ArrayList<String>(Arrays.asList("EL", "JPI", "T", "L", "S"));
        }else if(recordType.equals("GAMMA")){
            itemsV = new ArrayList<String>(Arrays.asList("EG", "RI", "MUL", "MR", "CC", "TI"));
        }else if(recordType.equals("DECAY")){
            // The decay field list depends on the dataset's decay type. A type other than B, E or
            // A leaves the list empty.
            String decayType = ensWrap.decayType();
            if(decayType.equals("B")){
                itemsV = new ArrayList<String>(Arrays.asList("EB", "IB", "LOGFT"));
            }else if(decayType.equals("E")){
                itemsV = new ArrayList<String>(Arrays.asList("EB", "IB", "IE", "TIE", "LOGFT"));
            }else if(decayType.equals("A")){
                itemsV = new ArrayList<String>(Arrays.asList("EA", "IA", "HF"));
            }
        }else if(recordType.equals("DELAY")){
            itemsV = new ArrayList<String>(Arrays.asList("EP", "IP", "EI"));
        }

        // Items are added in the fixed order above, and the first one added becomes the selected
        // item.
        for(int i=0; i<itemsV.size(); i++){
            String item = itemsV.get(i);
            recordPropertyComboBox.addItem(item);
        }

    }

    /*
     *  doOperationMouseClicked do the operations in the order they were set
     */
    protected void doOperationMouseClicked(MouseEvent arg0) throws Exception {

        //read the original records
        if(!comValueCheckBox.isSelected()){
            // Each run starts again from the file on disk, so pressing the button twice does not
            // apply the operations twice. The comment-value mode keeps the records it injected,
            // skips this re-read, and runs once on them.
            run.getENS2XLS().readENSDF(parent.ensfilePath);// always original
            ensWrap = run.getENS2XLS().getENSDF(); // updated after each operation below
        }else if(hasUsedComValues){
            // the records already hold the results of the last run
            JOptionPane.showMessageDialog(this, "Please set the operation again, so that the values are read from comments again");
            return;
        }
        // Records the mode of this run, so a comment-mode run is counted as used before any
        // operation is applied.
        hasUsedComValues = comValueCheckBox.isSelected();

        run.printMessage("\nMaking operation on record data in: " + parent.ensfilePath);
        // The output name is fixed, so each run overwrites the previous result in Setup.outdir.
        String ensfilePath = Setup.outdir + run.dirSeparator() +"dataset_after_operation.out";

        // A new converter is used for each run, with the limit currently chosen in this frame
        // copied into its control.
        XLS2ENS x2s = new XLS2ENS();
        x2s.getControl().setErrorLimit(control.errorLimit());
        ColumnOperation colOP;
        SDS2XDX constant;
        String colName = "";

        // With de-recoil selected, every other EG operation is dropped, and a DECORR entry is
        // appended unless one is already queued.
        Vector<ColumnOperation> tempV = new Vector<ColumnOperation>();
        boolean hasDecorr = false;
        // This cleanup changes the queue permanently, so the removed EG entries are gone after the
        // run as well.
        if(decorrectEGButton.isSelected()){
            for( ColumnOperation co: columnOperationsV){
                if(co.columnName.equals("EG")) {
                    if(co.operation.startsWith("DECORR")){
                        hasDecorr = true;
                    }else tempV.add(co);
                }
            }
            if(tempV.size()>0) columnOperationsV.removeAll(tempV);
            if(!hasDecorr) columnOperationsV.add(new ColumnOperation("EG", "DECORR", (SDS2XDX) null));
            run.printMessage(String.format("*** De-correct recoil energy for EG. All other ops on EG are removed"));
        }

        // Entries are applied strictly in queue order on the same records, so each one sees the
        // values left by the ones before it.
        for(int i=0; i<columnOperationsV.size(); i++){
            colOP = columnOperationsV.get(i);
            constant = colOP.constant;
            colName = colOP.columnName;

            // An operation runs on the records of the type its field belongs to, also on a field
            // without a "D" uncertainty field, such as JPI or MUL.
            if(EnsdfConfig.isLevelColumn(colName)){

                x2s.doColumnOperation(colOP, ensWrap.levelWrapsV());

            }else if(EnsdfConfig.isGammaColumn(colName)){

                x2s.doColumnOperation(colOP, ensWrap.gammaWrapsV());

            }else if(EnsdfConfig.isDecayColumn(colName)){

                // standalone decay records
                x2s.doColumnOperation(colOP, ensWrap.unpDecayWrapsV());
                // decay records under levels
                for(int j=0; j<ensWrap.levelWrapsV().size(); j++){
                    x2s.doColumnOperation(colOP, ensWrap.levelWrapsV().get(j).decayWrapsV());
                }

            }else if(EnsdfConfig.isDelayColumn(colName)){
                // standalone delayed-particle records
                x2s.doColumnOperation(colOP, ensWrap.unpDelayWrapsV());
                // delayed-particle records under levels
                for(int j=0; j<ensWrap.levelWrapsV().size(); j++){
                    x2s.doColumnOperation(colOP, ensWrap.levelWrapsV().get(j).delayWrapsV());
                }
            }

            // print message
            String name = String.format("%3s", colName);
            String opS = String.format("%s", colOP.operation);
            String msg = "  ---> on all values of " + name ;
            if(colOP.useExpression){
                opS = String.format("%s", colOP.expression);
                msg += " op: " + opS;
            }else{
                msg += " op: " + opS;
                if(constant!=null){
                    String constVal = constant.toString();
                    if(constVal.length()>0) msg += " with " + constVal;
                }
            }
            // The message also reports when an entry was redirected to another field by the step-3
            // choice.
            if(!colOP.moveToColumnName.equals(colOP.columnName)) msg += ", >>> moved to "  + colOP.moveToColumnName;
            run.printMessage(msg);
        }

        // convert IG to %BR
        if(convertIGcheckBox.isSelected() && canConvertIG){
            convertIG(ensWrap);
            run.printMessage("\n*** gamma intensities have been converted to %IG from each level");
        }

        //write output
        try{
            // A write failure is logged to the console and the message log rather than rethrown,
            // so the click handler sees a normal return.
            writeENSDF(ensWrap, ensfilePath);

            // message
            run.printMessage("\nOperation results have been successfully written into:\n  " + ensfilePath);
        }catch(Exception ex){
            ex.printStackTrace();
            run.printMessage("\nError when writting output after operation\n");
        }
    }

    public void writeENSDF(ENSDFWrap ensWrap, String outfilePath) {
        // Delegates to Run so that output is written the same way as the parent frame's.
        run.writeENSDF(ensWrap, outfilePath);
    }

    // reset to unupdated ENSDF
    public void reset() {
        // Reloads the dataset from Run and refreshes the IG-conversion permission. The queued
        // operations are not cleared, and any exception is swallowed, leaving the previous state.
        try{
            ensWrap = run.getENSDF();
            canConvertIG = this.canConvertIG();
            convertIGcheckBox.setEnabled(canConvertIG);
        }catch(Exception ex){
        }
    }

    /**
     * Allowed only when the header has a PN record whose PNOPT is an integer other than 7. A
     * missing header, a missing PN record or any exception gives false.
     */
    private boolean canConvertIG() {
        boolean canConvert = false;
        try{
            if(ensWrap.header().hasPN()){
                PNRecordWrap pnRec = ensWrap.header().pn();
                if(pnRec!=null){
                    String optS = pnRec.get("PNOPT");
                    if( (Str.isInteger(optS)) && !optS.equals("7"))
                        canConvert = true;
                }
        }
        }catch(Exception ex){
        }
        return canConvert;
    }

    // convert relative Ig read from ENSDF into %BR
    private void convertIG(ENSDFWrap ensWrap){
        try{
            // Levels without gammas are skipped. For each remaining level, RI with DRI and CC with
            // DCC are paired per gamma in list order and passed together to
            // GammaBranchingCalculator. Its results replace RI and DRI at the same positions.
            for(int i=0; i<ensWrap.levelWrapsV().size(); i++){
                LevelWrap levWrap = ensWrap.levelWrapsV().get(i);
                if(levWrap.gammaWrapsV().size()==0) continue;
                SDS2XDX[] riA = new SDS2XDX[levWrap.gammaWrapsV().size()],
                        ccA = new SDS2XDX[levWrap.gammaWrapsV().size()];
                // Each value is given the frame's uncertainty limit before the calculation, so the
                // rounding follows the limit radios.
                for(int j=0; j<riA.length; j++){
                    GammaWrap gamWrap = levWrap.gammaWrapsV().get(j);
                    SDS2XDX sx = new SDS2XDX();
                    String RIS = gamWrap.get("RI");
                    String DRIS = gamWrap.get("DRI");
                    sx.setValues(RIS, DRIS);
                    sx.setErrorLimit(control.errorLimit());
                    riA[j] = sx;
                    SDS2XDX sx1 = new SDS2XDX();
                    String CCS = gamWrap.get("CC");
                    String DCCS = gamWrap.get("DCC");
                    sx1.setValues(CCS, DCCS);
                    sx1.setErrorLimit(control.errorLimit());
                    ccA[j] = sx1;
                }
                SDS2XDX[] brA = GammaBranchingCalculator.calculateBranchingRatios(riA, ccA);
                for(int j=0; j<riA.length; j++){
                    GammaWrap gamWrap = levWrap.gammaWrapsV().get(j);
                    SDS2XDX br = brA[j];
                    gamWrap.put("RI", br.s());
                    gamWrap.put("DRI", br.ds());
                }
            }
        }catch(Exception e){
        }
    }

    /*
     * textFieldKeyReleased checks that the input value is a non-negative number
     */
    private void textFieldKeyReleased(KeyEvent evt) {
        // Empty text is accepted silently. Non-numeric or negative text only shows a dialog; the
        // field is not cleared or changed.
        JTextField tf = (JTextField)evt.getSource();
        String text = tf.getText().trim();
        if(text.isEmpty()) return;
        if(!Str.isNumeric(text)){
            JOptionPane.showMessageDialog(this, "Error: wrong format of input value for " + tf.getName());
            return;
        }else if(Float.valueOf(text)<0){
            JOptionPane.showMessageDialog(this, "Error: negative input value for " + tf.getName());
            return;
        }
    }

    private float getFloatValueOfTextField(JTextField tf) {
        // -1 marks failure, so a typed "-1" cannot be told apart from an error. A parse error is
        // logged only when the field is not blank.
        float value = -1;
        try{
            value = Float.valueOf(tf.getText());
        }catch(NumberFormatException e){
            if(!tf.getText().trim().isEmpty())
                run.printMessage("Error: wrong format of input value for " + tf.getName());
        }catch(Exception ex){
        }
        return value;
    }

    private int getIntValueOfTextField(JTextField tf) {
        // Integer.valueOf does not trim, so " 5" fails and returns -1 with a logged error, while
        // Float.valueOf above accepts surrounding spaces.
        int value = -1;
        try{
            value = Integer.valueOf(tf.getText());
        }catch(NumberFormatException e){
            if(!tf.getText().trim().isEmpty())
                run.printMessage("Error: wrong format of input value for " + tf.getName());
        }catch(Exception ex){
        }
        return value;
    }

    /**
     * Every keystroke tries to parse the field, so a non-integer or a limit outside 1-99 shows a
     * dialog at once. A cleared field waits for the next key.
     */
    private void otherLimitFieldKeyReleased(KeyEvent evt) {
        try{
            if(otherLimitTextField.getText().trim().isEmpty()) return;
            int limit = Integer.parseInt(otherLimitTextField.getText().trim());
            // An out-of-range value is thrown as a NumberFormatException so that it shares the
            // dialog with unparsable text. For example, "150" shows the error and the limit stays
            // at its last value.
            if(limit<1 || limit>99) throw new NumberFormatException();
            control.setErrorLimit(limit);
        }catch(NumberFormatException e){
            JOptionPane.showMessageDialog(this, "Error: wrong input for error limit! Please re-type a integer <100.");
        }
    }

    private void otherLimitItemStateChanged(ItemEvent e) {
        // On selection, any integer already in the box becomes the limit at once. On deselection,
        // only the box is disabled, because the newly selected radio sets its own limit.
        if(((JRadioButton)e.getSource()).isSelected()){
            otherLimitTextField.setEnabled(true);
            try{
                String text = otherLimitTextField.getText().trim();
                if(text.isEmpty()) return;
                control.setErrorLimit(Integer.parseInt(text));
            }catch(NumberFormatException e1){
                JOptionPane.showMessageDialog(this, "Error: wrong input for error limit! Please re-type a integer <100.");
            }
        }else{
            otherLimitTextField.setEnabled(false);
        }
    }

    private JRadioButton addExtraUncRadioButton;
    private JRadioButton addRadioButton;
    /**
     * Groups every operation radio, so the chain of isSelected tests in
     * setOperationButtonActionPerformed finds at most one selected operation.
     */
    private ButtonGroup operationButtonGroup;
    private JTextField opTextField;
    /**
     * Step-3 target field. It is filled with the same list as the source combo and is reset to the
     * source field whenever the source changes or a redirect is rejected.
     */
    private JComboBox<String> newFieldComboBox;

    private JRadioButton appendAfterRadioButton;
    private JRadioButton appendBeforeRadioButton;
    private JCheckBox comValueCheckBox;
    private JLabel comValueNameLabel;
    private JTextField comNameTextField;
    private JLabel exampleLabel;
    private JRadioButton divideRadioButton;
    private JRadioButton multiplyRadioButton;
    private JLabel opConstLabel;
    private JPanel opPanel2;
    private JLabel moveToColumnLabel;
    private JRadioButton removeUncRadioButton;
    private JLabel operationListLabel;
    private JRadioButton decorrectEGButton;
    private JRadioButton replaceRadioButton;
    private JButton setOperationButton;
    private JCheckBox convertIGcheckBox;
    private JLabel stepOneLabel;
    private JLabel stepTwoLabel;
    private JLabel stepThreeLabel;
    private JLabel setNoteLabel;
    private JLabel stepFourLabel;
    private JLabel stepFiveLabel;
    private JRadioButton setDRIRadioButton;
    private JRadioButton subtractRadioButton;
    private JRadioButton useExpressionRadioButton;
    private JTextField otherLimitTextField;
    private JButton resetAllButton;
    private JButton resetSelectedButton;
    private JPanel panel;
    private JPanel opPanel3;
    private JPanel opPanel4;
    private JSeparator separator3;
    private JSeparator separator5;
    private JSeparator separator6;
    /**
     * Enabled only after an operation is successfully set. It is disabled again when the queue is
     * cleared, and it reacts to mouse clicks rather than action events.
     */
    private JButton runButton;
    private JComboBox<String> recordTypeComboBox;
    private JComboBox<String> recordPropertyComboBox;
    private JRadioButton limit35RadioButton;
    private JRadioButton limit99RadioButton;
    private JRadioButton otherLimitRadioButton;
    private JLabel noteLabel;
    private JLabel titleLabel;
    private JLabel uncertaintyLimitLabel;
    /**
     * Holds the three limit radios, so exactly one of them supplies the value kept in control.
     */
    private ButtonGroup limitButtonGroup;
}
