/*
 * Hosts a JRExtendedViewer in a 750 by 550 frame centred on the screen. Closing the window is
 * handled manually: it is refused while a print or save holds Application.instance.workerThread.
 * Otherwise the frame is hidden, the report's pages and the viewer are released, and the frame is
 * disposed.
 */
package com.qualario.assists.reports;

import com.qualario.assists.gui.Application;

import java.awt.Dimension;

import javax.swing.JFrame;

import net.sf.jasperreports.engine.JRException;

public class ReportViewer extends JFrame {
	
	private JRExtendedViewer viewer = null;
	private net.sf.jasperreports.engine.JasperPrint jasperPrint = null;


	public ReportViewer( net.sf.jasperreports.engine.JasperPrint jasperPrint, String[] saveFileTypes )  throws JRException {
		
		super();

		initComponents();
		
		this.jasperPrint = jasperPrint;

		viewer = new JRExtendedViewer( jasperPrint, saveFileTypes);

		pnlMain.add( viewer, java.awt.BorderLayout.CENTER );
		
	}


	private void initComponents() {
		// The window is not closed automatically, so exitForm can refuse to close during a print
		// or save.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		pnlMain = new javax.swing.JPanel();

		setTitle("JasperViewer");
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				exitForm(evt);
			}
		});

		pnlMain.setLayout(new java.awt.BorderLayout());

		getContentPane().add(pnlMain, java.awt.BorderLayout.CENTER);

		pack();
		java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dim = new Dimension( 750, 550 );
		setSize( dim );
		// Centred on the screen: on a 1920 by 1080 screen the frame is placed at (585, 265).
		setLocation((screenSize.width - dim.width) / 2, (screenSize.height - dim.height) / 2);
	}

	/** Close the viewer window unless a print or save is in progress */
	private void exitForm(java.awt.event.WindowEvent evt) {
		
        if( Application.instance.workerThread != null )
			return;

		setVisible(false);
		
		// The page list is emptied before the viewer and contents are dropped, freeing the report
		// pages once the window closes.
		jasperPrint.getPages().clear();
		viewer.clear();
		viewer = null;
		
		getContentPane().removeAll();

		dispose();
	}

	private javax.swing.JPanel pnlMain;
	
}
