/*
 * Base panel that finds its enclosing AppPanel to switch to sibling panels and guards navigation
 * with a dirty flag. Subclasses call setDirty with a message when they hold unsaved edits.
 * okToLeave then asks the user and, on agreement, calls reset and clears the flag.
 */
package com.qualario.assists.gui;

import com.qualario.assists.util.Utility;

import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

public abstract class ChildPanel extends JPanel implements PropertyChangeListener {

  protected boolean dirty = false;
  protected String userMessage = "";

  public ChildPanel() {
  }

  public void addNotify() {
    super.addNotify();
    Utility.setOpacity(this);
  }

	public AppPanel getAppPanel() {
		Container ap = this;
		// Walks up the parent chain; returns null when no AppPanel encloses this panel, which both
		// selectSibling methods treat as a no-op.
		while (!(ap instanceof AppPanel)) {
			ap = ap.getParent();
			if (ap == null) break;
		}
		return (AppPanel) ap;	
	}	

  protected abstract void reset();

  public abstract void init();

  public void updateControls() {
  }

  public void selectSibling(String siblingLayoutName) {

		AppPanel ap = getAppPanel();
		if (ap != null) {
			ap.selectChildPanel(siblingLayoutName);
		}
	}

  public void selectSibling(String siblingLayoutName, boolean doInit) {

		AppPanel ap = getAppPanel();
		if (ap != null) {
			ap.selectChildPanel(siblingLayoutName,false,doInit);
		}
	}

  public void propertyChange(PropertyChangeEvent evt) {
  }

  public boolean okToLeave() {

    if (! dirty) {
      return true;
    }

    int response = Utility.displayYesNo(this,"Unsaved data...",userMessage);
    // A response of 0 discards the edits through reset; any other answer returns false so the
    // caller stays on this panel.
    if (response == 0) {
      reset();
      dirty = false;
      userMessage = "";
      return true;
    } else {
      return false;
    }
  }

  public void setDirty(boolean dirty, String userMessage) {
    this.dirty = dirty;
    this.userMessage = userMessage;
  }

  public boolean isDirty() {
    return dirty;
  }
}
