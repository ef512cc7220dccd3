/*
 * Adds print and save handling, plus per-page progress reporting, to the JasperReports viewer. The
 * constructor swaps the library's print and save listeners for this class's own handlers. It also
 * drops the reload button and sizes the toolbar buttons. Print runs on the calling thread and save
 * runs on a new thread. Both first claim Application.instance.workerThread, which blocks another
 * print, save or window close until they release it. setUpdater attaches this object to the
 * print's page list so that updateProgress can report page counts, and it detaches it when the
 * work ends.
 */
package com.qualario.assists.reports;

import com.qualario.assists.gui.Application;
import com.qualario.assists.util.CachedArrayList;
import com.qualario.assists.util.ProgressUpdater;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.view.JRViewer;

/**
 * The page-list casts need the JasperPrint passed in to be this package's JasperPrint, whose
 * getPages returns a CachedArrayList.
 */
public class JRExtendedViewer extends JRViewer implements ProgressUpdater {

	// dimensions for the top tool bar buttons
	public final static int TOOL_BAR_BUTTON_HEIGHT = 30;
	
	/** Viewer scale factor. A number between 50 and 250 (percent) */
	private static int viewScale  = 100;
	
	/**
	 *  Keeps track of the user's chosed save directory (to carry it along
	 *  from one save operation to the next for the user's convenience). 
	 *  Only valid for current application run.
	 */
	protected static File usersChosenDir = null;

	/** allowable save file types (extensions) for this viewer */
	protected String[] saveFileTypes = {"PDF", "HTML", "DOC"};
	
	/**  users save type selection */
	protected String saveType = "pdf";
	
	/**  user's chosen report save path and filename */
	protected String path = "";
	
	/** this viewer's JasperReport object */
	protected JasperReport jasperReport = null;
	
	/** this viewer's JasperPrint object */
	protected net.sf.jasperreports.engine.JasperPrint jasperPrint = null;
	
	/** The File Type drop-down box in the Save open dialog */
	protected JComboBox saveAsBox = null;
	
