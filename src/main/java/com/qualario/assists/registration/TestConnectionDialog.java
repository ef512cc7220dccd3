/*
 * Shows a small undecorated notice with an indeterminate progress bar while Database.testConnect
 * runs against a DBInfo record. When the window opens, a background thread runs the test, stores
 * its result in okToSave and hides the dialog. A caller builds it with the three-argument
 * constructor, calls setVisible(true), which blocks if the dialog is modal, and then reads
 * getOKToSave.
 */
package com.qualario.assists.registration;

import com.qualario.assists.database.Database;
import com.qualario.assists.gui.Application;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * Dialog for testing connectivity by database credentials
 */
public class TestConnectionDialog extends JDialog {
    /**
     * Set once by the three-argument constructor; the two-argument constructor leaves it null and
     * registers no test.
     */
    private DBInfo dbInformation = null;
    /**
     * Stays false until the worker thread finishes, so reading it before the dialog hides returns
     * false even for a reachable server.
     */
    private boolean okToSave = false;
    
    /**
     * Constructor with database information
     * @param parent
     * @param modal
     * @param info
     */
    public TestConnectionDialog(Frame parent, boolean modal, DBInfo info) {
        // Delegating first builds the components, so the window listener below is attached to a
        // fully laid-out dialog.
        this(parent, modal);
        setDBInfo(info);
        // The test runs on its own thread, started once the dialog is shown, so a modal
        // setVisible(true) by the caller can block while the worker closes the dialog when done.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowOpened(java.awt.event.WindowEvent e) {
                testConnection();
            }
        });
    }
    
    /**
     * Creates new form TestConnectionDialog
     */
    public TestConnectionDialog(Frame parent, boolean model) {
        super(parent, model);
        initComponents();
    }

    private void setDBInfo( DBInfo info) {
        // Rejecting null here makes the constructor fail at once, rather than letting the worker
        // thread pass null to testConnect later.
        if ( info == null ) {
            throw new IllegalArgumentException("TestConnectionDialog.setDBInfo: info cannot be null.");
        }
        dbInformation = info;
    }

    private void testConnection() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker thread assigns the result just before it hides the dialog, so a
                // caller that was blocked by a modal setVisible(true) can read it once that call
                // returns.
                okToSave = Database.testConnect(dbInformation);
                setVisible(false);
            }
        });
        thread.start();
    }
    
    public boolean getOKToSave() {
        return this.okToSave;
    }
    
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        outerPnl = new JPanel();
        jProgressBar1 = new JProgressBar();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();

        getContentPane().setLayout(null);

        // The close button does nothing, and the dialog is undecorated as well, so the worker's
        // setVisible(false) is the only way the dialog closes.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);
        setUndecorated(true);
        outerPnl.setLayout(null);

        outerPnl.setBackground(new Color(255, 255, 255));
        outerPnl.setBorder(new TitledBorder(null, "Notification", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, Application.getFont("font_plain_11"), new Color(0, 0, 0)));
        jProgressBar1.setIndeterminate(true);
        outerPnl.add(jProgressBar1);
        jProgressBar1.setBounds(10, 70, 280, 19);

        jPanel1.setLayout(null);

        jPanel1.setBackground(new Color(255, 255, 255));
        jPanel1.setBorder(new LineBorder(new Color(153, 153, 153)));
        jLabel1.setFont(Application.getFont("font_plain_11"));
        jLabel1.setText("Testing Connection. Please Wait...");
        jPanel1.add(jLabel1);
        jLabel1.setBounds(10, 10, 220, 14);

        outerPnl.add(jPanel1);
        jPanel1.setBounds(10, 20, 280, 50);

        getContentPane().add(outerPnl);
        outerPnl.setBounds(0, 0, 300, 100);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the 300 by 100 window on the screen; on a 1920 by 1080 screen this gives x = 810
        // and y = 490.
        setBounds((screenSize.width-300)/2, (screenSize.height-100)/2, 300, 100);
    }// </editor-fold>//GEN-END:initComponents
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Uses the two-argument constructor, so no DBInfo is set and no test starts; the dialog
        // shows only its layout.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                new TestConnectionDialog(new JFrame(), true).setVisible(true);
            }
        });
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JProgressBar jProgressBar1;
    private JPanel outerPnl;
    // End of variables declaration//GEN-END:variables
    
}
