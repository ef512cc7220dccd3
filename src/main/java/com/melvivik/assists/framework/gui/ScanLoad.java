package com.melvivik.assists.framework.gui;

import com.qualario.assists.gui.Application;
import com.qualario.assists.gui.ChildPanel;
import com.melvivik.assists.framework.database.ScanBooklet;
import com.melvivik.assists.framework.database.ScanGroup;
import com.melvivik.assists.framework.scanning.ScanningPreferences;
import com.melvivik.component.scanning.AbstractScanner;
import com.melvivik.component.scanning.DiagnosticResults;
import com.melvivik.component.scanning.ScanHandler;
import com.melvivik.component.scanning.ScanMessage;
import com.melvivik.component.scanning.ScanResults;
import com.melvivik.component.scanning.ScanningException;
import com.melvivik.component.scanning.SessionInfo;
import com.melvivik.component.scanning.SystemMessage;
import com.melvivik.component.scanning.constants.ErrorResolution;
import com.melvivik.component.scanning.constants.ErrorType;
import com.melvivik.component.scanning.constants.MessageSeverity;
import com.melvivik.component.scanning.scantools.STHardwareConfig;
import com.melvivik.component.scanning.scantools.STScanningManager;
import com.melvivik.component.scanning.scantools.STSessionInfo;
import com.melvivik.component.scanning.scantools.constants.BaudRate;
import com.melvivik.component.scanning.scantools.constants.DataBits;
import com.melvivik.component.scanning.scantools.constants.DiscriminationMargin;
import com.melvivik.component.scanning.scantools.constants.MarkThreshold;
import com.melvivik.component.scanning.scantools.constants.Parity;
import com.melvivik.component.scanning.scantools.constants.Port;
import com.melvivik.component.scanning.scantools.constants.ScannerModel;
import com.melvivik.component.scanning.scantools.constants.StopBits;
import com.melvivik.component.scanning.scantron.ScantronConfiguration;
import com.melvivik.component.scanning.scantron.ScantronScanner;
import com.melvivik.component.scanning.scantron.ScantronSessionInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Base panel that loads scan data into the database, either from an attached scanner or from a
 * fixed-width text file. It receives scanner events as a ScanHandler. Subclasses supply the
 * application number, the line parsers, the labels and the mapping from document number to form
 * ID, in which 0 means a Group Identification Form.
 */
public abstract class ScanLoad extends ChildPanel implements ScanHandler {
                                                    
    // GUI components
    private javax.swing.JPanel controlPanel;
    private javax.swing.JPanel dataPanel;
    private javax.swing.JList documentsList;
    private javax.swing.JScrollPane documentsSP;
    private javax.swing.JTextField fileField;
    private javax.swing.JLabel fileLabel;
    private javax.swing.JRadioButton fileRB;
    private javax.swing.JButton fileSelectButton;
    private javax.swing.JTextField headerField;
    private javax.swing.JPanel mainPanel;
    private javax.swing.ButtonGroup methodButtonGroup;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JRadioButton scannerRB;
    private javax.swing.JButton startButton;
    
    // Scan Load specific instance variables
    private final JFileChooser fileChooser;
    private File selectedFile;
    /**
     * Files already loaded in full, used to refuse loading the same file twice in one panel
     * lifetime.
     */
    private final ArrayList fileHistory;

    private AbstractScanner scanner;
    private int scannerType;
    private Map commSettings;
    private Map markSettings;
    /**
     * documentCount numbers documents within one scan or file load. sheetCount numbers sheets
     * within the current document, and documentInit resets it.
     */
    private int documentCount = 0;
    private int sheetCount = 0;
    private ScanGroup scanGroup = null;
    private List scanBooklets = Collections.synchronizedList(new ArrayList());

    public ScanLoad() {
        initComponents();
        fileChooser = new JFileChooser();
        fileHistory = new ArrayList();
    }

    // abstract methods - these will be implemented by a Scan Load specific to an application
    protected abstract String getAppNumber();
    protected abstract String getScanGroupLabel(ScanGroup scanGroup);
    protected abstract String getScanBookletLabel(ScanBooklet scanBooklet);
    /**
     * Receives a whole file line whose document number maps to form ID 0. It is only called when
     * isGroupTest() is true.
     */
    protected abstract ScanGroup parseScanGroupLine(String lineIn);
    /**
     * Receives a whole file line together with its non-zero form ID and the current group's ID.
     */
    protected abstract ScanBooklet parseScanBookletLine(String lineIn, int formId, int scanGroupId);
    /**
     * True means a Group Identification Form must come before any booklet. False means a default
     * group is created at the start of each scan or file load.
     */
    protected abstract boolean isGroupTest();
    
    /**
     * Reads the enclosing scanBooklets field on every call, so the list replaced by reset or
     * sessionInit is picked up. update must be called after such a change.
     */
    private class ScanBookletListModel extends AbstractListModel {
        public ScanBookletListModel() {
            super();
        }

        @Override
        public int getSize() {
            if (scanBooklets == null) {
                return 0;
            }
            return scanBooklets.size();
        }

        @Override
        public Object getElementAt(int index) {
            // Out-of-range indexes return null instead of throwing.
            if (index >= 0 && index < getSize()) {
                ScanBooklet booklet = (ScanBooklet)scanBooklets.get(index);
                return getScanBookletLabel(booklet);
            } else {
                return null;
            }
        }

        /**
         * Signals a change over the whole range because the list may have been replaced, not just
         * appended to.
         */
        public void update() {
            this.fireContentsChanged(this, 0, getSize());
        }
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        methodButtonGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        optionsPanel = new javax.swing.JPanel();
        scannerRB = new javax.swing.JRadioButton();
        fileRB = new javax.swing.JRadioButton();
        fileLabel = new javax.swing.JLabel();
        fileField = new javax.swing.JTextField();
        fileSelectButton = new javax.swing.JButton();
        dataPanel = new javax.swing.JPanel();
        headerField = new javax.swing.JTextField();
        documentsSP = new javax.swing.JScrollPane();
        documentsList = new javax.swing.JList();
        controlPanel = new javax.swing.JPanel();
        startButton = new javax.swing.JButton();

