/*
 * Provides the shared document behaviour for printing, outlines, forms, text extraction and
 * document info, while subclasses supply pages and permissions. print and printWithName check the
 * print permission, store the chosen PrintSettings and give a DocumentPageable to a PrinterJob.
 * The job then calls print(Graphics, PageFormat, int) for each page, which reads the stored
 * settings. Text extraction uses 1-based page numbers and TextAssembler, with demo-mode word
 * replacement. readDocumentInfo scans a stream on its own and copies the Info dictionary through
 * loadDocumentInfo.
 */
package com.solvalio.pdfViewer.document;

import com.solvalio.config.Environment;
import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PDFPermissions;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.core.DocumentScanner;
import com.solvalio.pdf.core.Messages;
import com.solvalio.pdf.core.NumberParser;
import com.solvalio.pdf.core.OutlineBookmark;
import com.solvalio.pdf.core.PrinterSelector;
import com.solvalio.pdf.core.TrailerReader;
import com.solvalio.pdf.core.ValueParser;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.extraction.TextAssembler;
import com.solvalio.pdf.form.impl.AcroFormImpl;
import com.solvalio.pdf.logging.ErrorLog;
import com.solvalio.pdf.objects.PDFDictionary;
import com.solvalio.pdf.objects.PDFObject;
import com.solvalio.pdf.objects.PDFString;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterGraphics;
import java.awt.print.PrinterJob;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.print.attribute.PrintRequestAttributeSet;

public abstract class PDFDocumentBase implements IPDFDocument {

	/**
	 * Read by the per-page print callback; replaced whenever print or printWithName receives
	 * non-null settings.
	 */
	private PrintSettings printSettings = new PrintSettings(true, true, false, true);
	
	protected Bookmark rootBookmark;
	protected AcroFormImpl acroForm;
	protected String pageMode = null;

	public void print(PrintSettings printProperties) throws PDFPermissionException, PrinterException {
		PDFPermissions perms = getPermissions();

		// Null permissions mean no restriction, and an entered owner password bypasses the print
		// restriction.
		if (perms != null && !perms.ownerPasswordEntered()) {
			if (!perms.isPrintAllowed()) {

				throw new PDFPermissionException(Messages.bundle.getString("Nopermissiontoprint"));

			}
		}

		if (printProperties != null) {
			// Stored in the field rather than passed along, because the page callback reads it
			// later during job.print().
			this.printSettings = printProperties;
		}

		PrinterJob job = PrinterJob.getPrinterJob();

		job.setPageable(new DocumentPageable(job, this));

		// If the user cancels the dialog, nothing prints, but the new settings have already been
		// stored.
		if (!job.printDialog()) {
			return;
		}

		job.print();
	}

	/**
	 * Prints the entire document on the named printer using the given PrintSettings.
	 *
	 * @param printerName name of the printer to use. Can be null.
	 * @param printProperties print settings. Can be null, in which case the current settings are kept.
	 * @param attributes print request attribute set. Can be null.
	 * @throws PDFPermissionException            if the permissions on the document do not allow printing
	 * @throws PrinterException if an error occurred while printing
	 */
	public void printWithName(String printerName, PrintSettings printProperties, PrintRequestAttributeSet attributes) throws PDFPermissionException, PrinterException {

		PDFPermissions perms = getPermissions();

		if (perms != null && !perms.ownerPasswordEntered()) {
			if (!perms.isPrintAllowed()) {

				throw new PDFPermissionException(Messages.bundle.getString("Nopermissiontoprint"));

			}
		}

		if (printProperties != null) {
			this.printSettings = printProperties;
		}

		PrinterJob job = PrinterJob.getPrinterJob();

		// Select the named printer only when one is given.
		if (printerName != null) {
			// A PrinterException passes through unchanged; any other Throwable from the selection
			// becomes a PrinterException.
			try {
				PrinterSelector.setPrinter(job, printerName);
			} catch (PrinterException pe) {
				throw pe;
			} catch (Throwable t) {
				throw new PrinterException("Java 1.4.2 is needed to use this method.");
			}
		}

		job.setPageable(new DocumentPageable(job, this));

		// No dialog is shown on this path; the attribute set is passed only when given.
		if (attributes == null) {
			job.print();
		} else {
			job.print(attributes);
		}
	}

	/**
	 * Returns a <code>java.awt.Pageable</code> object that can be used to print pages of this document.
	 *
	 * @param job java.awt.print.PrinterJob
	 * @return A java.awt.Pageable object used to print this document.
	 */
	public Pageable getPageable(PrinterJob job) {
		return new DocumentPageable(job, this);
	}

	public Bookmark getRootBookmark() {
		return rootBookmark;
	}

	/**
	 * Create the root bookmark object.
	 * 
	 * @param catalog
	 *            PDF document catalog
	 * @return the root bookmark, or null if the catalog has no outlines
	 */
	protected Bookmark loadOutlines(PDFDictionary catalog, DocumentContext components, boolean isLinearized) throws PDFException {
		PDFDictionary outlinesDict = (PDFDictionary) PDFObject
				.resolve(catalog.get("Outlines"));
		if (outlinesDict != null) {
			return new OutlineBookmark(null, outlinesDict,catalog, components, isLinearized);
		}

		return null;
	}

