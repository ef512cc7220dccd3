/*
 * Lets the user pick one or more test administrations from a searchable, sortable table and run a
 * report on them. Each settled change in the table selection is copied into the application's list
 * of selected administrations, and the Create Report button is enabled only while that list is
 * non-empty. Typing in the quick-find field or changing the search column clears that list and
 * refilters the nested TableModel. The nested ReportAdmin class wraps each Admin so the model can
 * show and sort its student and test fields. The report is built from the application's list, not
 * read from the table directly.
 */
package com.qualario.assists.gui.keymath;

import com.qualario.assists.database.Database;
import com.qualario.assists.database.keymath.Admin;
import com.qualario.assists.gui.ChildPanel;
import com.qualario.assists.gui.GenericTableModel;
import com.qualario.assists.gui.GenericTraversalPolicy;
import com.qualario.assists.platform.Platform;
import com.qualario.assists.reports.keymath.ReportOptions;
import com.qualario.assists.util.Utility;
import com.melvivik.assists.framework.database.User;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Date;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class ReportSelectAdmin extends ChildPanel 
{
  /**
   * Focus order for the panel's traversal policy, installed in init; index 0, the quick-find
   * field, receives focus first.
   */
  private Component [] focusList = null;

  public ReportSelectAdmin() 
    {
      initComponents();
      // On Macintosh the hint text says "Command" instead of "CTRL", because that is the
      // multi-select key there.
      if(Platform.isPlatformMacintosh())
        tableLbl.setText(tableLbl.getText().replaceAll("CTRL", "Command"));
      this.focusList = new Component [] {quickFindTF, searchByCB, adminTbl, selectDeselectAll, createReport};
    }
    
  private void initComponents() {
    titleLbl = new JLabel();
    quickFindPnl = new JPanel();
    searchByLbl = new JLabel();
    searchByCB = new JComboBox<>();
    quickFindLbl = new JLabel();
    quickFindTF = new JTextField();
    tableLbl = new JLabel();
    adminSP = new JScrollPane();
    adminTbl = new JTable();
    buttonPnl = new JPanel();
    backBtn = new JButton();
    selectDeselectAll = new JButton();
    createReport = new JButton();

    setBackground(Application.getColor("color_pnl"));
    setFont(Application.getFont("font_field"));
    setName("report_select_admin"); // NOI18N
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    titleLbl.setFont(Application.getFont("font_h1"));
    titleLbl.setForeground(Application.getColor("color_h1"));
    titleLbl.setText("Select Test Record(s) for Report");
    titleLbl.setVerticalAlignment(SwingConstants.TOP);
    titleLbl.setPreferredSize(new Dimension(120, 32));
    add(titleLbl);

    quickFindPnl.setBorder(BorderFactory.createTitledBorder(null, "Search", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, Application.getFont("font_border"), new Color(0, 0, 0)));
    quickFindPnl.setAlignmentX(0.0F);
    quickFindPnl.setAlignmentY(0.0F);
    quickFindPnl.setMaximumSize(new Dimension(32767, 80));
    quickFindPnl.setMinimumSize(new Dimension(282, 53));
    quickFindPnl.setOpaque(false);
    quickFindPnl.setPreferredSize(new Dimension(522, 53));
    quickFindPnl.setLayout(new GridBagLayout());

    searchByLbl.setFont(new Font("SansSerif", Font.PLAIN, 12)); // NOI18N
    searchByLbl.setText("Search by:");
    // The quick-find row is a single GridBag row: quick-find label in column 0, text field in 1,
    // "Search by:" label in 2, combo in 3.
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(0, 8, 2, 0);
    quickFindPnl.add(searchByLbl, gridBagConstraints);

    searchByCB.setFont(getFont());
    // The item order must match the TableModel column order, because the selected index is passed
    // to filter as a column index; for example, "ID" at index 1 searches column 1.
    searchByCB.setModel(new DefaultComboBoxModel<>(new String[] { "Name", "ID", "Sex", "Birth Date", "Test Date", "Form" }));
    searchByCB.setMaximumSize(new Dimension(200, 32767));
    searchByCB.setMinimumSize(new Dimension(85, 20));
    searchByCB.setOpaque(false);
    searchByCB.setPreferredSize(new Dimension(85, 20));
    searchByCB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        searchByCBActionPerformed(evt);
        }
      }
  );
