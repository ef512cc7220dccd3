package com.melvivik.assists.framework.gui;

import com.qualario.assists.gui.AppPanel;
import com.qualario.assists.gui.Application;

import java.awt.CardLayout;

/**
 * Panel used to provide access to administrative functions for
 * the assists.
 */
public class AdministrationSetupPanel extends AppPanel
{
	private UserSetup adminSetup;

	/**
	 * Constructor.
	 * @param application Application.
	 * @param restrictBtnVisible boolean.
	 */
	public AdministrationSetupPanel(
			Application application, boolean restrictBtnVisible)
	{
		/*
		 * Create the GUI.
		 */
		initComponents();

		/*
		 * Create and add the UserSetup panel.
		 */
		adminSetup =
			new UserSetup(
				application, restrictBtnVisible, "Administrative Setup");
		// initComponents runs first because adding under a card name needs the CardLayout already
		// in place.
		add(adminSetup, adminSetup.getName());
	}

	private void initComponents()
	{
		/*
		 * Define the layout of the panel.
		 */
		setLayout(new CardLayout());
		setBackground(Application.getColor("color_pnl"));
		setName("administration_setup_panel");
	}
}
