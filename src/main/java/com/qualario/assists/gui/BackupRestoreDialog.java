/*
 * A modal Swing dialog that lists the files in the application's backups directory and lets the
 * user make a new backup, delete selected backup files or restore the database from one of them.
 * Backup and restore run on a background thread held in app.workerThread; while that field is
 * non-null, further Backup or Restore clicks are ignored. updateControls recomputes which buttons
 * are enabled from application availability, the logOut flag and the list selection, and both the
 * selection listener and the workers call it. A restore either feeds a zip's DATA entry to the
 * database, or, for file type 2, closes the local database, moves its data directory aside, unzips
 * the backup in its place and reconnects. getBackupRow turns each file name into a BackupRow for
 * the list, or rejects it.
 */
package com.qualario.assists.gui;

import com.qualario.assists.registration.DBInfo;
import com.qualario.assists.util.Maintenance;
import com.qualario.assists.util.Utility;
import com.melvivik.assists.framework.gui.util.ButtonUtility;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileInputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.DefaultListModel;
import javax.swing.event.ListSelectionEvent;

public class BackupRestoreDialog extends javax.swing.JDialog {

    private Application app = null;
    /**
     * Backup type passed to doBackup; it defaults to 1 and becomes 2 whenever the preferences
     * describe a local database, which also makes restore skip the maintenance check.
     */
    private int type = 1;

    public BackupRestoreDialog(Application app) {
        // Delegates with type 1, but the other constructor still switches to 2 for a local
        // database.
        this(app, 1);
    }

    /**
     * Creates new form BackupRestoreDialog
     */
    public BackupRestoreDialog(Application app, int type) {
        super(app, true);
        this.app = app;
        this.type = type;
        DBInfo dbi = app.getDBInfoFromPrefs();
        // The local-database check overrides whatever type the caller passed.
        if (dbi != null && dbi.isLocal()) {
            this.type = 2;
        }
        initComponents();
        // Built only after initComponents, because before that every component field is still
        // null.
        focusList = generateFocusList();
        if (focusList != null && focusList.length > 0) {
            setFocusTraversalPolicy(new GenericTraversalPolicy(focusList));
            setFocusCycleRoot(true);
        }

        Utility.setOpacity(this);
        Utility.centerComponent(this);
        // init ends with setVisible(true) on this modal dialog, so the constructor does not return
        // until the dialog is hidden.
        init();
    }