	/**
	 * Constructor - instantiates a new JRExtendedViewer.
	 */
	public JRExtendedViewer(net.sf.jasperreports.engine.JasperPrint jasperPrint, String[] saveFileTypes)  throws JRException {
		super(jasperPrint);
	
		//  set viewer scale factor
		cmbZoom.setSelectedItem(viewScale + "");
		
		this.jasperPrint = jasperPrint;
		// A null array keeps the default PDF, HTML and DOC list.
		if (saveFileTypes !=  null)
			this.saveFileTypes = saveFileTypes;
	
        btnPrint.setText("Print");
        btnPrint.setPreferredSize(new Dimension(80, TOOL_BAR_BUTTON_HEIGHT));
        // Every listener the base viewer registered is removed first, so that a click runs only
        // btnPrintActionPerformed and not the library's own print action as well.
        ActionListener[] als = btnPrint.getActionListeners();
        for (int i = 0; i < als.length; i++)
        	btnPrint.removeActionListener(als[i]);
        btnPrint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnPrintActionPerformed(evt);
			}
		});

        btnSave.setText("Save");
        btnSave.setPreferredSize(new Dimension(80, TOOL_BAR_BUTTON_HEIGHT));
        als = btnSave.getActionListeners();   
        for (int i = 0; i < als.length; i++)
        	btnSave.removeActionListener(als[i]);
        btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnSaveActionPerformed(evt);
			}
		});

        // Reload is taken off the toolbar before the sizing loop, so the loop sees only the
        // remaining components.
        tlbToolBar.remove(btnReload);
        
     // Make final adjustments to toolbar buttons
        int len = tlbToolBar.getComponentCount();
        // Each button keeps its current preferred width w but may only grow a little: a button 80
        // wide gets minimum 80, preferred 82 and maximum 90, all 30 high.
        for( int i = 0; i < len; i++ ) {
        	if( tlbToolBar.getComponent(i) instanceof AbstractButton ) {
        		AbstractButton btn = (AbstractButton) tlbToolBar.getComponent(i);
        		int w = btn.getPreferredSize().width;       		
        		btn.setMaximumSize( new Dimension( w + 10, TOOL_BAR_BUTTON_HEIGHT ) );
        		btn.setMinimumSize( new Dimension( w, TOOL_BAR_BUTTON_HEIGHT ) );        		
        		btn.setPreferredSize( new Dimension( w + 2, TOOL_BAR_BUTTON_HEIGHT ) );        		        		        		
           	      		
        	}
        }
        
	}
	
	/**
	 * Adjusts the viewer's default viewing scale factor
	 * @param newViewScale  const - A number between 50 and 250 (percent)
	 */
	public static void setViewScale(int newViewScale) {
		
		// Values outside 50 to 250 are ignored without notice, so 300 leaves the previous scale in
		// place.
		if (newViewScale >= 50 && newViewScale <= 250)
			viewScale = newViewScale;
	}
	
	/**
	 * Print button action handler.
	 */
	private void btnPrintActionPerformed(java.awt.event.ActionEvent evt) {

        // A print or save already in progress makes this click do nothing.
        if( Application.instance.workerThread != null )
			return;

		setUpdater( PRINT ); 
		// Printing runs synchronously here, so the current (event) thread is recorded as the
		// worker until printReport returns; the flag is cleared at the end whether or not printing
		// failed.
		Application.instance.workerThread = Thread.currentThread();
		
        try {          	
        	JasperPrintManager.printReport(jasperPrint, true);
			// DONE is set on both paths so the page list is always detached and the progress
			// display hidden.
			setUpdater( DONE ); 
        } catch ( Exception e ) {
        	 setUpdater( DONE ); 
         	com.qualario.assists.error.Error.handleError( 322, "JRExtendedViewer.btnPrintActionPerformed", e ); 
        }
        
        Application.instance.workerThread = null;
    }

	/**
	 * Save button action handler.
	 */
    private void btnSaveActionPerformed(java.awt.event.ActionEvent evt) {
    	
        // Same guard as printing; the flag is cleared by the export thread when it finishes.
        if( Application.instance.workerThread != null )
   			return;
       	
    	try {
	        if( usersChosenDir == null ) {
				usersChosenDir = new File( System.getProperty( "user.home" ) );
	    	}	        
	        JFileChooser chooser = new JFileChooser( usersChosenDir );
	        // The dialog opens with "Report1" preselected in the remembered directory.
	        File file = new File( usersChosenDir, "Report1" );
	        chooser.setSelectedFile( file );
	        chooser.setDialogTitle( "Save As" );
	        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
	        
	        // The first allowed type is the default, matching the combo box's initial selection;
	        // with an empty list the save falls back to "pdf".
	        if (saveFileTypes.length > 0)
	        	saveType = saveFileTypes[0];
	        else
	        	saveType = "pdf";
	        
	        // The type selector is only added when there is a real choice; with exactly one type,
	        // saveType simply stays that type.
	        if (saveFileTypes.length > 1) {
				JPanel saveAsPanel = new JPanel();
				JLabel saveAsLabel = new JLabel(ResourceBundle.getBundle("com/qualario/assists/assists").getString("rv_saveAsLabel_text"));
				saveAsBox = new javax.swing.JComboBox();
				for (int i = 0; i < saveFileTypes.length; i++)
					saveAsBox.addItem(saveFileTypes[i]);
	
	            saveAsBox.addActionListener(new java.awt.event.ActionListener() {
            		public void actionPerformed(java.awt.event.ActionEvent evt) {
	                	btnSaveTypeActionPerformed(evt);            
            		}
        		});

        		Dimension saveAsSize = new Dimension(100,35);
        		saveAsPanel.setPreferredSize(saveAsSize);
        		saveAsPanel.setMinimumSize(saveAsSize);
				saveAsPanel.add(saveAsLabel);
				saveAsPanel.add(saveAsBox);
				chooser.setAccessory(saveAsPanel);
	        }

 	        int rc = chooser.showSaveDialog(null);

	        if( rc == JFileChooser.APPROVE_OPTION ) {
	        	file = chooser.getSelectedFile();
	        	path = file.getPath();
				usersChosenDir = file.getParentFile();

				saveType = saveType.trim();
				saveType = saveType.toLowerCase();
				// The extension is appended unless the name already ends with the type: "Report1"
				// becomes "Report1.pdf", "Report1." becomes "Report1.pdf", and "Report1.pdf" is
				// kept.
				if( !path.toLowerCase().endsWith( saveType ) ) {
					path += path.endsWith(".") ? saveType:"." + saveType ;
					file = new File( path );
				}
	        	// An existing file is deleted only after the user confirms; declining returns
	        	// before any progress display or worker thread is started.
	        	if( file.exists() ) {
					if( com.qualario.assists.util.Utility.displayYesNo( null, 
						ResourceBundle.getBundle("com/qualario/assists/assists").getString("rv_fileExistsAlert_title"),
						ResourceBundle.getBundle("com/qualario/assists/assists").getString("rv_fileExistsAlert1_text") + " " + path + " " + ResourceBundle.getBundle("com/qualario/assists/assists").getString("rv_fileExistsAlert2_text") ) 
							!= JOptionPane.YES_OPTION )
						return;
					file.delete();
	        	}

				// Progress is attached before the thread starts, so page callbacks during export
				// are counted from zero.
				setUpdater( SAVE ); 
     	   		Application.instance.workerThread = new Thread( new Runnable() {

	                public void run() {
               			try {
                            // A saveType matching none of the four names writes nothing but still
                            // reports DONE.
                            if( "pdf".equals( saveType ) )
	                            net.sf.jasperreports.engine.JasperExportManager.exportReportToPdfFile( jasperPrint, path );
	                        else if( "html".equals( saveType ) )
	                            net.sf.jasperreports.engine.JasperExportManager.exportReportToHtmlFile( jasperPrint, path );
	                        else if( "rtf".equals( saveType ))
	                            JasperExportManager.exportReportToRtfFile((JasperPrint) jasperPrint, path );
	                        else if( "doc".equals( saveType ))
	                        	JasperExportManager.exportReportToXmlDocFile((JasperPrint) jasperPrint, path );
							setUpdater( DONE ); 
               			} catch ( Exception e ) {
               				setUpdater( DONE );
                        	com.qualario.assists.error.Error.handleError( 323, "JRExtendedViewer.btnSaveActionPerformed", e );
                        }
                        
                        // Releasing the flag here re-enables print, save and window close once the
                        // export has ended, successfully or not.
                        Application.instance.workerThread = null;
                   
	            	}//end run
    	        	} );
    	    	Application.instance.workerThread.start();
	        } //end if
    
    	} catch ( Exception e ) {
			// Covers failures before the thread starts, for example a missing resource bundle key.
			setUpdater( DONE ); 
    		com.qualario.assists.error.Error.handleError( 323, "JRExtendedViewer.btnSaveActionPerformed", e );
    	}
       
    }
	
	/**
	 * Action codes for setUpdater; progressType keeps the last PRINT or SAVE so updateProgress can
	 * tell which job is running.
	 */
	private final static int DONE  = 0;
	private final static int PRINT = 1;
	private final static int SAVE  = 2;
	/**
	 * pageNum is the page shown to the user and callNum the raw callback count; both are reset to
	 * zero for each print or save.
	 */
	private int pageNum;
	private int callNum;
	private int progressType;
	private String progressAction = "";
	/**
	 * Starts or ends progress reporting. The casts need the print's page list to be a
	 * CachedArrayList, which com.qualario.assists.reports.JasperPrint provides. DONE detaches this
	 * viewer from that list and hides the progress display. PRINT or SAVE resets the counters and
	 * attaches it.
	 */
	private void setUpdater(int action) {
		
		if( action == DONE ) {
			((CachedArrayList)jasperPrint.getPages()).setProgressUpdater( null );
			Application.instance.hideIndeterminateProgress();
		} else {
			progressType = action;
			pageNum = 0;
			callNum = 0;
			progressAction = (action == PRINT ? "Printing":"Saving");
			// The progress display is tied to this viewer's top-level window.
			Application.instance.displayIndeterminateProgress(progressAction + " report...", (Window) getTopLevelAncestor());
			((CachedArrayList)jasperPrint.getPages()).setProgressUpdater( this );
		}
	}
	
	/**
	 * Change Save As file type handler
	 */
    private void btnSaveTypeActionPerformed(java.awt.event.ActionEvent evt) {

        // Keeps saveType in step with the combo box.
        saveType = saveAsBox.getSelectedItem().toString();

    }

	/**
	 * Invoked through ProgressUpdater while this viewer is attached to the page list. For printing
	 * only odd-numbered calls are shown: calls 1, 3 and 5 display pages 1, 2 and 3, and calls 2
	 * and 4 are skipped. For saving, every call advances the page number.
	 */
	public void updateProgress() {
		
		callNum++;
		if( progressType == PRINT && callNum % 2 == 0 )
			return;
		
		Application.instance.displayIndeterminateProgress(progressAction + " report page " + (++pageNum));
	}
}
