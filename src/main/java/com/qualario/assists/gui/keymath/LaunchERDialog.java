/*
 * Lets the user choose how to start the Essential Resources program: with a KeyMaths-3 test record
 * or as a stand alone application. The constructor builds absolutely positioned controls, selects
 * the test record option and makes the launch button the default. The radio handlers relabel that
 * button for the chosen path. Launching switches the application's panel and tool-bar before the
 * dialog disposes itself, while Cancel only hides and disposes it. main shows the dialog on its
 * own for testing.
 */
package com.qualario.assists.gui.keymath;

import com.qualario.assists.util.Utility;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

public class LaunchERDialog extends JDialog {
    
    /** Creates new form LaunchERDialog */
    public LaunchERDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // The text area is non-opaque, so this panel colour shows behind its text.
        getContentPane().setBackground(Application.getColor("color_pnl"));
        Utility.setOpacity(this);
        // A fixed 410x280 replaces the size that pack() chose in initComponents, so every bounds
        // rectangle fits: the text area reaches x=400 (10+390) and the buttons reach y=233
        // (210+23).
        setSize(new Dimension(410, 280));
        // Centring uses the current size, so it must come after setSize.
        setLocationRelativeTo(parent);
        
        // We will default to the km record radio button
        kmRecordRB.setSelected(true);
        
        // Let's specify the 'Next' (default) button for the root pane
        getRootPane().setDefaultButton(launchBtn);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {//GEN-BEGIN:initComponents
        launchBtnGrp = new ButtonGroup();
        staticTextArea = new JTextArea();
        kmRecordRB = new JRadioButton();
        standAloneRB = new JRadioButton();
        launchBtn = new JButton();
        cancelBtn = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Launch Essential Resources Application");
        // With no layout manager, each component is placed by the setBounds call that follows its
        // add.
        getContentPane().setLayout(null);

        staticTextArea.setColumns(20);
        staticTextArea.setEditable(false);
        staticTextArea.setFont(Application.getFont("font_plain_11"));
        staticTextArea.setLineWrap(true);
        staticTextArea.setRows(5);
        // getSoftwareName() is called during construction, and it only returns a constant, so no
        // fields need to be ready yet.
        staticTextArea.setText("KeyMaths-3 Essential Resources (KeyMaths-3 ER) is an intervention program delivering instruction on selected mathematics content typically presented in kindergarten\u2013Year 5.  It represents the instructional component that links directly to the " + getSoftwareName() + ". By starting this programme you will be able to search, preview, and print selected ER lessons, student practice sheets, and tests.  If started with a KeyMaths test record you will obtain a pre-selected set of lessons, student practice sheets, and tests tailored to the examinee\u2019s functional level.");
        staticTextArea.setWrapStyleWord(true);
        staticTextArea.setBorder(null);
        staticTextArea.setMinimumSize(new Dimension(160, 70));
        staticTextArea.setOpaque(false);
        staticTextArea.setRequestFocusEnabled(false);
        staticTextArea.setVerifyInputWhenFocusTarget(false);
        getContentPane().add(staticTextArea);
        staticTextArea.setBounds(10, 10, 390, 130);

        // Adding both radio buttons to one group keeps at most one of them selected.
        launchBtnGrp.add(kmRecordRB);
        kmRecordRB.setText("Launch Essential Resources with a KeyMaths-3 test record");
        kmRecordRB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                kmRecordRBActionPerformed(evt);
            }
        });
        getContentPane().add(kmRecordRB);
        // Its width comes from its own preferred size, while the stand alone option below uses a
        // fixed 293 pixels.
        kmRecordRB.setBounds(30, 150, kmRecordRB.getPreferredSize().width, 23);

        launchBtnGrp.add(standAloneRB);
        standAloneRB.setText("Launch Essential Resources as a stand alone application");
        standAloneRB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                standAloneRBActionPerformed(evt);
            }
        });
        getContentPane().add(standAloneRB);
        standAloneRB.setBounds(30, 170, 293, 23);

        launchBtn.setText("Next");
        launchBtn.setMaximumSize(new Dimension(75, 23));
        launchBtn.setMinimumSize(new Dimension(75, 23));
        launchBtn.setPreferredSize(new Dimension(75, 23));
        launchBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                launchBtnActionPerformed(evt);
            }
        });
        getContentPane().add(launchBtn);
        // Launch sits at x=120 and Cancel at x=210, leaving a 15 pixel gap after the 75 pixel
        // launch button.
        launchBtn.setBounds(120, 210, 75, 23);

        cancelBtn.setText("Cancel");
        cancelBtn.setMaximumSize(new Dimension(75, 23));
        cancelBtn.setMinimumSize(new Dimension(75, 23));
        cancelBtn.setPreferredSize(new Dimension(75, 23));
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Cancel closes the dialog without changing the panel or the tool-bar.
                setVisible(false);
                dispose();
            }
        });
        getContentPane().add(cancelBtn);
        cancelBtn.setBounds(210, 210, 75, 23);

        pack();
    }//GEN-END:initComponents

    private void launchBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_launchBtnActionPerformed
        // Let's change to the correct panel depending on which radio button has been selected
        if (kmRecordRB.isSelected()) {
            // The test record path opens the ER administration choice on the student panel. The
            // stand alone path goes directly to the ER selection panel.
            Application.instance.selectPanel("student_panel", "er_select_admin");
        } else {
            Application.instance.selectPanel("er_main_panel", "selection_panel");
        }
        
        // Make sure we are viewing the correct tool-bar
        ((Application) Application.instance).changeToolBar(Application.ER_TOOLBAR);
        
        // The dialog disposes itself only after the panel and tool-bar changes, so it is never
        // reused once launched.
        setVisible(false);
        dispose();
    }//GEN-LAST:event_launchBtnActionPerformed

    private void standAloneRBActionPerformed(ActionEvent evt) {//GEN-FIRST:event_standAloneRBActionPerformed
        standAloneRB.setSelected(!standAloneRB.isSelected());
        kmRecordRB.setSelected(!standAloneRB.isSelected());
        // The stand alone path has no further step in this dialog, so the button reads "Launch"
        // instead of "Next".
        launchBtn.setText("Launch");
    }//GEN-LAST:event_standAloneRBActionPerformed

    private void kmRecordRBActionPerformed(ActionEvent evt) {//GEN-FIRST:event_kmRecordRBActionPerformed
        kmRecordRB.setSelected(!kmRecordRB.isSelected());
        standAloneRB.setSelected(!kmRecordRB.isSelected());
        // This restores the "Next" label set in initComponents, matching the step that follows the
        // test record path.
        launchBtn.setText("Next");
    }//GEN-LAST:event_kmRecordRBActionPerformed
    
    /**
     * Return the software name.
     * @return The name of this edition.
     */
    private String getSoftwareName() {
        // This edition name is embedded in the description shown in the text area.
        return ("KeyMaths-3 Australian Edition");
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton cancelBtn;
    private JRadioButton kmRecordRB;
    private JButton launchBtn;
    private ButtonGroup launchBtnGrp;
    private JRadioButton standAloneRB;
    private JTextArea staticTextArea;
    // End of variables declaration//GEN-END:variables
    
    /**
     * This is just test code.
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // The dialog is built and shown on the event dispatch thread.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // The unshown JFrame only serves as the parent, and the dialog is modal.
                LaunchERDialog dialog = new LaunchERDialog(new JFrame(), true);
                dialog.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        // Closing ends the test JVM, because DISPOSE_ON_CLOSE alone would not stop
                        // the process.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
}
