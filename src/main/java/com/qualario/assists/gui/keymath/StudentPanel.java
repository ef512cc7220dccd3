/*
 * Builds the card-layout container that holds the student screens: home, student selection, record
 * editing, testing, report selection and options, score summary and item entry. Each screen is
 * added under its own name as the card key, so a card can be shown by that name.
 */
package com.qualario.assists.gui.keymath;

import com.qualario.assists.gui.AppPanel;
import com.melvivik.assists.framework.gui.StudentEditRecords;
import com.melvivik.assists.framework.gui.StudentSelectScreen;

import java.awt.CardLayout;

public class StudentPanel extends AppPanel 
{
  
  /**
   * Field initializers run before the constructor body, so every screen exists before it is added.
   */
  private HomePanel homePanel = new HomePanel();
  private StudentSelectScreen studentSelect = new StudentSelectScreen();
  private StudentEditRecords studentEditRecords = new StudentEditRecords();
  private StudentTest studentTest= new StudentTest();
  private ReportSelectAdmin reportSelectAdmin= new ReportSelectAdmin();
  private ReportsSelectOptions reportsSelectOptions= new ReportsSelectOptions();
  /**
   * The student report screen holds the same options screen that is also added as a card.
   */
  private ReportSelectStudent reportSelectStudent= new ReportSelectStudent( reportsSelectOptions );
  private ScoreSummaryPanel scoreSummary = new ScoreSummaryPanel( Application.instance );
  private ItemEntry itemEntry = new ItemEntry( Application.instance );
  
  
  //-----------------------------------
  //            CONSTRUCTORS
  //-----------------------------------
  
  public StudentPanel() 
  {
    // Links the summary to the item entry screen before both are added as cards.
    scoreSummary.setItemEntry( itemEntry );
    // Must run before the adds, so the CardLayout records each name passed to add as a card name.
    initComponents();
    add(homePanel, homePanel.getName());
    add(studentSelect, studentSelect.getName());
    add(studentEditRecords, studentEditRecords.getName());
    add(studentTest, studentTest.getName());
    add(reportSelectAdmin, reportSelectAdmin.getName());
    add(reportsSelectOptions, reportsSelectOptions.getName());
    add(reportSelectStudent, reportSelectStudent.getName());
    add(scoreSummary, scoreSummary.getName());
    add(itemEntry, itemEntry.getName());
   } //end constructor
   
   
  //-----------------------------------
  //          PRIVATE METHODS
  //-----------------------------------
  
  private void initComponents() 
  {  
    setLayout(new CardLayout());
    setBackground( Application.getColor("color_pnl") );
    setName( "student_panel" );
  } //end initComponents( )

} //end class StudentPanel
