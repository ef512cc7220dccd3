/*
 * Represents one page. The constructor reads resources, page boxes, rotation, the content
 * reference and annotations from the page dictionary, taking media box, crop box and rotation from
 * the parent node when absent. Content is parsed lazily: getContent calls renderPage, which calls
 * parseContents, and ContentParser turns the streams into a vector of render items. After the
 * first parse, the content reference, render options and resources are released, so later calls
 * return the cached items. pageHeight, the top of the media box, is used to flip PDF's bottom-up y
 * axis.
 */
package com.solvalio.pdfViewer.document;

import com.solvalio.config.Environment;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.core.NumberParser;
import com.solvalio.pdf.core.ObjectKey;
import com.solvalio.pdf.core.ValueParser;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.form.impl.AcroFormImpl;
import com.solvalio.pdf.form.impl.FieldImpl;
import com.solvalio.pdf.logging.ErrorLog;
import com.solvalio.pdf.markup.AnnotationImpl;
import com.solvalio.pdf.markup.WidgetImpl;
import com.solvalio.pdf.objects.PDFArray;
import com.solvalio.pdf.objects.PDFDictionary;
import com.solvalio.pdf.objects.PDFName;
import com.solvalio.pdf.objects.PDFNull;
import com.solvalio.pdf.objects.PDFObject;
import com.solvalio.pdf.objects.PDFReference;
import com.solvalio.pdf.objects.PDFStream;
import com.solvalio.pdfViewer.markup.AnnotationFactory;
import com.solvalio.pdfViewer.render.TextItem;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * Object representation of a PDF page.
 */
public class PageImpl extends BasePage implements IPDFPage {
	protected Rectangle2D mediaBox;
	protected Rectangle2D cropBox;
	protected Rectangle2D bleedBox;
	protected Rectangle2D trimBox;
	protected int pageRotation;
	private Vector annotations;
	private Vector renderedContent;
	private PDFObject contentStream;
	private float pageHeight;
	private RenderState resources;
	private RenderOptions renderContext;

	/**
	 * Rotated by -π/4 and used for the diagonal demo watermark.
	 */
	private static final Font demoFont = new Font("SansSerif", Font.BOLD, 80).deriveFont(AffineTransform.getRotateInstance(-Math.PI / 4.0));

	public PageImpl(PageTreeNode doc, PDFDictionary pageDict, DocumentContext context, RenderOptions ro, AcroFormImpl acroForm) throws PDFException {
		this.renderContext = ro;

		PDFDictionary resourcesDict = (PDFDictionary) PDFObject.resolve(pageDict
				.get("Resources"));
		// doc must not be null because it is dereferenced here.
		resources = new RenderState(doc.getDocument(), resourcesDict);

		mediaBox = ValueParser.toRectangle((PDFArray) PDFObject.resolve(pageDict
				.get("MediaBox")));
		if (mediaBox == null && doc != null) {
			mediaBox = doc.getMediaBox();
		}
		// The top edge in PDF units, e.g. a media box at y 100 with height 792 gives 892.
		pageHeight = (float) (mediaBox.getHeight() + mediaBox.getY());

		cropBox = ValueParser.toRectangle((PDFArray) PDFObject.resolve(pageDict
				.get("CropBox")));
		if (cropBox == null && doc != null) {
			cropBox = doc.getCropBox();
		}
		if (cropBox == null) {
			cropBox = mediaBox;
		}
		// Crop is clipped to media: a 700x900 crop on a 612x792 media box at the same origin
		// becomes 612x792.
		cropBox = cropBox.createIntersection(mediaBox);
		bleedBox = ValueParser.toRectangle( (PDFArray) PDFObject.resolve(pageDict
				.get("BleedBox")));
		// Bleed and trim fall back to the clipped crop box; they are neither inherited nor
		// clipped.
		if (bleedBox == null) {
			bleedBox = cropBox;
		}
		trimBox = ValueParser.toRectangle( (PDFArray) PDFObject
				.resolve(pageDict.get("TrimBox")));
		if (trimBox == null) {
			trimBox = cropBox;
		}

		pageRotation = NumberParser.toInt(pageDict
				.get("Rotate"));
		// The parent's rotation applies only when the page has no Rotate entry of its own.
		if (pageDict.get("Rotate") == null && doc != null) {
			pageRotation = doc.getRotation();
		}

		contentStream = PDFObject.resolveDirect(pageDict.get("Contents"));

		this.annotations = createAnnotations(acroForm, pageDict, doc.getCatalog(), context, ro);
	}

	public double getDisplayX() {
		// Return the cropbox x value.
		return cropBox.getX();
	}

	/**
	 * Converts to top-down coordinates: with pageHeight 792, crop y 36 and height 720, the result
	 * is 36.
	 */
	public double getDisplayY() {
		// Determine the offset of the y-axis origin from the bottom.
		return pageHeight - (cropBox.getY() + cropBox.getHeight());
	}