	/**
	 * Create the AcroForm object
	 * 
	 * @param catalog
	 *            PDF document catalog
	 * @return acroform object, or null if the catalog has no AcroForm
	 */
	protected AcroFormImpl loadAcroForm(PDFDictionary catalog, RenderOptions ro, boolean annotsForWidgets, DocumentContext components)
			throws PDFException {
		PDFDictionary acroFormDict = (PDFDictionary) PDFObject
				.resolve(catalog.get("AcroForm"));
		if (acroFormDict != null) {
			return new AcroFormImpl(this, acroFormDict, ro, annotsForWidgets, components);
		}

		return null;
	}

	/**
	 * Reads the given file into the form.
	 * 
	 * @param file
	 * @exception com.solvalio.pdf.PDFException
	 */
	protected void loadFile(String file) throws PDFException {
		// The stream is only opened when a form exists and reports needsLoad; otherwise the file
		// is never touched.
		if (acroForm != null && acroForm.needsLoad()) {
			BufferedInputStream bin = null;

			try {
				bin = new BufferedInputStream(new FileInputStream(file));
				acroForm.load(bin);
				// Closed and nulled on success so that finally does not close it again. On
				// failure, finally closes it and swallows close errors so the PDFException
				// propagates.
				bin.close();
				bin = null;
			} catch (FileNotFoundException e1) {
				throw new PDFException("File not found: " + file);
			} catch (IOException e2) {
				throw new PDFException("Error reading PDF file: " + file);
			} finally {
				if (bin != null) {
					try {
						bin.close();
					} catch (Throwable t) {
					}
				}
			}
		}
	}

	/**
	 * Reads the given URL into the form.
	 * 
	 * @param url
	 * @exception com.solvalio.pdf.PDFException
	 */
	protected void loadUrl(URL url) throws PDFException {
		// Any IOException, including failure to open the URL, is reported with the same message.
		if (acroForm != null && acroForm.needsLoad()) {
			BufferedInputStream bin = null;

			try {
				bin = new BufferedInputStream(url.openStream());
				acroForm.load(bin);
				bin.close();
				bin = null;
			} catch (IOException e) {
				throw new PDFException("Error opening URL: " + url.toString());
			} finally {
				if (bin != null) {
					try {
						bin.close();
					} catch (Throwable t) {
					}
				}
			}
		}
	}

	/**
	 * Printable callback with a zero-based page index. The permission check is repeated because
	 * jobs built from getPageable reach this without going through print().
	 */
	public int print(Graphics g, PageFormat pf, int page) throws PrinterException {

		PDFPermissions perms = getPermissions();

		if (perms != null && !perms.ownerPasswordEntered()) {
			if (!perms.isPrintAllowed()) {

				throw new PrinterException(Messages.bundle.getString("Nopermissiontoprint"));

			}

		}

		PageFormat up = pf;

		// Unless the user's format is forced, the printer's default page is used with its
		// imageable area widened to the whole paper. validatePage may then shrink it to the
		// printer's margins. The clip is cleared so drawing is not limited to the original area.
		if (!printSettings.isForceUserPageFormat()) {
			// The Graphics handed to a Printable by a print job is cast to PrinterGraphics to
			// reach that job.
			PageFormat pf2 = ((PrinterGraphics) g).getPrinterJob().defaultPage();
			Paper defPaper = pf2.getPaper();
			defPaper.setImageableArea(0, 0, defPaper.getWidth(), defPaper.getHeight());
			pf2.setPaper(defPaper);
			PageFormat pageFormat = ((PrinterGraphics) g).getPrinterJob().validatePage(pf2);

			up = pageFormat;

			g.setClip(null);
		}

		// Returning NO_SUCH_PAGE for indices at or past the page count tells the print system to
		// stop.
		if (page < this.getPageCount()) {
			// Reset before and reported after, so only errors from this page are reported,
			// labelled 1-based: index 2 is reported as page 3.
			ErrorLog.reset();
			getIPage(page).printPage((Graphics2D) g, up, printSettings);

			ErrorLog.report("Error printing page " + (page + 1));
			return Printable.PAGE_EXISTS;

		} else {
			return (Printable.NO_SUCH_PAGE);
		}
	}

	public PrintSettings getPrintSettings() {
		return printSettings;
	}

	public void setPrintSettings(PrintSettings printSettings) {
		this.printSettings = printSettings;
	}

	/**
	 * pageNum is 1-based and converted to a 0-based index: 1 maps to 0, while 0 or a value above
	 * the count throws.
	 */
	private Vector getPageText(int pageNum) throws PDFException {
		if ((pageNum >= 1) && (pageNum <= this.getPageCount())) {

			return this.getIPage(pageNum - 1).getText(pageNum - 1);
		} else {
			throw new PDFException("Invalid Page Number");
		}
	}

	public abstract PDFPermissions getPermissions();