gridBagConstraints = new GridBagConstraints();
gridBagConstraints.gridx = 3;
gridBagConstraints.gridy = 0;
gridBagConstraints.anchor = GridBagConstraints.WEST;
// Only the combo gets horizontal weight, so it takes the panel's spare width.
gridBagConstraints.weightx = 0.1;
gridBagConstraints.insets = new Insets(0, 0, 2, 8);
quickFindPnl.add(searchByCB, gridBagConstraints);

quickFindLbl.setFont(new Font("SansSerif", Font.PLAIN, 12)); // NOI18N
quickFindLbl.setText("Quick find:");
quickFindLbl.setFocusable(false);
gridBagConstraints = new GridBagConstraints();
gridBagConstraints.gridx = 0;
gridBagConstraints.gridy = 0;
gridBagConstraints.anchor = GridBagConstraints.EAST;
gridBagConstraints.insets = new Insets(0, 8, 2, 0);
quickFindPnl.add(quickFindLbl, gridBagConstraints);

quickFindTF.setColumns(20);
quickFindTF.setFont(getFont());
quickFindTF.setMinimumSize(new Dimension(171, 20));
// Refiltering on every key release keeps the table in step with the field as the user types.
quickFindTF.addKeyListener(new KeyAdapter() {
  public void keyReleased(KeyEvent evt) {
    quickFindTFKeyReleased(evt);
    }
  });
