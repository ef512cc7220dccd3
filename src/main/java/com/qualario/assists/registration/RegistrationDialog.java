package com.qualario.assists.registration;

import com.qualario.assists.gui.Application;
import com.qualario.assists.gui.GenericTraversalPolicy;
import com.qualario.assists.gui.NoBeepFormattedTextField;
import com.qualario.assists.gui.RegexPatternFormatter;
import com.qualario.assists.util.Utility;
import com.melvivik.assists.framework.gui.util.ButtonUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.DefaultFormatter;

/**
 * @class RegistrationDialog
 * Dialog to enter product registrations.
 */
public class RegistrationDialog extends JDialog {

    /// Serial version UID
    private static final long serialVersionUID = -9174825438487123626L;

    // window title
    private static final String TITLE = "Activation";

    /// flag indicating cancel button selection
    public static final int CANCEL = 0;
    
    /// flag indicating continue button selection
    public static final int OK = 1;

    /// Continue or Cancel 
    public int result;

    // parent dialog
    private Application application;

    // text boxes
    private JTextField[] customers;
    private JTextField[] codes;
    
    // original customers and codes
    private String[] origCustomers;
    private String[] origCodes;

    // original registrations
    private Registration[] registrations;
    
    // is this a local db
    private boolean localDb;

    // application product ids
    private int[] productIds;
    private String[] productIdNames;
    
    // multiple product registration ?
    private boolean multipleProducts;

    // fields on which to set the focus
    private Vector focusList = new Vector();

    // Continue and Cancel Buttons
    private JButton cancelButton = null;
    private JButton continueButton = null;
    
    /// pattern of a valid customer name
    public static final Pattern customerNamePattern = Pattern.compile(".{0,255}$", Pattern.CASE_INSENSITIVE);

    /** 
     * Dialog constructor.
     * 
     * @param owner - parent dialog
     * @param registrations - original registrations, null if none
     * @param localDb - is this a local db
     */
    public RegistrationDialog(Application owner,
            Registration[] registrations, boolean localDb) {

        // remember parent dialog
        super(owner, true);
        this.application = owner;
        this.registrations = registrations;
        this.localDb = localDb;

        // remember products
        productIds = owner.getProductIds();
        productIdNames = owner.getProductIdNames();
        // With more than one product, every row gets a product-name label in column 0, and every
        // error message names the product of its row.
        multipleProducts = productIds.length > 1;

        // create components
        initComponents();
        // Centering must come after initComponents, whose pack() gives the dialog the size that
        // centering relies on.
        Utility.setOpacity(this);
        Utility.centerComponent(this);
    }

    /**
     * Returns all new registrations.
     * 
     * @return list of new registrations
     */
    public Registration[] getRegistrations() {
        return registrations;
    }
    
    /**
     * Initializes the components of the panel.
     */
    private void initComponents() {

        // set title
        this.setTitle(TITLE);

        // make dialog modal
        this.setBackground(Application.getColor("color_opt"));
        this.setModal(true);
        this.setResizable(false);

        // do not dispose of the dialog, just make it invisible
        this.addWindowListener(new WindowAdapter() {

            // Closing from the window frame hides the dialog without touching result. A dialog
            // closed this way before any button press therefore reports the default 0, which is
            // CANCEL.
            @Override
            public void windowClosing(WindowEvent evt) {
                setVisible(false);
            }
        });

        // create main panel
        JPanel registrationPanel = new JPanel();
        registrationPanel.setLayout(new BoxLayout(registrationPanel,
                BoxLayout.Y_AXIS));
        registrationPanel.setBackground(Application.getColor("color_pnl"));
        registrationPanel.setBorder(new CompoundBorder(new MatteBorder(
                new Insets(8, 8, 8, 8), new Color(255, 255, 255)),
                new TitledBorder("")));
        registrationPanel.setFont(new Font("Lucida Grande", Font.BOLD, 14));

        // create question
        JTextArea textArea = new JTextArea();
        textArea.setEditable(false);
        textArea.setFont(new Font("Arial", Font.BOLD, 14));
        textArea.setLineWrap(true);
        textArea
                .setText("Please enter your Customer Name and Activation Key exactly as "
                        + "they appear on the label attached to your CD-ROM case.  Fields are not case sensitive.");
        textArea.setWrapStyleWord(true);
        textArea.setFocusable(false);
        Dimension dimension = new Dimension(400, 66);
        textArea.setPreferredSize(dimension);
        textArea.setOpaque(false);
        registrationPanel.add(textArea);

        // add entry panel
        addEntryPanel(registrationPanel);

        // add buttons
        addButtonPanel(registrationPanel);

        // add registration panel to dialog
        getContentPane().add(registrationPanel);
        this.pack();

        // set the focus order and focus the first field
        setFocusTraversalPolicy(new GenericTraversalPolicy(focusList));
        ((Component) focusList.get(0)).requestFocus();
    }

