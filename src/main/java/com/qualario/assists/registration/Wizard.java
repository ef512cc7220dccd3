/*
 * Runs a modal dialog that leads the user through several steps: first-run setup, choosing a local
 * or networked database, keeping a list of saved network connections, logging in, and adding or
 * editing users. Every step is a card in one CardLayout content pane. switchCard shows a card by
 * number, and that card's componentShown handler then fills it from the Application preferences or
 * the database. Buttons do not return values directly: they set the public wizardResult code, and
 * sometimes user or the selected DBInfo, then hide the dialog so a caller blocked in
 * setVisible(true) resumes and reads them. The login and user cards need a Database, which this
 * class assigns only in switchCard(cardNum, obj) for the two login cards.
 */
package com.qualario.assists.registration;

import com.qualario.assists.database.Database;
import com.qualario.assists.gui.Application;
import com.qualario.assists.gui.EditableComboBox;
import com.qualario.assists.platform.Platform;
import com.qualario.assists.util.Utility;
import com.melvivik.assists.framework.database.User;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.text.MaskFormatter;

/**
 * Created modal over the Application frame, so showing it blocks the caller until one of the
 * handlers below hides it again.
 */
public class Wizard extends JDialog {

  private static final long serialVersionUID = -8799803448381724207L;
  public static final String DATABASE_SERVICE_NAME = "Assists Database";
  public static final String DATABASE_SERVICE_TYPE = "_database._tcp.local.";

  /**
   * Same as the four-argument constructor with a null obj, so switchCard changes no button label,
   * prompt text or database.
   */
  public Wizard(Application application, Date current_date, int cardNum) {
    this(application, current_date, cardNum, null);
  }

  /**
   * Builds every card first, then sets the first-run radio choice from the stored application
   * domain, then shows the requested card. initComponents selects 'Only This User' by default, so
   * it must run before the domain check can override that choice. user must be set before
   * switchCard so the change-user card sees it when its shown event arrives.
   */
  public Wizard(Application application, Date current_date, int cardNum, Object obj) {
    super(application, true);
    this.application = application;
    this.current_date = current_date;

    initComponents();

    Utility.setOpacity(this);
    Utility.centerComponent(this);

    // -1 means no domain was read. It stays -1 when the preferences are invalid or reading them
    // throws, and any value other than 1 falls through to the this-user choice.
    int appDomain = -1;
    if (application.getPreferences().isValid()) {
      // A failing preferences store is only printed, so the dialog still opens with the default
      // radio choice.
      try {
        appDomain = application.getPreferences().getApplicationDomain();
        application.getPreferences().getApplicationNode().get("database_connection", null);
      } catch (Exception e) {
        System.err.println(e.toString());
      }
    }

    // Domain 1 selects the all-users radio. isAllUsers later reports this choice to whoever
    // handles the FIRST_RUN result.
    if (appDomain == 1) {
      firstRun_allUsersRB.setSelected(true);
    } else {
      firstRun_thisUserRB.setSelected(true);
    }

    // For CHANGE_USER the account comes from the Application and is marked not editable.
    // changeUserComponentShown then disables the name field, the Active box and every privilege
    // box for it.
    if (cardNum == CHANGE_USER) {
      user = application.getUser();
      user.setEditable(false);
    }
    // adjustButtons runs last because it resizes buttons that initComponents has already created
    // and packed.
    switchCard(cardNum, obj);
    adjustButtons();
  }

  /**
   * Only on Macintosh, pins the Test Connect, Connect and Remove buttons to fixed sizes and
   * margins; on other platforms the sizes from initComponents stand. Each setVisible(false) then
   * setVisible(true) pair invalidates the button's container, so the new size is laid out at once.
   */
  private void adjustButtons() {
    if (Platform.isPlatformMacintosh()) {
      Dimension size = new Dimension(125, 27);
      manualDB_testConnectBtn.setMaximumSize(size);
      manualDB_testConnectBtn.setMinimumSize(size);
      manualDB_testConnectBtn.setPreferredSize(size);
      manualDB_testConnectBtn.setVisible(false);
      manualDB_testConnectBtn.setVisible(true);

      size = new Dimension(93, 27);
      selectDB_connectBtn.setMargin(new Insets(4, 20, 5, 20));
      selectDB_connectBtn.setMaximumSize(size);
      selectDB_connectBtn.setMinimumSize(size);
      selectDB_connectBtn.setPreferredSize(size);
      selectDB_connectBtn.setVisible(false);
      selectDB_connectBtn.setVisible(true);

      size = new Dimension(92, 27);
      selectDB_removeConnectionBtn.setMargin(new Insets(4, 20, 5, 20));
      selectDB_removeConnectionBtn.setMaximumSize(size);
      selectDB_removeConnectionBtn.setMinimumSize(size);
      selectDB_removeConnectionBtn.setPreferredSize(size);
      selectDB_removeConnectionBtn.setVisible(false);
      selectDB_removeConnectionBtn.setVisible(true);
    }
  }