gridBagConstraints = new GridBagConstraints();
gridBagConstraints.gridx = 1;
gridBagConstraints.gridy = 0;
gridBagConstraints.anchor = GridBagConstraints.WEST;
gridBagConstraints.insets = new Insets(0, 0, 2, 8);
quickFindPnl.add(quickFindTF, gridBagConstraints);

      add(quickFindPnl);

      tableLbl.setFont(Application.getFont("font_h3"));
      tableLbl.setText("Double-click a Test Record in the list to select it.  Press the CTRL key to select multiple records.");
      tableLbl.setVerticalAlignment(SwingConstants.BOTTOM);
      tableLbl.setPreferredSize(new Dimension(312, 32));
      add(tableLbl);

      adminSP.setAlignmentX(0.0F);
      adminSP.setAlignmentY(0.0F);

      // Starts with an empty model that has no rows or columns; the data comes from the TableModel
      // that init builds for this table.
      adminTbl.setAutoCreateColumnsFromModel(false);
      adminTbl.setFont(getFont());
      adminTbl.setModel(new DefaultTableModel(
              new Object [][] {
              
              },
              new String [] {}
          ));
      adminTbl.setAlignmentX(0.0F);
      adminTbl.setAlignmentY(0.0F);
      adminTbl.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent evt) {
          // Waiting until the selection stops adjusting means a drag or shift-click rebuilds the
          // selected list once, not once per intermediate change.
          if (!evt.getValueIsAdjusting())
          {
            updateControls();
          }
          }
        });
      adminTbl.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent evt) {
          adminTblMouseClicked(evt);
          }
        });
      adminSP.setViewportView(adminTbl);

      add(adminSP);

      buttonPnl.setAlignmentX(0.0F);
      buttonPnl.setAlignmentY(0.0F);
      buttonPnl.setOpaque(false);
      buttonPnl.setLayout(new BoxLayout(buttonPnl, BoxLayout.LINE_AXIS));

      backBtn.setText("Back");

      buttonPnl.add(Box.createHorizontalGlue());
      backBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          backBtnActionPerformed(evt);
          }
        });
      buttonPnl.add(backBtn);

      selectDeselectAll.setText("Select All");
      selectDeselectAll.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          selectDeselectAllActionPerformed(evt);
          }
        });
      buttonPnl.add(selectDeselectAll);

      createReport.setText("Create Report");
      createReport.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          createReportActionPerformed(evt);
          }
        });
      buttonPnl.add(createReport);

      add(buttonPnl);
    }

    private void backBtnActionPerformed(ActionEvent evt) 
    {
      // Both selection lists are emptied before going back, so the options panel starts with no
      // carried-over picks.
      Application.instance.clearSelectedStudents();
      Application.instance.clearSelectedAdministrations();
      selectSibling("reports_select_options");
    }

    private void selectDeselectAllActionPerformed(ActionEvent evt) 
    {
      // selectAll fires the selection listener, so updateControls then adds every visible row to
      // the selected administrations.
      adminTbl.selectAll();
    }

    private void adminTblMouseClicked(MouseEvent evt) 
    {
      // By the time the second click arrives, the first has already selected the row, so
      // updateControls has recorded it and the report runs on the current selection.
      if(evt.getClickCount() > 1)
        createReportActionPerformed(null);
    }

    private void createReportActionPerformed(ActionEvent evt) 
    {
      // Does nothing, with no message, while the application reports it is unavailable.
      if(!Application.isAvailable())
        return;
  
      if(Application.instance.getNumSelectedAdministrations() == 0)
      {
        Utility.displayInfo(this, "No Administrations Selected", "Please select at least one administrations and click button again.");
        return;
      }
      generateReports();
    }
  
    private void generateReports()
    {
      // Copies the selected administrations in the order they were added, which is the table's
      // selected-row order from updateControls.
      int i, len = Application.instance.getNumSelectedAdministrations();
      Vector admins = new Vector();
      for(i = 0; i < len; i++)
        admins.add((Admin) Application.instance.getSelectedAdministration(i));
  
      // Report options are built from the logged-in user; the report utility receives the copied
      // list, not the application's live selection.
      new com.qualario.assists.reports.keymath.Utility().runReport(admins, new ReportOptions(Application.instance.getUser()));
    }

    private void searchByCBActionPerformed(ActionEvent evt) 
    {
      updateListFilter();
    }

    private void quickFindTFKeyReleased(KeyEvent evt) 
    {
      updateListFilter();
    }

    private void updateListFilter()
    {
      // Clearing first matters: TableModel.filter shows only the selected records while any are
      // selected. Without this step, typing would keep the selection-only view instead of
      // searching.
      Application.instance.clearSelectedAdministrations();
  
      // Empty text calls filter with column -1 and an empty value, the same call as for an
      // unfiltered view.
      if(quickFindTF.getText().length() == 0)
        tableModel.filter(-1, "");
      else
      {
        tableModel.filter(searchByCB.getSelectedIndex(), quickFindTF.getText());
      }
    }
  
    public void init() 
    {
      // Starts each visit with nothing selected, so old picks neither enable Create Report nor
      // narrow the table.
      Application.instance.clearSelectedAdministrations();
  
      if(Application.isAvailable())
      {
        // Records this panel's name, "report_select_admin", as the back target for panels opened
        // from here.
        getAppPanel().setBackPanelName(getName());
        // The model is created on the first visit; later visits reload it from the database so
        // records added meanwhile appear.
        if(tableModel == null)
          tableModel = new TableModel(adminTbl);
        else
          tableModel.updateData();
        }
  
        // Search controls are reset on every visit, even when the application is unavailable.
        quickFindTF.setText("");
        searchByCB.setSelectedIndex(0);
        // Brings the Create Report button in line with the current table selection.
        updateControls();
      ButtonUtility.setButtonSizesTheSame(buttonPnl);
      setFocusTraversalPolicy(new GenericTraversalPolicy(this.focusList));
      setFocusCycleRoot(true);
      this.focusList[0].requestFocus();
    }
  
    protected void reset() 
    {
    }
    
    public void updateControls() 
    {
      // Stays false when the application is unavailable, which disables Create Report.
      boolean enableReport = false;
      int i, selRows[];
  
      if( Application.isAvailable() )
      {
        // The selected list is rebuilt from scratch on each call, so it always mirrors the current
        // table selection rather than adding to it.
        Application.instance.clearSelectedAdministrations();
        selRows = adminTbl.getSelectedRows();
        for(i = 0; i < selRows.length; i++)
        {
          // Selected row indices are passed straight to the model's getObject; rows for which it
          // returns null are skipped.
          ReportAdmin ra = (ReportAdmin) tableModel.getObject(selRows[i]);
          if(ra != null)
            Application.instance.addSelectedAdministration(ra.getAdmin());
        }
        
        if(Application.instance.getNumSelectedAdministrations() > 0)
          enableReport = true;
      }
      
      createReport.setEnabled(enableReport);
      
    }
  
    /**
     * Table model for the administration list: rawData holds every record loaded, data holds the
     * rows shown after filtering.
     */
    public static class TableModel extends GenericTableModel
    {
      public TableModel(JTable table) 
      {
        super(table);
      }
    
      public void filter(int displayColumnIdx, String filterVal)
      {
        int i;
    
        // With no administrations selected, or no application instance, the base class does the
        // column search.
        if(Application.instance == null || Application.instance.getNumSelectedAdministrations() <= 0)
          super.filter(displayColumnIdx, filterVal);
        else
        {
          // While administrations are selected, show only those records
          data = new Vector(rawData.size());
          for(i = 0; i < rawData.size(); i++)
          {
            ReportAdmin ra = (ReportAdmin) rawData.get(i);
            if(Application.instance.adminIsSelected(ra.getAdmin()))
              data.add(ra);
          }
          // Re-sorting keeps the selection-only view in the table's current sort order.
          sort();
        }
      }
    
        public String[] getColumnNames() 
        {
          // Column order here, in the search combo, in getComparator and in getStringValueAt must
          // stay identical.
          return new String [] {"Name", "ID", "Sex", "Birth Date", "Test Date", "Form"};
        }
    
        public Comparator getComparator(int columnIndex, boolean sortAsc)
        {
          Comparator comp = null;
      
          // Any index outside 0 to 5 leaves comp null.
          switch(columnIndex)
            {
              case  0: comp = new ReportAdmin.NameComparator(sortAsc);
                       break;
      
              case  1: comp = new ReportAdmin.IdComparator(sortAsc);
                       break;
      
              case  2: comp = new ReportAdmin.GenderComparator(sortAsc);
                       break;
      
              case  3: comp = new ReportAdmin.BirthdayComparator(sortAsc);
                       break;
      
              case  4: comp = new ReportAdmin.TestDateComparator(sortAsc);
                       break;
      
              case  5: comp = new ReportAdmin.FormComparator(sortAsc);
                       break;
            }
          return comp;
        }
    
        public String getStringValueAt(Vector vector, int rowIndex, int columnIndex)
        {
          String s = "";
      
          // A row or column index out of range yields an empty string instead of an exception.
          if(rowIndex < vector.size() && columnIndex < getColumnCount())
          {
            ReportAdmin ra = (ReportAdmin) vector.get(rowIndex);
            switch(columnIndex)
            {
              case  0: s = ra.getStudentName();
                       break;
      
              case  1: s = ra.getStudentIdNumber();
                       break;
      
              case  2: s = ra.getStudentGender();
                       break;
      
              case  3: s = ra.getStudentBirthdayString();
                       break;
      
              case  4: s = ra.getTestDateString();
                       break;
      
              case  5: s = ra.getForm();
                       break;
      
            }
            
          }
          return s;
        }

        public Vector loadRawData() 
        {
          try 
          {
            return ReportAdmin.getReportAdmins(Application.instance.database, Application.instance.getUser());

          } 
          catch (SQLException sqle) 
          {
            // On a database error the user sees a dialog, the message goes to standard error, and
            // an empty vector is returned so the table shows no rows.
            Utility.displayError(Application.instance, "loadRawData Error", "ReportSelectedAdmins.loadRawData: " + sqle.toString());
            System.err.println("ReportSelectedAdmins.loadRawData: " + sqle.toString());
            return new Vector();
          }
        }
      }
  
  	/**
  	 * Adapter that presents one Admin as a table row, taking the student fields from the admin's
  	 * student.
  	 */
  	public static class ReportAdmin
    {
      private Admin admin = null;
    
    	public ReportAdmin(Admin admin)
      {
        this.admin = admin;
      }
      
      public Admin getAdmin()
      {
        return this.admin;
      }

      public String getStudentName()
      {
        return admin.getStudent().getNameLFM();
      }

      public String getStudentIdNumber()
      {
        return admin.getStudent().getIdNumber();
      }

      public String getStudentGender()
      {
        return admin.getStudent().getGenderName();
      }

      /**
       * Returns the Date value, not the display string, so BirthdayComparator sorts by date rather
       * than by text.
       */
      public Date getStudentBirthday()
      {
        return admin.getStudent().getBirthday();
      }

      public String getStudentBirthdayString()
      {
        return admin.getStudent().getBirthdayString();
      }

      public java.util.Date getTestDate()
      {
        return admin.getTestDate();
      }

      public String getTestDateString()
      {
        return admin.getTestDateString();
      }

      public String getForm()
      {
        return admin.getFormTypeIdString();
      }
      
      public static Vector getReportAdmins(Database database, User user) throws SQLException
      {
        // Both arguments are required; a null one is rejected before any query runs.
        if(database == null || user == null)
          throw new IllegalArgumentException("ReportAdmin.getReportAdmins: Either database instance or user instance is null.");

        Vector adminVect = Admin.getAdmins(database, user);
        // A null result from Admin.getAdmins is logged and treated as no records, so the table
        // shows no rows.
        if(adminVect == null)
        {
          System.err.println("ReportAdmin.getReportAdmins: The admin vector returned from admin was null");
          adminVect = new Vector();
        }

        Vector v = new Vector();
        v.clear();
  		
        // One wrapper per Admin, keeping the order Admin.getAdmins returned.
        for(int i = 0; i < adminVect.size(); i++)
          v.add(new ReportAdmin(((Admin) adminVect.elementAt(i)) ) );

        return v;
      }

      public static class NameComparator implements Comparator
      {
        private boolean sortAsc;

        public NameComparator(boolean sortAsc)
        {
          this.sortAsc = sortAsc;
        }
        
        public int compare(Object o1, Object o2)
        {
          ReportAdmin r1 = (ReportAdmin)o1;
          ReportAdmin r2 = (ReportAdmin)o2;
          // Descending order just negates the ascending result; for example, an ascending result
          // of -1 becomes 1, which moves the first record after the second.
          int rc = Utility.compareStrings(r1.getStudentName(), r2.getStudentName());
          if(!this.sortAsc)
            rc = -rc;
          return rc;
        }
      }

      public static class IdComparator implements Comparator
      {
        private boolean sortAsc;

        public IdComparator(boolean sortAsc)
        {
          this.sortAsc = sortAsc;
        }

        public int compare(Object o1, Object o2)
        {
          ReportAdmin r1 = (ReportAdmin)o1;
          ReportAdmin r2 = (ReportAdmin)o2;
          int rc = Utility.compareStrings(r1.getStudentIdNumber(), r2.getStudentIdNumber());
          if(!this.sortAsc)
            rc = -rc;
          return rc;
        }
      }

      public static class GenderComparator implements Comparator
      {
        private boolean sortAsc;

  			public GenderComparator(boolean sortAsc)
        {
          this.sortAsc = sortAsc;
        }

        public int compare(Object o1, Object o2)
        {
          ReportAdmin r1 = (ReportAdmin)o1;
          ReportAdmin r2 = (ReportAdmin)o2;
          int rc = Utility.compareStrings(r1.getStudentGender(), r2.getStudentGender());
          if(!this.sortAsc)
            rc = -rc;
          return rc;
        }
      }

      public static class BirthdayComparator implements Comparator
      {
        private boolean sortAsc;

    	  public BirthdayComparator(boolean sortAsc)
        {
          this.sortAsc = sortAsc;
        }

        public int compare(Object o1, Object o2)
        {
          ReportAdmin r1 = (ReportAdmin)o1;
          ReportAdmin r2 = (ReportAdmin)o2;
          // Compares the Date values with Date.compareTo, so the order is by date, not by the
          // formatted string.
          int rc = r1.getStudentBirthday().compareTo(r2.getStudentBirthday());
          if(!this.sortAsc)
            rc = -rc;
          return rc;
        }
      }

      public static class TestDateComparator implements Comparator
      {
        private boolean sortAsc;

      	public TestDateComparator(boolean sortAsc)
        {
          this.sortAsc = sortAsc;
        }

        public int compare(Object o1, Object o2)
        {
          ReportAdmin r1 = (ReportAdmin)o1;
          ReportAdmin r2 = (ReportAdmin)o2;
          // Compares the java.util.Date test dates, giving a true date order; descending negates
          // the result as in the other comparators.
          int rc = r1.getTestDate().compareTo(r2.getTestDate());
          if(!this.sortAsc)
            rc = -rc;
          return rc;
        }
      }

      public static class FormComparator implements Comparator
      {
        private boolean sortAsc;

      	public FormComparator(boolean sortAsc)
        {
          this.sortAsc = sortAsc;
        }

        public int compare(Object o1, Object o2)
        {
          ReportAdmin r1 = (ReportAdmin)o1;
          ReportAdmin r2 = (ReportAdmin)o2;
          // Sorts by the form type ID string, as shown in the Form column.
          int rc = Utility.compareStrings(r1.getForm(), r2.getForm());
          if(!this.sortAsc)
            rc = -rc;
          return rc;
        }
      }

    }
  
    // Variables declaration - do not modify
    private javax.swing.JScrollPane adminSP;
    /**
     * Selection changes in this table drive the application's selected-administrations list
     * through updateControls.
     */
    private javax.swing.JTable adminTbl;
    private javax.swing.JButton backBtn;
    private javax.swing.JPanel buttonPnl;
    private javax.swing.JButton createReport;
    private javax.swing.JLabel quickFindLbl;
    private javax.swing.JPanel quickFindPnl;
    private javax.swing.JTextField quickFindTF;
    /**
     * The selected index is the column that quick find searches.
     */
    private javax.swing.JComboBox searchByCB;
    private javax.swing.JLabel searchByLbl;
    private javax.swing.JButton selectDeselectAll;
    private javax.swing.JLabel tableLbl;
    private javax.swing.JLabel titleLbl;
    // End of variables declaration

    private TableModel tableModel = null;
}
