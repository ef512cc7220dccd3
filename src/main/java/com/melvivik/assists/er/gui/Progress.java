package com.melvivik.assists.er.gui;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;

/**
 * A progress dialog for displaying busy indication.
 */
public class Progress extends JDialog {
  private JPanel jPanel2;
  private JProgressBar jProgressBar1;
  private JTextArea jTextArea1;

    /**
     * Build the Progress window
     * @param parent the owner frame of the dialog
     * @param modal modality flag for the dialog
     */
    public Progress(java.awt.Frame parent, boolean modal) {
    // An undecorated busy dialog with a text area above an indeterminate bar.
    super(parent, modal);
    initComponents();
  }

    /**
     * initialize the Progress components
     */
    private void initComponents() {
    jPanel2 = new JPanel();
    jTextArea1 = new JTextArea();
    jProgressBar1 = new JProgressBar();

    getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.X_AXIS));

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setResizable(false);
    jPanel2.setLayout(new BoxLayout(jPanel2, BoxLayout.Y_AXIS));

    jPanel2.setBackground(new java.awt.Color(255, 255, 255));
    jPanel2.setBorder(new LineBorder(new java.awt.Color(0, 0, 0)));
    jPanel2.add(jTextArea1);

    jProgressBar1.setIndeterminate(true);
    jPanel2.add(jProgressBar1);

    getContentPane().add(jPanel2);

    // Centres the fixed 338x195 window on screen. On a 1920x1080 screen it lands at x 791, y 442.
    java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
    setBounds((screenSize.width-338)/2, (screenSize.height-195)/2, 338, 195);
  }

    /**
     *
     * @param args the command line arguments
     */
    public static void main(String args[]) {
    // Opens a standalone modal dialog with a throwaway owner frame.
    java.awt.EventQueue.invokeLater(new Runnable() {
      public void run() {
        new Progress(new javax.swing.JFrame(), true).setVisible(true);
      }
    });
  }
}
