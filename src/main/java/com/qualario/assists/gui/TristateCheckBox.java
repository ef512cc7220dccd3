package com.qualario.assists.gui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 * A check box with a third, partly selected state (drawn as a bar in the box). Each click moves
 * the box to the next of its allowed states.
 */
public class TristateCheckBox extends JCheckBox {

  public enum State { NOT_SELECTED, SELECTED, PARTIAL_SELECTED }

  public static final State NOT_SELECTED = State.NOT_SELECTED;
  public static final State SELECTED = State.SELECTED;
  public static final State PARTIAL_SELECTED = State.PARTIAL_SELECTED;

  private State state;
  private State[] allowedStates;

  public TristateCheckBox(String text, State initialState) {
    this(text, initialState, null);
  }

  /**
   * @param allowedStates the states a click cycles through, in order; null for all three
   */
  public TristateCheckBox(String text, State initialState, State[] allowedStates) {
    super(text);
    this.allowedStates = (allowedStates != null) ? allowedStates : State.values();
    setModel(new TristateModel());
    setIcon(new TristateIcon());
    setState(initialState);
  }

  public State getState() {
    return state;
  }

  public void setState(State state) {
    this.state = state;
    ((TristateModel) getModel()).setModelSelected(state == SELECTED);
  }

  /** The allowed state after the current one (the first if the current one isn't allowed). */
  protected State nextState() {
    for (int i = 0; i < allowedStates.length; i++) {
      if (allowedStates[i] == state) return allowedStates[(i + 1) % allowedStates.length];
    }
    return allowedStates[0];
  }

  private class TristateModel extends JToggleButton.ToggleButtonModel {
    /** A click (or setSelected) moves to the next allowed state. */
    public void setSelected(boolean b) {
      if (state == null) {
        super.setSelected(b);
        return;
      }
      state = nextState();
      setModelSelected(state == TristateCheckBox.SELECTED);
    }

    void setModelSelected(boolean b) {
      super.setSelected(b);
      fireStateChanged();
    }
  }

  private class TristateIcon implements Icon {
    private Icon box() {
      return UIManager.getIcon("CheckBox.icon");
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
      box().paintIcon(c, g, x, y);
      if (state == PARTIAL_SELECTED) {
        int w = getIconWidth(), h = getIconHeight();
        g.setColor(c.isEnabled() ? c.getForeground() : UIManager.getColor("CheckBox.disabledText"));
        g.fillRect(x + w / 4, y + h / 2 - 1, w - w / 2, 3);
      }
    }

    public int getIconWidth() {
      return box().getIconWidth();
    }

    public int getIconHeight() {
      return box().getIconHeight();
    }
  }
}
