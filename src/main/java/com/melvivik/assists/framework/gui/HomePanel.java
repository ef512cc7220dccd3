/*
 * Base for a home screen that paints a left-to-right gradient, optional multi-line tip text with a
 * drop shadow, and two logos, while subclasses supply the components, focus order, application
 * logo and its drawing. The constructor loads the logos, reads the gradient colours, has the
 * subclass build its components, then sets up focus traversal from generateFocusList and starts
 * with every child disabled. updateControls re-enables the children only while the application is
 * available. Tip text is drawn below the position that getLowestComponentY reports.
 */
package com.melvivik.assists.framework.gui;

import com.qualario.assists.gui.Application;
import com.qualario.assists.gui.ChildPanel;
import com.qualario.assists.gui.GenericTraversalPolicy;
import com.qualario.assists.platform.Platform;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Base class providing a place holder home panel
 *
 */
@SuppressWarnings("serial")
public abstract class HomePanel extends ChildPanel
{

	private final Component[] focusList;

	/**
	 * Left edge of the shadow text; the white copy is drawn 2 px further left.
	 */
	private final int fontX = 30;

	/**
	 * Gap used both between the lowest component and the tip text and around the corner logo.
	 */
	private final int marginX = 18;

	protected String[] tipText = null;

	protected Font tf = new Font("SansSerif", Font.PLAIN, 12);

	protected BufferedImage appLogo = null;

	private BufferedImage pearsonLogo = null;

	private Color gLeft, gRight;

	/**
	 * Creates new form HomePanel
	 */
	public HomePanel()
	{
		try
		{
			// If this load throws, getAppLogo is never called, so both logos stay null and
			// paintComponent skips them.
			pearsonLogo = getPearsonLogo();
			appLogo = getAppLogo();
		}
		catch (IOException ioe)
		{
			System.out.println("Unable to load logo images for Home Panel");
		}

		setBackgroundGradientColors();

		// Components are built before the focus list is requested, so the list can refer to them.
		initializeComponents();

		if (Platform.isPlatformWindows())
		{
			tf = tf.deriveFont(Font.BOLD);
		}

		focusList = generateFocusList();
		if (focusList != null && focusList.length > 0)
		{
			setFocusTraversalPolicy(new GenericTraversalPolicy(focusList));
			setFocusCycleRoot(true);
		}

		enableButtons(false);
	}

	protected abstract void initializeComponents();

	protected abstract Component[] generateFocusList();

	protected abstract BufferedImage getAppLogo() throws IOException;

	protected abstract void drawAppLogo(Graphics2D g2d);

	protected abstract int getLowestComponentY();

	@Override
	public void init()
	{
		// The constructor makes the panel a cycle root only for a non-empty focus list, so index 0
		// exists here.
		if (isFocusCycleRoot())
		{
			focusList[0].requestFocus();
		}

		getAppPanel().setBackPanelName(getName());
	}

	@Override
	public void reset()
	{
	}

	@Override
	public void updateControls()
	{
		boolean enable = true;
		if (!Application.isAvailable())
		{
			enable = false;
		}
		enableButtons(enable);
	}

	public void enableButtons(boolean enableButtons)
	{
		// Only direct children are toggled, not components nested inside child containers.
		Component[] panelComponents = getComponents();
		for (int i = 0; i < panelComponents.length; i++)
		{
			panelComponents[i].setEnabled(enableButtons);
		}
	}

	protected void setBackgroundGradientColors()
	{
		gLeft = Application.getColor("color_gradient_left", Color.BLUE);
		gRight = Application.getColor("color_gradient_right", Color.BLUE);
	}

	protected BufferedImage getPearsonLogo() throws IOException
	{
		return ImageIO.read(getClass().getResource("/com/melvivik/assists/framework/gui/graphics/sm_pearson_logo.png"));
	}

	protected void drawPearsonLogo(Graphics2D g2d)
	{
		int imageH = pearsonLogo.getHeight();
		// Anchors the image at the bottom-left corner: with a 600 px panel and a 40 px image it is
		// drawn at x 18, y 542.
		g2d.drawImage(pearsonLogo, marginX, getHeight() - imageH - marginX, HomePanel.this);
	}

	protected void setTipText(String text)
	{
		if (text != null)
		{
			// Each newline-separated piece becomes one painted line.
			tipText = text.split("\n");
		}
		else
		{
			tipText = null;
		}

		repaint();
	}

	@Override
	public void paintComponent(Graphics g)
	{
		FontMetrics tfm = getFontMetrics(tf);
		int fh = tfm.getHeight();

		// Drawing on a copy keeps the hints and paint set below out of the Graphics passed in; the
		// copy is disposed at the end.
		Graphics2D g2d = (Graphics2D) g.create();

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

		GradientPaint gradient = new GradientPaint(0, 0, gLeft, getWidth(), 0, gRight);
		g2d.setPaint(gradient);
		g2d.fillRect(0, 0, getWidth(), getHeight());

		g2d.setFont(tf);

		// Draw the tip text: a black shadow first, then the white text offset over it
		//
		if (tipText != null)
		{
			// Line t sits at baseline y + 1 + (t + 1) * fh; with a lowest component at 200 and fh
			// 15, the first shadow lands at (30, 234) and its white copy at (28, 232).
			int y = getLowestComponentY() + marginX;
			g2d.setColor(Color.BLACK);
			for (int t = 0; t < tipText.length; t++)
			{
				if (tipText[t] != null)
				{
					g2d.drawString(tipText[t], fontX, y + 1 + (t + 1) * fh);
				}
			}

			g2d.setColor(Color.WHITE);
			for (int t = 0; t < tipText.length; t++)
			{
				if (tipText[t] != null)
				{
					g2d.drawString(tipText[t], fontX - 2, y + 1 + (t + 1) * fh - 2);
				}
			}
		}

		// Draw the Application logo
		//
		if (appLogo != null)
		{
			drawAppLogo(g2d);
		}

		// Draw the Pearson Logo
		//
		if (pearsonLogo != null)
		{
			drawPearsonLogo(g2d);
		}

		g2d.dispose();
	}
}
