/*
 * Supplies rows for a table listing the test administrations of the single selected student, with
 * sortable columns for test date, form, completion and owners. loadRawData fetches the student's
 * Admin records through AdminInfo.getAdminInfos and wraps each one in an AdminInfo, which scores
 * its test as it is built. getStringValueAt then asks each AdminInfo for the display text of a
 * column. getComparator hands out a comparator for a column, using the same index as
 * getDisplayColumnNames. The owners column and its comparator query the database on every call,
 * through the shared Application.instance connection.
 */
package com.qualario.assists.gui.keymath;

import com.qualario.assists.database.keymath.Admin;
import com.qualario.assists.gui.GenericTableModel;
import com.qualario.assists.util.Utility;
import com.melvivik.assists.framework.database.Student;
import com.melvivik.assists.framework.database.User;
import com.melvivik.assists.framework.database.UserDataAdmin;

import java.awt.FontMetrics;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTable;

/**
 * The TableModel for the Admin table in the Student edit panel.
 * Administration information is obtained from the currently
 * selected student.
 */ 
            
 public class StudentEditAdminTableModel extends GenericTableModel
  {
  
   //-----------------------------------
   //           CONSTRUCTORS
   //-----------------------------------
  
   public StudentEditAdminTableModel(JTable table)
    { 
     super(table);
     table.setRowSelectionAllowed(true);
     FontMetrics fm= table.getFontMetrics( table.getFont() );
     // Widths are multiples of the width of 'W', so they scale with the table font; for example,
     // an 11-pixel 'W' gives 110 pixels to each of the first three columns and 660 to the owners
     // column. Columns 0 to 3 must already exist in the column model here, or getColumn throws.
     int charWidth= fm.charWidth( 'W' );
     table.getColumnModel().getColumn( 0).setPreferredWidth( 10*charWidth );
     table.getColumnModel().getColumn( 1).setPreferredWidth( 10*charWidth );
     table.getColumnModel().getColumn( 2).setPreferredWidth( 10*charWidth );
     table.getColumnModel().getColumn( 3).setPreferredWidth( 60*charWidth );
     table.validate();
     table.repaint();
    } //end constructor( )
  
  
   //-----------------------------------
   //               METHODS
   //-----------------------------------
  
   public String[] getColumnNames()
    {
     // Headers come from AdminInfo, so names, display values and comparators share one column
     // order.
     return AdminInfo.getDisplayColumnNames();
    } //end getColumnNames( )
  
  
   public Comparator getComparator( int columnIndex, boolean sortAsc )
    {
     // Returns null for a column index outside 0 to 3.
     return AdminInfo.getComparator( columnIndex, sortAsc );
    } //end getComparator( )
  
  
   public String getStringValueAt( Vector vector, int rowIndex, int columnIndex )
    {
     String s= null;
     // An index at or beyond the row count or column count yields null rather than an exception.
     // The row objects must be AdminInfo instances, as loadRawData supplies.
     if( rowIndex < vector.size() && columnIndex < getColumnCount() )
      {
       AdminInfo aInfo= (AdminInfo)vector.get( rowIndex );
       s= aInfo.getDisplayValueAt( columnIndex );
      } //end if stuff in range
     return s;
    } //end getStringValueAt( )
      
      
   public Vector loadRawData()
    {
     // Admin rows are shown only when exactly one student is selected; with none or several, the
     // empty Vector leaves the table with no rows.
     if( Application.instance.getNumSelectedStudents() == 1 )
      {
        Student student = Application.instance.getSelectedStudent( 0 );
        return AdminInfo.getAdminInfos( student.getId() );
      } //end if a single student was selected
     return new Vector();
    } //end loadRawData( )
    

    public static class AdminInfo extends com.qualario.assists.gui.AdminInfo
     {

      
      //-----------------------------------
      //           CONSTRUCTORS
      //-----------------------------------
      
      public AdminInfo( Admin admin )
       {
        super(admin);
       
          try {
                  // The test is scored here, before any display value is read, to determine
                  // completion for column 2. A SQLException is logged and shown in a dialog but
                  // does not stop construction, so the row still appears, and loading many admins
                  // can raise one dialog per failure.
                  admin.scoreTest(Application.instance.database);
          } catch(SQLException e)
		  {
                  System.err.println( "StudentEditAdminTableModel.AdminInfo: " + "Error scoring the test to determine completion. - " + e.getMessage() );
    				e.printStackTrace();
				com.qualario.assists.util.Utility.displayError( Application.instance, "Processing Error", "A problem occured while scoring the test to determine completion. If the problem persists, please contact Pearson Techincal Support." );
          }


       }
      
      
      //-----------------------------------
      //               METHODS
      //-----------------------------------
      
      public String getDisplayValueAt( int col )
       {
        String rtn = null;
        // Cases follow the getDisplayColumnNames order; any other column returns null.
        switch( col )
         {
          case 0: rtn= ((Admin)admin).getTestDateString(); break;
          case 1: rtn= ((Admin)admin).getFormTypeIdString(); break; 
          case 2: rtn= ( ((Admin)admin).isCompleted() ) ? "Yes" : "No"; break;
          case 3: 
            try {
              // The owners text is fetched from the database on every call rather than cached; on
              // SQLException the cell shows "Error".
              rtn = UserDataAdmin.getUserNamesString( Application.instance.database.getConnection(), ((Admin)admin).getId(), Application.instance.getDefaultProductId() );
            } catch(SQLException ex) {
              System.err.println( "StudentEditAdminTableModel.AdminInfo.getDisplayValueAt: Error retrieving user from database. - " + ex.getMessage() );
              ex.printStackTrace();
              rtn = "Error";
            }          
          break;
         } //end switch
         
        return rtn;
       } //end getDisplayValueAt( )
      
      
      public static Vector getAdminInfos( int studentId)
      {
        Vector newV= new Vector();
        newV.clear();
        
    
        // When getUser returns null, no query is made and an empty Vector is returned.
        User tmpUser = Application.instance.getUser();
        if(tmpUser != null)
        {
          try
          {
            // The student's admins are fetched for this user, and a null result is treated as an
            // empty list.
            Vector adminVect = Admin.getStudentAdmins( Application.instance.database, studentId, tmpUser);
      
            if(adminVect == null)
            {
              System.err.println("StudentEditAdminTableModel.AdminInfo.getAdminInfos: adminVect returned from Admin.getStudentsAdmins is null.");
              adminVect = new Vector();
            }
            Enumeration adminEnumeration = adminVect.elements();
            
              while(adminEnumeration.hasMoreElements() )
              {
                // Each admin is scored in the AdminInfo constructor, so n admins mean n scoring
                // calls.
                newV.add( new AdminInfo((Admin)adminEnumeration.nextElement()) );
              } //end loop through admins
          } //end try to load the student's admins
    			catch( SQLException sqle )
    			{
            System.err.println("StudentEditAdminTableModel.AdminInfo.getAdminInfos: "
                              + "SQLException "
                              + sqle );
      			// Only the admin query can throw SQLException here, so the failure happens before
      			// any admin is wrapped and the Vector comes back empty.
      			Application.instance.displaySqlError("StudentEditAdminTableModel.AdminInfo.getAdminInfos: ",sqle);
     			}
       }// end if user is not null
       else
       {
        System.err.println("StudetnEditAdminTableModel.AdminInfo.getAdminInfos: "
                              + "user is null: numberOfSelectedStudent: "
                              + "user: " + Application.instance.getUser() );                  
       }
        return newV;
      }//end getAdminInfos( )


      public static Comparator getComparator( int displayColumn, boolean sortAsc )
       {
        Comparator comp = null;
        // Indexes match getDisplayColumnNames; any other index returns null.
        switch( displayColumn )
         {
          case 0: comp = new TestDateComparator( sortAsc ); break;
          case 1: comp = new FormComparator( sortAsc ); break;
          case 2: comp = new CompletedComparator( sortAsc ); break;
          case 3: comp = new OwnerComparator( sortAsc ); break;
         } //end switch columns
        return comp;
       } //end getComparator( )


      public static String[] getDisplayColumnNames()
       {
        return new String[]{ "Test Date",
                               "Form",
                               "Completed",
                               "Owners"
                                };
       } //end getDisplayColumnNames( )
      
   
      //-----------------------------------
      //             INNER CLASSES
      //-----------------------------------

      static class TestDateComparator implements Comparator
       {
        boolean sortAsc;
        public TestDateComparator(boolean sortAsc)
         {
          this.sortAsc= sortAsc;
         } //end constructor( )

        public int compare(Object o1,Object o2)
         {
          Admin a1= (Admin)((AdminInfo)o1).getAdmin();
          Admin a2= (Admin)((AdminInfo)o2).getAdmin();

          // Orders by the admins' test dates, not by the date strings shown in column 0.
          int rc= a1.getTestDate().compareTo( a2.getTestDate() );
          // Each comparator negates its ascending result when sortAsc is false, so 1 becomes -1
          // and the order reverses.
          if( !sortAsc )
          {
            rc = -rc;
          }
          return rc;
         } //end compare( )
       } //end class TestDateComparator
         
      static class FormComparator implements Comparator
       {
        boolean sortAsc;
        public FormComparator(boolean sortAsc)
         {
          this.sortAsc= sortAsc;
         } //end constructor( )

        public int compare(Object o1,Object o2)
         {
          Admin a1= (Admin)((AdminInfo)o1).getAdmin();
          Admin a2= (Admin)((AdminInfo)o2).getAdmin();

          // Compares the same form text shown in column 1.
          int rc= Utility.compareStrings( a1.getFormTypeIdString(), a2.getFormTypeIdString() );

          if( !sortAsc )
          {
            rc = -rc;
          }
          return rc;
         } //end compare( )
       } //end class FormComparator
         

      static class CompletedComparator implements Comparator
       {
        private boolean sortAsc;
        public CompletedComparator(boolean sortAsc)
         {
          this.sortAsc= sortAsc;
         } //end constructor( )

        public int compare(Object o1,Object o2)
         {
          Admin a1= (Admin)((AdminInfo)o1).getAdmin();
          Admin a2= (Admin)((AdminInfo)o2).getAdmin();


          // Maps completion to the same Yes/No text shown in column 2, so sorting agrees with the
          // display.
          int rc= Utility.compareStrings
            (
	           ( a1.isCompleted() )
	           ? "Yes"
	           : "No",
	           ( a2.isCompleted() )
	           ? "Yes"
	           : "No"
	          );

          if( !sortAsc )
          {
            rc = -rc;
          }
          return rc;
         } //end compare( )
       } //end class CompletedComparator

      public static class OwnerComparator implements Comparator 
       {
        private boolean sortAsc;
        public OwnerComparator( boolean sortAsc )
         {
          this.sortAsc= sortAsc;
         } //end constructor( )

        /**
         * Each comparison makes two database lookups through the shared connection.
         */
        public int compare( Object o1, Object o2 )
         {
          Admin a1= (Admin)((AdminInfo)o1).getAdmin();
          Admin a2= (Admin)((AdminInfo)o2).getAdmin();
          String name1 = "";
          String name2 = "";

          try {
            Connection connection = Application.instance.database.getConnection();
            int defaultProductId = Application.instance.getDefaultProductId();
            name1 = UserDataAdmin.getUserNamesString( connection, a1.getId(), defaultProductId );
            name2 = UserDataAdmin.getUserNamesString( connection, a2.getId(), defaultProductId );
          } catch(SQLException ex) {
            System.err.println( "StudentEditAdminTableModel.AdminInfo.OwnerComparator: Error retrieving user from database. - " + ex.getMessage() );
            ex.printStackTrace();
            // If the exception follows a lookup that returned null, that name becomes "Error"; a
            // name never reached keeps its empty-string start.
            if(name1 == null) { name1 = "Error"; }
            if(name2 == null) { name2 = "Error"; }
          }

          int rc = name1.compareTo( name2 );
          if( !sortAsc )
          {
            rc = -rc;
          }          

          return rc;
         } //end compare( )
       } //end class OwnerComparator

     } //end class AdminInfo


  } //end class StudentEditAdminTableModel
