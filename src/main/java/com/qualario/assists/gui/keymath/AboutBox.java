package com.qualario.assists.gui.keymath;

import com.melvivik.assists.framework.database.Product;
import com.melvivik.assists.framework.gui.util.ButtonUtility;

import javax.swing.ImageIcon;

/** About box for our application.  This class has been customized for this application. */
public class AboutBox extends javax.swing.JDialog {

    /**Creator
     *@param parent The parent frame.
     *@param modal True if the dialog is to be modal
     *@param image The image to be displayed
     */
    public AboutBox(java.awt.Frame parent, boolean modal, ImageIcon image) {
        super(parent, modal);
        // Must run before initComponents, which reads the image field when building imgLbl.
        setImage(image);
        initComponents();
        try {
            // If the page can't be loaded, the exception is ignored and the More Info tab stays
            // blank.
            infoEP.setPage(getClass().getResource("/com/qualario/assists/gui/help/about.html"));
        } catch (Exception e) {}

        // Adds 40 pixels of height to the packed size, then centers the dialog on screen. For a
        // 1280x1024 screen and a dialog of 400x300 after the adjustment, the top-left corner goes
        // to (440, 362).
        setSize(getWidth(), getHeight()+40);
        setLocation((java.awt.Toolkit.getDefaultToolkit().getScreenSize().width-getWidth())/2,
            (java.awt.Toolkit.getDefaultToolkit().getScreenSize().height-getHeight())/2);

        ButtonUtility.setButtonSizesTheSame(btnPnl);
    }

    /** Sets the image used
     *@param image The image
     */
    private void setImage(ImageIcon image) {
        // A null image falls back to the bundled about.jpg; main passes null to use it.
        if (image==null)
            this.image = new ImageIcon(getClass().getResource("/com/qualario/assists/gui/keymath/graphics/about.jpg"));
        else
            this.image = image;
    }

    /** Returns the resource for our copyright
     * @return The copyright resource for our application
     */
    private String getResourceCopyrightName() {
        return java.util.ResourceBundle.getBundle("com/qualario/assists/gui/keymath/keymath").getString("copyright_australia");
    }

    /**Initializes the GUI components */
    private void initComponents() {//GEN-BEGIN:initComponents
        aboutTP = new javax.swing.JTabbedPane();
        aboutPnl = new javax.swing.JPanel();
        aboutTA = new javax.swing.JTextArea();
        imgLbl = new javax.swing.JLabel();
        infoPnl = new javax.swing.JPanel();
        infoSP = new javax.swing.JScrollPane();
        infoEP = new javax.swing.JEditorPane();
        btnPnl = new javax.swing.JPanel();
        backBtn = new javax.swing.JButton();
        closeBtn = new javax.swing.JButton();

        // Casts Application.instance to this package's Application; the title comes from its
        // software name.
        setTitle(((Application)Application.instance).getSoftwareName());
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        aboutPnl.setName("About");
        aboutPnl.setLayout(new java.awt.BorderLayout());

        aboutTA.setEditable(false);
        aboutTA.setLineWrap(true);
        aboutTA.setWrapStyleWord(true);
        aboutTA.setOpaque(false);
        try {
            // Any exception, or a null product, leaves the About text empty; the image below still
            // shows.
            Product prod = Product.getProduct(((Application)Application.instance).database.getConnection(), 15);
            if (prod!=null) {
                StringBuffer sb = new StringBuffer();
                sb.append(getApplication().getProductDescription()+"\nVersion "+prod.getVersion()+", Build "+prod.getBuild()+"\n"+getResourceCopyrightName());
                aboutTA.setText(sb.toString());
            }
        } catch (Exception e) {}
        aboutPnl.add(aboutTA, java.awt.BorderLayout.NORTH);

        imgLbl.setIcon(image);
        aboutPnl.add(imgLbl, java.awt.BorderLayout.CENTER);

        aboutTP.addTab("About", aboutPnl);

        infoPnl.setLayout(new java.awt.BorderLayout());

        infoEP.setEditable(false);
        infoEP.addHyperlinkListener(new javax.swing.event.HyperlinkListener() {
            public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent evt) {
                infoEPHyperlinkUpdate(evt);
            }
        });

        infoSP.setViewportView(infoEP);

        infoPnl.add(infoSP, java.awt.BorderLayout.CENTER);

        aboutTP.addTab("More Info", infoPnl);

        getContentPane().add(aboutTP, java.awt.BorderLayout.CENTER);

        backBtn.setText("Back");
        // Starts disabled because no page has been visited yet.
        backBtn.setEnabled(false);
        backBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backBtnActionPerformed(evt);
            }
        });

        btnPnl.add(backBtn);

        closeBtn.setText("Close");
        closeBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeBtnActionPerformed(evt);
            }
        });

        btnPnl.add(closeBtn);

        getContentPane().add(btnPnl, java.awt.BorderLayout.SOUTH);

        pack();
    }//GEN-END:initComponents

    private void backBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_backBtnActionPerformed
        // An empty stack does nothing. A page that fails to load is still popped, and Back is
        // disabled once the stack empties.
        if (!historyStack.empty()) {
            try {
                java.net.URL url = (java.net.URL)historyStack.pop();
                infoEP.setPage(url);
            } catch (Exception e) {}
            if (historyStack.empty()) backBtn.setEnabled(false);
        }
    }//GEN-LAST:event_backBtnActionPerformed

    private void infoEPHyperlinkUpdate(javax.swing.event.HyperlinkEvent evt) {//GEN-FIRST:event_infoEPHyperlinkUpdate
        // Only ACTIVATED events, meaning clicks, navigate; hover enter and exit events are
        // ignored.
        if (evt.getEventType()==javax.swing.event.HyperlinkEvent.EventType.ACTIVATED) {
            try {
                // The current page is pushed once the new one has loaded, so Back returns to it.
                java.net.URL current = infoEP.getPage();
                infoEP.setPage(evt.getURL());
                historyStack.push(current);
                backBtn.setEnabled(true);
            } catch (Exception e) {
                // If the link can't be loaded, nothing is pushed and Back keeps its state; the
                // beep signals the failure.
                java.awt.Toolkit.getDefaultToolkit().beep();
            }
        }
    }//GEN-LAST:event_infoEPHyperlinkUpdate

    private void closeBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_closeBtnActionPerformed
        // Only hides the dialog, so it can be shown again with its history intact; closing from
        // the window frame disposes it instead.
        setVisible(false);
    }//GEN-LAST:event_closeBtnActionPerformed

    private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
        setVisible(false);
        dispose();
    }//GEN-LAST:event_closeDialog

    public static void main(String args[]) {
        // Opens the dialog in a new frame with the default image; the title and About text still
        // read Application.instance.
        new AboutBox(new javax.swing.JFrame(), true, null).setVisible(true);
    }

    private static Application getApplication() {
        return (Application)Application.instance;
    }

    ImageIcon image = null;

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton backBtn;
    private javax.swing.JButton closeBtn;
    private javax.swing.JPanel aboutPnl;
    private javax.swing.JPanel btnPnl;
    private javax.swing.JPanel infoPnl;
    private javax.swing.JEditorPane infoEP;
    private javax.swing.JScrollPane infoSP;
    private javax.swing.JTextArea aboutTA;
    private javax.swing.JLabel imgLbl;
    private javax.swing.JTabbedPane aboutTP;
    // End of variables declaration//GEN-END:variables

    private java.util.Stack historyStack = new java.util.Stack();

}
