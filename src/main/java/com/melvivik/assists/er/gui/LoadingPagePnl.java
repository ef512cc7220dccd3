/*
 * Builds a fixed panel that shows a large italic "Loading Page..." label on a tinted background,
 * placed in a single GridBagLayout cell.
 */
package com.melvivik.assists.er.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class LoadingPagePnl extends JPanel
{
  // ======================== MEMBER VARIABLES ========================
  private JLabel loadingLbl;

  // ========================= CONSTRUCTORS =========================
  public LoadingPagePnl()
  {
    initComponents();
  }
  
  private void initComponents()
  {
    loadingLbl = new JLabel();

    setLayout(new GridBagLayout());

    setBackground(new Color(180, 184, 216));
    loadingLbl.setFont(new Font("Arial", Font.ITALIC, 35));
    loadingLbl.setText("Loading Page...");
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.ipadx = 48;
    gridBagConstraints.ipady = 29;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    // The large insets and internal padding hold the label well away from the edges, so the panel
    // asks for a large preferred size even though it holds only one label.
    gridBagConstraints.insets = new Insets(210, 150, 265, 113);
    add(loadingLbl, gridBagConstraints);

  }
}