    /**
     * Add the entry panel. Display current customers and codes.
     * 
     * @param registrationPanel - dialog panel
     */
    private void addEntryPanel(JPanel registrationPanel) {

        // create jpanel
        JPanel entryPanel = new JPanel();
        entryPanel.setLayout(new GridBagLayout());
        entryPanel.setOpaque(false);

        // One row per product id. Row i always matches productIds[i] and productIdNames[i], and
        // findPosition relies on this.
        int rows = productIds.length;
        int col = 0;
        int row = 0;
        
        // add column headers
        if (multipleProducts) {
            // Column 0 is kept for the product labels, so the headers start at column 1.
            col++;
        }
        addLabel(entryPanel, "Customer Name", row, col++, GridBagConstraints.WEST);
        addLabel(entryPanel, "Activation Key", row, col++, GridBagConstraints.WEST);
        
        // create text fields
        customers = new NoBeepFormattedTextField[rows];
        codes = new JTextField[rows];
        for (int i = 0; i < rows; i++) {
            col = 0;
            row++;
            
            // add row header (label)
            if (multipleProducts) {
                addLabel(entryPanel, productIdNames[i], row, col++, GridBagConstraints.EAST);
            }
            
            // add text field
            customers[i] = addTextField(entryPanel, row, col++, true);
            codes[i] = addTextField(entryPanel, row, col++, false);
            
            // add code formatter
            final int finalRow = i;
            codes[i].addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent evt) {
                    // keyReleased runs after the character is in the document, so formatting sees
                    // the new text. The Continue state is refreshed only from key fields.
                    formatCode(evt.getKeyChar(), finalRow);
                    checkEnteredValues();
                }
            });
        }
        
        // remember original customers and codes
        origCodes = new String[rows];
        origCustomers = new String[rows];
        
        // insert customers and codes
        if (registrations != null) {
            
            Date today = new Date();
            for (int i = 0; i < registrations.length; i++) {
                // Zero expiration days means no expiry. Expired registrations are not shown, so
                // their rows keep a null original and may be left empty.
                if (registrations[i].getExpirationDays() == 0 || registrations[i].getDaysUntilExpires(today) >= 0) {

                    // get position of the customer and code for the registration
                    int pos = findPosition(registrations[i].getProductId());

                    // set fields
                    String customer = registrations[i].getCustomer();
                    customers[pos].setText(customer);
                    // A non-null original marks a prefilled row. checkRegistrations refuses to
                    // clear such a row and restores it on error.
                    origCustomers[pos] = customer;
                    String code = Registration.format(registrations[i].getCode(), false);
                    codes[pos].setText(code);
                    origCodes[pos] = code;
                }
            }
        }
        
        // add panel to the registration dialog panel
        registrationPanel.add(entryPanel);
    }

    /**
     * Add a text field.
     * 
     * @param entryPanel - panel to which to add text box
     * @param row - row to put text field
     * @param col - column to put text field
     * @param isCustomerName - is this the customer name field
     * @return - new text field
     */
    private JTextField addTextField(JPanel entryPanel, int row, int col, boolean isCustomerName) {

        // add text field to main panel
        JTextField textField = new JTextField();
        // Customer fields replace the plain field with a formatted one bound to
        // customerNamePattern.
        if (isCustomerName) {
            textField = new NoBeepFormattedTextField(getCustomerNameFormatter());
        }
        Dimension dimension = new Dimension(245, 22);

        // set text field information
        textField.setDragEnabled(false);
        textField.setMaximumSize(dimension);
        textField.setMinimumSize(dimension);
        textField.setPreferredSize(dimension);
        // Clicking into this field does not first run the input verifier of the component losing
        // focus.
        textField.setVerifyInputWhenFocusTarget(false);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = col;
        gridBagConstraints.gridy = row;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        entryPanel.add(textField, gridBagConstraints);

        // add text field to the focus list
        focusList.add(textField);
        
        return textField;
    }

    /**
     * Adds a label to the entry panel.
     * 
     * @param entryPanel - panel to which to add label
     * @param text - label text
     * @param row - row to put label
     * @param col - column to put label
     * @param anchor - constraints anchor
     */
    private void addLabel(JPanel entryPanel, String text, int row, int col, int anchor) {
        
        JLabel label = new JLabel();
        label.setFont(new Font("Lucida Grande", Font.BOLD, 12));
        label.setText(text);
        label.setFocusable(false);
        
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = anchor;
        gridBagConstraints.gridx = col;
        gridBagConstraints.gridy = row;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        entryPanel.add(label, gridBagConstraints);

        // add accessible name
        label.getAccessibleContext().setAccessibleName(text);
    }
    
    /**
     * Add button panel and buttons.
     * @param registrationPanel - dialog panel
     */
    private void addButtonPanel(JPanel registrationPanel) {

        // create button panel
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setOpaque(false);

        registrationPanel.add(Box.createVerticalGlue());
        buttonPanel.add(Box.createHorizontalGlue());
        
        // add continue button
        continueButton = addButton(buttonPanel, "Continue", false);
        continueButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                checkRegistrations();
            }
        });
        buttonPanel.add(Box.createHorizontalStrut(4));

        // add cancel button to button panel
        cancelButton = addButton(buttonPanel, "Cancel", true);
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                result = CANCEL;
                setVisible(false);
            }
        });
        buttonPanel.add(Box.createHorizontalGlue());

        // add buttons to focus list
        focusList.add(continueButton);
        focusList.add(cancelButton);
        // Enter activates Continue, but only while the button is enabled.
        getRootPane().setDefaultButton(continueButton);

        // add button panel to registration panel
        registrationPanel.add(buttonPanel);

        // make buttons the same size
        ButtonUtility.setButtonSizesTheSame(buttonPanel); 
    }

    /**
     * Adds button to a button panel.
     * 
     * @param buttonPanel - panel to add button to
     * @param text - text on the button
     * @param enabled - is the button enabled
     * @return - new button
     */
    private JButton addButton(JPanel buttonPanel, String text,
        boolean enabled)
    {
        JButton button = new JButton();
        button.setText(text);
        button.setHorizontalTextPosition(JButton.CENTER);
        button.setOpaque(false);
        button.setEnabled(enabled);
        buttonPanel.add(button);
        
        return button;
    }
    
    /**
     * Reformats the activation key in a row while it is typed.
     * 
     * @param key - key that was typed
     * @param row - row of the key field
     */
    private void formatCode(char key, int row) {
        
        // format code
        String code = Registration.format(codes[row].getText(), false);
        
        // drop a trailing hyphen unless a hyphen was entered
        if (key != '-' && code.endsWith("-")) {            
            code = code.substring(0, code.length() - 1);
        }
            
        // take care of caret position
        int pos = codes[row].getCaretPosition();
        int len = code.length();
        int oldLen = codes[row].getText().length();
        // Formatting may change the text length. A caret past the new end, or one at the end of
        // the old text, moves to the end of the new text; any other caret keeps its index. For
        // example, with an old length of 5 and a new length of 6, a caret at 5 moves to 6.
        if (pos > len || pos == oldLen) {
            pos = len;
        }
        
        // reset text
        codes[row].setText(code);
        // setText moves the caret to the end, so the position is restored afterwards.
        codes[row].setCaretPosition(pos);
    }
    
    /**
     * Checks customer names and codes.
     */
    private void checkRegistrations() {
        
        // Every row is checked and every error is collected, one per line, so all problems show at
        // once. The dialog closes only when no row has an error and at least one new registration
        // is valid.
        String msg = null;
        List newRegistrations = new ArrayList();
        
        Date today = new Date();

        // for each customer
        for (int i = 0; i < customers.length; i++) {
            
            String customer = customers[i].getText();
            String code = codes[i].getText();
            String error = null;
            
            // both are empty
            if (isNullOrEmpty(customer) && isNullOrEmpty(code)) {
                
                // shouldn't be null or empty
                if (origCustomers[i] != null) {
                    // An empty row is accepted only if it was empty when the dialog opened. A
                    // prefilled activation cannot be removed.
                    error = "You can not remove the customer name and activation key";
                    if (multipleProducts) {
                        error += " pair for " + productIdNames[i];
                    }
                    error += ".";
                }
            }

            // neither is empty
            else if (!isNullOrEmpty(customer) && !isNullOrEmpty(code)) {
                
                // check customer name and code
                Registration registration = Registration.getRegistration(customer, code);
                // The checks run in this order: validity first, then unknown product, row,
                // version, expiry and database kind. Only the first failing check is reported for
                // a row.
                int position = findPosition(registration.getProductId());

                // invalid registration
                if (!registration.isValid()) {
                    error = "The customer name and/or activation key";
                    if (multipleProducts) {
                        error += " for " + productIdNames[i];
                    }
                    error += " is not valid.";
                }
                
                // wrong product
                else if (position == -1) {
                    error = "The customer name and/or activation key";
                    if (multipleProducts) {
                        error += " for " + productIdNames[i];
                    }
                    error += " is not valid for this product.";
                }
                
                // wrong position
                else if (multipleProducts && position != i) {
                    error = "The customer name and/or activation key for " 
                            + productIdNames[i] + " is only valid for "
                            + productIdNames[position] + ".";
                }
                
                // registration version does not match product version
                else if (registration.getProductVersion() != application.getProductVersion()) {
                    error = "The customer name and/or activation key";
                    if (multipleProducts) {
                        error += " for " + productIdNames[i];
                    }
                    error += " is not valid for this product version.";
                }

                // registration is expired
                else if (registration.getExpirationDays() > 0 && registration.getDaysUntilExpires(today) < 0) {
                    
                    error = "The activation key";
                    if (multipleProducts) {
                        error += " for " + productIdNames[i];
                    }
                    error += " is expired.";
                }

                // validating a local database
                else if (localDb && !registration.isLocal()) {
                    error = "The activation key";
                    if (multipleProducts) {
                        error += " for " + productIdNames[i];
                    }
                    error += " is not valid for a local database.";
                }

                // validating a networked database
                else if (!localDb && !registration.isNetworked()) {
                    error = "The activation key";
                    if (multipleProducts) {
                        error += " for " + productIdNames[i];
                    }
                    error += " is not valid for a networked database.";
                }
                
                // everything is OK
                else {
                    
                    // remember registration
                    newRegistrations.add(registration);
                }
            }
            
            // one is null and the other isn't
            else {
                error = "You must enter both the customer name and activation key";
                if (multipleProducts) {
                    error += " for " + productIdNames[i];
                }
                error += ".";
            }
            
            // process error
            if (error != null) {
                
                // append to message
                if (msg != null) {
                    msg += '\n' + error;
                }
                else {
                    msg = error;
                }
                
                // reset original customer and code
                if (origCustomers[i] != null) {
                    // Prefilled rows revert to their stored values. Newly typed rows keep the
                    // entered text so it can be corrected.
                    customers[i].setText(origCustomers[i]);
                    codes[i].setText(origCodes[i]);
                }
            }
        }
        
        // nothing was entered
        if (msg == null && newRegistrations.size() == 0) {
            msg = "You must enter";
            msg += (multipleProducts) ? " at least one" : " a";
            msg += " customer name and activation key";
            if (multipleProducts) {
                msg += " pair";
            }
            msg += ".";
        }
        
        // display error if any
        if (msg == null) {
            result = OK;
            
            // convert new registration list to array
            registrations = (Registration[])newRegistrations.toArray(
                    new Registration[newRegistrations.size()]);
            
            // hide the dialog
            setVisible(false);
            
        } else {
            System.err.println("Activation Error: " + msg);
            // On error the dialog stays open and result is not changed.
            Utility.displayError(this, "Activation Error", msg);
        }
    }
    
    /**
     * Determines if the continue button should be enabled.
     */
    private void checkEnteredValues() {

        boolean enableContinueBtn = false;
        for (int i = 0; i < productIds.length; i++) {

            // both fields of a row must have values
            if (!isNullOrEmpty(customers[i].getText()) && !isNullOrEmpty(codes[i].getText())) { 
                enableContinueBtn = true;
            }
        }
        continueButton.setEnabled(enableContinueBtn);
    }
    
    /**
     * Finds the position of the product id in the list of
     * valid product ids.
     * 
     * @param productId - product id to find
     * @return - position or -1 if not found
     */
    private int findPosition(int productId) {
        
        // If an id appears twice, the first index wins.
        for (int i = 0; i < productIds.length; i++) {
            if (productIds[i] == productId) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Determines if string is null or empty.
     * 
     * @param s - string to check
     * @return - true if null or empty, otherwise false
     */
    private boolean isNullOrEmpty(String s) {
        return (s == null || s.length() == 0);
    }

    /**
     * Creates the formatter that limits customer name input.
     * 
     * @return - customer name formatter
     */
    public static DefaultFormatter getCustomerNameFormatter() {
        // setAllowsInvalid(false) makes the field refuse each edit the formatter rejects, instead
        // of checking only on commit.
        RegexPatternFormatter fmt = new RegexPatternFormatter(customerNamePattern, false);
        fmt.setAllowsInvalid(false);
        return fmt;
    }
}