	public Vector getPageTextChunks(int pageNum) throws PDFException {
		Vector v = new TextAssembler(getPageText(pageNum)).getWords();

		if (Environment.isDemo() && v != null) {
			// Demo mode overwrites every 20th word in place, starting at index 20: with 45 words,
			// indices 20 and 40 become "Demo".
			for (int i = 20; i < v.size(); i += 20) {
				v.set(i, "Demo");

			}
		}
		return v;
	}

	public String getText2(int pageNum) throws PDFException {
		PDFPermissions perms = this.getPermissions();

		if (perms != null && !perms.ownerPasswordEntered()) {
			if (!perms.isExtractTextGraphicsAllowed()) {
				throw new PDFPermissionException(Messages.bundle.getString("Nopermissiontoextracttext"));
			}
		}

		String text = new TextAssembler(getPageText(pageNum)).getText();
		if (Environment.isDemo() && text != null) {

			// Passing true to the tokenizer returns delimiters as tokens, so the rebuilt text
			// keeps its separators.
			String separators = " ,/\";\n><():?&'";

			StringTokenizer st = new StringTokenizer(text, separators, true);

			StringBuffer sb = new StringBuffer();
			int i = 1;
			while (st.hasMoreTokens()) {
				String tok = st.nextToken();

				// i counts separator tokens too. A word is replaced only when the counter lands on
				// a multiple of 25; if a separator is at that position, no word is replaced in
				// that cycle.
				if (separators.indexOf(tok) == -1 && (i % 25) == 0) {
					sb.append("DEMO");
				} else {
					sb.append(tok);
				}

				i++;
			}
			return sb.toString();

		}
		return text;
	}

	/**
	 * Load in document information
	 * @param docInfo the document information dictionary
	 * @param info the object receiving the values
	 * @throws PDFException
	 */
	protected static void loadDocumentInfo(PDFDictionary docInfo, DocumentInfo info) throws PDFException {
		// A null dictionary leaves info untouched. Each present entry is resolved, cast to
		// PDFString and decoded from its bytes with the platform default charset.
		if (docInfo != null) {
			if (docInfo.get("Title") != null) {
				PDFString str = (PDFString) PDFObject
						.resolve(docInfo.get("Title"));
				String strval = new String(str.getBytes());
				info.setTitle(strval);
			}
			if (docInfo.get("Author") != null) {
				PDFString str = (PDFString) PDFObject
						.resolve(docInfo.get("Author"));
				String strval = new String(str.getBytes());
				info.setAuthor(strval);
			}
			if (docInfo.get("Subject") != null) {
				PDFString str = (PDFString) PDFObject
						.resolve(docInfo.get("Subject"));
				String strval = new String(str.getBytes());
				info.setSubject(strval);
			}
			if (docInfo.get("Keywords") != null) {
				PDFString str = (PDFString) PDFObject
						.resolve(docInfo.get("Keywords"));
				String strval = new String(str.getBytes());
				info.setKeywords(strval);
			}
			if (docInfo.get("Creator") != null) {
				PDFString str = (PDFString) PDFObject
						.resolve(docInfo.get("Creator"));
				String strval = new String(str.getBytes());
				info.setCreator(strval);
			}
			if (docInfo.get("Producer") != null) {
				PDFString str = (PDFString) PDFObject
						.resolve(docInfo.get("Producer"));
				String strval = new String(str.getBytes());
				info.setProducer(strval);
			}
			if (docInfo.get("CreationDate") != null) {
				PDFString str = (PDFString) PDFObject
						.resolve(docInfo.get("CreationDate"));
				// Date strings are parsed by ValueParser.toDate from the same raw byte decoding.
				info.setCreationDate(ValueParser.toDate(new String(str.getBytes())));
			}
			if (docInfo.get("ModDate") != null) {
				PDFString str = (PDFString) PDFObject
						.resolve(docInfo.get("ModDate"));
				info.setModifiedDate(ValueParser.toDate(new String(str.getBytes())));
			}
		}
	}

	/**
	 * Load the document information on a PDF document
	 * 
	 * @param in
	 *            Input stream containing the PDF document
	 * @param pw
	 *            password for the document
	 * @return PDF information
	 * @exception com.solvalio.pdf.PDFException
	 */
	public static DocumentInfo readDocumentInfo(InputStream in, IPassword pw) throws PDFException {
		try {
			// Scans the whole stream and reads the trailer with the password. It then follows
			// Root, Pages and Count to get the page count. The stream is not closed here.
			PDFDictionary trailer = TrailerReader.read(DocumentScanner.scan(in).objects, pw);

			int pages = NumberParser.toInt(((PDFDictionary) PDFObject.resolve(((PDFDictionary) PDFObject
					.resolve(trailer.get("Root"))).get("Pages")))
					.get("Count"));

			DocumentInfo docInfo = new DocumentInfo(pages);
			PDFDictionary infoDict = (PDFDictionary) PDFObject.resolve(trailer.get("Info"));

			loadDocumentInfo(infoDict, docInfo);

			return docInfo;
		} catch (IOException e) {
			throw new PDFException("Error reading PDF document.");
		}
	}
	
	/**
	 * Null unless a subclass sets it.
	 */
	public String getPageMode() {
		return pageMode;
	}
}
