package com.qualario.assists.gui;

import java.awt.CardLayout;
import java.awt.Component;

/**
 * Card-layout container of ChildPanel cards. Switching cards first asks the showing child whether
 * it is OK to leave.
 */
public class AppPanel extends ImagePanel {
  private void initComponents() {
    setLayout(new CardLayout());
    setBackground(Application.getColor("color_pnl"));
  }

  public void setBackPanelName(String backPanelName0) {
    backPanelName = backPanelName0;
  }

  public String getHelpFilePath() {
    return helpFilePath;
  }

  /** Sets the name of the help file to be associated with this panel.
   *
   *  @param helpFilePath0 String value containing the relative file path
   *    for help files.
   */
  public void setHelpFilePath(String helpFilePath0) {
    helpFilePath = helpFilePath0;
  }

  public String getBackPanelName() {
    return backPanelName;
  }

  public boolean okToLeave() {
    ChildPanel cp = getCurrentChild();
    if (cp != null) {
      return cp.okToLeave();
    }
    else {
      return true;
    }
  }

  /**
   * Returns the first ChildPanel child that is showing, or null when none is, for example before
   * the panel is on screen.
   */
  public ChildPanel getCurrentChild() {
    ChildPanel cp = null;
    for (int i = 0; i < getComponentCount(); i++) {
      Component c = getComponent(i);
      if (c instanceof ChildPanel && c.isShowing()) {
        cp = (ChildPanel) c;
        break;
      }
    }
    return cp;
  }

  public void selectChildPanel(String childPanelLayoutName, boolean forceInit) {
    selectChildPanel(childPanelLayoutName, forceInit, true);
  }

  public void selectChildPanel(String childPanelLayoutName) {
    selectChildPanel(childPanelLayoutName, false);
  }

  /**
   * Reselecting the showing card reinitializes it only when forceInit is set. A switch is refused
   * when the current child's okToLeave returns false. With doInit false, the card is shown without
   * init.
   */
  public void selectChildPanel(String childPanelLayoutName,
                               boolean forceInit,
                               boolean doInit) {
    ChildPanel cp = getCurrentChild();
    if (cp != null && childPanelLayoutName.equals(cp.getName())) {
      if (forceInit) {
        // The default button is cleared before init so Enter does not trigger a button left over
        // from an earlier state.
        getRootPane().setDefaultButton(null);
        cp.init();
      }
    }
    else if (cp == null || cp.okToLeave()) {
      if (getLayout() instanceof CardLayout) {
        ( (CardLayout) getLayout()).show(this, childPanelLayoutName);

        cp = getCurrentChild();
        // CardLayout.show ignores unknown names, so this name check keeps the old card from being
        // initialized again.
        if (cp != null && childPanelLayoutName.equals(cp.getName()) && doInit) {
          getRootPane().setDefaultButton(null);
          cp.init();
        }
      }
    }
  }

  /** Returns a value indicating whether the first component on this
   *  AppPanel instance is a ChildPanel that is showing.
  @return true if the first child is a ChildPanel that is
   *  currently shown, otherwise false
   */
  public boolean firstChildIsShowing() {
    if (getComponentCount() > 0) {
      Component c = getComponent(0);
      if (c instanceof ChildPanel && c.isShowing()) {
        return true;
      }
    }
    return false;
  }

  /** Displays the first ChildPanel in this AppPanel instance and
   *  calls init() for that ChildPanel.
   */
  public void selectFirstChildPanel() {
    // The first card is already showing, so it is only reinitialized, with no okToLeave check.
    if (firstChildIsShowing()) {
      ChildPanel cp = getCurrentChild();
      getRootPane().setDefaultButton(null);
      cp.init();
    }
    else if (getComponentCount() > 0) {
      String fcName = getComponent(0).getName();
      // Unnamed cards are skipped because CardLayout.show needs the layout name.
      if (fcName != null) {
        selectChildPanel(fcName);
      }
    }
  }

  private String backPanelName = null;
  private String helpFilePath = null;

  void dummyMethod() {
    initComponents();
  }
}
