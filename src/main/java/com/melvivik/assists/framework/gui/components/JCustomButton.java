/*
 * Paints a button with a rounded, gradient-filled body, a one-pixel border, a shadow edge and a
 * focus ring, then lets the superclass paint the text and icon on top. On the Mac the standard
 * button painting is used unchanged. Class-wide flags set once from the Java version and the
 * platform choose the path. The static shift offset is recomputed on every paint and is shared by
 * all instances. Colors live in fields with getters and setters, and setBackground also changes
 * the idle fill.
 */
package com.melvivik.assists.framework.gui.components;

import com.qualario.assists.gui.Application;
import com.qualario.assists.platform.Platform;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

public class JCustomButton extends JButton {
  
  private static boolean isOneSix = false;
  private static boolean isMac = false;
  /**
   * Pixel offset added to the dashed text rectangle. It starts at 1, or 0 under a version string
   * containing 1.6 such as 1.6.0_45.
   */
  private static int shift = 1;

  static {
    if (System.getProperty("java.version").indexOf("1.6") > -1) {
      isOneSix = true;
      shift = 0;
    }

    if (Platform.isPlatformMacintosh()) {
      // With isMac set, the constructor keeps the look-and-feel painting and paintComponent defers
      // entirely to JButton.
      isMac = true;
    }

  }

  private final boolean paintFocusRectangle = true;
  private final boolean paintDashedFocus = false;
  /**
   * Corner arc size used by the fill, border and shadows, and two smaller by the focus ring.
   */
  private int arcX = 8;
  private int arcY = 8;
  private boolean paintPressed = false;
  /**
   * Bottom color of the idle gradient, read from the application color table under color_btn_bg
   * and replaced by setBackground.
   */
  private Color backgroundColor = Application.getColor("color_btn_bg");
  private Color backgroundHighlight = Color.WHITE;
  private Color rolloverColor = new Color(255, 190, 75);
  private Color darkShadow = Color.GRAY;
  private Color lightShadow = Color.LIGHT_GRAY;
  private Color borderColor = Color.LIGHT_GRAY;
  private Color focusColor = new Color(120, 165, 255);
  private Color focusRectColor = Color.GRAY;

  public JCustomButton(Action action) {
    this(null, null);
    // setAction then fills text, icon and enabled state from the action.
    setAction(action);
  }

  public JCustomButton(Icon icon) {
    this(null, icon);
  }

  public JCustomButton(String s) {
    this(s, null);
  }

  public JCustomButton() {
    this(null, null);
  }

  public JCustomButton(String s, Icon icon) {
    super(s, icon);
    // Non-opaque, so the parent shows through outside the rounded corners.
    setOpaque(false);

    // on the Mac the native look is kept
    if (!isMac) {
      // Fill, focus and border painting are turned off so that paintComponent draws them instead.
      setContentAreaFilled(false);
      setFocusPainted(false);
      setBorderPainted(false);

      // Rollover tracking feeds the hover gradient through getModel().isRollover().
      setRolloverEnabled(true);
    }

  }

