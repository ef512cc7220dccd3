/*
 * Supplies rows to JasperReports and turns a subclass's report design into a filled, viewable
 * report. Subclasses provide the design XML stream, the compiled-object file name and the fill
 * parameters. getJasperReport compiles the design and saves it under the shared reports directory.
 * getJasperPrint fills it once with this object as the data source. getViewer wraps the result in
 * one ReportViewer window. The reports directory is static, so every instance uses whichever
 * directory a constructor set last.
 */
package com.qualario.assists.reports;

import com.qualario.assists.platform.Platform;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import javax.swing.JFileChooser;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.engine.util.JRSaver;

public abstract class JasperDataSource implements JRDataSource {
	
	protected static File reportsDirectory;
	private ReportViewer reportViewer = null;
	private JasperPrint jasperPrint = null;
	protected JasperReport jasperReport = null;
		
	/**
	 * Uses the given directory as the reports directory, creating it one level deep; an
	 * IOException is thrown if it still does not exist afterwards.
	 */
	public JasperDataSource( File applicationDataDirectory ) throws IOException {

		reportsDirectory = applicationDataDirectory;
		if( !reportsDirectory.exists() )
			reportsDirectory.mkdir();
		if( !reportsDirectory.exists() )
			throw new IOException( "JasperDataSource: unable to create reports directory '" 
										 + reportsDirectory.getAbsolutePath() + "'" );
	}

	public JasperDataSource( URL compiledReportURL ) throws IOException, ClassNotFoundException, JRException {
		
		// A null URL leaves jasperReport unset, so getJasperReport compiles it later from the
		// design.
		if( compiledReportURL == null )
			return;
		jasperReport = (JasperReport) JRLoader.loadObject(compiledReportURL);
	}

	/**
	 * Every path through this constructor ends the JVM. It exits with status 0 after a successful
	 * compile or when no directory is chosen, and with status 1 after reporting a compile error.
	 * The directory comes from the ASSISTS_HOME system property plus the subdirectory, or else
	 * from a directory chooser.
	 */
	public JasperDataSource( String reportsSubDirectory ) {
		
		String ASSISTS_HOME = System.getProperty("ASSISTS_HOME",null);
		System.out.println("ASSISTS_HOME=" +  ASSISTS_HOME);
		if( ASSISTS_HOME != null && reportsSubDirectory != null ) {
			File assistsHomeFile = new File(ASSISTS_HOME);
			if( assistsHomeFile.exists() && assistsHomeFile.isDirectory() ) {
				reportsDirectory = new File( assistsHomeFile, reportsSubDirectory );
				if( !reportsDirectory.exists() ) {
					reportsDirectory.mkdir();
				} //endif
			} //endif
		} //endif

		if( reportsDirectory == null || !reportsDirectory.exists() ) {
			JFileChooser chooser = new JFileChooser( Platform.getArchivePath() );
			chooser.setDialogTitle( "Choose Output Directory" );
			chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
			int rc = chooser.showOpenDialog( null );
			if( rc == JFileChooser.APPROVE_OPTION ) 
				reportsDirectory = chooser.getSelectedFile();
		} //endif

		//
		// Try to create Jasper Report object
		//
		if( reportsDirectory != null ) {
			try {
				jasperReport = getJasperReport();
				System.exit(0);
				
			} catch ( Exception e ) {
				com.qualario.assists.error.Error.handleError( 324, "JasperDataSource.<init>", e );
				System.exit(1);
			} //end try/catch
		} else {
			System.exit(0);
		}
		
	}

	/**
	 * Retrieve XML design stream. This stream is created by the sub-class.
	 */
	public abstract InputStream getDesignXmlStream();

	public abstract String getReportObjectName();

	/**
	 * Only the first call builds the window; later calls return it unchanged, ignoring their title
	 * and file types.
	 */
	public ReportViewer getViewer(String title, String[] saveFileTypes) throws JRException, IOException, ClassNotFoundException {
		if (reportViewer == null) {
			reportViewer = new ReportViewer( getJasperPrint(), saveFileTypes );
			reportViewer.setTitle(title);
		}
		return reportViewer;
	}

	public JasperPrint getJasperPrint()	throws JRException, IOException, ClassNotFoundException {
		// The fill happens once; the result is copied into this package's JasperPrint, whose pages
		// live in a CachedArrayList.
		if (jasperPrint == null) {

			net.sf.jasperreports.engine.JasperPrint jp =
				JasperFillManager.fillReport(getJasperReport(), getParms(), this);
			
			jasperPrint = new JasperPrint(jp);
			jasperPrint.setJasperReport(getJasperReport());
			
			// The original page list is emptied after the copy so only the cached copy keeps the
			// pages.
			jp.getPages().clear();
			jp = null;
			System.gc();
		}
		return jasperPrint;
	}

	public JasperReport getJasperReport() throws JRException, IOException, ClassNotFoundException {
		if (jasperReport == null) {

			// The compiled object is written to reportsDirectory under the name from
			// getReportObjectName.
			File reportObjectFile = new File(reportsDirectory, getReportObjectName());

			// always rebuild the compiled report from the design
			if (reportObjectFile.exists()) reportObjectFile.delete();

			if (!reportObjectFile.exists()) {
				// compile a jasper report and save it as object for later use
				jasperReport = JasperCompileManager.compileReport(getDesignXmlStream());
				JRSaver.saveObject(jasperReport, reportObjectFile);

			} else
				jasperReport =
					(JasperReport) com.qualario.assists.util.Utility.loadObject( reportObjectFile );
		}
		return jasperReport;
	}

	public abstract  Map getParms();
}
