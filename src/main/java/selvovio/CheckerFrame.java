/*
 * Swing window that collects options for checking binary files, runs the check on a background
 * thread and shows the report in a text area. The Process button copies the form into a
 * SelvoVioConfig with getConfig, builds a BinaryCheck with this frame as its CheckerLogger, and
 * hands it to a WorkerThread running on a new thread. The check writes back through addLine and
 * addLines, which queue LoggerThread tasks on the event dispatch thread to append text. When the
 * check ends, EnablerThread restores the buttons. currentCheck links the Stop button to the
 * running check, and the settings are loaded into the form at startup and saved from it when the
 * window closes.
 */
package selvovio;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Implements CheckerLogger so each BinaryCheck built in jbtProcessActionPerformed can write its
 * report into jtaResults; the check calls the logger from the worker thread, not from the event
 * dispatch thread.
 */
public class CheckerFrame extends JFrame implements CheckerLogger {

    /** 
     * Creates new form CheckerFrame 
     */

    public CheckerFrame() {
        // Every widget field is created here, so getConfig, setConfig and the listeners depend on
        // this call having run; main calls setConfig only after the constructor returns.
        initComponents();
    }

    /** 
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // All components are created before any is configured or wired, so a listener fired while
        // the form is being built finds the other fields already non-null.
        fcInput = new javax.swing.JFileChooser();
        jrbgInputType = new javax.swing.ButtonGroup();
        fcCopyDirectory = new javax.swing.JFileChooser();
        pMainControls = new javax.swing.JPanel();
        pInputParameters = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jtfInputFilespec = new javax.swing.JTextField();
        jcbExtensionXEX = new javax.swing.JCheckBox();
        jcbExtensionCOM = new javax.swing.JCheckBox();
        jcbExtensionOBJ = new javax.swing.JCheckBox();
        jcbExtensionBIN = new javax.swing.JCheckBox();
        jLabel2 = new javax.swing.JLabel();
        jbtBrowse = new javax.swing.JButton();
        pInputType = new javax.swing.JPanel();
        jrbSingleFile = new javax.swing.JRadioButton();
        jrbSingleDirectory = new javax.swing.JRadioButton();
        jrbDirectoryTree = new javax.swing.JRadioButton();
        pReportedFiles = new javax.swing.JPanel();
        pFileFlavors = new javax.swing.JPanel();
        jcbAlien = new javax.swing.JCheckBox();
        jcbCorrupt = new javax.swing.JCheckBox();
        jcbMonolithic = new javax.swing.JCheckBox();
        jcbMonolithicWithInit = new javax.swing.JCheckBox();
        jcbSegmented = new javax.swing.JCheckBox();
        jcbSegmentedWithoutInit = new javax.swing.JCheckBox();
        jcbSegmentListForCorruptOnly = new javax.swing.JCheckBox();
        pMemoryAreas = new javax.swing.JPanel();
        jcbNotUsingArea = new javax.swing.JCheckBox();
        jtfMemoryAreas = new javax.swing.JTextField();
        pButtons = new javax.swing.JPanel();
        jbtProcess = new javax.swing.JButton();
        jbtStop = new javax.swing.JButton();
        jbtClearLog = new javax.swing.JButton();
        jbtCopyToClipboard = new javax.swing.JButton();
        pCopying = new javax.swing.JPanel();
        jcbCopyOut = new javax.swing.JCheckBox();
        jtfCopyDirectory = new javax.swing.JTextField();
        jbtBrowseCopyDirectory = new javax.swing.JButton();
        jcbDeleteOriginalFiles = new javax.swing.JCheckBox();
        jtabResults = new javax.swing.JTabbedPane();
        pResults = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jtaResults = new javax.swing.JTextArea();
        pStatus = new javax.swing.JPanel();
        jlbProgress = new javax.swing.JLabel();

        // The input chooser accepts both files and directories because the same path field serves
        // the single-file, single-directory and directory-tree input types.
        fcInput.setDialogTitle("Input");
        fcInput.setFileSelectionMode(javax.swing.JFileChooser.FILES_AND_DIRECTORIES);

        // The copy target chooser is a save-type dialog limited to directories;
        // onBrowseCopyDirectory also rejects any selection that is not an existing directory.
        fcCopyDirectory.setDialogType(javax.swing.JFileChooser.SAVE_DIALOG);
        fcCopyDirectory.setDialogTitle("Copy");
        fcCopyDirectory.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);

        // The default close action is turned off so that closing the window goes only through
        // onClosing, which saves the settings before the process exits.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("DOS 2 Binary File Checker 1.1 - Example Studio");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                onClosing(evt);
            }
        });

        pMainControls.setLayout(new java.awt.GridBagLayout());

        pInputParameters.setBorder(javax.swing.BorderFactory.createTitledBorder("Input"));
        pInputParameters.setLayout(new java.awt.GridBagLayout());

        jLabel1.setText("File/Directory:");
        // The input panel's grid uses row 0 for the label, the path field spanning columns 1 to 4
        // and Browse in column 5, row 1 for the input-type radio panel, and row 2 for the
        // extension check boxes.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        pInputParameters.add(jLabel1, gridBagConstraints);

        jtfInputFilespec.setColumns(48);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        pInputParameters.add(jtfInputFilespec, gridBagConstraints);

        // All four extension filters start selected; setConfig replaces these defaults when saved
        // settings are loaded in main.
        jcbExtensionXEX.setSelected(true);
        jcbExtensionXEX.setText(".xex");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        pInputParameters.add(jcbExtensionXEX, gridBagConstraints);

        jcbExtensionCOM.setSelected(true);
        jcbExtensionCOM.setText(".com");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        pInputParameters.add(jcbExtensionCOM, gridBagConstraints);

        jcbExtensionOBJ.setSelected(true);
        jcbExtensionOBJ.setText(".obj");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        pInputParameters.add(jcbExtensionOBJ, gridBagConstraints);

        jcbExtensionBIN.setSelected(true);
        jcbExtensionBIN.setText(".bin");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        pInputParameters.add(jcbExtensionBIN, gridBagConstraints);

        jLabel2.setText("Extensions:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        pInputParameters.add(jLabel2, gridBagConstraints);

        jbtBrowse.setText("Browse");
        jbtBrowse.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbtBrowseActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        pInputParameters.add(jbtBrowse, gridBagConstraints);

        pInputType.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 4, 4));

        // Adding the three radio buttons to one ButtonGroup keeps at most one selected. Only
        // Single file has a listener, and it learns of the other two being picked through its own
        // DESELECTED event.
        jrbgInputType.add(jrbSingleFile);
        jrbSingleFile.setText("Single file");
        jrbSingleFile.setToolTipText("Process signle file");
        jrbSingleFile.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onSingleFileStateChanged(evt);
            }
        });
        pInputType.add(jrbSingleFile);

        jrbgInputType.add(jrbSingleDirectory);
        jrbSingleDirectory.setText("Single directory");
        jrbSingleDirectory.setToolTipText("Process one directory");
        pInputType.add(jrbSingleDirectory);

        jrbgInputType.add(jrbDirectoryTree);
        // Directory tree is the default input type, which getInputType maps to INPUT_TREE unless
        // saved settings select another.
        jrbDirectoryTree.setSelected(true);
        jrbDirectoryTree.setText("Directory tree");
        jrbDirectoryTree.setToolTipText("Process whole directory tree");
        pInputType.add(jrbDirectoryTree);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        pInputParameters.add(pInputType, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        pMainControls.add(pInputParameters, gridBagConstraints);

        pReportedFiles.setBorder(javax.swing.BorderFactory.createTitledBorder("Reported binary files"));
        pReportedFiles.setLayout(new java.awt.GridBagLayout());

        pFileFlavors.setLayout(new java.awt.GridBagLayout());

        // The report flavor check boxes all start selected and are copied one for one into the
        // report fields of the config by getConfig.
        jcbAlien.setSelected(true);
        jcbAlien.setText("Alien");
        jcbAlien.setToolTipText("Files that are not binary files");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        pFileFlavors.add(jcbAlien, gridBagConstraints);

        jcbCorrupt.setSelected(true);
        jcbCorrupt.setText("Corrupt");
        jcbCorrupt.setToolTipText("Binary files with corrupt internal structure");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        pFileFlavors.add(jcbCorrupt, gridBagConstraints);

        jcbMonolithic.setSelected(true);
        jcbMonolithic.setText("Monolithic");
        jcbMonolithic.setToolTipText("Binary files with one DATA segment and at most one RUN segment");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        pFileFlavors.add(jcbMonolithic, gridBagConstraints);

        jcbMonolithicWithInit.setSelected(true);
        jcbMonolithicWithInit.setText("Monolithic with INIT");
        jcbMonolithicWithInit.setToolTipText("Monolithic binary files that have also one INIT segment");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        pFileFlavors.add(jcbMonolithicWithInit, gridBagConstraints);

        jcbSegmented.setSelected(true);
        jcbSegmented.setText("Segmented");
        jcbSegmented.setToolTipText("Binary files that have more than one DATA segment and at least one INIT segment");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        pFileFlavors.add(jcbSegmented, gridBagConstraints);

        jcbSegmentedWithoutInit.setSelected(true);
        jcbSegmentedWithoutInit.setText("Segmented without INIT segments");
        jcbSegmentedWithoutInit.setToolTipText("Binary files that have more than one DATA segment and no INIT segments");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        pFileFlavors.add(jcbSegmentedWithoutInit, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        pReportedFiles.add(pFileFlavors, gridBagConstraints);

        // Maps to listingOnlyForCorrupt in the config, which getConfig reads and setConfig
        // restores.
        jcbSegmentListForCorruptOnly.setSelected(true);
        jcbSegmentListForCorruptOnly.setText("List segments of corrupt files only");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        pReportedFiles.add(jcbSegmentListForCorruptOnly, gridBagConstraints);

        pMemoryAreas.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 4, 4));

        // The check box starts disabled and its listener enables the memory area text field only
        // while the box is checked.
        jcbNotUsingArea.setText("Not using memory areas");
        jcbNotUsingArea.setToolTipText("Binary files with segments that do not cover a list of memory areas");
        jcbNotUsingArea.setEnabled(false);
        jcbNotUsingArea.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onMemoryAreasChanged(evt);
            }
        });
        pMemoryAreas.add(jcbNotUsingArea);

        jtfMemoryAreas.setColumns(32);
        // The tooltip shows the expected format: comma-separated start-end pairs of decimal
        // addresses.
        jtfMemoryAreas.setToolTipText("<HTML>List of memory areas<BR>\nfor example: 8192-9144,40960-49152");
        jtfMemoryAreas.setEnabled(false);
        pMemoryAreas.add(jtfMemoryAreas);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        pReportedFiles.add(pMemoryAreas, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        pMainControls.add(pReportedFiles, gridBagConstraints);

        // Process starts a check; Stop starts disabled and is enabled only while a check is
        // running.
        jbtProcess.setMnemonic('P');
        jbtProcess.setText("Process");
        jbtProcess.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbtProcessActionPerformed(evt);
            }
        });
        pButtons.add(jbtProcess);

        jbtStop.setText("Stop");
        // jbtProcessActionPerformed enables Stop after publishing currentCheck, and EnablerThread
        // disables it again when the worker finishes.
        jbtStop.setEnabled(false);
        jbtStop.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onStop(evt);
            }
        });
        pButtons.add(jbtStop);

        jbtClearLog.setText("Clear log");
        jbtClearLog.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbtClearLogActionPerformed(evt);
            }
        });
        pButtons.add(jbtClearLog);

        jbtCopyToClipboard.setMnemonic('C');
        jbtCopyToClipboard.setText("Copy log to the clipboard");
        jbtCopyToClipboard.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbtCopyToClipboardActionPerformed(evt);
            }
        });
        pButtons.add(jbtCopyToClipboard);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        pMainControls.add(pButtons, gridBagConstraints);

        pCopying.setBorder(javax.swing.BorderFactory.createTitledBorder("Copy reported binary files"));
        pCopying.setLayout(new java.awt.GridBagLayout());

        // The copy target field, its Browse button and the delete option start disabled to match
        // this box being unchecked; onCopyChanged enables them together when it is checked.
        jcbCopyOut.setText("Copy to directory:");
        jcbCopyOut.setToolTipText("Copy reported binary files to subdirectories of a given directory");
        jcbCopyOut.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onCopyChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        pCopying.add(jcbCopyOut, gridBagConstraints);

        jtfCopyDirectory.setColumns(32);
        jtfCopyDirectory.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        pCopying.add(jtfCopyDirectory, gridBagConstraints);

        jbtBrowseCopyDirectory.setText("Browse");
        jbtBrowseCopyDirectory.setEnabled(false);
        jbtBrowseCopyDirectory.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onBrowseCopyDirectory(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        pCopying.add(jbtBrowseCopyDirectory, gridBagConstraints);

        jcbDeleteOriginalFiles.setText("Delete original files");
        jcbDeleteOriginalFiles.setToolTipText("Delete files that have been successfully copied");
        jcbDeleteOriginalFiles.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        pCopying.add(jcbDeleteOriginalFiles, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        pMainControls.add(pCopying, gridBagConstraints);

        // The content pane's BorderLayout puts the controls at the top, the results tab in the
        // centre so it takes any extra space, and the status panel at the bottom.
        getContentPane().add(pMainControls, java.awt.BorderLayout.NORTH);

        pResults.setLayout(new java.awt.BorderLayout());

        jtaResults.setColumns(20);
        // A monospaced font keeps report lines that use spaces for alignment lined up in columns.
        jtaResults.setFont(new java.awt.Font("Monospaced", Font.PLAIN, 14)); // NOI18N
        jtaResults.setRows(20);
        jScrollPane1.setViewportView(jtaResults);

        pResults.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jtabResults.addTab("Results", pResults);

        getContentPane().add(jtabResults, java.awt.BorderLayout.CENTER);

        pStatus.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
        pStatus.add(jlbProgress);

        getContentPane().add(pStatus, java.awt.BorderLayout.SOUTH);

        // pack sizes the window to the components' preferred sizes, for example the 48-column
        // input path field.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Clears only the displayed log; a running check keeps appending to the now empty area.
     */
    private void jbtClearLogActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbtClearLogActionPerformed
        jtaResults.setText("");
    }//GEN-LAST:event_jbtClearLogActionPerformed

    /**
     * Selecting all text lets copy place the whole log on the system clipboard; the selection is
     * then collapsed to offset 0 so the text does not stay highlighted.
     */
    private void jbtCopyToClipboardActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbtCopyToClipboardActionPerformed
        jtaResults.selectAll();
        jtaResults.copy();
        jtaResults.setSelectionStart(0);
        jtaResults.setSelectionEnd(0);
    }//GEN-LAST:event_jbtCopyToClipboardActionPerformed

    /**
     * Process and Copy are disabled first, so a second click cannot start another check while this
     * one runs; EnablerThread enables them again when the worker ends.
     */
    private void jbtProcessActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbtProcessActionPerformed
        jbtProcess.setEnabled(false);
        jbtCopyToClipboard.setEnabled(false);

        // getConfig builds a new config from the widgets on the event dispatch thread, so edits
        // made to the form during the run do not reach this check.
        SelvoVioConfig cfg = getConfig();
        BinaryCheck check = new BinaryCheck(cfg, this);
        // currentCheck is set before Stop is enabled, so a Stop click always finds the check that
        // is running.
        currentCheck = check;

        jbtStop.setEnabled(true);

        // The check runs on its own thread so the event dispatch thread stays free to repaint and
        // to handle the Stop button while the check is logging.
        WorkerThread wt = new WorkerThread(check, this);
        Thread t = new Thread(wt);
        t.start();
    }//GEN-LAST:event_jbtProcessActionPerformed

    /**
     * The path field changes only when the user approves the dialog and the chosen file exists; a
     * cancel, or a typed path that does not exist, leaves the field as it was.
     */
    private void jbtBrowseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbtBrowseActionPerformed
        int result = fcInput.showOpenDialog(this);
        if (result != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File f = fcInput.getSelectedFile();
        if (f != null && f.exists()) {
            jtfInputFilespec.setText(f.getAbsolutePath());
        }
    }//GEN-LAST:event_jbtBrowseActionPerformed

    /**
     * The extension filters are greyed out while Single file is selected. When another input type
     * is picked, the button group deselects Single file and fires DESELECTED, which enables them
     * again. setConfig calling setInputType(INPUT_FILE) goes through this listener too.
     */
    private void onSingleFileStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_onSingleFileStateChanged
        // b is the inverse of the Single file state: SELECTED disables the four extension filters
        // and DESELECTED enables them again.
        boolean b;
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            b = false;
        } else {
            b = true;
        }
        jcbExtensionBIN.setEnabled(b);
        jcbExtensionCOM.setEnabled(b);
        jcbExtensionOBJ.setEnabled(b);
        jcbExtensionXEX.setEnabled(b);
    }//GEN-LAST:event_onSingleFileStateChanged

    /**
     * Enables or disables the copy target field, its Browse button and the delete option together,
     * following the Copy check box.
     */
    private void onCopyChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_onCopyChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            jtfCopyDirectory.setEnabled(true);
            jbtBrowseCopyDirectory.setEnabled(true);
            jcbDeleteOriginalFiles.setEnabled(true);
        } else {
            jtfCopyDirectory.setEnabled(false);
            jbtBrowseCopyDirectory.setEnabled(false);
            jcbDeleteOriginalFiles.setEnabled(false);
        }
    }//GEN-LAST:event_onCopyChanged

    /**
     * A save dialog is used so the user can confirm a directory; the field is filled only when the
     * returned file is an existing directory.
     */
    private void onBrowseCopyDirectory(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onBrowseCopyDirectory
        int result = fcCopyDirectory.showSaveDialog(this);
        if (result != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File f = fcCopyDirectory.getSelectedFile();
        if (f != null && f.isDirectory()) {
            jtfCopyDirectory.setText(f.getAbsolutePath());
        }
    }//GEN-LAST:event_onBrowseCopyDirectory

    /**
     * The current form state is saved before dispose, while the widgets still hold their values.
     * System.exit then ends the JVM, including any worker thread still running a check.
     */
    private void onClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_onClosing
        SelvoVio.savePersistenceData(getConfig());
        dispose();
        System.exit(0);
    }//GEN-LAST:event_onClosing

    /**
     * The memory area text field follows the Not using memory areas check box: enabled only while
     * the box is checked.
     */
    private void onMemoryAreasChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_onMemoryAreasChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            jtfMemoryAreas.setEnabled(true);
        } else {
            jtfMemoryAreas.setEnabled(false);
        }
    }//GEN-LAST:event_onMemoryAreasChanged

    /**
     * currentCheck is null only before the first Process click. After a run it still holds the
     * finished check, but Stop is disabled by then, so only a running check receives requestStop.
     */
    private void onStop(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onStop
        if (currentCheck != null) {
            currentCheck.requestStop();
        }
    }//GEN-LAST:event_onStop

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel, if available */
        try {
            // Switches to the Nimbus look and feel if it is installed; if not, the loop finds no
            // match and the default look and feel stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Failures while setting the look and feel are logged and startup goes on with the
            // current look and feel.
            java.util.logging.Logger.getLogger(CheckerFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(CheckerFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(CheckerFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(CheckerFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // The frame is built on the event dispatch thread, as Swing requires for creating
                // and changing components.
                CheckerFrame frame = new CheckerFrame();
                // Restores the settings saved when the window was last closed.
                SelvoVioConfig cfg = SelvoVio.loadPersistenceData();
                // With no saved settings (null) the defaults set in initComponents stay. setConfig
                // runs before setVisible, so the first paint already shows the restored values.
                if (cfg != null) frame.setConfig(cfg);
                frame.setVisible(true);
            }
        });
    }

    @Override
    public void addLine(String line) {
        // Called from the worker thread, so the append is queued on the event dispatch thread
        // instead of touching the text area directly. invokeLater keeps the order of calls, so
        // lines appear in the order they were logged.
        LoggerThread lt = new LoggerThread(line, null, jtaResults);
        try {
            SwingUtilities.invokeLater(lt);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void addLines(String[] lines) {
        // The array reference is stored, not copied, and read later on the event dispatch thread,
        // so the caller should not change it after this call.
        LoggerThread lt = new LoggerThread(null, lines, jtaResults);
        try {
            SwingUtilities.invokeLater(lt);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Progress pulses from the check are ignored, so the frame shows no progress indication while
     * a check runs.
     */
    @Override
    public void impulse() {
        // nothing to do...
    }

    /**
     * Reads every setting from the widgets into a new config. It is called on the event dispatch
     * thread when Process is clicked and when the window closes, and the result is what SelvoVio
     * saves.
     */
    SelvoVioConfig getConfig() {
        SelvoVioConfig cfg = new SelvoVioConfig();
        cfg.checkXEX = jcbExtensionXEX.isSelected();
        cfg.checkCOM = jcbExtensionCOM.isSelected();
        cfg.checkBIN = jcbExtensionBIN.isSelected();
        cfg.checkOBJ = jcbExtensionOBJ.isSelected();
        cfg.reportAlien = jcbAlien.isSelected();
        cfg.reportCorrupt = jcbCorrupt.isSelected();
        cfg.reportMonolithic = jcbMonolithic.isSelected();
        cfg.reportMonolithicWithInit = jcbMonolithicWithInit.isSelected();
        cfg.reportSegmentedWithoutInit = jcbSegmentedWithoutInit.isSelected();
        cfg.reportSegmented = jcbSegmented.isSelected();
        // The path is taken exactly as typed, and may be empty if the user has not chosen
        // anything.
        cfg.filespec = jtfInputFilespec.getText();
        cfg.inputType = getInputType();
        cfg.copyDirectory = jtfCopyDirectory.getText();
        cfg.copyFiles = jcbCopyOut.isSelected();
        cfg.deleteOriginalFiles = jcbDeleteOriginalFiles.isSelected();
        cfg.listingOnlyForCorrupt = jcbSegmentListForCorruptOnly.isSelected();
        return cfg;
    }

    /**
     * Writes a config back into the widgets. Calls to setSelected fire the item listeners when a
     * state changes, so dependent controls are enabled or disabled the same way as by a user
     * click.
     */
    void setConfig(SelvoVioConfig cfg) {
        jcbExtensionXEX.setSelected(cfg.checkXEX);
        jcbExtensionCOM.setSelected(cfg.checkCOM);
        jcbExtensionBIN.setSelected(cfg.checkBIN);
        jcbExtensionOBJ.setSelected(cfg.checkOBJ);
        jcbAlien.setSelected(cfg.reportAlien);
        jcbCorrupt.setSelected(cfg.reportCorrupt);
        jcbMonolithic.setSelected(cfg.reportMonolithic);
        jcbMonolithicWithInit.setSelected(cfg.reportMonolithicWithInit);
        jcbSegmentedWithoutInit.setSelected(cfg.reportSegmentedWithoutInit);
        jcbSegmented.setSelected(cfg.reportSegmented);
        // Selecting Single file here fires onSingleFileStateChanged, which disables the extension
        // filters that were just restored above.
        setInputType(cfg.inputType);
        jtfInputFilespec.setText(cfg.filespec);
        // Presets the input chooser to the restored path so Browse opens there. cfg.filespec must
        // not be null, because new File(null) throws NullPointerException.
        fcInput.setSelectedFile(new File(cfg.filespec));
        jtfCopyDirectory.setText(cfg.copyDirectory);
        // If the restored value is true, onCopyChanged enables the copy target field, its Browse
        // button and the delete option before the delete option's own value is set on the next
        // line.
        jcbCopyOut.setSelected(cfg.copyFiles);
        jcbDeleteOriginalFiles.setSelected(cfg.deleteOriginalFiles);
        jcbSegmentListForCorruptOnly.setSelected(cfg.listingOnlyForCorrupt);
    }

    /**
     * Tree is checked before single directory; any other state maps to INPUT_FILE. For example,
     * with Single directory selected the result is INPUT_DIR.
     */
    private int getInputType() {
        if (jrbDirectoryTree.isSelected()) {
            return SelvoVioConfig.INPUT_TREE;
        } else if (jrbSingleDirectory.isSelected()) {
            return SelvoVioConfig.INPUT_DIR;
        } else {
            return SelvoVioConfig.INPUT_FILE;
        }
    }

    /**
     * Inverse of getInputType. A value that matches no case leaves the current radio selection
     * unchanged, which after initComponents is Directory tree.
     */
    private void setInputType(int type) {
        switch (type) {
            case SelvoVioConfig.INPUT_TREE:
                jrbDirectoryTree.setSelected(true);
                break;
            case SelvoVioConfig.INPUT_DIR:
                jrbSingleDirectory.setSelected(true);
                break;
            case SelvoVioConfig.INPUT_FILE:
                jrbSingleFile.setSelected(true);
                break;
        }
    }
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JFileChooser fcCopyDirectory;
    private javax.swing.JFileChooser fcInput;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JButton jbtBrowse;
    private javax.swing.JButton jbtBrowseCopyDirectory;
    private javax.swing.JButton jbtClearLog;
    private javax.swing.JButton jbtCopyToClipboard;
    private javax.swing.JButton jbtProcess;
    private javax.swing.JButton jbtStop;
    private javax.swing.JCheckBox jcbAlien;
    private javax.swing.JCheckBox jcbCopyOut;
    private javax.swing.JCheckBox jcbCorrupt;
    private javax.swing.JCheckBox jcbDeleteOriginalFiles;
    private javax.swing.JCheckBox jcbExtensionBIN;
    private javax.swing.JCheckBox jcbExtensionCOM;
    private javax.swing.JCheckBox jcbExtensionOBJ;
    private javax.swing.JCheckBox jcbExtensionXEX;
    private javax.swing.JCheckBox jcbMonolithic;
    private javax.swing.JCheckBox jcbMonolithicWithInit;
    private javax.swing.JCheckBox jcbNotUsingArea;
    private javax.swing.JCheckBox jcbSegmentListForCorruptOnly;
    private javax.swing.JCheckBox jcbSegmented;
    private javax.swing.JCheckBox jcbSegmentedWithoutInit;
    private javax.swing.JLabel jlbProgress;
    private javax.swing.JRadioButton jrbDirectoryTree;
    private javax.swing.JRadioButton jrbSingleDirectory;
    private javax.swing.JRadioButton jrbSingleFile;
    private javax.swing.ButtonGroup jrbgInputType;
    private javax.swing.JTextArea jtaResults;
    private javax.swing.JTabbedPane jtabResults;
    private javax.swing.JTextField jtfCopyDirectory;
    private javax.swing.JTextField jtfInputFilespec;
    private javax.swing.JTextField jtfMemoryAreas;
    private javax.swing.JPanel pButtons;
    private javax.swing.JPanel pCopying;
    private javax.swing.JPanel pFileFlavors;
    private javax.swing.JPanel pInputParameters;
    private javax.swing.JPanel pInputType;
    private javax.swing.JPanel pMainControls;
    private javax.swing.JPanel pMemoryAreas;
    private javax.swing.JPanel pReportedFiles;
    private javax.swing.JPanel pResults;
    private javax.swing.JPanel pStatus;
    // End of variables declaration//GEN-END:variables
    static final String lineSep = System.getProperty("line.separator");
    /**
     * Written in jbtProcessActionPerformed and read in onStop; both run on the event dispatch
     * thread, so the field is not shared with the worker thread.
     */
    private BinaryCheck currentCheck = null;

    /**
     * Runnable queued on the event dispatch thread to append log text. Either field may be null.
     * When both are set, the single message comes before the array lines; for example, message "A"
     * and lines {"B","C"} append A, B and C, each followed by lineSep.
     */
    private class LoggerThread implements Runnable {

        private final String message;
        private final String[] messages;
        private final JTextArea ta;

        LoggerThread(String msg, String[] messages, JTextArea ta) {
            this.message = msg;
            this.messages = messages;
            this.ta = ta;
        }

        @Override
        public void run() {
            if (message != null) {
                ta.append(message);
                ta.append(lineSep);
            }
            if (messages != null) {
                for (String line : messages) {
                    ta.append(line);
                    ta.append(lineSep);
                }
            }
        }
    }

    /**
     * Runnable run on the event dispatch thread that enables the first two buttons and disables
     * the third. WorkerThread passes Process, Copy and Stop, which returns the frame to its idle
     * state.
     */
    private class EnablerThread implements Runnable {

        private final JButton btn1;
        private final JButton btn2;
        private final JButton btn3;

        EnablerThread(JButton b1, JButton b2, JButton b3) {
            btn1 = b1;
            btn2 = b2;
            btn3 = b3;
        }

        @Override
        public void run() {
            btn1.setEnabled(true);
            btn2.setEnabled(true);
            btn3.setEnabled(false);
        }
    }

    /**
     * Runnable that runs one BinaryCheck off the event dispatch thread, reports any exception, and
     * restores the buttons however the check ends.
     */
    private class WorkerThread implements Runnable {

        private final BinaryCheck checker;
        private final CheckerFrame frame;

        WorkerThread(BinaryCheck checker, CheckerFrame f) {
            this.checker = checker;
            this.frame = f;
        }

        @Override
        public void run() {
            // An Exception thrown by check is printed and shown in a dialog. invokeAndWait blocks
            // the worker until the modal dialog has been dismissed, so the buttons are re-enabled
            // only after the user closes it.
            try {
                checker.check();
            } catch (Exception e) {
                e.printStackTrace();
                MessageThread mt = new MessageThread(e, frame);
                try {
                    SwingUtilities.invokeAndWait(mt);
                } catch (InterruptedException | InvocationTargetException e2) {
                    e2.printStackTrace();
                }
            } finally {
                // The finally block restores the buttons even after an exception or an Error. Log
                // lines already queued with invokeLater run first on the event dispatch thread, so
                // the whole report is shown before Process becomes clickable again.
                EnablerThread et = new EnablerThread(jbtProcess, jbtCopyToClipboard, jbtStop);
                try {
                    SwingUtilities.invokeAndWait(et);
                } catch (InterruptedException | InvocationTargetException e3) {
                    e3.printStackTrace();
                }
            }
        }
    }

    /**
     * Runnable that shows the exception's toString text in a modal error dialog centred on the
     * frame; it must run on the event dispatch thread, where WorkerThread places it.
     */
    private class MessageThread implements Runnable {

        private final Exception exception;
        private final JFrame frame;

        MessageThread(Exception e, JFrame frame) {
            this.exception = e;
            this.frame = frame;
        }

        @Override
        public void run() {
            JOptionPane.showMessageDialog(frame, exception.toString(), "Processing error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