  /**
   * Creates all components, then configures each card in turn and adds it to the CardLayout
   * content pane under a name string. pack at the end gives the dialog the size of its largest
   * card. Each card registers a componentShown listener, so filling a card with data happens when
   * it is shown, not here.
   */
  private void initComponents() {//GEN-BEGIN:initComponents

    firstRunBG = new ButtonGroup();
    firstRun = new JPanel();
    firstRunTA = new JTextArea();
    firstRun_rbPnl = new JPanel();
    firstRun_thisUserRB = new JRadioButton();
    firstRun_allUsersRB = new JRadioButton();
    firstRun_buttonPnl = new JPanel();
    firstRun_quitBtn = new JButton();
    firstRun_nextBtn = new JButton();
    selectDB = new JPanel();
    selectDBTA = new JTextArea();
    selectDBSP = new JScrollPane();
    selectDB_listPnl = new JPanel();
    selectDB_buttonPnl = new JPanel();
    selectDB_backBtn = new JButton();
    selectDB_connectBtn = new JButton();
    selectDB_manualBtn = new JButton();
    selectDB_editConnectionBtn = new JButton();
    selectDB_removeConnectionBtn = new JButton();
    manualDB = new JPanel();
    manualDBTA = new JTextArea();
    manualDB_infoJP = new JPanel();
    manualDB_typeLbl = new JLabel();
    manualDB_typeCB = new JComboBox<>();
    manualDB_centerPnl = new JPanel();
    manualDB_buttonPnl = new JPanel();
    manualDB_cancelBtn = new JButton();
    manualDB_testConnectBtn = new JButton();
    manualDB_saveBtn = new JButton();
    dataLoc = new JPanel();
    dataLoc_TA = new JTextArea();
    dataLoc_rbPnl = new JPanel();
    dataLoc_localRB = new JRadioButton();
    dataLoc_networkRB = new JRadioButton();
    dataLoc_buttonPnl = new JPanel();
    dataLoc_backBtn = new JButton();
    dataLoc_nextBtn = new JButton();
    login = new JPanel();
    loginTA = new JTextArea();
    login_infoJP = new JPanel();
    login_userLbl = new JLabel();
    login_userCB = new EditableComboBox(true);
    login_passwordLbl = new JLabel();
    login_passwordTF = new JPasswordField();
    login_buttonPnl = new JPanel();
    login_cancelBtn = new JButton();
    login_loginBtn = new JButton();
    editUser = new JPanel();
    editUserTA = new JTextArea();
    editUser_infoJP = new JPanel();
    editUser_userLbl = new JLabel();
    editUser_userCB = new EditableComboBox(true);
    editUser_buttonPnl = new JPanel();
    editUser_cancelBtn = new JButton();
    editUser_addBtn = new JButton();
    editUser_editBtn = new JButton();
    changeUser = new JPanel();
    changeUserTA = new JTextArea();
    changeUser_infoJP = new JPanel();
    changeUser_userLbl = new JLabel();
    changeUser_passwordLbl = new JLabel();
    changeUser_userTF = new JTextField();
    changeUser_passwordTF = new JTextField();
    changeUser_activeCB = new JCheckBox();
    changeUser_optionsSP = new JScrollPane();
    changeUser_optionsPnl = new JPanel();
    changeUser_buttonPnl = new JPanel();
    changeUser_cancelBtn = new JButton();
    changeUser_saveBtn = new JButton();

    setBackground(Application.getColor("color_opt"));
    // Repeats the modal flag already given to the JDialog constructor; setResizable(false) keeps
    // the packed size.
    setModal(true);
    setResizable(false);
    // Closing the window only hides the dialog and leaves wizardResult untouched, so the caller
    // sees CANCEL unless a handler already changed it.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        closeDialog(evt);
      }
    });

    // CardLayout shows one child at a time. The name passed with each add below is the key that
    // switchCard passes to show, so a card's add name and its switchCard string must match.
    getContentPane().setLayout(new CardLayout());

    firstRun.setBackground(Application.getColor("color_pnl"));
    firstRun.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(8, 8, 8, 8, new java.awt.Color(255, 255, 255)), BorderFactory.createTitledBorder("")));
    firstRun.setMinimumSize(new Dimension(188, 292));
    firstRun.setName("firstRun");
    firstRun.setPreferredSize(new Dimension(440, 292));
    // When this card appears, its handler sets the dialog title.
    firstRun.addComponentListener(new ComponentAdapter() {
      public void componentShown(ComponentEvent evt) {
        firstRunComponentShown(evt);
      }
    });

    firstRun.setLayout(new BoxLayout(firstRun, BoxLayout.Y_AXIS));

    firstRunTA.setEditable(false);
    firstRunTA.setFont(new Font("Arial", 1, 14));
    firstRunTA.setLineWrap(true);
    firstRunTA.setText("Do you want this product's preferences and data to be shared by all users on this computer, or available only to the current user?");
    firstRunTA.setWrapStyleWord(true);
    firstRunTA.setFocusable(false);
    firstRunTA.setOpaque(false);
    firstRunTA.setPreferredSize(new Dimension(350, 0));
    firstRun.add(firstRunTA);

    firstRun_rbPnl.setAlignmentX(0.6F);
    firstRun_rbPnl.setMaximumSize(new Dimension(118, 95));
    firstRun_rbPnl.setMinimumSize(new Dimension(118, 65));
    firstRun_rbPnl.setOpaque(false);
    firstRun_rbPnl.setPreferredSize(new Dimension(118, 95));
    firstRun_rbPnl.setLayout(new BoxLayout(firstRun_rbPnl, BoxLayout.Y_AXIS));

    firstRun_thisUserRB.setBackground(new java.awt.Color(255, 255, 255));
    // Both first-run radios share firstRunBG, so selecting one clears the other. This-user starts
    // selected, and the constructor may switch the choice.
    firstRunBG.add(firstRun_thisUserRB);
    firstRun_thisUserRB.setSelected(true);
    firstRun_thisUserRB.setText("Only This User");
    firstRun_rbPnl.add(firstRun_thisUserRB);

    firstRun_allUsersRB.setBackground(new java.awt.Color(255, 255, 255));
    firstRunBG.add(firstRun_allUsersRB);
    firstRun_allUsersRB.setText("All Users");
    firstRun_allUsersRB.setMargin(new Insets(12, 2, 2, 2));
    firstRun_rbPnl.add(firstRun_allUsersRB);

    firstRun.add(firstRun_rbPnl);

    firstRun_buttonPnl.setMaximumSize(new Dimension(550, 130));
    firstRun_buttonPnl.setOpaque(false);
    firstRun_buttonPnl.setPreferredSize(new Dimension(350, 29));
    firstRun_buttonPnl.setLayout(new BoxLayout(firstRun_buttonPnl, BoxLayout.LINE_AXIS));

    firstRun_quitBtn.setText("Quit");
    firstRun_quitBtn.setMaximumSize(new Dimension(80, 29));
    firstRun_quitBtn.setMinimumSize(new Dimension(80, 29));
    firstRun_quitBtn.setPreferredSize(new Dimension(80, 29));
    firstRun_quitBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        firstRun_quitBtnActionPerformed(evt);
      }
    });

    firstRun_buttonPnl.add(firstRun_quitBtn);

    firstRun_nextBtn.setText("Next");
    firstRun_nextBtn.setMaximumSize(new Dimension(80, 29));
    firstRun_nextBtn.setMinimumSize(new Dimension(80, 29));
    firstRun_nextBtn.setPreferredSize(new Dimension(80, 29));
    // Horizontal glue between Quit and Next takes up the spare width, pushing Quit to the left
    // edge and Next to the right.
    firstRun_buttonPnl.add(Box.createHorizontalGlue());
    firstRun_nextBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        firstRun_nextBtnActionPerformed(evt);
      }
    });

    firstRun_buttonPnl.add(firstRun_nextBtn);

    firstRun.add(firstRun_buttonPnl);

    // Registered as 'firstRun', the name that switchCard(FIRST_RUN) shows.
    getContentPane().add(firstRun, "firstRun");

    selectDB.setBackground(Application.getColor("color_pnl"));
    selectDB.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(8, 8, 8, 8, new java.awt.Color(255, 255, 255)), BorderFactory.createTitledBorder("")));
    selectDB.setName("selectDB");
    selectDB.setPreferredSize(new Dimension(400, 250));
    // Initial dialog title. Every card except changeUser sets its own title when shown, replacing
    // this one.
    setTitle("First Run");
    // Each showing reloads the saved connections list; the hidden handler does nothing.
    selectDB.addComponentListener(new ComponentAdapter() {
      public void componentShown(ComponentEvent evt) {
        selectDBComponentShown(evt);
      }

      public void componentHidden(ComponentEvent evt) {
        selectDBComponentHidden(evt);
      }
    });

    selectDB.setLayout(new BoxLayout(selectDB, BoxLayout.Y_AXIS));

    selectDBTA.setFont(new Font("Arial", 1, 14));
    selectDBTA.setLineWrap(true);
    selectDBTA.setText("Select the networked database from the list below, or click the \"Add\" button to enter a new network database connection.");
    selectDBTA.setWrapStyleWord(true);
    selectDBTA.setFocusable(false);
    selectDBTA.setMinimumSize(new Dimension(100, 17));
    selectDBTA.setOpaque(false);
    selectDBTA.setPreferredSize(new Dimension(350, 65));
    selectDB.add(selectDBTA);

    selectDBSP.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    selectDBSP.setAutoscrolls(true);
    selectDBSP.setPreferredSize(new Dimension(400, 117));
    // Backspace or Delete typed while the scroll pane has focus removes the selected network
    // connection. displayDBs and getPreferenceDatabaseInformation request focus on this pane so
    // those keys reach it.
    selectDBSP.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent evt) {
        selectDBSPKeyTyped(evt);
      }
    });

    // The white list panel holds one component per saved network connection, since DBInfo rows are
    // components, or a 'None Available' label when there are none.
    selectDB_listPnl.setBackground(new java.awt.Color(255, 255, 255));
    selectDB_listPnl.setLayout(new BoxLayout(selectDB_listPnl, BoxLayout.Y_AXIS));

    selectDBSP.setViewportView(selectDB_listPnl);

    selectDB.add(selectDBSP);

    selectDB_buttonPnl.setFont(Application.getFont("font_plain_11"));
    selectDB_buttonPnl.setMaximumSize(new Dimension(550, 40));
    selectDB_buttonPnl.setMinimumSize(new Dimension(380, 33));
    selectDB_buttonPnl.setOpaque(false);
    selectDB_buttonPnl.setPreferredSize(new Dimension(350, 29));
    selectDB_buttonPnl.setLayout(new GridBagLayout());

    selectDB_backBtn.setText("Back");
    selectDB_backBtn.setMaximumSize(new Dimension(72, 27));
    selectDB_backBtn.setMinimumSize(new Dimension(72, 27));
    selectDB_backBtn.setPreferredSize(new Dimension(72, 27));
    selectDB_backBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        selectDB_backBtnActionPerformed(evt);
      }
    });

    // With no grid position set, each button goes into the next cell of one row. The insets leave
    // 2 pixels between neighbouring buttons.
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(0, 0, 0, 2);
    selectDB_buttonPnl.add(selectDB_backBtn, gridBagConstraints);

    selectDB_connectBtn.setText("Connect");
    selectDB_connectBtn.setMargin(new Insets(2, 10, 2, 10));
    selectDB_connectBtn.setMaximumSize(new Dimension(72, 27));
    selectDB_connectBtn.setMinimumSize(new Dimension(72, 27));
    selectDB_connectBtn.setPreferredSize(new Dimension(72, 27));
    selectDB_buttonPnl.add(Box.createHorizontalGlue());
    selectDB_connectBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        selectDB_connectBtnActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(0, 2, 0, 2);
    selectDB_buttonPnl.add(selectDB_connectBtn, gridBagConstraints);

    selectDB_manualBtn.setText("Add");
    selectDB_manualBtn.setMaximumSize(new Dimension(72, 27));
    selectDB_manualBtn.setMinimumSize(new Dimension(72, 27));
    selectDB_manualBtn.setPreferredSize(new Dimension(72, 27));
    selectDB_buttonPnl.add(Box.createHorizontalGlue());
    selectDB_manualBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        selectDB_manualBtnActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(0, 2, 0, 2);
    selectDB_buttonPnl.add(selectDB_manualBtn, gridBagConstraints);

    selectDB_editConnectionBtn.setText("Edit");
    selectDB_editConnectionBtn.setMaximumSize(new Dimension(72, 27));
    selectDB_editConnectionBtn.setMinimumSize(new Dimension(72, 27));
    selectDB_editConnectionBtn.setPreferredSize(new Dimension(72, 27));
    selectDB_editConnectionBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        selectDB_editConnectionBtnActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(0, 2, 0, 2);
    selectDB_buttonPnl.add(selectDB_editConnectionBtn, gridBagConstraints);

    selectDB_removeConnectionBtn.setText("Remove");
    selectDB_removeConnectionBtn.setMargin(new Insets(2, 10, 2, 10));
    selectDB_removeConnectionBtn.setMaximumSize(new Dimension(72, 27));
    selectDB_removeConnectionBtn.setMinimumSize(new Dimension(72, 27));
    selectDB_removeConnectionBtn.setPreferredSize(new Dimension(72, 27));
    selectDB_removeConnectionBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        selectDB_removeConnectionBtnActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(0, 2, 0, 0);
    selectDB_buttonPnl.add(selectDB_removeConnectionBtn, gridBagConstraints);

    selectDB.add(selectDB_buttonPnl);

    getContentPane().add(selectDB, "selectDB");

    manualDB.setBackground(Application.getColor("color_pnl"));
    manualDB.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(8, 8, 8, 8, new java.awt.Color(255, 255, 255)), BorderFactory.createTitledBorder("")));
    manualDB.setMaximumSize(new Dimension(412, 219));
    manualDB.setName("manualDB");
    manualDB.setPreferredSize(new Dimension(412, 219));
    // When the manual card appears, its handler only sets the title; the entry fields come from
    // the type panel installed by the type combo.
    manualDB.addComponentListener(new ComponentAdapter() {
      public void componentShown(ComponentEvent evt) {
        manualDBComponentShown(evt);
      }
    });

    // The manual card stacks four GridBag rows in column 0: the prompt, the type selector, the
    // swappable type panel and the buttons, each anchored top-left.
    manualDB.setLayout(new GridBagLayout());

    manualDBTA.setFont(new Font("Arial", 1, 14));
    manualDBTA.setLineWrap(true);
    manualDBTA.setText("Complete all the fields below to create a new database connection. If you need assistance, please contact your database administrator.");
    manualDBTA.setWrapStyleWord(true);
    manualDBTA.setFocusable(false);
    manualDBTA.setMaximumSize(new Dimension(450, 150));
    manualDBTA.setMinimumSize(new Dimension(100, 57));
    manualDBTA.setOpaque(false);
    manualDBTA.setPreferredSize(new Dimension(350, 34));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.ipadx = 278;
    gridBagConstraints.ipady = 5;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(10, 10, 0, 0);
    manualDB.add(manualDBTA, gridBagConstraints);

    manualDB_infoJP.setMaximumSize(new Dimension(550, 138));
    manualDB_infoJP.setMinimumSize(new Dimension(350, 138));
    manualDB_infoJP.setOpaque(false);
    manualDB_infoJP.setPreferredSize(new Dimension(350, 138));
    manualDB_infoJP.setLayout(new GridBagLayout());

    manualDB_typeLbl.setHorizontalAlignment(SwingConstants.LEFT);
    manualDB_typeLbl.setText("Server Type: ");
    manualDB_typeLbl.setFocusable(false);
    manualDB_typeLbl.setHorizontalTextPosition(SwingConstants.LEFT);
    manualDB_typeLbl.setMaximumSize(new Dimension(180, 30));
    manualDB_typeLbl.setMinimumSize(new Dimension(70, 22));
    manualDB_typeLbl.setPreferredSize(new Dimension(70, 22));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.ipadx = 15;
    gridBagConstraints.insets = new Insets(2, 56, 0, 7);
    manualDB_infoJP.add(manualDB_typeLbl, gridBagConstraints);

    manualDB_typeCB.setMaximumSize(new Dimension(275, 20));
    manualDB_typeCB.setMinimumSize(new Dimension(275, 20));
    manualDB_typeCB.setPreferredSize(new Dimension(275, 20));
    // Choosing a type swaps that type's entry panel into manualDB_centerPnl. addManual_typeCBItems
    // decides which types are listed.
    manualDB_typeCB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        manualDB_typeCBActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    // GridBag adds ipadx to the preferred width, so the 275-pixel combo is laid out 180 pixels
    // wide.
    gridBagConstraints.ipadx = -95;
    gridBagConstraints.insets = new Insets(2, 4, 0, 48);
    manualDB_infoJP.add(manualDB_typeCB, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.ipadx = 28;
    // A negative ipady shrinks the row: the info panel's preferred 138-pixel height plus -111
    // gives a 27-pixel row, enough for the single type line.
    gridBagConstraints.ipady = -111;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(0, 10, 0, 10);
    manualDB.add(manualDB_infoJP, gridBagConstraints);

    manualDB_centerPnl.setMaximumSize(new Dimension(300, 100));
    manualDB_centerPnl.setMinimumSize(new Dimension(300, 100));
    manualDB_centerPnl.setOpaque(false);
    manualDB_centerPnl.setPreferredSize(new Dimension(300, 100));
    manualDB_centerPnl.setLayout(new BorderLayout());

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    // Padding grows the type panel's area from its preferred 300 by 100 to 379 by 150 pixels.
    gridBagConstraints.ipadx = 79;
    gridBagConstraints.ipady = 50;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(0, 10, 0, 10);
    manualDB.add(manualDB_centerPnl, gridBagConstraints);

    manualDB_buttonPnl.setMaximumSize(new Dimension(550, 21));
    manualDB_buttonPnl.setMinimumSize(new Dimension(209, 21));
    manualDB_buttonPnl.setOpaque(false);
    manualDB_buttonPnl.setPreferredSize(new Dimension(350, 21));
    manualDB_buttonPnl.setLayout(new GridBagLayout());

    // Labelled Back; it returns to the connection list without saving anything.
    manualDB_cancelBtn.setText("Back");
    manualDB_cancelBtn.setMaximumSize(new Dimension(70, 27));
    manualDB_cancelBtn.setMinimumSize(new Dimension(70, 27));
    manualDB_cancelBtn.setPreferredSize(new Dimension(70, 27));
    manualDB_cancelBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        manualDB_cancelBtnActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.ipadx = 2;
    gridBagConstraints.insets = new Insets(0, 0, 0, 10);
    manualDB_buttonPnl.add(manualDB_cancelBtn, gridBagConstraints);

    // Test Connect is the manual card's default button (see switchCard MANUAL_DB), so pressing
    // Enter runs a test rather than a save.
    manualDB_testConnectBtn.setText("Test Connect");
    manualDB_testConnectBtn.setMaximumSize(new Dimension(97, 27));
    manualDB_testConnectBtn.setMinimumSize(new Dimension(97, 27));
    manualDB_testConnectBtn.setPreferredSize(new Dimension(97, 27));
    manualDB_buttonPnl.add(Box.createHorizontalGlue());
    manualDB_testConnectBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        manualDB_testConnectBtnActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(0, 10, 0, 10);
    manualDB_buttonPnl.add(manualDB_testConnectBtn, gridBagConstraints);

    manualDB_saveBtn.setText("Save");
    manualDB_saveBtn.setMaximumSize(new Dimension(70, 27));
    manualDB_saveBtn.setMinimumSize(new Dimension(70, 27));
    manualDB_saveBtn.setPreferredSize(new Dimension(70, 27));
    manualDB_saveBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        manualDB_saveBtnActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.ipadx = 2;
    gridBagConstraints.insets = new Insets(0, 10, 0, 0);
    manualDB_buttonPnl.add(manualDB_saveBtn, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.ipadx = 169;
    gridBagConstraints.ipady = 10;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(1, 10, 10, 0);
    manualDB.add(manualDB_buttonPnl, gridBagConstraints);

    getContentPane().add(manualDB, "manualDB");

    dataLoc.setBackground(Application.getColor("color_pnl"));
    dataLoc.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(8, 8, 8, 8, new java.awt.Color(255, 255, 255)), BorderFactory.createTitledBorder("")));
    dataLoc.setName("dataLoc");
    dataLoc.setPreferredSize(new Dimension(400, 250));
    dataLoc.addComponentListener(new ComponentAdapter() {
      public void componentShown(ComponentEvent evt) {
        dataLocComponentShown(evt);
      }
    });

    dataLoc.setLayout(new BoxLayout(dataLoc, BoxLayout.Y_AXIS));

    dataLoc_TA.setFont(new Font("Arial", 1, 14));
    dataLoc_TA.setLineWrap(true);
    dataLoc_TA.setText("Do you want to connect to an existing networked database, or create a local database available only to this computer?");
    dataLoc_TA.setWrapStyleWord(true);
    dataLoc_TA.setFocusable(false);
    dataLoc_TA.setOpaque(false);
    dataLoc_TA.setPreferredSize(new Dimension(350, 0));
    dataLoc.add(dataLoc_TA);

    dataLoc_rbPnl.setAlignmentX(0.6F);
    dataLoc_rbPnl.setAlignmentY(0.0F);
    dataLoc_rbPnl.setMaximumSize(new Dimension(165, 95));
    dataLoc_rbPnl.setMinimumSize(new Dimension(118, 65));
    dataLoc_rbPnl.setOpaque(false);
    dataLoc_rbPnl.setPreferredSize(new Dimension(140, 95));
    dataLoc_rbPnl.setLayout(new BoxLayout(dataLoc_rbPnl, BoxLayout.Y_AXIS));

    // The group can be a local variable because each button's model keeps a reference to the group
    // it was added to.
    ButtonGroup dataLocBG = new ButtonGroup();
    dataLocBG.add(dataLoc_localRB);
    dataLoc_localRB.setSelected(true);
    dataLoc_localRB.setText("Local Database");
    dataLoc_rbPnl.add(dataLoc_localRB);

    dataLocBG.add(dataLoc_networkRB);
    dataLoc_networkRB.setText("Networked Database");
    dataLoc_networkRB.setMargin(new Insets(12, 2, 2, 2));
    dataLoc_rbPnl.add(dataLoc_networkRB);

    dataLoc.add(dataLoc_rbPnl);

    dataLoc_buttonPnl.setMaximumSize(new Dimension(550, 130));
    dataLoc_buttonPnl.setOpaque(false);
    dataLoc_buttonPnl.setPreferredSize(new Dimension(350, 29));
    dataLoc_buttonPnl.setLayout(new BoxLayout(dataLoc_buttonPnl, BoxLayout.LINE_AXIS));

    // Labelled Cancel here, but switchCard(DATA_LOC, text) can replace the label. Either way, the
    // button ends the dialog with CANCEL.
    dataLoc_backBtn.setText("Cancel");
    dataLoc_backBtn.setMaximumSize(new Dimension(80, 29));
    dataLoc_backBtn.setMinimumSize(new Dimension(80, 29));
    dataLoc_backBtn.setPreferredSize(new Dimension(80, 29));
    dataLoc_backBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        dataLoc_backBtnActionPerformed(evt);
      }
    });

    dataLoc_buttonPnl.add(dataLoc_backBtn);

    dataLoc_nextBtn.setText("Next");
    dataLoc_nextBtn.setMaximumSize(new Dimension(80, 29));
    dataLoc_nextBtn.setMinimumSize(new Dimension(80, 29));
    dataLoc_nextBtn.setPreferredSize(new Dimension(80, 29));
    dataLoc_buttonPnl.add(Box.createHorizontalGlue());
    dataLoc_nextBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        dataLoc_nextBtnActionPerformed(evt);
      }
    });

    dataLoc_buttonPnl.add(dataLoc_nextBtn);

    dataLoc.add(dataLoc_buttonPnl);

    getContentPane().add(dataLoc, "dataLoc");

    login.setBackground(Application.getColor("color_pnl"));
    login.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(8, 8, 8, 8, new java.awt.Color(255, 255, 255)), BorderFactory.createTitledBorder("")));
    login.setName("login");
    login.addComponentListener(new ComponentAdapter() {
      public void componentShown(ComponentEvent evt) {
        loginComponentShown(evt);
      }
    });

    login.setLayout(new BoxLayout(login, BoxLayout.Y_AXIS));

    loginTA.setFont(new Font("Arial", 1, 14));
    loginTA.setLineWrap(true);
    // Default prompt. switchCard rewrites it for LOGIN and AGS_LOGIN, and loginComponentShown
    // chooses which user list to load by searching this text.
    loginTA.setText("Please login by selecting your name from the list of users below, then entering your password.");
    loginTA.setWrapStyleWord(true);
    loginTA.setFocusable(false);
    loginTA.setMaximumSize(new Dimension(450, 150));
    loginTA.setMinimumSize(new Dimension(100, 17));
    loginTA.setOpaque(false);
    loginTA.setPreferredSize(new Dimension(350, 66));
    login.add(loginTA);

    login_infoJP.setOpaque(false);
    login_infoJP.setLayout(new GridBagLayout());

    login_userLbl.setHorizontalAlignment(SwingConstants.RIGHT);
    login_userLbl.setText("User Name: ");
    login_userLbl.setMaximumSize(new Dimension(180, 30));
    login_userLbl.setMinimumSize(new Dimension(70, 22));
    login_userLbl.setPreferredSize(new Dimension(80, 22));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 0.1;
    login_infoJP.add(login_userLbl, gridBagConstraints);

    login_userCB.setEditable(true);
    login_userCB.setMaximumSize(new Dimension(300, 35));
    login_userCB.setMinimumSize(new Dimension(225, 22));
    login_userCB.setPreferredSize(new Dimension(300, 22));
    // Only an editor commit, whose action command contains 'edit', moves focus on to the password
    // field. Plain selection changes do nothing.
    login_userCB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        login_userCBActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 4;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 0.1;
    login_infoJP.add(login_userCB, gridBagConstraints);

    login_passwordLbl.setHorizontalAlignment(SwingConstants.RIGHT);
    login_passwordLbl.setText("Password: ");
    login_passwordLbl.setMaximumSize(new Dimension(180, 30));
    login_passwordLbl.setMinimumSize(new Dimension(70, 22));
    login_passwordLbl.setPreferredSize(new Dimension(80, 22));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new Insets(8, 0, 0, 0);
    login_infoJP.add(login_passwordLbl, gridBagConstraints);

    login_passwordTF.setMaximumSize(new Dimension(300, 22));
    login_passwordTF.setMinimumSize(new Dimension(300, 22));
    login_passwordTF.setPreferredSize(new Dimension(300, 22));
    // Enter typed in the password field submits the login through the same key handler the Login
    // button uses.
    login_passwordTF.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent evt) {
        login_loginBtnKeyTyped(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 4;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new Insets(8, 0, 0, 0);
    login_infoJP.add(login_passwordTF, gridBagConstraints);

    login.add(login_infoJP);

    login_buttonPnl.setMaximumSize(new Dimension(550, 130));
    login_buttonPnl.setOpaque(false);
    login_buttonPnl.setPreferredSize(new Dimension(350, 29));
    login_buttonPnl.setLayout(new GridBagLayout());

    login_cancelBtn.setText("Cancel");
    login_cancelBtn.setMaximumSize(new Dimension(82, 29));
    login_cancelBtn.setMinimumSize(new Dimension(82, 29));
    login_cancelBtn.setPreferredSize(new Dimension(82, 29));
    login_cancelBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        login_cancelBtnActionPerformed(evt);
      }
    });

    login_buttonPnl.add(login_cancelBtn, new GridBagConstraints());

    login_loginBtn.setText("Login");
    login_loginBtn.setMaximumSize(new Dimension(82, 29));
    login_loginBtn.setMinimumSize(new Dimension(82, 29));
    login_loginBtn.setPreferredSize(new Dimension(82, 29));
    login_buttonPnl.add(Box.createHorizontalGlue());
    login_loginBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        login_loginBtnActionPerformed(evt);
      }
    });

    login_loginBtn.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent evt) {
        login_loginBtnKeyTyped(evt);
      }
    });

    login_buttonPnl.add(login_loginBtn, new GridBagConstraints());

    login.add(login_buttonPnl);

    getContentPane().add(login, "login");

    editUser.setBackground(Application.getColor("color_pnl"));
    editUser.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(8, 8, 8, 8, new java.awt.Color(255, 255, 255)), BorderFactory.createTitledBorder("")));
    editUser.setName("editUser");
    // Each showing reloads the user names from the database.
    editUser.addComponentListener(new ComponentAdapter() {
      public void componentShown(ComponentEvent evt) {
        editUserComponentShown(evt);
      }
    });

    editUser.setLayout(new BoxLayout(editUser, BoxLayout.Y_AXIS));

    editUserTA.setFont(new Font("Arial", 1, 14));
    editUserTA.setLineWrap(true);
    editUserTA.setText("Click the 'Add' button to add a new user, or select a user from the list provided and click the 'Edit' button.");
    editUserTA.setWrapStyleWord(true);
    editUserTA.setFocusable(false);
    editUserTA.setMaximumSize(new Dimension(450, 150));
    editUserTA.setMinimumSize(new Dimension(100, 17));
    editUserTA.setOpaque(false);
    editUserTA.setPreferredSize(new Dimension(350, 66));
    editUser.add(editUserTA);

    editUser_infoJP.setOpaque(false);
    editUser_infoJP.setLayout(new GridBagLayout());

    editUser_userLbl.setHorizontalAlignment(SwingConstants.RIGHT);
    editUser_userLbl.setText("User Name: ");
    editUser_userLbl.setMaximumSize(new Dimension(180, 30));
    editUser_userLbl.setMinimumSize(new Dimension(70, 22));
    editUser_userLbl.setPreferredSize(new Dimension(80, 22));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    editUser_infoJP.add(editUser_userLbl, gridBagConstraints);

    editUser_userCB.setEditable(true);
    editUser_userCB.setMaximumSize(new Dimension(300, 35));
    editUser_userCB.setMinimumSize(new Dimension(225, 22));
    editUser_userCB.setPreferredSize(new Dimension(300, 22));
    editUser_userCB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        editUser_userCBActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 4;
    editUser_infoJP.add(editUser_userCB, gridBagConstraints);

    editUser.add(editUser_infoJP);

    editUser_buttonPnl.setMaximumSize(new Dimension(550, 130));
    editUser_buttonPnl.setOpaque(false);
    editUser_buttonPnl.setPreferredSize(new Dimension(350, 29));
    editUser_buttonPnl.setLayout(new BoxLayout(editUser_buttonPnl, BoxLayout.LINE_AXIS));

    editUser_cancelBtn.setText("Cancel");
    editUser_cancelBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        editUser_cancelBtnActionPerformed(evt);
      }
    });

    editUser_buttonPnl.add(editUser_cancelBtn);

    editUser_addBtn.setText("Add");
    editUser_buttonPnl.add(Box.createHorizontalGlue());
    editUser_addBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        editUser_addBtnActionPerformed(evt);
      }
    });

    // Enter on the focused Add or Edit button acts like a click on it.
    editUser_addBtn.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent evt) {
        editUser_addBtnKeyTyped(evt);
      }
    });

    editUser_buttonPnl.add(editUser_addBtn);

    editUser_editBtn.setText("Edit");
    editUser_buttonPnl.add(Box.createHorizontalGlue());
    editUser_editBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        editUser_editBtnActionPerformed(evt);
      }
    });

    editUser_editBtn.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent evt) {
        editUser_editBtnKeyTyped(evt);
      }
    });

    editUser_buttonPnl.add(editUser_editBtn);

    editUser.add(editUser_buttonPnl);

    getContentPane().add(editUser, "editUser");

    changeUser.setBackground(Application.getColor("color_pnl"));
    changeUser.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(8, 8, 8, 8, new java.awt.Color(255, 255, 255)), BorderFactory.createTitledBorder("")));
    changeUser.setName("changeUser");
    // Each showing refills the fields and rebuilds the privilege boxes from user.
    changeUser.addComponentListener(new ComponentAdapter() {
      public void componentShown(ComponentEvent evt) {
        changeUserComponentShown(evt);
      }
    });

    changeUser.setLayout(new BoxLayout(changeUser, BoxLayout.Y_AXIS));

    changeUserTA.setFont(new Font("Lucida Grande", 1, 14));
    changeUserTA.setLineWrap(true);
    changeUserTA.setText("Enter the user information below.");
    changeUserTA.setWrapStyleWord(true);
    changeUserTA.setFocusable(false);
    changeUserTA.setMaximumSize(new Dimension(450, 150));
    changeUserTA.setMinimumSize(new Dimension(100, 17));
    changeUserTA.setOpaque(false);
    changeUserTA.setPreferredSize(new Dimension(350, 32));
    changeUser.add(changeUserTA);

    changeUser_infoJP.setOpaque(false);
    changeUser_infoJP.setLayout(new GridBagLayout());

    changeUser_userLbl.setHorizontalAlignment(SwingConstants.RIGHT);
    changeUser_userLbl.setText("User Name: ");
    changeUser_userLbl.setMaximumSize(new Dimension(180, 30));
    changeUser_userLbl.setMinimumSize(new Dimension(70, 22));
    changeUser_userLbl.setPreferredSize(new Dimension(80, 22));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    changeUser_infoJP.add(changeUser_userLbl, gridBagConstraints);

    changeUser_passwordLbl.setHorizontalAlignment(SwingConstants.RIGHT);
    changeUser_passwordLbl.setText("Password: ");
    changeUser_passwordLbl.setMaximumSize(new Dimension(180, 30));
    changeUser_passwordLbl.setMinimumSize(new Dimension(70, 22));
    changeUser_passwordLbl.setPreferredSize(new Dimension(80, 22));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    changeUser_infoJP.add(changeUser_passwordLbl, gridBagConstraints);

    changeUser_userTF.setMaximumSize(new Dimension(300, 22));
    changeUser_userTF.setMinimumSize(new Dimension(225, 22));
    changeUser_userTF.setPreferredSize(new Dimension(300, 22));
    // Enter in the name field moves focus to the password field. Enter there moves focus to Save
    // but does not save.
    changeUser_userTF.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        changeUser_userTFActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 4;
    changeUser_infoJP.add(changeUser_userTF, gridBagConstraints);

    changeUser_passwordTF.setMaximumSize(new Dimension(300, 22));
    changeUser_passwordTF.setMinimumSize(new Dimension(225, 22));
    changeUser_passwordTF.setPreferredSize(new Dimension(300, 22));
    changeUser_passwordTF.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        changeUser_passwordTFActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 4;
    changeUser_infoJP.add(changeUser_passwordTF, gridBagConstraints);

    changeUser_activeCB.setText("Active");
    changeUser_activeCB.setToolTipText("Only active users are able to login.");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    changeUser_infoJP.add(changeUser_activeCB, gridBagConstraints);

    changeUser.add(changeUser_infoJP);

    // Privilege boxes sit in one horizontal row. The vertical bar never shows, and the horizontal
    // one gets an 80-pixel step each time the card is shown.
    changeUser_optionsSP.setBorder(BorderFactory.createTitledBorder("Privileges"));
    changeUser_optionsSP.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
    changeUser_optionsSP.setPreferredSize(new Dimension(300, 70));
    changeUser_optionsPnl.setBackground(new java.awt.Color(255, 255, 255));
    changeUser_optionsPnl.setLayout(new BoxLayout(changeUser_optionsPnl, BoxLayout.LINE_AXIS));

    changeUser_optionsSP.setViewportView(changeUser_optionsPnl);

    changeUser.add(changeUser_optionsSP);

    changeUser_buttonPnl.setMaximumSize(new Dimension(550, 130));
    changeUser_buttonPnl.setOpaque(false);
    changeUser_buttonPnl.setPreferredSize(new Dimension(350, 29));
    changeUser_buttonPnl.setLayout(new BoxLayout(changeUser_buttonPnl, BoxLayout.LINE_AXIS));

    changeUser_cancelBtn.setText("Cancel");
    changeUser_cancelBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        changeUser_cancelBtnActionPerformed(evt);
      }
    });

    changeUser_buttonPnl.add(changeUser_cancelBtn);

    changeUser_saveBtn.setText("Save");
    changeUser_buttonPnl.add(Box.createHorizontalGlue());
    changeUser_saveBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        changeUser_saveBtnActionPerformed(evt);
      }
    });

    changeUser_saveBtn.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent evt) {
        changeUser_saveBtnKeyTyped(evt);
      }
    });

    changeUser_buttonPnl.add(changeUser_saveBtn);

    changeUser.add(changeUser_buttonPnl);

    getContentPane().add(changeUser, "changeUser");

    pack();
  }//GEN-END:initComponents

  /**
   * Saves only when the current type panel's checkEntries accepts its fields. A null DBInfo means
   * the panel rejected them, and the card stays open.
   */
  private void manualDB_saveBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_manualDB_saveBtnActionPerformed
    DBInfo dbInfo = manualDB_getDBInfoObject();
    if (dbInfo != null) {
      saveDBInfo(dbInfo);
    }
  }//GEN-LAST:event_manualDB_saveBtnActionPerformed

  /**
   * An edited connection is rewritten under its existing preference key: the old entry is removed
   * first, then the DBInfo's string form is stored under the same key. A new connection goes
   * through putDBInfoIntoPreviousDBs instead. Both paths confirm, then return to the list, where
   * switchCard's reload shows the saved entry.
   */
  private void saveDBInfo(DBInfo dbInfo) {
    if (dbInfo != null) {
      if (dbInfo.getEditMode()) {
        application.removeFromPrefs(dbInfo.getPrefKey());
        application.putIntoPrefs(dbInfo.getPrefKey(), dbInfo.toString());
      } else {
        application.putDBInfoIntoPreviousDBs(dbInfo);
      }
      Utility.displayInfo(this, "Connection Saved", "Database connection has been saved.");

      manualDB_cancelBtnActionPerformed(null);
    }
  }

  /**
   * Removes by published name, because DBs is keyed that way. removeDB handles the checks and the
   * confirmation.
   */
  private void selectDB_removeConnectionBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_selectDB_removeConnectionBtnActionPerformed
    DBInfo dbi = getSelectedDB();
    if (dbi != null) {
      this.removeDB(dbi.getPublishedName());
    }
  }//GEN-LAST:event_selectDB_removeConnectionBtnActionPerformed

  private void selectDB_editConnectionBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_selectDB_editConnectionBtnActionPerformed
    // Restricted edit applies only when the selected row exactly equals the connection currently
    // stored in preferences and that connection is a network one. The type panel then runs in
    // restricted mode, and the type combo handler disables Test Connect.
    boolean restrictedEdit = false;
    DBInfo currentDBConnection = application.getDBInfoFromPrefs();
    DBInfo currentSelectedDBInfoFromList = getSelectedDB();
    if (currentDBConnection != null && currentSelectedDBInfoFromList != null) {
      if (currentDBConnection.exactlyEquals(currentSelectedDBInfoFromList)) {
        if (!currentDBConnection.isLocal()) {
          restrictedEdit = true;
        }
      }
    }

    // Nothing happens for a local row or when no row is selected.
    if (currentSelectedDBInfoFromList != null && !currentSelectedDBInfoFromList.isLocal()) {
      Vector types = new Vector(1);
      // Edit mode makes saveDBInfo replace the stored entry under its preference key instead of
      // adding a new one.
      currentSelectedDBInfoFromList.setEditMode(true);
      if (currentSelectedDBInfoFromList instanceof SQLServerDBInfo) {
        types.add(new NetworkType("SQLSERVER_NETWORK_TYPE",
                "Microsoft SQL Server",
                new SQLServerNetworkPanel((SQLServerDBInfo) currentSelectedDBInfoFromList,
                        restrictedEdit)));
      } else if (currentSelectedDBInfoFromList instanceof HSQLDBInfo) {
        types.add(new NetworkType("HSQLDB_NETWORK_TYPE",
                "HSQLDB",
                new HSQLDBNetworkPanel((HSQLDBInfo) currentSelectedDBInfoFromList,
                        restrictedEdit)));
      } else if (currentSelectedDBInfoFromList instanceof OriginalDBInfo) {
        // Connections of this kind get a message and leave types empty, so the manual card is
        // never opened for them.
        Utility.displayInfo(this, "Connection Cannot be Edited", "This connection cannot be edited. It can only be removed.");
      }
      if (types.size() == 1) { // If the db is either sqlserver or hsqldb, show edit panel
        // A single type also disables the combo in addManual_typeCBItems, so the kind of the
        // edited connection cannot change.
        addManual_typeCBItems(types);
        switchCard(MANUAL_DB);
      }
    }
  }//GEN-LAST:event_selectDB_editConnectionBtnActionPerformed

  private void selectDBComponentHidden(ComponentEvent evt) {//GEN-FIRST:event_selectDBComponentHidden
  }//GEN-LAST:event_selectDBComponentHidden

  /**
   * switchCard(SELECT_DB) also loads the list directly, which covers the case where the card is
   * already showing and no shown event fires.
   */
  private void selectDBComponentShown(ComponentEvent evt) {//GEN-FIRST:event_selectDBComponentShown
    setTitle("Select Database");
    getPreferenceDatabaseInformation();
  }//GEN-LAST:event_selectDBComponentShown

  /**
   * The action handlers reached from these key handlers ignore their event, so null is passed.
   */
  private void editUser_editBtnKeyTyped(KeyEvent evt) {//GEN-FIRST:event_editUser_editBtnKeyTyped
    if (isReturnKey(evt)) {
      editUser_editBtnActionPerformed(null);
    }
  }//GEN-LAST:event_editUser_editBtnKeyTyped

  private void editUser_addBtnKeyTyped(KeyEvent evt) {//GEN-FIRST:event_editUser_addBtnKeyTyped
    if (isReturnKey(evt)) {
      editUser_addBtnActionPerformed(null);
    }
  }//GEN-LAST:event_editUser_addBtnKeyTyped

  private void changeUser_saveBtnKeyTyped(KeyEvent evt) {//GEN-FIRST:event_changeUser_saveBtnKeyTyped
    if (isReturnKey(evt)) {
      changeUser_saveBtnActionPerformed(null);
    }
  }//GEN-LAST:event_changeUser_saveBtnKeyTyped

  /**
   * Enter here only moves focus to Save; saving still needs Save itself or Enter on it.
   */
  private void changeUser_passwordTFActionPerformed(ActionEvent evt) {//GEN-FIRST:event_changeUser_passwordTFActionPerformed
    changeUser_saveBtn.requestFocus();
  }//GEN-LAST:event_changeUser_passwordTFActionPerformed

  private void changeUser_userTFActionPerformed(ActionEvent evt) {//GEN-FIRST:event_changeUser_userTFActionPerformed
    changeUser_passwordTF.requestFocus();
  }//GEN-LAST:event_changeUser_userTFActionPerformed

  /**
   * Trims the chosen or typed name; an empty name, including the blank first item, leaves the card
   * open. Otherwise a User built from the name alone becomes the result, with EDIT_USER_EDIT.
   */
  private void editUser_editBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_editUser_editBtnActionPerformed
    String name = ((String) editUser_userCB.getSelectedItem()).trim();
    if (name.length() > 0) {
      user = new User(name);
      wizardResult = EDIT_USER_EDIT;
      setVisible(false);
    }
  }//GEN-LAST:event_editUser_editBtnActionPerformed

  /**
   * Users who may edit users return to the user list; anyone else ends the dialog with CANCEL.
   */
  private void changeUser_cancelBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_changeUser_cancelBtnActionPerformed
    if (application.canEditUsers()) {
      switchCard(EDIT_USER);
    } else {
      wizardResult = CANCEL;
      setVisible(false);
    }
  }//GEN-LAST:event_changeUser_cancelBtnActionPerformed

  private void changeUserComponentShown(ComponentEvent evt) {//GEN-FIRST:event_changeUserComponentShown
    changeUser_optionsSP.getHorizontalScrollBar().setUnitIncrement(80);
    int userLevel = 0; // indicates the default user-level
    boolean editable = true;

    // With no user (the Add path), both fields are blanked, and every privilege box is built from
    // level 0.
    if (user != null) {
      changeUser_userTF.setText(user.getName());
      changeUser_passwordTF.setText(user.getPassword());
      userLevel = user.getUserLevel();
      editable = user.isEditable();
    } else {
      changeUser_userTF.setText("");
      changeUser_passwordTF.setText("");
    }
    // Old boxes are removed first, because this runs on every showing and would otherwise add a
    // second set.
    changeUser_optionsPnl.removeAll();
    changeUser_userTF.setEditable(editable);
    changeUser_activeCB.setEnabled(editable);

    // Each option except the last gets four spaces appended to its name, to space the boxes apart
    // in the horizontal row. An option whose box fails to build is printed and skipped, so the
    // panel may hold fewer boxes than there are options.
    OptionInfo[] options = application.getOptionBits();
    int len = options.length;
    for (int i = 0; i < len; i++) {
      try {
        if (i < len - 1) {
          OptionInfo info = options[i];
          info.optionName = new StringBuilder().append(info.optionName).append("    ").toString();
        }
        OptionCheckBox cb = new OptionCheckBox(options[i], userLevel);
        cb.setEnabled(editable);
        changeUser_optionsPnl.add(cb);
      } catch (Exception e) {
        System.err.println(e.toString());
      }
    }

    changeUser_userTF.requestFocus();
  }//GEN-LAST:event_changeUserComponentShown

  /**
   * Newline and carriage return both count. A space typed in a field that uses this check is
   * treated as ordinary text.
   */
  protected boolean isReturnKey(KeyEvent evt) {
    int key = evt.getKeyChar();
    return (key == '\n') || (key == '\r');
  }

  private void changeUser_saveBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_changeUser_saveBtnActionPerformed
    String name = changeUser_userTF.getText().trim();
    String password = changeUser_passwordTF.getText().trim();
    // userLevel starts at 0 and passes through each box's getValue in panel order. The cast holds
    // because changeUserComponentShown clears the panel and adds only OptionCheckBoxes to it.
    int userLevel = 0;

    int len = changeUser_optionsPnl.getComponentCount();
    for (int i = 0; i < len; i++) {
      userLevel = ((OptionCheckBox) changeUser_optionsPnl.getComponent(i)).getValue(userLevel);
    }
    // An empty name keeps the card open and saves nothing. An existing user is updated in place,
    // while a new one also gets the application's default product id. Both get the new level and
    // end with CHANGE_USER_SAVE.
    if (name.length() > 0) {
      if (user != null) {
        user.setName(name);
        user.setPassword(password);
      } else {
        user = new User(name, password);
        user.setProductID(application.getDefaultProductId());
      }

      user.setUserLevel(userLevel);
      wizardResult = CHANGE_USER_SAVE;
      setVisible(false);
    }
  }//GEN-LAST:event_changeUser_saveBtnActionPerformed

  /**
   * Reloads the editable user list from the database. database must already be set, which happens
   * only through switchCard with a login card. Resetting the last index first stops the combo
   * handler comparing against a position in the old list.
   */
  public void editUser_resetUsers() {
    last_editUser_userCB_index = -1;

    // Reset the containers
    users = User.getUserNames(database.getConnection(), application.getDefaultProductId());

    setTitle("Add/Edit Users");
    editUser_userCB.removeAllItems();

    // The blank first entry lets the combo show no user. Its empty name is rejected by
    // editUser_editBtnActionPerformed after trimming.
    editUser_userCB.addItem("");
    for (int i = 0; i < users.length; i++) {
      editUser_userCB.addItem(users[i]);
    }
    editUser_userCB.requestFocus();
  }

  /**
   * Index of the last selection seen by editUser_userCBActionPerformed. -1 means none yet, and it
   * is reset whenever the list reloads.
   */
  private int last_editUser_userCB_index = -1;
  private void editUser_userCBActionPerformed(ActionEvent evt) {//GEN-FIRST:event_editUser_userCBActionPerformed
    int index = editUser_userCB.getSelectedIndex();
    String text = ((EditableComboBox) evt.getSource()).getText().trim().toLowerCase();
    // A negative index with text means the user is typing rather than picking. If the text starts
    // the previous pick, that pick is restored: with items '', 'Alice', 'Bob', last index 1 and
    // typed 'al', 'alice' starts with 'al', so index 1 is reselected. Any other typing is left
    // alone, and in both cases the method returns before touching the Edit button.
    if (index < 0 && last_editUser_userCB_index > -1 && text.length() > 0) {
      String name = (String) editUser_userCB.getItemAt(last_editUser_userCB_index);
      if (name.toLowerCase().startsWith(text)) {
        editUser_userCB.setSelectedIndex(last_editUser_userCB_index);
      }
      return;
    }
    String name = (String) editUser_userCB.getSelectedItem();
    if (name != null) {
      // Edit is enabled when the selection moved, or when the same item is still selected and the
      // typed text starts its name. An editor commit, whose action command contains 'edit', with
      // Edit enabled opens the item at once.
      boolean editEnabled = (index != last_editUser_userCB_index)
              ||
              ((index > -1) && (text.length() > 0) &&
              name.trim().toLowerCase().startsWith(text));
      editUser_editBtn.setEnabled(editEnabled);
      last_editUser_userCB_index = index;
      if (editEnabled && (evt.getActionCommand().toLowerCase().indexOf("edit") > -1)) {
        editUser_editBtnActionPerformed(null);
      }
    } else {
      // A null selected item leaves nothing to edit, so the button is disabled.
      editUser_editBtn.setEnabled(false);
    }
  }//GEN-LAST:event_editUser_userCBActionPerformed

  private void editUserComponentShown(ComponentEvent evt) {//GEN-FIRST:event_editUserComponentShown
    editUser_resetUsers();
  }//GEN-LAST:event_editUserComponentShown

  /**
   * Clears user so the change-user card opens blank, then shows that card directly by its layout
   * name.
   */
  private void editUser_addBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_editUser_addBtnActionPerformed
    user = null;
    ((CardLayout) (getContentPane().getLayout())).show(getContentPane(), "changeUser");
  }//GEN-LAST:event_editUser_addBtnActionPerformed

  /**
   * Ends the dialog with EDIT_USER_CANCEL, not CANCEL, so the caller can tell the user-list step
   * apart.
   */
  private void editUser_cancelBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_editUser_cancelBtnActionPerformed
    wizardResult = EDIT_USER_CANCEL;
    setVisible(false);
  }//GEN-LAST:event_editUser_cancelBtnActionPerformed

  private void login_userCBActionPerformed(ActionEvent evt) {//GEN-FIRST:event_login_userCBActionPerformed
    if (evt.getActionCommand().toLowerCase().indexOf("edit") > -1) {
      login_passwordTF.requestFocus();
    }
  }//GEN-LAST:event_login_userCBActionPerformed

  private void login_loginBtnKeyTyped(KeyEvent evt) {//GEN-FIRST:event_login_loginBtnKeyTyped
    if (isReturnKey(evt)) {
      login_loginBtnActionPerformed(null);
    }
  }//GEN-LAST:event_login_loginBtnKeyTyped
    /**
     * The user the cards share. It is set from the Application for CHANGE_USER, replaced by login,
     * edit and save, and cleared by Add and by each showing of the login card.
     */
    User user = null;

    /**
     * Read by the caller after the dialog hides, to get the logged-in, chosen or saved user.
     */
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Trims the name, trims and lowercases the password, and builds a User from them with result
     * OK. An empty name leaves the card open. No password check happens here; the caller receives
     * the entered pair.
     */
    private void login_loginBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_login_loginBtnActionPerformed
        String name = ((String) login_userCB.getSelectedItem()).trim();
        String password = login_passwordTF.getText().trim().toLowerCase();
        if (name.length() > 0) {
            user = new User(name, password);
            wizardResult = OK;
            setVisible(false);

        }
    }

    //GEN-LAST:event_login_loginBtnActionPerformed

    userComparator userComp = new userComparator();
    /**
     * Names last loaded into the login or edit-user list. loginComponentShown tests this for null
     * or empty.
     */
    String[] users;
    /**
     * Date shown in the login title. It is read from the Application on each showing and kept
     * apart from current_date.
     */
    Date currentDate;

    private void login_cancelBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_login_cancelBtnActionPerformed
        wizardResult = CANCEL;
        setVisible(false);
    }//GEN-LAST:event_login_cancelBtnActionPerformed

    private void loginComponentShown(ComponentEvent evt) {//GEN-FIRST:event_loginComponentShown
        String curName = "";
        // The card's mode is read back from its prompt text. switchCard(AGS_LOGIN) writes a prompt
        // containing 'admin', so superAdminLogin is true there. The LOGIN prompt contains neither
        // word, so the full list is loaded.
        boolean agsLogin = loginTA.getText().indexOf("AGS") > -1;
        boolean superAdminLogin = loginTA.getText().indexOf("admin") > -1;

        // A name selected before the reload is remembered so it can be selected again in the new
        // list.
        if (login_userCB.getSelectedItem() != null
                && login_userCB.getSelectedItem() instanceof String) {
            curName = (String) login_userCB.getSelectedItem();
        }
        if (!agsLogin && !superAdminLogin) {
            users = User.getUserNames(database.getConnection(), application.getDefaultProductId());
        } else {
            // In the admin mode the list holds a single name: the default super user when that
            // account exists and is an admin super user, otherwise the default AGS user when it
            // exists and is AGS. That name is also preselected.
            try {
                User adminUser = User.getUser(database.getConnection(), application.getDefaultSuperUserName(), application.getDefaultProductId());
                User agsUser = User.getUser(database.getConnection(), application.getDefaultAGSUserName(), application.getDefaultProductId());

                if (adminUser != null && adminUser.isAdminSuperUser()) {
                    users = new String[1];
                    users[0] = application.getDefaultSuperUserName();
                    curName = application.getDefaultSuperUserName();
                } else if (agsUser != null && agsUser.isAGS()) {
                    users = new String[1];
                    users[0] = application.getDefaultAGSUserName();
                    curName = application.getDefaultAGSUserName();
                }
            } catch (SQLException ex) {
                // A database error is passed to the shared error handler with this method's name,
                // and the emptiness check below still runs.
                com.qualario.assists.error.Error.handleError(311, "Wizard.loginComponentShown", ex);
            }
        }

        // With no names, the database is treated as unusable: an error is shown and the wizard
        // returns to the connection list.
        if (users == null || users.length == 0) {
            Utility.displayError(this,
                    "No Users Found",
                    "The database you are trying to connect is corrupted and does not contain any valid users.\n\nSelect a different database to continue.");
            switchCard(SELECT_DB);
            return;
        }

        // Clears user so that, on this card, it becomes non-null only when Login builds one. The
        // list is rebuilt with a blank first item: curName 'bob' with names 'amy' and 'bob' gives
        // items '', 'amy', 'bob', with index 2 selected.
        user = null;
        currentDate = application.getCurrentDate();
        setTitle(Utility.getDisplayDate(currentDate) + "  Login");
        login_userCB.removeAllItems();
        login_userCB.addItem("");
        for (int i = 0; i < users.length; i++) {
            login_userCB.addItem(users[i]);
            if (curName.equals(users[i])) {
                login_userCB.setSelectedIndex(login_userCB.getItemCount() - 1);
            }
        }

        // Focus goes to the name list normally. In the admin mode the name is already chosen, so
        // focus goes straight to the password.
        if (!agsLogin && !superAdminLogin) {
            login_userCB.requestFocus();
        } else {
            login_passwordTF.requestFocus();
        }
    }

    //GEN-LAST:event_loginComponentShown

    private void dataLocComponentShown(ComponentEvent evt) {//GEN-FIRST:event_dataLocComponentShown
        // Preselects the radio that matches the connection in preferences, choosing local when
        // there is none. The network choice is disabled when the application is not networkable.
        setTitle("Database Location");
        DBInfo dbi = application.getDBInfoFromPrefs();
        boolean local = (dbi != null) ? dbi.isLocal() : true;
        dataLoc_localRB.setSelected(local);
        dataLoc_networkRB.setSelected(!local);
        dataLoc_networkRB.setEnabled(application.isNetworkable());
    }//GEN-LAST:event_dataLocComponentShown

    private void dataLoc_nextBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_dataLoc_nextBtnActionPerformed
        // Returns LOCAL or NETWORKED from the radio choice; opening the chosen kind of database is
        // left to the caller.
        wizardResult = (dataLoc_localRB.isSelected() ? LOCAL : NETWORKED);
        setVisible(false);
    }//GEN-LAST:event_dataLoc_nextBtnActionPerformed

    private void dataLoc_backBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_dataLoc_backBtnActionPerformed
        wizardResult = CANCEL;
        setVisible(false);
    }//GEN-LAST:event_dataLoc_backBtnActionPerformed

    private void selectDBSPKeyTyped(KeyEvent evt) {//GEN-FIRST:event_selectDBSPKeyTyped

        // VK_BACK_SPACE and VK_DELETE equal the backspace and delete characters, so comparing them
        // with the typed key char works.
        if ((evt.getKeyChar() == KeyEvent.VK_BACK_SPACE) || (evt.getKeyChar() == KeyEvent.VK_DELETE)) {
            // Local rows are never removed this way. A network row is dropped from DBs and from
            // the previous-connections preferences at once, with no prompt, and clearing the
            // selection before displayDBs redraws the list without it.
            if (current_db_selected != null && !current_db_selected.isLocal()) {
                DBs.remove(current_db_selected.getPublishedName());
                application.removeDBInfoFromPreviousDBs(current_db_selected);

                current_db_selected = null;
                prefsDBs = null;
                displayDBs();
            }
        }
}//GEN-LAST:event_selectDBSPKeyTyped

    /**
     * Fires whenever an item becomes selected, including when the first item added to the emptied
     * list is selected automatically. It replaces the center panel with that type's panel and
     * enables Test Connect unless the panel is in restricted edit mode. The hide-and-show pair
     * forces the center panel to lay out and paint its new child.
     */
    private void manualDB_typeCBActionPerformed(ActionEvent evt) {//GEN-FIRST:event_manualDB_typeCBActionPerformed
        Object selectedObject = manualDB_typeCB.getSelectedItem();
        if ((selectedObject != null) && (selectedObject instanceof NetworkType)) {
            NetworkType networkType = (NetworkType) selectedObject;
            manualDB_centerPnl.removeAll();
            NetworkPanel networkPanel = networkType.getTypePanel();
            manualDB_centerPnl.add((JPanel) networkPanel, BorderLayout.CENTER);
            manualDB_centerPnl.setVisible(false);
            manualDB_centerPnl.setVisible(true);
            boolean enableTestConnection = true;
            if (networkPanel.getRestrictedEditMode()) {
                enableTestConnection = false;
            }
            manualDB_testConnectBtn.setEnabled(enableTestConnection);
        }//end if
    }//GEN-LAST:event_manualDB_typeCBActionPerformed

    /**
     * Returns null when no type is selected or when the type panel's checkEntries rejects its
     * fields; getDBInfo is called only after the check passes.
     */
    private DBInfo manualDB_getDBInfoObject() {
        Object obj = manualDB_typeCB.getSelectedItem();
        DBInfo dbInfo = null;
        if (obj != null && obj instanceof NetworkType) {
            NetworkType nt = (NetworkType) obj;
            NetworkPanel panel = nt.getTypePanel();

            boolean ok = panel.checkEntries();
            if (ok) {
                dbInfo = panel.getDBInfo();
            }
        }

        return dbInfo;
    }

    private void disableManualButtons() {
        manualDB_cancelBtn.setEnabled(false);
        manualDB_testConnectBtn.setEnabled(false);
        manualDB_saveBtn.setEnabled(false);
    }

    private void testConnect() {
        DBInfo dbInfo = manualDB_getDBInfoObject();
        if (dbInfo != null) {

            // Button states are saved and restored rather than simply re-enabled, because Test
            // Connect may already be disabled in restricted edit mode.
            boolean backEnabled = manualDB_cancelBtn.isEnabled();
            boolean testEnabled = manualDB_testConnectBtn.isEnabled();
            boolean saveEnabled = manualDB_saveBtn.isEnabled();

            disableManualButtons();
            Application.showWaitCursor();
            // The test dialog is created modal, so setVisible(true) blocks until it closes, and
            // its result can then be read.
            TestConnectionDialog waitDialog = new TestConnectionDialog(application, true, dbInfo);
            waitDialog.setVisible(true);

            boolean ok = waitDialog.getOKToSave();
            waitDialog.dispose();
            Application.hideWaitCursor();

            manualDB_cancelBtn.setEnabled(backEnabled);
            manualDB_testConnectBtn.setEnabled(testEnabled);
            manualDB_saveBtn.setEnabled(saveEnabled);
            if (ok) {
                // A displayYesNo result of 0 is taken as Yes, and only then is the tested
                // connection saved.
                if (Utility.displayYesNo(application, "Connection Successful",
                        "Connection to the database was successful. Do you want to save this connection?") == 0) {
                    saveDBInfo(dbInfo);
                }
            } else {
                Utility.displayError(application, "Connection Error", "A connection to the database could not be established. Please check the parameters entered or contact your database administrator.");
            }
        }
    }

    private void manualDB_testConnectBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_manualDB_testConnectBtnActionPerformed
        testConnect();

    }//GEN-LAST:event_manualDB_testConnectBtnActionPerformed

    /**
     * Switching to the list card reloads it from preferences, which shows anything just saved.
     */
    private void manualDB_cancelBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_manualDB_cancelBtnActionPerformed
        switchCard(SELECT_DB);
    }//GEN-LAST:event_manualDB_cancelBtnActionPerformed

    private void manualDBComponentShown(ComponentEvent evt) {//GEN-FIRST:event_manualDBComponentShown
        setTitle("Database Connection");
    }//GEN-LAST:event_manualDBComponentShown

    /**
     * A null list throws. Otherwise the combo is refilled, and adding the first item selects it,
     * which installs that type's panel through the combo's action listener. One type (the edit
     * path) disables the combo; two or more (the Add path) leave it enabled.
     */
    private void addManual_typeCBItems(Vector types) {

        if (types == null) {
            throw new IllegalArgumentException("Wizard.addManual_typeCBItems:"
                    + " types cannot be null.");
        }

        manualDB_typeCB.removeAllItems();
        for (int i = 0; i < types.size(); i++) {
            manualDB_typeCB.addItem((NetworkType) types.elementAt(i));
        }// end for

        boolean enableComboBox = true;
        if (manualDB_typeCB.getItemCount() < 2) {
            enableComboBox = false;
        }
        manualDB_typeCB.setEnabled(enableComboBox);
        manualDB_typeCB.setVisible(false);
        manualDB_typeCB.setVisible(true);
        manualDB_typeCB.revalidate();
    }

    /**
     * Offers both network types, each with a fresh blank DBInfo and an unrestricted panel, so Add
     * always starts empty.
     */
    private void selectDB_manualBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_selectDB_manualBtnActionPerformed
        Vector types = new Vector(2);
        types.add(new NetworkType("SQLSERVER_NETWORK_TYPE",
                "Microsoft SQL Server",
                new SQLServerNetworkPanel(new SQLServerDBInfo(),
                false)));
        types.add(new NetworkType("HSQLDB_NETWORK_TYPE",
                "HSQLDB",
                new HSQLDBNetworkPanel(new HSQLDBInfo(), false)));
        addManual_typeCBItems(types);
        switchCard(MANUAL_DB);
    }//GEN-LAST:event_selectDB_manualBtnActionPerformed

    /**
     * Only hides the dialog. It is used for the CLOSE card number and when the window is closed.
     */
    private void close() {
        setVisible(false);
    }

    /**
     * With a row selected, the result is LOCAL, which shares the value 1 with OK and FIRST_RUN;
     * the chosen connection is read back through getSelectedDB. With no row selected it acts like
     * Back and ends with CANCEL.
     */
    private void selectDB_connectBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_selectDB_connectBtnActionPerformed
        DBInfo dbi = getSelectedDB();
        if (dbi != null) {
            wizardResult = LOCAL;
            setVisible(false);
        } else {
            selectDB_backBtnActionPerformed(evt);
        }
    }//GEN-LAST:event_selectDB_connectBtnActionPerformed

    public void switchCard(int cardNum, Object obj) {
        // obj's meaning depends on the card: a String label for the Data Location back button, or
        // the Database for either login card. For other cards it is ignored. The login cards also
        // set the prompt text that loginComponentShown later inspects.
        if (obj != null) {
            if (cardNum == DATA_LOC) {
                dataLoc_backBtn.setText((String) obj);
            } else if (cardNum == LOGIN) {
                database = (Database) obj;
                loginTA.setText("Please login by selecting your name from the list of users below, then entering your password.");
            } else if (cardNum == AGS_LOGIN) {
                database = (Database) obj;
                loginTA.setText("Please provide the admin user login information.");
            }
        }
        switchCard(cardNum);
    }

    /**
     * Shows a card by number and, for most cards, makes its main button the root pane's default so
     * Enter presses it. EDIT_USER and CHANGE_USER set no default button. A number with no case,
     * such as 2, changes nothing and only repaints.
     */
    public void switchCard(int cardNum) {//GEN-FIRST:event_switchCard
        switch (cardNum) {
            case CLOSE:
                close();
                break;
            case FIRST_RUN:
                ((CardLayout) (getContentPane().getLayout())).show(getContentPane(), "firstRun");
                getRootPane().setDefaultButton(firstRun_nextBtn);
                break;
            case DATA_LOC:
                ((CardLayout) (getContentPane().getLayout())).show(getContentPane(), "dataLoc");
                getRootPane().setDefaultButton(dataLoc_nextBtn);
                break;
            case SELECT_DB:
                ((CardLayout) (getContentPane().getLayout())).show(getContentPane(), "selectDB");
                getPreferenceDatabaseInformation();
                getRootPane().setDefaultButton(selectDB_connectBtn);
                break;
            case MANUAL_DB:
                ((CardLayout) (getContentPane().getLayout())).show(getContentPane(), "manualDB");
                getRootPane().setDefaultButton(manualDB_testConnectBtn);
                break;
            case EDIT_USER:
                ((CardLayout) (getContentPane().getLayout())).show(getContentPane(), "editUser");
                break;
            case CHANGE_USER:
                ((CardLayout) (getContentPane().getLayout())).show(getContentPane(), "changeUser");
                break;
            case LOGIN:
            case AGS_LOGIN:
                ((CardLayout) (getContentPane().getLayout())).show(getContentPane(), "login");
                getRootPane().setDefaultButton(login_loginBtn);
                break;
        }
        getContentPane().repaint();
    }//GEN-LAST:event_switchCard

    /**
     * Returns the row chosen by rowClicked, or the connection from preferences after a reload; it
     * may be null.
     */
    public DBInfo getSelectedDB() {
        return current_db_selected;
    }

    /**
     * Replaces current_date only. The login title takes its date from the Application instead.
     */
    public void setDate(Date current_date) {
        this.current_date = current_date;
    }

    public boolean isAllUsers() {
        return firstRun_allUsersRB.isSelected();
    }

    /**
     * Last array built by getPrefsDBs. It is set to null when a row is removed by key.
     */
    protected DBInfo[] prefsDBs = null;

    /**
     * Lists the current connection from preferences first, if there is one, and makes it the
     * selection. Each DBInfo gets this dialog through setWizard.
     */
    public DBInfo[] getPrefsDBs() {
        Vector dbs = new Vector(10, 5);
        DBInfo cdbi = application.getDBInfoFromPrefs();
        if (cdbi != null) {
            cdbi.setWizard(this);
            current_db_selected = cdbi;
            dbs.add(cdbi);
        }
        // Previous connections are numbered from 1 and read until the first missing number, so
        // entries 1, 2 and 4 yield only 1 and 2. An entry equal to the current connection is
        // skipped, so that connection appears once, at the front.
        int dbNum = 0;
        while (true) {
            DBInfo dbi = application.getPreviousDBInfoFromPrefs(++dbNum);
            if (dbi != null) {
                if (!dbi.equals(cdbi)) {
                    dbi.setWizard(this);
                    dbs.add(dbi);
                }
            } else {
                break;
            }
        }
        prefsDBs = new DBInfo[dbs.size()];
        dbs.copyInto(prefsDBs);

        return prefsDBs;
    }

    private void selectDB_backBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_selectDB_backBtnActionPerformed
        wizardResult = CANCEL;
        setVisible(false);
    }//GEN-LAST:event_selectDB_backBtnActionPerformed

    private void firstRunComponentShown(ComponentEvent evt) {
        setTitle("First Run");
    }//GEN-LAST:event_firstRunComponentShown

    private void firstRun_quitBtnActionPerformed(ActionEvent evt) {
        wizardResult = CANCEL;
        setVisible(false);
    }//GEN-LAST:event_firstRun_quitBtnActionPerformed

    /**
     * Returns FIRST_RUN (1) as the result; the caller reads the radio choice through isAllUsers.
     */
    private void firstRun_nextBtnActionPerformed(ActionEvent evt) {
        wizardResult = FIRST_RUN;
        setVisible(false);
    }//GEN-LAST:event_firstRun_nextBtnActionPerformed

    /**
     * Closes the dialog
     */
    private void closeDialog(WindowEvent evt) {//GEN-FIRST:event_closeDialog
        close();
    }//GEN-LAST:event_closeDialog
    MaskFormatter maskFormatter = null;
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel changeUser;
    private JTextArea changeUserTA;
    private JCheckBox changeUser_activeCB;
    private JPanel changeUser_buttonPnl;
    private JButton changeUser_cancelBtn;
    private JPanel changeUser_infoJP;
    private JPanel changeUser_optionsPnl;
    private JScrollPane changeUser_optionsSP;
    private JLabel changeUser_passwordLbl;
    private JTextField changeUser_passwordTF;
    private JButton changeUser_saveBtn;
    private JLabel changeUser_userLbl;
    private JTextField changeUser_userTF;
    private JPanel dataLoc;
    private JTextArea dataLoc_TA;
    private JButton dataLoc_backBtn;
    private JPanel dataLoc_buttonPnl;
    private JRadioButton dataLoc_localRB;
    private JRadioButton dataLoc_networkRB;
    private JButton dataLoc_nextBtn;
    private JPanel dataLoc_rbPnl;
    private JPanel editUser;
    private JTextArea editUserTA;
    private JButton editUser_addBtn;
    private JPanel editUser_buttonPnl;
    private JButton editUser_cancelBtn;
    private JButton editUser_editBtn;
    private JPanel editUser_infoJP;
    private JComboBox editUser_userCB;
    private JLabel editUser_userLbl;
    private JPanel firstRun;
    private ButtonGroup firstRunBG;
    private JTextArea firstRunTA;
    private JRadioButton firstRun_allUsersRB;
    private JPanel firstRun_buttonPnl;
    private JButton firstRun_nextBtn;
    private JButton firstRun_quitBtn;
    private JPanel firstRun_rbPnl;
    private JRadioButton firstRun_thisUserRB;
    private JPanel login;
    private JTextArea loginTA;
    private JPanel login_buttonPnl;
    private JButton login_cancelBtn;
    private JPanel login_infoJP;
    private JButton login_loginBtn;
    private JLabel login_passwordLbl;
    private JTextField login_passwordTF;
    private JComboBox login_userCB;
    private JLabel login_userLbl;
    private JPanel manualDB;
    private JTextArea manualDBTA;
    private JPanel manualDB_buttonPnl;
    private JButton manualDB_cancelBtn;
    private JPanel manualDB_centerPnl;
    private JPanel manualDB_infoJP;
    private JButton manualDB_saveBtn;
    private JButton manualDB_testConnectBtn;
    private JComboBox manualDB_typeCB;
    private JLabel manualDB_typeLbl;
    private JPanel selectDB;
    private JScrollPane selectDBSP;
    private JTextArea selectDBTA;
    private JButton selectDB_backBtn;
    private JPanel selectDB_buttonPnl;
    private JButton selectDB_connectBtn;
    private JButton selectDB_editConnectionBtn;
    private JPanel selectDB_listPnl;
    private JButton selectDB_manualBtn;
    private JButton selectDB_removeConnectionBtn;
    // End of variables declaration//GEN-END:variables
    public static final int CLOSE = 0;
    /**
     * Card numbers for switchCard; 2 is not assigned. Several share values with the result codes
     * below (LOGIN and EDIT_USER_CANCEL are both 6), so a number names a card only when passed to
     * switchCard.
     */
    public static final int FIRST_RUN = 1;
    public static final int SELECT_DB = 3;
    public static final int MANUAL_DB = 4;
    public static final int DATA_LOC = 5;
    public static final int LOGIN = 6;
    public static final int EDIT_USER = 7;
    public static final int CHANGE_USER = 8;
    public static final int AGS_LOGIN = 9;
    protected static Vector DBCons = null;
    Application application = null;
    boolean networkable = false;
    Date current_date;
    Database database = null;
    /**
     * Saved connections keyed by published name, rebuilt by getPreferenceDatabaseInformation. A
     * later entry with the same name replaces an earlier one.
     */
    protected Hashtable DBs = null;
    /**
     * The row selected in the list, or the connection from preferences after a reload. displayDBs
     * marks rows as selected by comparing them with this using equals.
     */
    protected DBInfo current_db_selected = null;
    /**
     * Result codes stored in wizardResult. LOCAL and OK are both 1, so the caller must know which
     * card ended the dialog.
     */
    public static final int CANCEL = 0;
    public static final int OK = 1;
    public static final int LOCAL = 1;
    public static final int NETWORKED = 2;

    /**
     * Returns a sorted copy of DBs' values, using DBInfo's own ordering, or an empty array when
     * DBs has not been built. This order is the display order.
     */
    protected DBInfo[] getDBs() {
        DBInfo[] rows = new DBInfo[0];
        if (DBs != null) {
            rows = new DBInfo[DBs.size()];
            DBs.values().toArray(rows);
            Arrays.sort(rows);
        }
        return rows;
    }

    /**
     * Clears the selected flag on every row in DBs, including local ones that are not displayed.
     */
    protected void deselectAllDBs() {
        DBInfo[] rows = getDBs();
        for (int i = 0; i < rows.length; i++) {
            rows[i].setSelected(false);
        }
    }

    /**
     * Makes the clicked row the only selected one and the current selection; a double click
     * connects at once. updateControls runs after the row is marked, so the buttons see the new
     * selection.
     */
    public void rowClicked(DBInfo row, int clickCount) {
        deselectAllDBs();
        row.setSelected(true);
        current_db_selected = row;
        if (clickCount > 1) {
            selectDB_connectBtnActionPerformed(null);
        }
        updateControls();
    }
    /**
     * Outcome of the last handler that hid the dialog, read by the caller. It starts as CANCEL and
     * nothing in this class resets it between showings.
     */
    public int wizardResult = CANCEL;
    /**
     * Results from the user cards. Their values overlap the card numbers 6 to 9.
     */
    public static final int EDIT_USER_CANCEL = 6;
    public static final int EDIT_USER_EDIT = 7;
    public static final int CHANGE_USER_CANCEL = 8;
    public static final int CHANGE_USER_SAVE = 9;

    /**
     * Scans the list panel for the first DBInfo row marked selected. The instanceof test skips the
     * 'None Available' label and any other component. Returns null when no row is selected.
     */
    private DBInfo getSelectedDBInfo() {
        DBInfo selectedDBInfo = null;
        Component[] components = selectDB_listPnl.getComponents();
        if (components != null) {
            for (int i = 0; i < components.length; i++) {
                Component currentComponent = components[i];
                if ((currentComponent != null) && (currentComponent instanceof DBInfo)) {
                    if (((DBInfo) currentComponent).isSelected()) {
                        selectedDBInfo = (DBInfo) currentComponent;
                        return selectedDBInfo;
                    }//end if
                }//end if
            }//end for
        }//end if
        return selectedDBInfo;
    }

    /**
     * Same scan as getSelectedDBInfo, but reports only whether a selected row exists.
     */
    private boolean selectDBListPnlHasSelectedItem() {
        boolean itemSelected = false;
        Component[] components = selectDB_listPnl.getComponents();
        if (components != null) {
            for (int i = 0; i < components.length; i++) {
                Component currentComponent = components[i];
                if ((currentComponent != null) && (currentComponent instanceof DBInfo)) {
                    if (((DBInfo) currentComponent).isSelected()) {
                        itemSelected = true;
                        return itemSelected;
                    }//end if
                }//end if
            }//end for
        }//end if
        return itemSelected;
    }

    /**
     * Connect, Edit and Remove are enabled only while a displayed row is selected.
     */
    private void updateControls() {
        boolean enabled = selectDBListPnlHasSelectedItem();
        selectDB_connectBtn.setEnabled(enabled);
        selectDB_editConnectionBtn.setEnabled(enabled);
        selectDB_removeConnectionBtn.setEnabled(enabled);
    }

    protected void removeDB(String publishedName) {
        // DBs must already be built by a reload, and the published name is its key. An unknown
        // name skips straight to updateControls.
        DBInfo dbi = (DBInfo) DBs.get(publishedName);

        if (dbi != null) {
            DBInfo currentDatabase = application.getDBInfoFromPrefs();
            // The connection currently stored in preferences cannot be removed; the method returns
            // without asking.
            if ((currentDatabase != null) && dbi.exactlyEquals(currentDatabase)) {
                Utility.displayError(this, "Database Maintenance", "You cannot remove the database you are currently connected to. Please disconnect and try again.");
                return;
            }
            int returnVal = Utility.displayYesNo(this,
                    "Remove Connection", "Removing this connection will prevent you from accessing this network database. Are you sure you want to continue?");
            // A displayYesNo result of 1 is taken as No and cancels; any other value goes ahead.
            if (returnVal == 1) {
                return;
            }
            // Only an entry with a preference key can be removed from preferences. Without one,
            // the row stays and an error line is printed.
            String prefKey = dbi.getPrefKey();
            if (prefKey != null) {
                application.removeFromPrefs(prefKey);
                selectDB_listPnl.remove(dbi);
                DBs.remove(publishedName);
                selectDBSP.revalidate();
                selectDBSP.repaint();
                displayDBs();
            } else {
                System.err.println("Wizard.removeDB: Cannot remove database " + dbi.getPublishedName() + ". PrefKey not found");
            }
        }//end if

        updateControls();
    }

    /**
     * Keys by published name, replacing any earlier entry with that name; null is ignored.
     */
    protected void addDB(DBInfo dbi) {
        if (dbi != null) {
            DBs.put(dbi.getPublishedName(), dbi);
        }
    }

    /**
     * Rebuilds the visible list from DBs. Each row's selected flag is set by equals with
     * current_db_selected. Local rows are kept out, and when no network row remains a 'None
     * Available' label is shown instead. It ends by refreshing the buttons and focusing the scroll
     * pane, so Backspace and Delete work at once.
     */
    protected synchronized void displayDBs() {
        selectDB_listPnl.removeAll();

        DBInfo[] rows = getDBs();
        int len = rows.length;
        boolean dbAdded = false;
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                DBInfo dbi = rows[i];
                dbi.setSelected(dbi.equals(current_db_selected));
                if (!dbi.isLocal()) {
                    selectDB_listPnl.add(dbi);
                    dbAdded = true;
                }
            }
        }
        if (!dbAdded) {
            selectDB_listPnl.add(new JLabel("None Available"));
        }
        selectDBSP.revalidate();
        selectDBSP.repaint();
        updateControls();
        selectDBSP.requestFocus();
    }

    /**
     * Clears the list and scrolls it to the top, then rebuilds DBs from preferences and displays
     * it. current_db_selected is set in getPrefsDBs and set again here from preferences, so a row
     * picked before the reload gives way to the stored connection.
     */
    private void getPreferenceDatabaseInformation() {
        selectDB_listPnl.removeAll();
        selectDBSP.getVerticalScrollBar().setValue(0);
        // Each unit scroll step of the list moves 16 pixels.
        selectDBSP.getVerticalScrollBar().setUnitIncrement(16);
        selectDBSP.revalidate();
        selectDBSP.repaint();
        selectDBSP.requestFocus();

        DBs = new Hashtable(11);
        DBInfo[] dbs = getPrefsDBs();
        for (int i = 0; i < dbs.length; i++) {
            addDB(dbs[i]);
        }
        current_db_selected = application.getDBInfoFromPrefs();

        displayDBs();
    }

    /**
     * Compares names case-insensitively after trimming. When the first name is longer, only its
     * prefix of the second name's length is compared.
     */
    class userComparator implements Comparator {

        /**
         * For 'Alice ' against 'al', s1 becomes 'alice', is cut to 'al', and
         * Utility.compareStrings then compares 'al' with 'al'. A first name shorter than the
         * second is not cut.
         */
        public int compare(Object obj, Object obj1) {
            String s1 = ((String) obj).trim().toLowerCase();
            String s2 = ((String) obj1).trim().toLowerCase();
            if (s2.length() < s1.length()) {
                s1 = s1.substring(0, s2.length());
            }

            return Utility.compareStrings(s1, s2);
        }
    }

    /**
     * A privilege check box tied to one bit of the user level. It starts checked from that bit of
     * the given level, and getValue writes its state back into the same bit.
     */
    class OptionCheckBox extends JCheckBox {

        private static final long serialVersionUID = -486726831065803111L;
        /**
         * -1 until the constructor copies the bit number from the OptionInfo.
         */
        int bitNum = -1;

        OptionCheckBox(OptionInfo optionInfo, int userLevel) {
            super(optionInfo.optionName);
            bitNum = optionInfo.bitNum;
            setSelected(Utility.getIntBit(userLevel, bitNum));
            setToolTipText(optionInfo.tooltip);
        }

        /**
         * Hands opts, this box's bit number and its checked state to Utility.setIntBit and returns
         * the result. changeUser_saveBtnActionPerformed chains this across all boxes, starting
         * from 0.
         */
        public int getValue(int opts) {
            return Utility.setIntBit(opts, bitNum, isSelected());
        }
    }
}