    protected void init() {
        // Paired with app.updateControls(true) in formWindowClosing.
        app.updateControls(false);

        updateList();
        // The listener is attached to the selection model, which later setModel calls in
        // updateList keep, so it keeps working after every refresh.
        backupsList.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                updateControls();
            }
        });

        // Selecting the first entry fires the listener and sets the first button states; if that
        // entry is the "No Backups" string, restore and delete stay disabled because it is not a
        // BackupRow.
        backupsList.setSelectedIndex(0);
        ButtonUtility.setButtonSizesTheSame(buttonPnl);
        setVisible(true);
    }

    /**
     * Generates the focus list and sets tab focus accordingly
     */
    protected Component[] generateFocusList() {
        return new Component[]{backupsList, cancelBtn, backupBtn, restoreBtn, deleteBtn};
    }

    /**
     * Rebuilds the whole list model from the directory on each call, which also clears the current
     * selection.
     */
    public void updateList() {
        DefaultListModel listModel = new DefaultListModel();
        File bu = app.getBackupsDirectory();
        String[] list = bu.list();
        int len = list.length;
        // The placeholder appears only when the directory has no entries at all; if every entry is
        // hidden or rejected, the list is simply empty.
        if (len < 1) {
            listModel.addElement("    No Backups");
        } else {
            // Names start with an 8-digit yyyyMMdd date and a 6-digit HHmmss time, so sorting by
            // name puts the oldest backup first.
            Arrays.sort(list);
            for (int i = 0; i < len; i++) {
                String s = list[i];
                if (!s.startsWith(".")) {
                    // Files whose names do not match the backup pattern come back as null and are
                    // left out.
                    BackupRow br = getBackupRow(new File(bu, s), this);
                    if (br != null) {
                        listModel.addElement(br);
                    }
                }
            }
        }
        backupsList.setModel(listModel);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        mainPnl = new javax.swing.JPanel();
        infoTA = new javax.swing.JTextArea();
        backupsSP = new javax.swing.JScrollPane();
        backupsList = new javax.swing.JList();
        buttonPnl = new javax.swing.JPanel();
        cancelBtn = new javax.swing.JButton();
        backupBtn = new javax.swing.JButton();
        restoreBtn = new javax.swing.JButton();
        deleteBtn = new javax.swing.JButton();

        // Closing the window also runs formWindowClosing through the listener below, so the
        // application's controls are re-enabled on every close path.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Backup/Restore Database");
        setModal(true);
        setName("BackupRestoreDialog");
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        mainPnl.setLayout(new java.awt.BorderLayout());

        mainPnl.setBackground(Application.getColor("color_pnl"));
        mainPnl.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createMatteBorder(8, 8, 8, 8, new java.awt.Color(255, 255, 255)), javax.swing.BorderFactory.createTitledBorder(null, "", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(51, 51, 51))));
        mainPnl.setMinimumSize(new java.awt.Dimension(450, 300));
        mainPnl.setPreferredSize(new java.awt.Dimension(500, 350));
        infoTA.setEditable(false);
        infoTA.setFont(new java.awt.Font("SansSerif", 0, 14));
        infoTA.setLineWrap(true);
        infoTA.setText("Press 'Backup' to backup the database's current information, or select a previous backup from the list and press 'Restore' to restore the database to a previously saved state.\n");
        infoTA.setWrapStyleWord(true);
        infoTA.setAutoscrolls(false);
        infoTA.setFocusable(false);
        infoTA.setName("infoTA");
        infoTA.setOpaque(false);
        mainPnl.add(infoTA, java.awt.BorderLayout.NORTH);

        backupsSP.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        backupsSP.setViewportView(backupsList);

        mainPnl.add(backupsSP, java.awt.BorderLayout.CENTER);

        buttonPnl.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 4, 5));

        buttonPnl.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        buttonPnl.setOpaque(false);
        cancelBtn.setText("Close");
        cancelBtn.setActionCommand("Cancel");
        cancelBtn.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelBtnActionPerformed(evt);
            }
        });

        buttonPnl.add(cancelBtn);

        backupBtn.setText("Backup");
        // Backup, Restore and Delete start disabled; only updateControls enables them.
        backupBtn.setEnabled(false);
        backupBtn.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backupBtnActionPerformed(evt);
            }
        });

        buttonPnl.add(backupBtn);

        restoreBtn.setText("Restore");
        restoreBtn.setEnabled(false);
        restoreBtn.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                restoreBtnActionPerformed(evt);
            }
        });

        buttonPnl.add(restoreBtn);

        deleteBtn.setText("Delete");
        deleteBtn.setEnabled(false);
        deleteBtn.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteBtnActionPerformed(evt);
            }
        });

        buttonPnl.add(deleteBtn);

        mainPnl.add(buttonPnl, java.awt.BorderLayout.SOUTH);

        getContentPane().add(mainPnl, java.awt.BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents
    /**
     * Written on the event thread when Restore is clicked and read by the worker thread it starts.
     */
    boolean autoBackupFirst = false;
    /**
     * Becomes true after a successful restore and keeps Restore and Delete disabled; it is cleared
     * again when the application does not require a login.
     */
    public boolean logOut = false;

    private void restoreBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_restoreBtnActionPerformed
        // A running backup or restore owns app.workerThread, so this click is ignored rather than
        // queued.
        if (app.workerThread != null) {
            return;
        }
        // Set when the control key is NOT held, meaning an automatic backup is made first
        autoBackupFirst = (evt.getModifiers() & InputEvent.CTRL_MASK) == 0;
        app.workerThread = new Thread(new Runnable() {

            @Override
            public void run() {
                logOut = false;

                try {
                    updateControls();

                    // With a non-local type the restore runs only if checkMaint returns an object;
                    // a local type-2 setup skips the check. maint.stop receives 1 after a
                    // successful restore, otherwise 0.
                    Maintenance maint = type == 2 ? null : Maintenance.checkMaint(BackupRestoreDialog.this, app.database, app.user.getId(), "Restore", 10);
                    if (maint != null || type == 2) {
                        logOut = doRestore(autoBackupFirst);
                        if (maint != null) {
                            maint.stop(logOut ? 1 : 0);
                        }
                        // The property change fires after every attempt that returns normally,
                        // including a cancelled confirmation.
                        app.firePropertyChangeListenerPropertyChange(new PropertyChangeEvent(app, "database", null, app.database));
                    }
                } catch (SQLException sqle) {
                    // Any failure, including exceptions that doRestore wrapped, ends the process
                    // here, so the workerThread reset below is not reached.
                    com.qualario.assists.error.Error.handleError(371, "BackupRestoreDialog.restoreBtnActionPerformed", sqle);
                    System.exit(1);
                }
                app.workerThread = null;
                // Without a login requirement there is nothing to log out of, so Restore and
                // Delete may be re-enabled.
                if (!app.requiresLogin()) {
                    logOut = false;
                }
                updateControls();
            }
        });

        app.workerThread.setPriority(Thread.NORM_PRIORITY);
        app.workerThread.start();
    }//GEN-LAST:event_restoreBtnActionPerformed

    /**
     * Performs the actually restore operation
     */
    protected boolean doRestore(boolean autoBackupFirst) throws SQLException {
        try {
            BackupRow currentBackupRow = (BackupRow) backupsList.getSelectedValue();
            if (currentBackupRow == null) {
                return false;
            }
            DBInfo dbi = app.getDBInfoFromPrefs();
            boolean localDb = (dbi != null && dbi.isLocal());
            boolean type2 = currentBackupRow.getFileType() == 2;
            // Type-2 backups are whole data directories, so they are accepted only when the
            // database is local.
            if (type2 && !localDb) {
                throw new Exception("BackupRestoreDialog.doRestore: " + "Backup file type 2 is only for local databases");
            }
            File restoreFile = currentBackupRow.getFile();
            // Warn when more than one product shares this database
            String assists = "";
            // Counts the PRODUCT rows. With 2 rows, both descriptions are listed in a warning
            // above the confirmation question; with 0 or 1 row, no warning is shown.
            Statement st = app.database.createStatement();
            ResultSet rs = st.executeQuery("SELECT DESCRIPTION FROM PRODUCT");
            int num = 0;
            while (rs.next()) {
                assists += rs.getString(1) + "\n";
                num++;
            }
            st.close();
            String s = "";
            if (num > 1) {
                s = "This database is shared by the following products:\n\n" + assists + "\nIf you choose to continue, ALL products will be " + "restored back to a previously saved state.\n\n";
            }
            int restore = Utility.displayYesNo(this, "Restore Database from Backup File", s + "Are you sure you want to restore the database from the backup file dated " + currentBackupRow.getDateString() + " ?");
            // Only a result of 0 lets the restore continue.
            if (restore != 0) {
                return false;
            }

            // The backup is made before anything is changed, so a failure here leaves the database
            // untouched.
            if (autoBackupFirst) {
                app.displayIndeterminateProgress("Backing up database information...", this);
                // Automatically retain a copy of the current database
                if (!Application.instance.database.doBackup(app, true, type, app.getBackupsDirectory())) {
                    app.hideIndeterminateProgress();
                    Utility.displayError(this, "Auto Backup Error", "An error occurred while performing an automatic database backup.  The database restore was NOT performed.  \n\nTo perform a database restore without an automatic backup, hold down the 'control' key while clicking on the 'Restore' button.");
                    updateList();
                    return false;
                }

                app.hideIndeterminateProgress();
                // The refresh clears the list selection, but the file to restore was captured in
                // currentBackupRow earlier, so the restore still uses it.
                updateList();
            }
            app.displayIndeterminateProgress("Restoring database information...", this);
            if (!type2) {
                ZipInputStream zip = new ZipInputStream(new FileInputStream(restoreFile));
                try {
                    ZipEntry ze = zip.getNextEntry();
                    // The first archive entry must be named DATA. An archive with no entries gives
                    // a null entry, and the resulting exception is rethrown as SQLException.
                    if (!ze.getName().equals("DATA")) {
                        throw new Exception("Invalid Backup File - " + ze.getName());
                    }
                    if (app.keepAlive != null) {
                        app.keepAlive.stop();
                    }
                    System.out.println("Restore database from file: " + restoreFile.getName());
                    // The stream is positioned at the DATA entry; the finally block closes the
                    // archive even when the restore fails.
                    app.database.restoreDatabase(zip);
                } finally {
                    zip.close();
                }
            } else {
                File projDataDir = app.getDataFileLocation();
                File databaseDir = new File(projDataDir, "data");
                if (!databaseDir.exists() || !databaseDir.isDirectory()) {
                    throw new Exception("BackupRestoreDialog.doRestore: " + "Unable to locate database directory");
                }
                // close all connections to the database to allow the directory rename
                app.closeDatabase(true);

                File oldFile = new File(projDataDir, "data.old");
                // A data.old directory left from an earlier restore is removed so the rename can
                // take that name; the current data then stays as data.old.
                if (oldFile.exists() && oldFile.isDirectory()) {
                    Utility.deleteFile(oldFile);
                }
                if (!databaseDir.renameTo(oldFile)) {
                    throw new Exception("BackupRestoreDialog.doRestore: " + "Unable to rename database directory");
                }
                // Recreates the File object for the now-vacant path and creates an empty directory
                // for the unzip.
                databaseDir = new File(projDataDir, "data");
                databaseDir.mkdirs();
                // Unzip the backup file into the data database directory
                Utility.unzipFile(databaseDir, restoreFile);
                // connect to the new database
                app.connectToApplicationDatabase(dbi);
            }
            updateList();
            updateControls();
            app.hideIndeterminateProgress();
            System.out.println("Restore successful");
            // When a login is required, the message also suggests restarting the application.
            Utility.displayInfo(this, "Restore Complete", "The database information has been successfully restored." + (app.requiresLogin() ? "  It may be necessary to restart the application to continue using this product." : ""));
            return true;
        } catch (Exception e) {
            // The progress display is hidden before the exception is wrapped, so a failure never
            // leaves it on screen.
            app.hideIndeterminateProgress();
            e.printStackTrace();
            throw new SQLException("BackupRestoreDialog.doRestore: " + e.toString());
        } finally {
            updateControls();
        }
    }

    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        // Hiding the modal dialog lets the blocked setVisible call in init, and so the
        // constructor, return.
        app.updateControls(true);
        setVisible(false);
    }//GEN-LAST:event_formWindowClosing

    private void deleteBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteBtnActionPerformed
        // Delete is enabled only when the first selected entry is a BackupRow; after confirmation,
        // every selected file is deleted and the list is rebuilt.
        Object[] selectedRows = backupsList.getSelectedValues();
        if (selectedRows == null) {
            return;
        }
        // For example, 3 selected rows give "s" in both the title and the question.
        String plural = selectedRows.length > 1 ? "s" : "";
        if (Utility.displayYesNo(this, "Delete Old Backup File" + plural, "Are you sure you want to permanently delete the selected backup file" + plural + "?") == 0) {
            for (int i = 0; i < selectedRows.length; i++) {
                BackupRow br = (BackupRow) selectedRows[i];
                br.getFile().delete();
            }
            updateList();
        }
    }//GEN-LAST:event_deleteBtnActionPerformed

    private void backupBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_backupBtnActionPerformed
        // The same workerThread guard as in Restore keeps the two operations from overlapping.
        if (app.workerThread != null) {
            return;
        }

        app.workerThread = new Thread(new Runnable() {

            @Override
            public void run() {
                updateControls();
                // The progress display was shown on the event thread before start; the worker
                // hides it whether or not doBackup succeeds, and only success shows the
                // confirmation.
                if (Application.instance.database.doBackup(app, false, type, app.getBackupsDirectory())) {
                    app.hideIndeterminateProgress();
                    Utility.displayInfo(BackupRestoreDialog.this, "Backup Complete", "The database information has been saved.");
                }
                app.hideIndeterminateProgress();
                updateList();
                // Cleared before the final updateControls so that later clicks are accepted again.
                app.workerThread = null;
                updateControls();
            }
        });

        app.displayIndeterminateProgress("Backing up database information...", this);
        app.workerThread.setPriority(Thread.NORM_PRIORITY);
        app.workerThread.start();
    }//GEN-LAST:event_backupBtnActionPerformed

    private void cancelBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelBtnActionPerformed
        // Close takes the same path as closing the window; the event argument is not used.
        formWindowClosing(null);
    }//GEN-LAST:event_cancelBtnActionPerformed

    /**
     * Close and Backup depend only on Application.isAvailable(). Delete needs at least one
     * selected row whose first entry is a BackupRow, and Restore needs exactly one; logOut
     * disables both. For example, two selected backups enable Delete but not Restore.
     */
    protected void updateControls() {
        boolean restoreEnabled = false;
        boolean deleteEnabled = false;
        boolean cancelEnabled = false;
        boolean backupEnabled = false;

        if (Application.isAvailable()) {
            cancelEnabled = true;
            backupEnabled = true;
            if (!logOut) {
                Object[] rowsSelected = backupsList.getSelectedValues();
                if (rowsSelected.length > 0 && rowsSelected[0] instanceof BackupRow) {
                    deleteEnabled = true;
                }
                if (rowsSelected.length == 1 && rowsSelected[0] instanceof BackupRow) {
                    restoreEnabled = true;
                }
            }
        }

        restoreBtn.setEnabled(restoreEnabled);
        deleteBtn.setEnabled(deleteEnabled);
        cancelBtn.setEnabled(cancelEnabled);
        backupBtn.setEnabled(backupEnabled);

    }

    /**
     * Accepts only existing files named like 8-digit date, "_", 6-digit time, "_", type, ending
     * ".jar", with a total length of 24, 26 or 28. In the 4-token form, the last token begins with
     * a one-digit file type. Any parse failure is swallowed, so the file is logged and null is
     * returned.
     */
    public BackupRow getBackupRow(File bu, BackupRestoreDialog brd) {
        if (bu == null) {
            return null;
        }
        BackupRow br = null;
        try {
            if (bu.exists() && !bu.isDirectory()) {
                String name = bu.getName();
                if (name.endsWith(".jar") && (name.length() == 24 || name.length() == 26 || name.length() == 28)) {
                    StringTokenizer nameTokenizer = new StringTokenizer(name, "_");
                    String[] nameTokens = new String[nameTokenizer.countTokens()];
                    int i = 0;
                    while (nameTokenizer.hasMoreTokens()) {
                        nameTokens[i++] = nameTokenizer.nextToken();
                    }
                    String date = nameTokens[0];
                    // d and t are parsed only to prove that the tokens are all digits; their
                    // values are not used.
                    int d = Integer.parseInt(date); // Check for ints
                    String time = nameTokens[1];
                    int t = Integer.parseInt(time);
                    // Check for new type backup (file type)
                    int fileType = 1;
                    if (nameTokens.length == 4) {
                        fileType = Integer.parseInt(nameTokens[3].substring(0, 1));
                    }
                    // -- name token position 2 differs when we use file type backup
                    String type = null;
                    // With 3 tokens, the type is the third token up to its first '.', for example
                    // "xyz.jar" gives "xyz".
                    if (nameTokens.length == 3) {
                        String typeToken = nameTokens[2];
                        int endIndex = typeToken.indexOf('.');
                        type = typeToken.substring(0, endIndex);
                    } else if (nameTokens.length == 4) {
                        type = nameTokens[2]; // type
                    }
                    if (type != null && type.length() > 0) {
                        // Capitalises only the first letter, so "xYZ" becomes "Xyz".
                        type = type.substring(0, 1).toUpperCase() + type.substring(1, type.length()).toLowerCase();
                    }
                    // Reorders yyyyMMdd into MM/dd/yyyy for display.
                    date = date.substring(4, 6) + "/" + date.substring(6) + "/" + date.substring(0, 4);

                    if (type != null) {
                        br = new BackupRow(date, time, type + " Backup", bu, fileType);
                    }
                }
            }
        } catch (Exception e) {
        }
        if (br == null) {
            // Every rejected file in the directory is reported here, including any that are not
            // backups at all.
            System.err.println("BackupRestoreDialog: " + "Invalid Backup File " + bu.getAbsolutePath());
        }
        return (br);
    }

    /**
     * One parsed backup file; the list shows its toString text, and restore and delete read its
     * file and file type.
     */
    private class BackupRow {

        private File backupFile;
        private String date;
        private String parsedTime;
        private String backupType;
        private int fileType = 1;

        private BackupRow(String date, String time, String backupType, File backUpFile, int fileType) {

            this.date = date;
            // Turns HHmmss into HH:mm:ss; a token shorter than 4 characters throws here, and
            // getBackupRow's catch turns that into a rejected file.
            this.parsedTime = time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4);
            this.backupType = backupType;
            this.backupFile = backUpFile;
            this.fileType = fileType;

        }

        public File getFile() {
            return backupFile;
        }

        public String getDateString() {
            return date;
        }

        /**
         * @return the fileType
         */
        public int getFileType() {
            return fileType;
        }

        @Override
        public String toString() {
            return "    " + date + "          " + parsedTime + "          " + backupType;
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton backupBtn;
    private javax.swing.JList backupsList;
    private javax.swing.JScrollPane backupsSP;
    private javax.swing.JPanel buttonPnl;
    private javax.swing.JButton cancelBtn;
    private javax.swing.JButton deleteBtn;
    private javax.swing.JTextArea infoTA;
    private javax.swing.JPanel mainPnl;
    private javax.swing.JButton restoreBtn;
    // End of variables declaration//GEN-END:variables
    private final Component[] focusList;
}
