package com.melvivik.assists.er.gui;

import com.qualario.assists.gui.AppPanel;
import com.qualario.assists.gui.keymath.ERSelectAdmin;

import java.awt.CardLayout;

/**
 * MainPanel is the main panel for the Evidence Replacement utility.  It holds
 * the selection, summary and admin panels in a card layout.
 */

public class MainPanel extends AppPanel
{
  // ======================== MEMBER VARIABLES ========================
  private SelectionPanel selectionPanel;
  private SummaryPnl summaryPanel;
  //TODO: only initialize admin panel once use click on admin tab.  need to make class go through the tabbed pane
  private ERSelectAdmin erSelectAdmin;

  // ========================= CONSTRUCTORS =========================
  public MainPanel(com.qualario.assists.gui.Application application)
  {
    super();

    initComponents();

    // The summary panel is built first because SelectionPanel takes it in its constructor.
    summaryPanel = new SummaryPnl();
    selectionPanel = new SelectionPanel(summaryPanel,application);
    erSelectAdmin = new ERSelectAdmin();

    // WE ADD THE PANELS TO THE CARDLAYOUT MANUALLY NOT THROUGH THE
    // AUTOMATIC TGBC METHOD
    add (selectionPanel, selectionPanel.getName());
    // Each card is keyed by the panel's own getName(). Switching cards with CardLayout.show must
    // use that same name.
    add (summaryPanel, summaryPanel.getName());
    //add the selectAdmin panel
    add (erSelectAdmin, erSelectAdmin.getName());
  }

  // ---------------------------------------------------------------------------
  private void initComponents()
  {
    // CardLayout shows one panel at a time. The first panel added, the selection panel, is shown
    // initially.
    setLayout (new CardLayout());
    setBackground (Application.getColor("color_pnl"));
    setName("er_main_panel");
  }

  // =========================== METHODS ===========================
  /**
   * getErSelectAdmin takes no arguments and returns the ERSelectAdmin object.
   * This function does not check to see if the panel has been initialized.
   */
  public ERSelectAdmin getErSelectAdmin()
  {
    return erSelectAdmin;
  }

  // ---------------------------------------------------------------------------
  public SelectionPanel getSelectionPanel()
  {
    return selectionPanel;
  }
}
