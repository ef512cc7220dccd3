/*
 * Paints a fading shadow as borderWidth one-pixel lines of black, each less opaque than the one
 * before it, running from startingAlpha toward endingAlpha. init derives the insets and the color
 * table from the three settings, so the constructor and every setter call it after storing a
 * value. While an AbstractButton's model is armed, paintBorder draws only the fainter half of the
 * lines, moved in against the content, so the shadow shrinks.
 */
package com.qualario.assists.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.border.AbstractBorder;

/** The AlphaButtonBorder class, descended from AbstractBorder,
 *  provides an efficient way to darken the bottom and right edges
 *  of a button in order to give it a shadow appearance.
 */
public class AlphaButtonBorder
    extends AbstractBorder {
  /** Constructs a new AlphaButtonBorder with the given border width.
   *  @param borderWidth0 int value containing the width of the border
   *   to be drawn.
   */
  public AlphaButtonBorder(int borderWidth0) {
    // Field initializers have already set both alphas, so init can build the colors here; a
    // negative width would make the color array fail to allocate.
    borderWidth = borderWidth0;
    init();
  }

  public void paintBorder(Component c, Graphics g,
                          int x, int y,
                          int width, int height) {
    boolean isPressed = false;
    if (c instanceof AbstractButton) {
      AbstractButton b = (AbstractButton)c;
      if (b.getModel().isArmed()) {
        isPressed = true;
      }
    }
    int startIdx = 0;
    if (isPressed) {
      // With a width of 6, startIdx is 3, so colors 3 to 5 are drawn at offsets 1 to 3 past the
      // content instead of colors 0 to 5 at offsets 1 to 6.
      startIdx = borderWidth / 2;
    }

    for (int i = startIdx; i < borderWidth; i++) {
      g.setColor(borderColors[i]);
      g.drawLine(x + width - insets.right + i + 1 - startIdx,
                 y,
                 x + width - insets.right + i + 1 - startIdx,
                 y + height - insets.bottom + i + 1 - startIdx);
      g.drawLine(x,
                 y + height - insets.bottom + i + 1 - startIdx,
                 x + width - insets.right + i - startIdx,
                 y + height - insets.bottom + i + 1 - startIdx);
    }
  }

  public Insets getBorderInsets(Component c) {
    return insets;
  }

  public boolean isBorderOpaque() {
    return true;
  }

  public float getEndingAlpha() {
    return endingAlpha;
  }

  public void setEndingAlpha(float endingAlpha) {
    this.endingAlpha = endingAlpha;
    init();
  }

  public float getStartingAlpha() {
    return startingAlpha;
  }

  public void setStartingAlpha(float startingAlpha) {
    this.startingAlpha = startingAlpha;
    init();
  }

  public int getBorderWidth() {
    return borderWidth;
  }

  public void setBorderWidth(int borderWidth) {
    this.borderWidth = borderWidth;
    init();
  }

  private void init() {
    insets = new Insets(0, 0, borderWidth, borderWidth);
    borderColors = new Color[borderWidth];
    float alpha = startingAlpha;
    for (int i = 0; i < borderWidth; i++) {
      borderColors[i] = new Color(0.0f, 0.0f, 0.0f, alpha);
      // The step is (start - end) / width; with the defaults and a width of 5 it is 0.15, giving
      // 0.8, 0.65, 0.5, 0.35 and 0.2, so the last line stays above endingAlpha.
      alpha -= (startingAlpha - endingAlpha) / borderWidth;
    }
  }

  private float startingAlpha = 0.8f;
  private float endingAlpha = 0.05f;
  private int borderWidth;

  private Color[] borderColors;
  private Insets insets;
}