  protected void paintComponent(Graphics g) {

    if (isMac) {
      super.paintComponent(g);
      return;
    }

    // These are one less than the size so the outline at x = w and y = h stays inside. For
    // example, width 80 gives w = 79.
    int w = getWidth() - 1;
    int h = getHeight() - 1;

    // The pressed look needs both armed and pressed, so dragging off the button while the mouse is
    // held restores the normal look.
    paintPressed = getModel().isArmed() && getModel().isPressed();
    shift = (paintPressed && !isOneSix) ? 1 : 0;

    // Work on a copy so the hints, paint and stroke do not reach the superclass painting.
    Graphics2D g2 = (Graphics2D) g.create();
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

    // Draw button

    GradientPaint buttonPaint;

    if (paintPressed) {
      // All three gradients are cyclic and repeat beyond their end points. For example, height 30
      // gives a pressed end at y = 20, while hover and idle blend from y = 10 to y = 30.
      buttonPaint = new GradientPaint(0, 0, rolloverColor, 0, getHeight() * 2 / 3, backgroundHighlight, true);
    } else {
      if (getModel().isRollover()) {
        buttonPaint = new GradientPaint(0, getHeight() / 3, backgroundHighlight, 0, getHeight(), rolloverColor, true);
      } else {
        buttonPaint = new GradientPaint(0, getHeight() / 3, backgroundHighlight, 0, getHeight(), backgroundColor, true);
      }
    }

    g2.setPaint(buttonPaint);
    g2.fillRoundRect(0, 0, w - 0, h - 0, arcX, arcY);

    // Draw border

    g2.setColor(borderColor);
    g2.drawRoundRect(0, 0, w, h, arcX, arcY);

    // Draw shadows

    g2.setColor(darkShadow);

    // Pressed draws the shadow on the top and left with the top-left arc, so the button looks
    // sunk. Otherwise the shadow goes on the bottom and right with the bottom-right arc.
    if (paintPressed) {
      g2.drawLine(arcX / 2, 1, w - arcX / 2 + 1, 1);
      g2.drawLine(1, arcY / 2, 1, h - arcY / 2 + 1);
      g2.drawArc(1, 1, arcX, arcY, 90, 90);
    } else {
      // With arcX = 8 and w = 79, this bottom line runs from x = 4 to x = 75 and stops where the
      // corner arcs start.
      g2.drawLine(arcX / 2, h, w - arcX / 2, h);
      g2.drawLine(w, arcY / 2, w, h - arcY / 2);
      g2.drawArc(w - arcX, h - arcX, arcX, arcY, 270, 90);

    }

    // Draw focus

    if (isFocusOwner()) {
      // The two-pixel ring is inset by two and fades from focusColor to its darker shade down the
      // height.
      g2.setStroke(new BasicStroke(2));
      g2.setPaint(new GradientPaint(0, 0, focusColor, 0, getHeight(), focusColor.darker()));
      g2.drawRoundRect(2, 2, w - 4, h - 4, arcX - 2, arcY - 2);
    }

    // Disposed before super.paintComponent, which paints text and icon with the untouched g.
    g2.dispose();

    super.paintComponent(g);

  }

  /**
   * Lays out text and icon the way a label does, then draws a dotted one-on, one-off rectangle
   * around the text bounds. The rectangle is moved 2 left, widened by 3 and offset by shift. For
   * example, text at x = 20 and width 40 with shift 1 gives x = 19 and width 43. The laid-out text
   * is written back with setText, and the method ends with a one-pixel stroke and antialiasing on.
   */
  private void paintDashedFocusRectangle(Graphics2D g2) {

    FontMetrics fm = getFontMetrics(getFont());

    Insets viewIn = getInsets();

    final Rectangle viewR = new Rectangle(viewIn.left, viewIn.top, getWidth() - viewIn.left - viewIn.right, getHeight()
        - viewIn.top - viewIn.bottom);
    final Rectangle textR = new Rectangle();
    final Rectangle iconR = new Rectangle();

    final String text = SwingUtilities.layoutCompoundLabel(this, fm, getText(), getIcon(), getVerticalAlignment(),
        getHorizontalAlignment(), getVerticalTextPosition(), getHorizontalTextPosition(), viewR, iconR, textR,
        getIconTextGap());

    setText(text);

    textR.x -= 2;
    textR.width += 3;
    textR.x += shift;
    textR.y += shift;

    g2.setColor(Color.BLACK);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10, new float[] { 1, 1 }, 0));

    g2.draw(textR);

    g2.setStroke(new BasicStroke(1));
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

  }

  public void setBackground(Color color) {
    super.setBackground(color);
    // Keeps the idle gradient in step with the stored background.
    backgroundColor = color;
  }

  public Color getBackgroundHighlight() {
    return backgroundHighlight;
  }

  public void setBackgroundHighlight(Color backgroundHighlight) {
    this.backgroundHighlight = backgroundHighlight;
  }

  public Color getBorderColor() {
    return borderColor;
  }

  public void setBorderColor(Color borderColor) {
    this.borderColor = borderColor;
  }

  public Color getDarkShadow() {
    return darkShadow;
  }

  public void setDarkShadow(Color darkShadow) {
    this.darkShadow = darkShadow;
  }

  public Color getFocusColor() {
    return focusColor;
  }

  public void setFocusColor(Color focusColor) {
    this.focusColor = focusColor;
  }

  public Color getLightShadow() {
    return lightShadow;
  }

  public void setLightShadow(Color lightShadow) {
    this.lightShadow = lightShadow;
  }

  public Color getRolloverColor() {
    return rolloverColor;
  }

  public void setRolloverColor(Color rolloverColor) {
    this.rolloverColor = rolloverColor;
  }

  public Color getFocusRectColor() {
    return focusRectColor;
  }

  public void setFocusRectColor(Color focusRectColor) {
    this.focusRectColor = focusRectColor;
  }

}