	private Vector createAnnotations(AcroFormImpl acroForm, PDFDictionary pageDict, PDFDictionary docDict, DocumentContext context,
								   RenderOptions ro) throws PDFException {
		Vector annots = null;
		PDFObject annotobj = PDFObject
				.resolve(pageDict.get("Annots"));
		// A missing or null Annots entry makes this return null rather than an empty vector, so
		// getAnnotations may return null.
		if (annotobj != null && !(annotobj instanceof PDFNull)) {
			PDFArray arr = (PDFArray) annotobj;
			annots = new Vector();
			for (int i = 0; i < arr.size(); i++) {
				PDFDictionary annot = (PDFDictionary) PDFObject
						.resolve(arr.get(i));
				// When the factory returns null, the widget path runs only if a form exists and
				// Subtype is Widget; other null results are dropped.
				AnnotationImpl annotation = AnnotationFactory.create(annot, context, pageHeight, ro); 
				if (annotation != null) {
					annots.add(annotation);
				} else if (acroForm != null
						&& ((PDFName) annot.lookup("Subtype")).matches("Widget")) {

					// The raw array entry's object number and generation identify the widget
					// inside the form's fields; the search stops at the first match.
					PDFReference ref = (PDFReference) arr.get(i);
					ObjectKey refA = ref.getKey();
					Vector fields = acroForm.getFields();
					WidgetImpl widget = null;
					for (int j = 0; widget == null && j < fields.size(); j++) {
						FieldImpl field = (FieldImpl) fields.get(j);
						widget = FieldImpl.findWidget(field, refA.getObjectNumber(), refA.getGeneration());
					}

					if (widget == null) {
						// If no widget found in acroform, see if we can create
						// one
						if (Environment.isDebug()) {
							System.out.println("Widget " + i
									+ " not found in acroform field,"
									+ " Will create a Field and Widget from Annotation");
						}

						// When no field owns the widget, a field is built from the annotation
						// using the form's DR resources, and its first widget is used.
						FieldImpl field = acroForm.createField(
								(PDFDictionary) PDFObject.resolve(((PDFDictionary) PDFObject.resolve(docDict
										.get("AcroForm"))).get("DR")), (PDFReference) arr.get(i), ro, true, context);
						if (field != null && field.getWidgets().size() > 0) {
							widget = (WidgetImpl) field.getWidgets().get(0);
						} else {
							if (Environment.isDebug()) {
								System.out.println("Couldn't create Widget "
										+ i);
							}
						}
					}

					if (widget != null) {
						// Given the page height so the widget can flip y coordinates like other
						// annotations.
						widget.setPageHeight(pageHeight);
						annots.add(widget);
					}
				}
			}

			return annots;
		}

		return null;
	}

	/**
	 * Returns annotations for the page
	 * 
	 * @return Annotations
	 */
	public Vector getAnnotations() {
		return annotations;
	}

	public Rectangle2D getCropBox() {
		return cropBox;
	}

	public Rectangle2D getMediaBox() {
		return mediaBox;
	}

	public Rectangle2D getBleedBox() {
		return bleedBox;
	}

	public Rectangle2D getTrimBox() {
		return trimBox;
	}

	/**
	 * Synchronized so concurrent callers do not parse at the same time. Once renderPage clears
	 * contentStream, this returns the cached vector, which stays null if the page had no content.
	 */
	protected synchronized Vector getContent() {
		if (contentStream != null) {
			renderedContent = renderPage();
		}

		return renderedContent;
	}
	
	private Vector renderPage() {
		// Centre of the media box, where error and watermark text are placed.
		int offx = (int) (this.getMediaBox().getWidth() / 2);
		int offy = (int) (this.getMediaBox().getHeight() / 2);
		try {
			renderedContent = this.parseContents(contentStream);
		} catch (Throwable t) {
			if (Environment.isDebug()) {
				t.printStackTrace();
			}

			ErrorLog.log(t, "Error Rendering Page: ");
			renderedContent = new Vector();
			renderedContent.add(new TextItem("Error Rendering Page",
					offx, offy, errorFont, Color.red, 0));
			if (t instanceof java.lang.OutOfMemoryError) {
				renderedContent.add(new TextItem("Out Of Memory", offx, offy + 24,
						warningFont, Color.red, 0));
			} else if (t.getMessage() != null) {
				renderedContent.add(new TextItem(t.getMessage(), offx, offy + 24,
						warningFont, Color.red, 0));
			}
			
		}

		// Released after the first attempt, whether it succeeded or failed, so the page is never
		// parsed twice.
		contentStream = null;
		renderContext = null;
		resources = null;

		if (Environment.isDemo()) {
			renderedContent.add(new TextItem("Demo Version", offx, offy
					+ 175, demoFont, new Color(0.8f, 0.8f, 0.8f), 0));
		}

		return renderedContent;
	}

	private Vector parseContents(PDFObject contents) throws PDFException {
		if (contents != null) {
			ContentParser proc = new ContentParser(pageHeight,
					resources, renderContext);

			// Array entries are resolved and parsed together in order by one parser; a single
			// stream becomes a one-element list, and any other type yields null.
			if (contents instanceof PDFArray) {
				PDFArray contentsArr = (PDFArray) contents;
				Vector streams = new Vector();
				for (int i = 0; i < contentsArr.size(); i++) {
					PDFObject streamobj = PDFObject
							.resolve(contentsArr.get(i));
					streams.addElement(streamobj);
				}

				proc.parse(streams, null);
				return proc.getItems();
			} else if (contents instanceof PDFStream) {
				PDFStream content = (PDFStream) contents;
				Vector streams = new Vector();
				streams.addElement(content);
				proc.parse(streams, null);
				return proc.getItems();
			} else {
				return null;
			}

		}

		return null;
	}

	public double getDisplayHeight() {
		return cropBox.getHeight();
	}

	public double getDisplayWidth() {
		return cropBox.getWidth();
	}

	public int getPageRotation() {
		return pageRotation;
	}

}
