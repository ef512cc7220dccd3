package com.melvivik.assists.framework.gui;

import com.qualario.assists.gui.AppPanel;
import com.qualario.assists.gui.Application;
import com.qualario.assists.gui.ChildPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Iterator;
import java.util.SortedMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel used for administration of assists.
 */
public class AdministrationPanel extends AppPanel
{
	private MainPnl mainPnl;

	/**
	 * Keys must be Strings (tab labels) and values Components; the sorted order is the tab order.
	 */
	private final SortedMap tabs;

	/**
	 * Constructor.
	 * @param tabs Sorted Map of tabs in the administration panel.  Key is tab
	 * label, value is the component shown on the tab.
	 */
	public AdministrationPanel(SortedMap tabs)
	{
		// Checked here because MainPnl iterates the map while the panel is built.
		if (tabs == null)
			throw new NullPointerException("Tabs cannot be null.");

		this.tabs = tabs;

		/*
		 * Create the GUI.
		 */
		initComponents();
	}

	private void initComponents()
	{
		/*
		 * Define the layout of the panel.
		 */
		setLayout(new CardLayout());
		setBackground(Application.getColor("color_pnl"));
		setName("administration_panel");

		/*
		 * Create and add the main panel.
		 */
		mainPnl = new MainPnl();
		// Card name is "main_panel", which MainPnl sets in its constructor; the CardLayout must be
		// set before this add.
		add(mainPnl, mainPnl.getName());
	}

	public void refresh()
	{
		mainPnl.init();
	}

	/**
	 * Panel used for administration of the assists.
	 */
	public class MainPnl extends ChildPanel
	{

		/**
		 * The JTabbedPane on which tabs are placed
		 */
		JTabbedPane tp = null;

		/**
		 * Default Constructor.
		 */
		public MainPnl()
		{
			/*
			 * Define the layout of the panel.
			 */
			setName("main_panel");
			setBackground(Application.getColor("color_pnl"));
			setLayout(new BorderLayout());

			/*
			 * Create the TabbedPane on which we put out tabs.
			 */
			tp = new JTabbedPane()
			{
				/*
				 * Notifies the change listeners, last registered first,
				 * with a shared change event.
				 */
				protected void fireStateChanged()
				{
					Object[] listeners = listenerList.getListenerList();
					// The list alternates listener class and listener, hence the step of 2 from
					// the end.
					for (int i = listeners.length - 2; i >= 0; i -= 2)
					{
						if (listeners[i] == ChangeListener.class)
						{
							if (changeEvent == null)
								changeEvent = new ChangeEvent(this);
							((ChangeListener) listeners[i + 1])
									.stateChanged(changeEvent);
						}
					}
				}
			};

			/*
			 * Add each tab's component to the tab panel, labelled with its key.
			 */
			Iterator it = tabs.keySet().iterator();
			while (it.hasNext())
			{
				String key = (String) it.next();
				tp.add(
					key,
					(Component) tabs.get(key));
			}
			// Registered after the tabs are added, so selecting the first tab during construction
			// calls no init; prevComp starts as that first tab.
			tp.addChangeListener(new ChangeListener()
			{
				Component prevComp = tp.getSelectedComponent();

				public void stateChanged(ChangeEvent e)
				{
					Component comp = tp.getSelectedComponent();
					// If the previous tab refuses to be left, its selection is restored.
					if (prevComp != null &&
							prevComp != comp &&
							prevComp instanceof ChildPanel &&
							!((ChildPanel) prevComp).okToLeave())
					{
						tp.setSelectedComponent(prevComp);
					}
					else if (prevComp != comp)
					{
						prevComp = comp;
						if (comp != null && comp instanceof ChildPanel)
							((ChildPanel) comp).init();
					}
				}
			});
			JPanel titlePnl = new JPanel();
			Dimension d = new Dimension(1000, 40);
			titlePnl.setPreferredSize(d);
			titlePnl.setMinimumSize(d);
			titlePnl.setMaximumSize(d);
			titlePnl.setBackground(Application.getColor("color_pnl"));
			titlePnl.setLayout(new BorderLayout());
			JLabel titleLbl = new JLabel("Administration Setup");
			titleLbl.setFont(Application.getFont("font_h1"));
			titleLbl.setForeground(Application.getColor("color_h1"));
			titlePnl.add(titleLbl, BorderLayout.WEST);
			add(titlePnl, BorderLayout.NORTH);
			add(tp);

			//Add the focus cycle root
			setFocusCycleRoot(true);
		}

		public void init()
		{
			// Every ChildPanel tab is initialised, then the first tab is selected. That selection
			// goes through the change listener, so the current tab's okToLeave can keep it
			// selected.
			Component components[] = tp.getComponents();
			for (int i = 0; i < components.length; i++)
			{
				if (components[i] instanceof ChildPanel)
					 ((ChildPanel) components[i]).init();
			}
			tp.requestFocus();
			if (tp.getTabCount() > 0)
				tp.setSelectedIndex(0);
		}

		public void reset()
		{
		}

		/* (non-Javadoc)
		 * @see com.qualario.assists.gui.ChildPanel#okToLeave()
		 */
		public boolean okToLeave()
		{
			// Leaving is allowed only if the selected tab allows it.
			Component comp = tp.getSelectedComponent();
			if (comp instanceof ChildPanel)
				return ((ChildPanel) comp).okToLeave();

			return super.okToLeave();
		}
	}
}