        setLayout(new java.awt.BorderLayout(5, 5));

        mainPanel.setLayout(new java.awt.BorderLayout(5, 5));

        mainPanel.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.RAISED));
        optionsPanel.setLayout(new java.awt.GridBagLayout());

        optionsPanel.setBorder(new javax.swing.border.CompoundBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5)), new javax.swing.border.TitledBorder(new javax.swing.border.EtchedBorder(), "Options", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 0))));
        methodButtonGroup.add(scannerRB);
        // Scanner mode is the default, so the file controls below start disabled.
        scannerRB.setSelected(true);
        scannerRB.setText("via scanner");
        scannerRB.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(0, 0, 0, 0)));
        scannerRB.setMargin(new java.awt.Insets(0, 0, 0, 0));
        scannerRB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                methodChanged(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 20, 5, 5);
        optionsPanel.add(scannerRB, gridBagConstraints);

        methodButtonGroup.add(fileRB);
        fileRB.setText("via file");
        fileRB.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(0, 0, 0, 0)));
        fileRB.setMargin(new java.awt.Insets(0, 0, 0, 0));
        fileRB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                methodChanged(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 20, 5, 5);
        optionsPanel.add(fileRB, gridBagConstraints);

        fileLabel.setText("Path and name of file:");
        fileLabel.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 20, 5, 5);
        optionsPanel.add(fileLabel, gridBagConstraints);

        // The path can only be set through the file chooser.
        fileField.setEditable(false);
        fileField.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        optionsPanel.add(fileField, gridBagConstraints);

        fileSelectButton.setText("Select File");
        fileSelectButton.setEnabled(false);
        fileSelectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fileSelectActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
        optionsPanel.add(fileSelectButton, gridBagConstraints);

        mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

        dataPanel.setLayout(new java.awt.BorderLayout());

        headerField.setEditable(false);
        dataPanel.add(headerField, java.awt.BorderLayout.NORTH);

        documentsList.setModel(new ScanBookletListModel());
        documentsSP.setViewportView(documentsList);

        dataPanel.add(documentsSP, java.awt.BorderLayout.CENTER);

        mainPanel.add(dataPanel, java.awt.BorderLayout.CENTER);

        add(mainPanel, java.awt.BorderLayout.CENTER);

        controlPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        startButton.setText("Start");
        startButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                startActionPerformed(evt);
            }
        });

        controlPanel.add(startButton);

        add(controlPanel, java.awt.BorderLayout.SOUTH);

    }

    private void startActionPerformed(java.awt.event.ActionEvent evt) {                                      
        if (scannerRB.isSelected()) {
            // verify that we're not running inside the IDE
            File appDirectory;
            // Returns before any busy state is set, so nothing needs undoing.
            if (com.qualario.assists.util.Utility.runningInIDE()) {
                appDirectory = null;
                com.qualario.assists.util.Utility.displayError(this, "Running in IDE", "Scanning is not available from the IDE.");
                return;
            } else {
                // For type 1 the archive path serves as both the application and the profile
                // directory.
                appDirectory = new File(com.qualario.assists.platform.Platform.getArchivePath());
            }

            // create the session info for the type of scanner
            SessionInfo sessionInfo;
            // Type 0 cannot normally get here, because updateControls disables scanner mode when
            // no scanner was configured.
            switch (scannerType) {
                case 0: // no scanner
                    throw new RuntimeException("Attempted to start scan with No Scanner selected.");
                case 1: { // Pearson scanner
                    STSessionInfo pearsonInfo = new STSessionInfo();
                    pearsonInfo.setApplication(getAppNumber());
                    pearsonInfo.setApplicationDirectory(appDirectory);
                    pearsonInfo.setProfileDirectory(appDirectory);
                    // markSettings must hold DiscriminationMargin and MarkThreshold values.
                    // loadSettings reads them for every scanner type, but only type 1 uses them.
                    pearsonInfo.setDiscriminationMargin((DiscriminationMargin)markSettings.get("DiscriminationMargin"));
                    pearsonInfo.setMarkThreshold((MarkThreshold)markSettings.get("MarkThreshold"));
                    sessionInfo = pearsonInfo;
                    break;
                }
                case 2: { // Scantron scanner
                    ScantronSessionInfo scantronInfo = new ScantronSessionInfo();
                    scantronInfo.setApplication(getAppNumber());
                    scantronInfo.setApplicationDirectory(appDirectory);
                    sessionInfo = scantronInfo;
                    break;
                }
                default:
                    throw new RuntimeException("Unknown Scanner Type - " + scannerType);
            }

            // mark the application as busy and start the scan
            try {
                // An unstarted Thread is stored only so that workerThread is non-null while the
                // scan runs. The scan itself is driven by the ScanHandler callbacks.
                // sessionComplete, or the catch below, sets it back to null.
                Application.instance.workerThread = new Thread();
                Application.instance.displayIndeterminateProgress("Scanning...");
                Application.instance.updateControls(false);

                // Callbacks from here on (sessionInit, documentCompleted, scanMessage,
                // systemMessage, sessionComplete) carry the rest of the scan. If scan throws, the
                // busy state set above is undone here, because sessionComplete will not run.
                scanner.scan(sessionInfo);
            } catch (ScanningException ex) {
                com.qualario.assists.error.Error.handleError(390, "ScanLoad.startActionPerformed", ex);
                // cancel the worker thread
                Application.instance.workerThread = null;
                Application.instance.hideIndeterminateProgress();
                Application.instance.updateControls(true);
            }

        } else if (fileRB.isSelected()) {
            // start the file load on a worker thread because we could be loading a lot of data
            Application.instance.workerThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // selectedFile is non-null here because Start is only enabled in file mode
                        // once a file has been chosen.
                        loadFromFile(selectedFile);
                    } catch (IOException ex) {
                        com.qualario.assists.error.Error.handleError(300, "ScanLoad.startActionPerformed", ex);
                    } catch (SQLException ex) {
                        com.qualario.assists.error.Error.handleError(310, "ScanLoad.startActionPerformed", ex);
                    } finally {
                        Application.instance.workerThread = null;
                        Application.instance.hideIndeterminateProgress();
                        Application.instance.updateControls(true);
                    }
                }
            });
            // Progress and controls are set before start, so the finally in run cannot be
            // overtaken by them.
            Application.instance.displayIndeterminateProgress("Loading...");
            Application.instance.updateControls(false);
            Application.instance.workerThread.start();
        }
    }                                     

    private void fileSelectActionPerformed(java.awt.event.ActionEvent evt) {                                           
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            selectedFile = fileChooser.getSelectedFile();
            fileField.setText(selectedFile.getPath());
            // Choosing a file is the only way to enable Start in file mode, since fileField is not
            // editable.
            startButton.setEnabled(true);
        }
    }                                          

    private void methodChanged(java.awt.event.ActionEvent evt) {                               
        if (scannerRB.isSelected()) {
            // Leaving file mode forgets the chosen file, so returning to file mode requires a new
            // selection.
            selectedFile = null;
            fileField.setText("");
            fileLabel.setEnabled(false);
            fileField.setEnabled(false);
            fileSelectButton.setEnabled(false);
            startButton.setEnabled(true);
        } else if (fileRB.isSelected()) {
            fileLabel.setEnabled(true);
            fileField.setEnabled(true);
            fileSelectButton.setEnabled(true);
            // A file chosen earlier is kept when switching back to file mode before leaving it,
            // which keeps Start enabled.
            if (selectedFile == null) {
                startButton.setEnabled(false);
            }
        }
    }                              

    /** resets the state of the application for a new file of data or scanned data
     */
    @Override
    protected void reset() {
        scanGroup = null;
        scanBooklets = Collections.synchronizedList(new ArrayList());
    }

    /** Lifecycle method - loads the settings and configures the scanner on a worker thread
     */
    @Override
    public void init() {
        // Without an application there is nothing to configure, and updateControls keeps every
        // control disabled.
        if (Application.isAvailable()) {
            loadSettings();

            Application.instance.displayIndeterminateProgress("Configuring Scanner...");
            Application.instance.workerThread = new Thread(new Runnable() {

                public void run() {
                    try {
                        // configure the scanner if needed
                        if (scanner == null) {
                            // A scanner configured earlier is reused. okToLeave sets it to null so
                            // that the next init configures it again.
                            configureScanner();
                        }
                        // add ourself as a handler if a valid scanner was detected
                        if (scanner != null) {
                            scanner.addScanHandler(ScanLoad.this);
                        }
                    } catch (ScanningException ex) {
                        com.qualario.assists.error.Error.handleError(391, "ScanLoad.init", ex);
                    } finally {
                        Application.instance.hideIndeterminateProgress();
                        Application.instance.workerThread = null;
                        Application.instance.updateControls(true);
                    }
                }
            });
            // Controls are disabled before the worker starts. Its finally block enables them
            // again.
            Application.instance.updateControls(false);
            Application.instance.workerThread.start();
        }
    }

    /** reset the display to default
     */
    public void refresh() {
        // Scanner mode is only restored when a scanner is available. methodChanged ignores its
        // event, so null is passed.
        if (scannerRB.isEnabled()) {
            scannerRB.setSelected(true);
            methodChanged(null);
       }
        reset();
        updateDisplays();
    }

    /** read the scanner type and mark settings from the preferences
     */
    protected void loadSettings() {
        scannerType = ScanningPreferences.getScannerType();
        markSettings = ScanningPreferences.getMarkSettings();
        // An unknown scanner type throws here, before configureScanner is reached.
        switch (scannerType) {
            case 0: // no scanner
                commSettings = null;
                break;
            case 1: // Pearson scanner
                commSettings = ScanningPreferences.getPearsonCommSettings();
                break;
            case 2: // Scantron scanner
                commSettings = ScanningPreferences.getScantronCommSettings();
                break;
            default:
                throw new RuntimeException("Unknown Scanner Type - " + scannerType);
        }
    }

    /** configure the scanning engine to communicate with the scanner
     */
    protected void configureScanner() throws ScanningException {
        switch (scannerType) {
            case 0: // no scanner
                scanner = null;
                break;
            case 1: { // Pearson scanner
                STScanningManager pearsonScanner = STScanningManager.getInstance();
                STHardwareConfig pearsonConfig = null;

                // use the stored communication settings if they are complete
                if (commSettings != null) {
                    pearsonConfig = new STHardwareConfig();
                    ScannerModel model = (ScannerModel)commSettings.get("Model");
                    Port port = (Port)commSettings.get("Port");
                    BaudRate baudRate = (BaudRate)commSettings.get("BaudRate");
                    DataBits dataBits = (DataBits)commSettings.get("DataBits");
                    StopBits stopBits = (StopBits)commSettings.get("StopBits");
                    Parity parity = (Parity)commSettings.get("Parity");
                    Integer timeout = (Integer)commSettings.get("Timeout");

                    // All seven stored values must be present to use the stored settings. If any
                    // is missing, the stored settings are discarded and the port is auto-detected
                    // below.
                    if (port != null && model != null && baudRate != null && dataBits != null &&
                        stopBits != null && parity != null && timeout != null) {
                        pearsonConfig.setModel(model);
                        pearsonConfig.setBaudRate(baudRate);
                        pearsonConfig.setDataBits(dataBits);
                        pearsonConfig.setStopBits(stopBits);
                        pearsonConfig.setParity(parity);
                        pearsonConfig.setTimeout(timeout.intValue());
                        pearsonConfig.enableBarcodeReader(false);
                        pearsonConfig.enableSelectStacker(false);
                        pearsonConfig.enableTransportPrinter(false);
                        
                        // A ScanningException from the stored settings is not reported. It only
                        // clears the config so that auto-detection runs instead.
                        try {
                            pearsonScanner.setPort(port);
                            pearsonScanner.configureScanner(pearsonConfig);
                        } catch (ScanningException ex) {
                            commSettings = null;
                            pearsonConfig = null;
                        }
                    } else {
                        commSettings = null;
                        pearsonConfig = null;
                    }
                }
                
                
                // otherwise auto configure the port
                if (pearsonConfig == null) {
                    // If no port is found, break leaves the switch before scanner is assigned.
                    // scanner stays null, so updateControls disables scanner mode and forces file
                    // mode.
                    Port port = pearsonScanner.findScannerPort();
                    if (port == Port.NONE) {
                        com.qualario.assists.util.Utility.displayInfo(this, "No Scanner", "There were no scanners detected.");
                        break;
                    } else {
                        pearsonScanner.setPort(port);
                        pearsonScanner.autoConfigureScanner();
                        pearsonConfig = pearsonScanner.getScannerConfig();
                        pearsonConfig.enableBarcodeReader(false);
                        pearsonConfig.enableSelectStacker(false);
                        pearsonConfig.enableTransportPrinter(false);
                        pearsonScanner.setPort(port);
                        pearsonScanner.configureScanner(pearsonConfig);

                        // The auto-detected values are written back under the same keys read
                        // above. The next configureScanner call can then use them without
                        // auto-detection.
                        commSettings = new HashMap();
                        commSettings.put("Port", port);
                        commSettings.put("Model", pearsonConfig.getModel());
                        commSettings.put("BaudRate", pearsonConfig.getBaudRate());
                        commSettings.put("DataBits", pearsonConfig.getDataBits());
                        commSettings.put("StopBits", pearsonConfig.getStopBits());
                        commSettings.put("Parity", pearsonConfig.getParity());
                        commSettings.put("Timeout", new Integer(pearsonConfig.getTimeout()));
                        ScanningPreferences.setPearsonCommSettings(commSettings);
                    }
                }
                scanner = pearsonScanner;
                break;
            }
            case 2: { // Scantron scanner
                ScantronScanner scantronScanner = new ScantronScanner();
                ScantronConfiguration scantronConfig = null;

                // Type 2 settings have no Model or Timeout keys, and there is no auto-detection.
                // Only the five keys checked below are needed.
                if (commSettings != null) {
                    scantronConfig = new ScantronConfiguration();
                    com.melvivik.component.scanning.scantron.constants.Port port = (com.melvivik.component.scanning.scantron.constants.Port)commSettings.get("Port");
                    com.melvivik.component.scanning.scantron.constants.BaudRate baudRate = (com.melvivik.component.scanning.scantron.constants.BaudRate)commSettings.get("BaudRate");
                    com.melvivik.component.scanning.scantron.constants.DataBits dataBits = (com.melvivik.component.scanning.scantron.constants.DataBits)commSettings.get("DataBits");
                    com.melvivik.component.scanning.scantron.constants.StopBits stopBits = (com.melvivik.component.scanning.scantron.constants.StopBits)commSettings.get("StopBits");
                    com.melvivik.component.scanning.scantron.constants.Parity parity = (com.melvivik.component.scanning.scantron.constants.Parity)commSettings.get("Parity");

                    if (port != null && baudRate != null && dataBits != null && stopBits != null && parity != null) {
                        scantronConfig.setBaudRate(baudRate);
                        scantronConfig.setDataBits(dataBits);
                        scantronConfig.setStopBits(stopBits);
                        scantronConfig.setParity(parity);
                        scantronScanner.setPort(port);
                        // Unlike type 1, a ScanningException from configuring with stored settings
                        // is not caught here. It propagates to the caller.
                        scantronScanner.configureScanner(scantronConfig);
                    } else {
                        commSettings = null;
                        scantronConfig = null;
                    }
                }

                // communication settings must be set for the scantron scanner
                if (commSettings == null) {
                    // IllegalStateException is not a ScanningException, so the catch in init does
                    // not handle it. The finally block in init still restores the controls.
                    throw new IllegalStateException("Comm Settings for Scantron Scanner not set.");
                }

                scanner = scantronScanner;
                break;
            }
            default: {
                throw new RuntimeException("Unknown Scanner Type - " + scannerType);
            }
        }
    }

    /** Common ChildPanel method to allow central control to update controls
     */
    @Override
    public void updateControls() {
        if (Application.isAvailable()) {
            fileRB.setEnabled(true);
            // A missing scanner forces file mode. Start then stays disabled until a file is
            // chosen.
            scannerRB.setEnabled(scanner != null);
            if (!scannerRB.isEnabled()) {
                fileRB.setSelected(true);
            }
            if (scannerRB.isSelected()) {
                fileSelectButton.setEnabled(false);
                startButton.setEnabled(true);
            } else if (fileRB.isSelected()) {
                fileSelectButton.setEnabled(true);
                startButton.setEnabled(selectedFile != null);
            }
        } else {
            scannerRB.setEnabled(false);
            fileRB.setEnabled(false);
            fileSelectButton.setEnabled(false);
            startButton.setEnabled(false);
        }
    }

    /** Common ChildPanel method to allow central control of whether a user can leave the panel
     * if the scanner is still open - close it.
     *
     * @return  true if the user can leave the panel - always returns true
     */
    @Override
    public boolean okToLeave() {
        // Quitting releases the scanner, and nulling it makes the next init configure it from
        // scratch.
        if (scanner != null) {
            scanner.quit();
            scanner = null;
        }
        return true;
    }

    /** updates the display of the data
     */
    protected void updateDisplays() {
        // With no group the header is cleared. The list is refreshed either way.
        if (scanGroup == null) {
            headerField.setText("");
        } else {
            headerField.setText(getScanGroupLabel(scanGroup));
        }
        ((ScanBookletListModel)documentsList.getModel()).update();
    }

    /** get the form ID for a document number
     */
    protected abstract int getFormIDforDocNumber(int documentNumber);


    /* ****************  Scanner Handler Methods ***************** */

    /** lifecycle method called by scanner when the scanning session begins.
     */
    public void sessionInit() {
        Application.instance.displayIndeterminateProgress("Starting Scan...");

        // if a group identification form is not expected, create a default group
        if (isGroupTest()) {
            scanGroup = null;
        } else {
            // A default group, created when no Group Identification Form is expected. If starting
            // its lock fails, the error is reported and scanning continues with this group.
            scanGroup = new ScanGroup(-1, false, false, new Timestamp(System.currentTimeMillis()), null);

            try {
                scanGroup.startLock(Application.instance.database.getConnection());
            } catch (SQLException ex) {
                com.qualario.assists.error.Error.handleError(321, "ScanLoad.systemMessage", ex);
            }
        }

        // Each session starts with an empty batch and fresh counters. The display update is queued
        // on the Swing event thread.
        scanBooklets = Collections.synchronizedList(new ArrayList());
        documentCount = 0;
        sheetCount = 0;
        SwingUtilities.invokeLater(new Runnable () {
            public void run() {
                updateDisplays();
            }
        });
    }

    /** lifecycle method - called by the scanner when scanning of a new document (booklet or group
     * identification form) has started
     */
    public void documentInit() {
        documentCount++;
        sheetCount = 0;
    }

    /** lifecycle method - called by the scanner when scanning of a new sheet (scan form)
     * has started
     */
    public void sheetInit() {
        sheetCount++;

        Application.instance.displayIndeterminateProgress("Scanning document " + documentCount + ", sheet " + sheetCount);
    }

    /** lifecycle method - called by the scanner when the front and back of a new sheet (scan form)
     * has completed scanning
     */
    public void sheetCompleted(ScanResults scanResults) {
        // The data could be extracted from the front and back of the sheet at this point, however
        // the data would be better extracted on completion of document scanning - which would
        // guarantee that all sides of all sheets of the document have been scanned at the
        // time of extraction.
    }

    /** lifecycle method - called by the scanner when a document has completed scanning
     * @param   scanResults the results of the scanned document
     */
    public void documentCompleted(ScanResults scanResults) {
        int formID = getFormIDforDocNumber(Integer.parseInt(scanResults.getValue("DocumentNumber")));

        try {
            // Form ID 0 marks a Group Identification Form. Unlike loadFromFile, scanning starts a
            // new group from such a form even when isGroupTest() is false. The previous group's
            // lock is stopped before it is replaced.
            if (formID == 0) {
                // document is a Group Identification Form
                if (scanGroup != null) {
                    // stop the previous scan group
                    scanGroup.stopLock();
                }
                // start a new scan group
                scanGroup = new ScanGroup(-1, false, true, new Timestamp(System.currentTimeMillis()), null);
                // Every scanned field of the group form is trimmed and stored on the group.
                // Booklet fields below do the same, and a null value becomes an empty string
                // in both.
                Set fields = scanResults.getFields();
                Iterator it = fields.iterator();
                while (it.hasNext()) {
                    String field = (String)it.next();
                    String groupValue = scanResults.getValue(field);
                    scanGroup.setData(field, groupValue == null ? "" : groupValue.trim());
                }
                scanGroup.startLock(Application.instance.database.getConnection());
            } else {
                if (scanGroup != null) {
                    // document is a test booklet or answer sheet and a Group Identification Form has
                    // been scanned
                    // copy the scanned data to a scan booklet and save the booklet to the database
                    String frontLithocode = scanResults.getValue("Front Lithocode");
                    String backLithocode = scanResults.getValue("Back Lithocode");
                    
                    // A document with a missing litho-code is neither saved nor given back its
                    // number, so documentCount keeps counting it.
                    if (frontLithocode == null || backLithocode == null) {
                        com.qualario.assists.util.Utility.displayError(this, "Error", "Scan Sheet missing litho-code.");
                    }
                    else if (!frontLithocode.equals(backLithocode)) {
                            // front and back litho-codes don't match - force user to decide what to do
                            String[] msg = {"<html><p>The scanned document's litho-codes do not match.<br>" +
                                            "The front and back litho-codes for each document should match.</p>" +
                                            "<ul><li>To continue scanning, check the order of the pages, replace the document in<br>" +
                                            "the scanner hopper and select 'Continue'.<br></li>" +
                                            "<li>To stop scanning, select 'Stop Scanning'.</li></ul></html>"};
                            String[] btns = new String[]{"Continue", "Stop Scanning"};
                            int response = JOptionPane.showOptionDialog(this, msg, "Litho-Code Mismatch",
                                                                        JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
                                                                        null, btns, btns[0]);
                            // Continue, and closing the dialog (-1), both decrement documentCount
                            // so that the rescanned document gets the same number again. The
                            // mismatched document is not saved.
                            if (response == 0) {
                                documentCount--;
                            } else if (response == 1) {
                                scanner.stop(false);
                            } else {
                                documentCount--;
                            }
                        }
                    else {
                        ScanBooklet booklet = new ScanBooklet(-1, scanGroup.getID(), formID, false);
                        Set fields = scanResults.getFields();
                        Iterator it = fields.iterator();
                        while (it.hasNext()) {
                            String field = (String)it.next();
                            if(field != null) {
                                String scanResultsValue = scanResults.getValue(field);
                                if(scanResultsValue == null) scanResultsValue = "";
                                scanResultsValue = scanResultsValue.trim();
                                booklet.setData(field, scanResultsValue);
                            }
                            else {
                                com.qualario.assists.util.Utility.displayError(this, "Error", "Field not defined correctly, field = " + field);
                            }
                        }
                        // The booklet is added to the list before it is saved. If save throws, it
                        // stays in the list, and deleteBatch will still try to delete it.
                        scanBooklets.add(booklet);
                        booklet.save(Application.instance.database.getConnection());
                    }
                } else {
                    // the first document scanned is not a Group Identification Form
                    // force the user to decide what to do
                    String[] msg = {"<html><p>The first document scanned was not a Group Identification Form.<br>" +
                                    "A Group Identification Form must precede any booklet or answer sheet.</p>" +
                                    "<ul><li>To continue scanning, add a Group Identification Form<br>" +
                                    "to the scanner hopper and select 'Continue'.<br></li>" +
                                    "<li>To stop scanning, select 'Stop Scanning'.</li></ul></html>"};
                    String[] btns = new String[]{"Continue", "Stop Scanning"};
                    int response = JOptionPane.showOptionDialog(this, msg, "Missing Group Identification Form",
                                                                JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
                                                                null, btns, btns[0]);
                    // No booklet is saved without a current group. Continue and closing the dialog
                    // (-1) both give the document number back so that the group form scanned next
                    // takes it.
                    if (response == 0) {
                        documentCount--;
                    } else if (response == 1) {
                        scanner.stop(false);
                    } else {
                        documentCount--;
                    }
                }
            }
        } catch (SQLException ex) {
            // A database failure stops the scanner with stop(true). The user-chosen stops
            // elsewhere in this class use stop(false).
            com.qualario.assists.error.Error.handleError(321, "ScanLoad.documentCompleted", ex);
            try {
                scanner.stop(true);
            } catch (ScanningException ex2) {
                com.qualario.assists.error.Error.handleError(390, "ScanLoad.documentCompleted", ex2);
            }
        } catch (ScanningException ex) {
            com.qualario.assists.error.Error.handleError(390, "ScanLoad.documentCompleted", ex);
        }

        // The display is refreshed after every document, whatever the outcome.
        SwingUtilities.invokeLater(new Runnable () {
            public void run() {
                updateDisplays();
            }
        });
    }

    /** lifecycle method - called by the scanner when a document has been rejected
     */
    public void documentRejected() {
        // do nothing
    }

    /** lifecycle method - called by the scanner when a document has been cancelled
     */
    public void documentCancelled() {
        // do nothing
    }

    /** lifecycle method - called by the scanner when the scanning session is complete
     */
    public void sessionComplete() {
        // Releases the last group's lock and clears the busy state set in startActionPerformed.
        if (scanGroup != null) {
            // stop the previous scan group
            scanGroup.stopLock();
        }
        Application.instance.displayIndeterminateProgress("Finishing Scan...");
        Application.instance.workerThread = null;
        Application.instance.hideIndeterminateProgress();
        Application.instance.updateControls(true);
    }

    /** lifecycle method - called by the scanner when a diagnostic has completed scanning.
     * @param   diagnosticResults   the results of the diagnostic
     */
    public void diagnosticComplete(DiagnosticResults diagnosticResults) {
        // do nothing
    }

    /** lifecycle method - called by the scanner when there has been a detected system message.
     */
    public void systemMessage(SystemMessage message) {
        try {
        MessageSeverity severity = message.getSeverity();
        if (severity.equals(MessageSeverity.FATAL)) {
            // forced to stop scanning
            System.err.println("Fatal Scanning Error: " + message.getDescription());
            String errorMessage = formatHtmlText("There was an error communicating with the scanner.", 80);
            String[] msg = {"<html><p>" + errorMessage + "</p>" +
                            "<ul><li>To stop scanning and discard the batch, select 'Discard Batch'.<br></li>" +
                            "<li>To stop scanning and save the scanned documents, select 'Stop Scanning'.</li></ul></html>"};

            String[] btns = new String[]{"Discard Batch", "Stop Scanning"};
            // Stop Scanning (index 1) is the default button for fatal messages.
            int response = JOptionPane.showOptionDialog(this, msg, "Fatal Scanner Error",
                                                        JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
                                                        null, btns, btns[1]);
            // For FATAL messages, only Discard Batch (0) does anything here. Stop Scanning is the
            // default button and, like closing the dialog, leaves the batch saved. Neither calls
            // setContinue nor scanner.stop.
            if (response == 0) {
                deleteBatch();
            }
        } else if (severity.equals(MessageSeverity.MAJOR) ||
                   severity.equals(MessageSeverity.MINOR) ||
                   severity.equals(MessageSeverity.UNKNOWN) ||
                   severity.equals(MessageSeverity.NON_FATAL)) {
            // allow the user to choose whether to continue, discard the batch or stop scanning
            System.err.println("Non-Fatal Scanning Error: " + message.getDescription());
            String errorMessage = formatHtmlText("There was an error communicating with the scanner.", 80);
            String[] msg = {"<html><p>" + errorMessage + "</p>" +
                            "<ul><li>To continue scanning, select 'Continue'.<br></li>" +
                            "<li>To stop scanning and discard the batch, select 'Discard Batch'.<br></li>" +
                            "<li>To stop scanning and save the scanned documents, select 'Stop Scanning'.</li></ul></html>"};
            String[] btns = new String[]{"Continue", "Discard Batch", "Stop Scanning"};
            int response = JOptionPane.showOptionDialog(this, msg, "Non Fatal Scanner Error",
                                                        JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
                                                        null, btns, btns[0]);
            // Only MAJOR and MINOR messages are answered through setContinue. UNKNOWN and
            // NON_FATAL are never resumed this way: Discard and Stop stop the scanner directly,
            // and Continue does nothing for them.
            if (response == 0) {
                // continue - if non fatal continue should be ok
                if (severity.equals(MessageSeverity.MAJOR) || severity.equals(MessageSeverity.MINOR)) {
                    message.setContinue(true);
                }
            } else if (response == 1) {
                // Discard Batch
                deleteBatch();
                if (!severity.equals(MessageSeverity.MAJOR) && !severity.equals(MessageSeverity.MINOR)) {
                    scanner.stop(false);
                } else {
                    message.setContinue(false);
                }
            } else if (response == 2) {
                // Stop Scanning
                if (!severity.equals(MessageSeverity.MAJOR) && !severity.equals(MessageSeverity.MINOR)) {
                    scanner.stop(false);
                } else {
                    message.setContinue(false);
                }
            } else {
                // Continue
                if (severity.equals(MessageSeverity.MAJOR) || severity.equals(MessageSeverity.MINOR)) {
                    message.setContinue(true);
                }
            }
        }
        } catch (SQLException ex) {
            com.qualario.assists.error.Error.handleError(321, "ScanLoad.systemMessage", ex);
        } catch (ScanningException ex) {
            com.qualario.assists.error.Error.handleError(390, "ScanLoad.systemMessage", ex);
        }

    }

    // wraps text into lines of at most maxLength characters separated by <br>
    private String formatHtmlText(String text, int maxLength) {
        // Breaks text at the last space that falls within the first maxLength characters, and
        // drops that space. For example, a 100-character text with maxLength 80 and its last such
        // space at index 74 gives 74 characters, then "<br>", then the remaining 25 characters.
        String value = "";

        while (true) {
            // if the text fits on a single line, exit the loop
            if (text.length() <= maxLength) {
                value += text;
                break;
            }

            // find the last space in the window
            int spaceIndex = text.substring(0, maxLength).lastIndexOf(' ');

            // if there is no usable space in the window, break at maxLength
            if (spaceIndex <= 0) {
                value += text.substring(0, maxLength) + "<br>";
                text = text.substring(maxLength);
                continue;
            }

            // add the text up to the space and a line break
            value += text.substring(0, spaceIndex) + "<br>";
            // trim the text and exclude the last space
            text = text.substring(spaceIndex + 1);
       }

        return value;
    }

    /** Handles messages from the scanner and lets the user continue, discard the booklet,
     * discard the batch or stop scanning.
     */
    public void scanMessage(ScanMessage message) {
        String messageText;
        String continueText;
        String discardBookletText;
        String discardBatchText;
        String stopText;
        int continueResponse;
        int discardBookletResponse;
        int discardBatchResponse;
        int stopResponse;
        boolean discardBookletOption;

        try {
        ErrorType et = message.getType();

        // set the default scanning error dialog parameters
        messageText = "Message from Scanner: " + message.getDescription();
        continueText = "To continue scanning, select 'Continue'";
        continueResponse = 0;
        discardBookletText = "To discard the current booklet and continue scanning, select 'Discard Booklet'";
        discardBookletResponse = 1;
        discardBatchText = "To stop scanning and discard the batch, select 'Discard Batch'";
        discardBatchResponse = 2;
        stopText = "To stop scanning and save the scanned documents, select 'Stop Scanning'";
        stopResponse = 3;
        // These defaults apply to error types not listed below, which get the full four-button
        // dialog.
        discardBookletOption = true;

        // Based on the scanning error type, change the message as to provide information on how to correct the scanning error
        // Based on the scanning error type, provide a somewhat limited set of recovery options

        if (et.equals(ErrorType.HOPPER_EMPTY)) {
            messageText = "The input hopper is empty";
            continueText = "To continue scanning, add sheets to the input hopper and select 'Continue'";
            discardBookletOption = false;
        } else if (et.equals(ErrorType.HOPPER_FULL)) {
            messageText = "The output hopper is full";
            continueText = "To continue scanning, remove the sheets in the output hopper and select 'Continue'";
            discardBookletOption = false;
        } else if (et.equals(ErrorType.PAGE_ORDER)) {
            messageText = "A page is out of order or missing";
            continueText = "To continue scanning, replace and reorder the sheet in the input hopper and select 'Continue'";
        } else if (et.equals(ErrorType.JAM)) {
            messageText = "There is a paper jam";
            continueText = "To continue scanning, replace the sheet in the input hopper and select 'Continue'";
            discardBookletOption = false;
        } else if (et.equals(ErrorType.DATA)) {
            messageText = "The scanner could not scan the sheet";
            continueText = "To continue scanning, place the last sheet scanned in the input hopper," +
                          " ensure it is placed in the hopper correctly, and select 'Continue'";
        } else if (et.equals(ErrorType.SHEET)) {
            messageText = "The scanner could not scan the sheet";
            continueText = "To continue scanning, place the last sheet scanned in the input hopper," +
                          " ensure it is placed in the hopper correctly, and select 'Continue'";
        } else if (et.equals(ErrorType.LITHOCODE)) {
            // litho-code errors are resumed automatically without asking the user
            scanner.setScanErrorResolution(ErrorResolution.RESUME);
            // Litho-code messages never show a dialog. The scan is resumed straight away and the
            // front/back check in documentCompleted handles the sheet.
            return;
        }
        
        // Without the Discard Booklet button the buttons shift left: Continue stays 0, Discard
        // Batch becomes 1 and Stop Scanning becomes 2. The discard-booklet response is moved to -1
        // so no button index maps to it.
        if (discardBookletOption == false) {
            discardBookletResponse = -1;
            discardBatchResponse = 1;
            stopResponse = 2;
        }

        // The heading wraps at 80 characters and the list items at 70.
        String msg = "<html><p>" + formatHtmlText(messageText, 80) + ".</p>" +
                     "<ul><li>" + formatHtmlText(continueText, 70) + ".<br></li>";

        if (discardBookletOption) {
            msg += "<li>" + formatHtmlText(discardBookletText, 70) + ".<br></li>";
        }

        msg += "<li>" + formatHtmlText(discardBatchText, 70) + ".<br></li>" +
               "<li>" + formatHtmlText(stopText, 70) + ".</li></html>";
        // The button order must match the response indices set above. With all four buttons,
        // Continue is 0, Discard Booklet 1, Discard Batch 2 and Stop Scanning 3. Changing the
        // order without changing those indices sends a choice to the wrong resolution.
        String[] btns = null;
        if (discardBookletOption) {
            btns = new String[]{"Continue", "Discard Booklet", "Discard Batch", "Stop Scanning"};
        } else {
            btns = new String[]{"Continue", "Discard Batch", "Stop Scanning"};
        }
        int response = JOptionPane.showOptionDialog(this, msg, "Scanner Message",
                                                    JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
                                                    null, btns, btns[0]);

        // Each branch sets exactly one resolution before returning. Any response that matches no
        // button, including -1 from closing the dialog, falls through to RESUME.
        if (response == continueResponse) {
            // continue the scan
            scanner.setScanErrorResolution(ErrorResolution.RESUME);
            return;
        } else if (response == discardBookletResponse) {
            // rescan the booklet (to discard the booklet, simply rescan and cancel)
            scanner.setScanErrorResolution(ErrorResolution.RESCAN);
            return;
        } else if (response == discardBatchResponse) {
            // stop and cancel the batch
            deleteBatch();
            // deleteBatch runs before STOP is set. If it throws SQLException, no resolution is
            // set, and the error goes to the handler at the end of this method.
            scanner.setScanErrorResolution(ErrorResolution.STOP);
            return;
        } else if (response == stopResponse) {
            // cancel the scan
            scanner.setScanErrorResolution(ErrorResolution.STOP);
            return;
        } else {
            // continue for all other responses (ie. for the X of the MessageDialog)
            scanner.setScanErrorResolution(ErrorResolution.RESUME);
            return;
        }
        } catch (SQLException ex) {
            com.qualario.assists.error.Error.handleError(321, "ScanLoad.scanMessage", ex);
        } catch (ScanningException ex) {
            com.qualario.assists.error.Error.handleError(390, "ScanLoad.scanMessage", ex);
        }

    }

    /** Method from ScanHandler Interface called when an error has been resolved
     */
    public void errorResolved() {
    }


    /* ****************  Data Management Methods ***************** */

    /** deletes the current batch of booklets and its scan group
     * @throws  java.sql.SQLException if there was an SQL error while
     * deleting booklets from the database.
     */
    protected void deleteBatch() throws SQLException {
        // Booklets are deleted and removed one at a time. If a delete throws, the ones not yet
        // reached stay in the list and the group is not deleted.
        Iterator it = scanBooklets.iterator();
        while (it.hasNext()) {
            ScanBooklet booklet = (ScanBooklet)it.next();
            booklet.delete(Application.instance.database.getConnection());
            it.remove();
        }
        if (scanGroup != null) {
        	scanGroup.delete(Application.instance.database.getConnection());
        }
        // scanBooklets is left empty and scanGroup null, matching the state after reset.
        scanGroup = null;
        // Refreshes the display directly rather than through invokeLater.
        updateDisplays();
    }

    /** Loads scanned data from a given file.
     * @param   file    A <code>File</code> object to load the scanned data from
     * @throws  java.io.IOException if an error occurs while reading from the file.
     * @throws  java.sql.SQLException if an error occurs while loading data into the
     * database.
     */
    protected void loadFromFile(File file) throws IOException, SQLException {
        // File.equals compares abstract pathnames. The same file reached through a different path
        // is not treated as a duplicate.
        if (fileHistory.contains(file)) {
            com.qualario.assists.util.Utility.displayInfo(this, "Duplicate File", "Data has already been loaded from this file.\n\nPlease select a different file to load, or proceed to the 'Edit' tab to import the data.");
            return;
        }

        if (!file.exists()) {
            com.qualario.assists.util.Utility.displayError(this, "File Not Found", "The selected file doesn't exist.\n\nPlease select a different file to load and try again.");
            return;
        }

        try {
            // if we are not expecting a group identification form, create a default group
            if (isGroupTest()) {
                scanGroup = null;
            } else {
                scanGroup = new ScanGroup(-1, false, false, new Timestamp(System.currentTimeMillis()), null);
                try {
                    scanGroup.startLock(Application.instance.database.getConnection());
                } catch (SQLException ex) {
                    com.qualario.assists.error.Error.handleError(321, "ScanLoad.systemMessage", ex);
                }
            }

            documentCount = 0;
            // try-with-resources closes the reader on the early returns and exceptions as well.
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // ensure that there aren't any blank lines
                    if (line.trim().length() == 0) {
                        continue;
                    }
                    // The pre-increment counts every non-blank line, including group lines and a
                    // line that then fails the application check.
                    Application.instance.displayIndeterminateProgress("Loading document " + ++documentCount);
                    // ensure the input file is for this application
                    String appNumber = line.substring(0, 3);
                    if (!getAppNumber().equals(appNumber)) {
                        com.qualario.assists.util.Utility.displayError(this, "Invalid File", "The selected file does not contain scan data for this application.\n\nPlease select a different file to load and try again.");
                        return;
                    }

                    // determine the formID of the line
                    int formID = getFormIDforDocNumber(Integer.parseInt(line.substring(18, 21)));
                    // When isGroupTest() is false, group form lines are skipped and the default
                    // group created above is kept for every booklet.
                    if (formID == 0) {
                        // document is a Group Identification Form
                        if (isGroupTest()) {
                            if (scanGroup != null) {
                                // stop the previous scan group
                                scanGroup.stopLock();
                            }
                            // start a new scan group
                            scanGroup = parseScanGroupLine(line);
                            scanGroup.startLock(Application.instance.database.getConnection());
                        }
                    } else {
                        // This is only reachable when isGroupTest() is true, because otherwise a
                        // default group already exists.
                        if (scanGroup == null) {
                            com.qualario.assists.util.Utility.displayError(this, "Error", "The first record was not a group identification form.");
                            return;
                        }
                        // document is a test booklet or answer sheet and a Group Identification Form has
                        // been scanned
                        // parse the line and save the booklet to the database
                        ScanBooklet booklet = parseScanBookletLine(line, formID, scanGroup.getID());
                        scanBooklets.add(booklet);
                        booklet.save(Application.instance.database.getConnection());
                    }
                    SwingUtilities.invokeLater(new Runnable () {
                        public void run() {
                            updateDisplays();
                        }
                    });
                }
            }

            // add the file to the file history to protect against double loading
            fileHistory.add(file);
        } catch (RuntimeException ex) {
            // indicates an improper file was selected - informing the user is sufficient.
            com.qualario.assists.util.Utility.displayError(this, "Error", "There was an error loading data from the selected file.\n\nPlease verify that the file you have selected contains scan data for this application and try again.");
            ex.printStackTrace();
        } finally {
            // Runs on every exit path, including the early returns, and stops the lock of
            // whichever group is current: the default one or the last parsed one.
            if (scanGroup != null) {
                // stop the current scan group
                scanGroup.stopLock();
            }
        }
    }

    /** Creates an empty scan group and starts its lock
     */
    protected void createEmptyScanGroup() {
        // Same default group as in sessionInit. A lock failure is only printed.
        try {
            scanGroup = new ScanGroup(-1, false, false, new Timestamp(System.currentTimeMillis()), null);
            scanGroup.startLock(Application.instance.database.getConnection());
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }
}
