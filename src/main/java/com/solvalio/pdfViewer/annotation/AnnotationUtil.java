/*
 * Turns PDF annotation dictionaries into viewer annotation objects, builds widget annotations for
 * form fields, and converts annotations to and from XFDF XML elements. On the read side,
 * buildAnnotation picks a factory method from the Subtype, then setCommonProperties fills the
 * shared attributes, a linked popup is built by recursion, and createAppearance turns the AP
 * streams into renderers. fromXFDF builds a fresh annotation dictionary from one XML element.
 * writeXFDF reads both the annotation object and its dictionary to write one element, recursing
 * once for a popup. Page coordinates are flipped against a page height on the way in (y' = height
 * - y) and flipped back on the way out.
 */
package com.solvalio.pdfViewer.annotation;

import com.solvalio.common.Debug;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annots.Annotation;
import com.solvalio.pdf.annots.ButtonWidget;
import com.solvalio.pdf.annots.CheckBoxWidget;
import com.solvalio.pdf.annots.CircleAnnotation;
import com.solvalio.pdf.annots.ComboBoxWidget;
import com.solvalio.pdf.annots.FileAttachmentAnnotation;
import com.solvalio.pdf.annots.FreeTextAnnotation;
import com.solvalio.pdf.annots.InkAnnotation;
import com.solvalio.pdf.annots.LineAnnotation;
import com.solvalio.pdf.annots.LinkAnnotation;
import com.solvalio.pdf.annots.ListBoxWidget;
import com.solvalio.pdf.annots.PolygonAnnotation;
import com.solvalio.pdf.annots.PopupAnnotation;
import com.solvalio.pdf.annots.RadioButtonWidget;
import com.solvalio.pdf.annots.SignatureWidget;
import com.solvalio.pdf.annots.SoundAnnotation;
import com.solvalio.pdf.annots.SquareAnnotation;
import com.solvalio.pdf.annots.StampAnnotation;
import com.solvalio.pdf.annots.TextAnnotation;
import com.solvalio.pdf.annots.TextFieldWidget;
import com.solvalio.pdf.annots.TextMarkupAnnotation;
import com.solvalio.pdf.annots.WidgetAnnotation;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.form.fields.ButtonField;
import com.solvalio.pdf.form.fields.CheckBoxField;
import com.solvalio.pdf.form.fields.ComboBoxField;
import com.solvalio.pdf.form.fields.FormField;
import com.solvalio.pdf.form.fields.ListBoxField;
import com.solvalio.pdf.form.fields.RadioButtonField;
import com.solvalio.pdf.form.fields.SignatureField;
import com.solvalio.pdf.form.fields.TextField;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReal;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.utils.ByteArrayBuilder;
import com.solvalio.pdf.utils.PdfConvert;
import com.solvalio.pdf.utils.PdfUtil;
import com.solvalio.pdfViewer.actions.Action;
import com.solvalio.pdfViewer.actions.GotoPageAction;
import com.solvalio.pdfViewer.actions.HideShowAction;
import com.solvalio.pdfViewer.actions.TriggerActions;
import com.solvalio.pdfViewer.color.CmykColorSpace;
import com.solvalio.pdfViewer.document.ContentRenderer;
import com.solvalio.pdfViewer.document.DocumentContext;
import com.solvalio.pdfViewer.document.RenderOptions;
import com.solvalio.pdfViewer.font.BaseFont;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import nanoxml.XMLElement;

/**
 * Stateless helper: every member is static, and the only shared mutable object is the
 * DECIMAL_FORMAT instance used by the XFDF writers.
 */
public class AnnotationUtil {
	/**
	 * Dictionary keys used by more than one method: AP appearance, W and S width and style inside
	 * a border style dictionary, BC, BG and CA border color, background color and caption inside a
	 * widget's MK dictionary, and F annotation flags.
	 */
	private static final String KEY_AP = "AP";
	private static final String KEY_W = "W";
	private static final String KEY_S = "S";
	private static final String KEY_BC = "BC";
	private static final String KEY_BG = "BG";
	private static final String KEY_CA = "CA";
	private static final String KEY_F = "F";

	/**
	 * Writes numbers for XFDF with at least one and at most four decimals and a '.' separator in
	 * every locale, e.g. 2 gives "2.0" and 1.23456 gives "1.2346".
	 */
	public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.0###", new DecimalFormatSymbols(Locale.US));

	/**
	 * Public entry point for page annotations; passing false makes a top-level Popup dictionary
	 * yield null, so popups are only built through their parent's Popup entry.
	 */
	public static Annotation createAnnotation(PdfDictionary oAnnotDic, DocumentContext mc, double dpOwner, RenderOptions ro) throws PDFException {
		return buildAnnotation(oAnnotDic, mc, dpOwner, ro, false);
	}

	/**
	 * Dispatches on Subtype, then applies the shared properties, the popup and the appearance in
	 * that order; a null result from a factory method skips all later steps.
	 */
	private static Annotation buildAnnotation(PdfDictionary oAnnotDic, DocumentContext mc, double dpOwner, RenderOptions ro,
			boolean bIsPopup) throws PDFException {

		// assign a unique name for the annotation if one does not
		// already exists
		if (oAnnotDic.get("NM") == null) {
			// The generated name is written back into the caller's dictionary, so the same NM is
			// read by setCommonProperties below and kept if the document is saved.
			String szName = PdfUtil.toHex(PdfUtil.generateUniqueBytes());
			oAnnotDic.put("NM", new PdfString(szName.toCharArray()));
		}

		Annotation retval = null;
		PdfName oSubtype = (PdfName) oAnnotDic.getEntry("Subtype");
		if (oSubtype.isName("Link")) {
			retval = createLink(oAnnotDic, mc);
		} else if (oSubtype.isName("Text")) {
			retval = createTextNote(oAnnotDic);
		} else if (oSubtype.isName("FreeText")) {
			retval = createFreeText(oAnnotDic);
		} else if (oSubtype.isName("Sound")) {
			retval = createSound(oAnnotDic);
		} else if (oSubtype.isName("Line")) {
			retval = createLine(oAnnotDic, dpOwner);
		} else if (oSubtype.isName("Square")) {
			retval = createSquare(oAnnotDic);
		} else if (oSubtype.isName("Circle")) {
			retval = createCircle(oAnnotDic);
		} else if (oSubtype.isName("Ink")) {
			retval = createInk(oAnnotDic, dpOwner);
		} else if (oSubtype.isName("Polygon") || oSubtype.isName("Polyline")) {
			// Polyline and Polygon share one class; the subtype is passed on only so that
			// createPolygon can mark Polygon as closed.
			retval = createPolygon(oAnnotDic, dpOwner, oSubtype);
		} else if (oSubtype.isName("Highlight") || oSubtype.isName("Underline") || oSubtype.isName("StrikeOut") || oSubtype.isName("Squiggly")) {
			// The four text markup subtypes share one class, and the subtype name is kept as the
			// markup type that writeXFDF later maps back to an element name.
			retval = createTextMarkup(oAnnotDic, dpOwner, oSubtype.getNameValue());
		} else if (oSubtype.isName("FileAttachment")) {
			retval = createFileAttachment(oAnnotDic);
		} else if (oSubtype.isName("Stamp")) {
			retval = createStamp(oAnnotDic);
		} else if (oSubtype.isName("Popup")) {
			// A Popup subtype reached directly from createAnnotation is dropped; only the
			// recursive call below, with bIsPopup true, builds it.
			if (!bIsPopup) {
				return null;
			}
			retval = createPopup(oAnnotDic);
		} else if (oSubtype.isName("Widget")) {
			// This is being handled as part of form field.
			return null;
		} else {
			// otherwise, treat the annotation as a stamp drawn from its appearance
			PdfDictionary oAPDic = (PdfDictionary) PdfObject.resolveSafely(oAnnotDic.get("AP"));

			// Any other subtype is accepted only when it carries an appearance dictionary, because
			// as a stamp it can be drawn from that appearance alone; without one it yields null.
			if (oAPDic == null) {
				if (Debug.isDebugEnabled()) {
					System.out.println("Unsupported annotation type: " + oSubtype.getNameValue());
				}
				return null;
			}
			retval = createStamp(oAnnotDic);
		}

		// Runs even when a factory method returned null (createLine does so without an L entry),
		// because setCommonProperties itself ignores a null annotation.
		setCommonProperties(retval, oAnnotDic, dpOwner, mc);

		// create the popup if necessary
		if (retval != null && oAnnotDic.get("Popup") != null) {
			PdfDictionary oPopupDict = (PdfDictionary) PdfObject.resolveSafely(oAnnotDic.get("Popup"));

			if (oPopupDict != null) {
				// The referenced dictionary is built with bIsPopup true so the Popup branch is
				// allowed, and the result is cast to PopupAnnotation.
				PopupAnnotation popup = (PopupAnnotation) buildAnnotation(oPopupDict, mc, dpOwner, ro, true);
				retval.setPopup(popup);

				// cache the popup reference in case this file is saved
				PdfObject oRef = oAnnotDic.get("Popup");
				// Only an indirect reference has an id to keep; a popup given inline as a
				// dictionary keeps no reference.
				if (oRef instanceof PdfReference) {
					popup.setPopupReference(((PdfReference) oRef).getReferenceId());
				}
			}
		}

		// set the appearance if any
		if (retval != null) {
			// The appearance is set last, after the common properties and the popup, so it is
			// built from the AP entry as it stands after the NM entry may have been added.
			PdfDictionary oAPDic = (PdfDictionary) PdfObject.resolveSafely(oAnnotDic.get("AP"));
			if (oAPDic != null) {
				retval.setAppearance(createAppearance(oAPDic, ro));
			}
		}

		// The setters called while building a free text annotation may flag it as changed;
		// resetting the flag makes a freshly loaded annotation start out unmodified.
		if (retval instanceof FreeTextAnnotation) {
			((FreeTextAnnotation) retval).setModified(false);
		}

		return retval;
	}

	/**
	 * Maps a PDF color array by its length: 1 entry is gray, 3 are RGB, 4 are CMYK converted
	 * through CmykColorSpace, e.g. [0.5] gives Color(128,128,128). Any other length, or a null
	 * array, gives null, which callers treat as leaving the color unset. Components outside 0..1
	 * make the Color constructor throw.
	 */
	private static Color arrayToColor(PdfArray oColor) {
		if (oColor != null) {
			if (oColor.getCount() == 1) {
				float fGray = PdfUtil.toFloat(oColor.getItem(0));
				return new Color(fGray, fGray, fGray);
			} else if (oColor.getCount() == 3) {
				return new Color(PdfUtil.toFloat(oColor.getItem(0)), PdfUtil.toFloat(oColor.getItem(1)), PdfUtil.toFloat(oColor.getItem(2)));
			} else if (oColor.getCount() == 4) {
				return CmykColorSpace.getInstance().toRgbColor(new float[] { PdfUtil.toFloat(oColor.getItem(0)), PdfUtil.toFloat(oColor.getItem(1)), PdfUtil.toFloat(oColor.getItem(2)),
						PdfUtil.toFloat(oColor.getItem(3)) });
			}
		}

		return null;
	}

	/**
	 * Builds the stroke from a border style dictionary. Width defaults to 1. A dashed stroke is
	 * made only when S is /D and a D array is present; otherwise the stroke is solid, with square
	 * caps and miter joins either way.
	 */
	private static BasicStroke createStroke(PdfDictionary oBS) {
		if (oBS != null) {
			// get the border width
			float fWidth = 1;
			if (oBS.get(KEY_W) != null) {
				fWidth = PdfUtil.toFloat(oBS.get(KEY_W));
			}

			// check for a line style
			if (oBS.get(KEY_S) != null && ((PdfName) oBS.get(KEY_S)).isName("D")) {
				PdfArray oDashes = (PdfArray) oBS.get("D");
				if (oDashes != null) {
					float[] pp = new float[] {};
					// Each D entry becomes one dash length in order, e.g. D [3 2] with W 2 gives 3
					// units drawn, 2 skipped, at width 2, starting at phase 0.
					float[] dash = new float[oDashes.getCount()];
					for (int i = 0; i < oDashes.getCount(); i++) {
						dash[i] = PdfUtil.toFloat(oDashes.getItem(i));
					}
					// return a dashed stroke
					return new BasicStroke(fWidth, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10f, dash, 0f);
				}
			}

			// return a solid stroke
			return new BasicStroke(fWidth, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
		} else {
			// otherwise, return a default stroke
			return new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
		}
	}

	/**
	 * Builds the link's actions from A when present, and otherwise from Dest. setCommonProperties
	 * later parses A again and sets the actions from that result.
	 */
	private static LinkAnnotation createLink(PdfDictionary oAnnotDic, DocumentContext mc) throws PDFException {

		LinkAnnotation link = new LinkAnnotation();

		PdfObject oDest = oAnnotDic.getEntry("Dest");
		PdfDictionary oActionDic = (PdfDictionary) PdfObject.resolve(oAnnotDic.getEntry("A"));

		if (oActionDic != null) {
			Vector<Action> vActions = new Vector<Action>();
			ActionParser.parseActions(oActionDic, vActions, mc);
			if (vActions.size() > 0)
				link.setActions(vActions);
		} else if (oDest != null) {
			// The context resolves the destination to a page number; when it gives null the link
			// is left with no actions.
			Integer intPgNum = mc.getDestinationPage(oDest);
			if (intPgNum != null) {
				Vector<Action> vActions = new Vector<Action>();
				vActions.add(new GotoPageAction(intPgNum.intValue()));
				link.setActions(vActions);
			}
		}

		return link;
	}

	/**
	 * Reads the note text, whether it starts open (false when Open is missing) and its icon name,
	 * which defaults to "Note".
	 */
	private static TextAnnotation createTextNote(PdfDictionary oAnnotDic) {
		String szText = null;
		if (oAnnotDic.get("Contents") != null) {
			szText = ((PdfString) oAnnotDic.get("Contents")).getTextValue();
		}

		boolean bOpen = PdfUtil.toBoolean(oAnnotDic.get("Open"), false);

		// Get the note type.
		String name = "Note";
		if (oAnnotDic.get("Name") != null) {
			name = ((PdfName) oAnnotDic.get("Name")).getNameValue();
		}

		return new TextAnnotation(szText, bOpen, name);
	}

	private static FreeTextAnnotation createFreeText(PdfDictionary oAnnotDic) {
		String szText = null;
		if (oAnnotDic.get("Contents") != null) {
			szText = ((PdfString) oAnnotDic.get("Contents")).getTextValue();
		}

		// Q is the text alignment; writeXFDF later maps 2 to right, 1 to center and any other
		// value to left.
		int q = PdfUtil.toInt(oAnnotDic.get("Q"));
		int r = PdfUtil.toInt(oAnnotDic.get("Rotate"));

		FreeTextAnnotation ft = new FreeTextAnnotation(szText);
		ft.setQuadding(q);
		ft.setTextRotation(r);

		return ft;
	}

	/**
	 * Builds a javax.sound AudioFormat from the sound stream entries: R sample rate, C channels (0
	 * becomes 1), B bits per sample (0 becomes 8) and E encoding (missing becomes Raw). Without a
	 * Sound stream an empty SoundAnnotation is returned.
	 */
	private static SoundAnnotation createSound(PdfDictionary oAnnotDic) throws PDFException {
		PdfStream oSoundStream = (PdfStream) PdfObject.resolve(oAnnotDic.get("Sound"));
		if (oSoundStream == null)
			return new SoundAnnotation();

		float fR = PdfUtil.toFloat(oSoundStream.getStreamEntry("R"));
		int channels = PdfUtil.toInt(oSoundStream.getStreamEntry("C"));
		if (channels == 0)
			channels = 1;
		int bits = PdfUtil.toInt(oSoundStream.getStreamEntry("B"));
		if (bits == 0)
			bits = 8;
		PdfName oEncoding = (PdfName) oSoundStream.getStreamEntry("E");
		if (oEncoding == null)
			oEncoding = new PdfName("Raw");

		AudioFormat.Encoding aFormat = null;
		// Raw maps to unsigned PCM and Signed to signed PCM, and muLaw and ALaw map to the Java
		// encodings of the same names; any other name throws.
		if (oEncoding.isName("Raw"))
			aFormat = AudioFormat.Encoding.PCM_UNSIGNED;
		else if (oEncoding.isName("Signed"))
			aFormat = AudioFormat.Encoding.PCM_SIGNED;
		else if (oEncoding.isName("muLaw"))
			aFormat = AudioFormat.Encoding.ULAW;
		else if (oEncoding.isName("ALaw"))
			aFormat = AudioFormat.Encoding.ALAW;
		else
			throw new PDFException("Unsupported audio format: " + oEncoding);

		// Frame size is channels * bits / 8 bytes, e.g. 2 channels of 16 bits give 4, and frame
		// rate equals sample rate; the data is declared big-endian, which encodeSound relies on
		// when it skips conversion.
		AudioFormat format = new AudioFormat(aFormat, fR, bits, channels, (int) (channels * bits / 8.0), fR, true);
		return new SoundAnnotation(format, oSoundStream.getStreamData());
	}

	private static LineAnnotation createLine(PdfDictionary oAnnotDic, double dpOwner) throws PDFException {
		String szText = null;
		if (oAnnotDic.get("Contents") != null) {
			szText = ((PdfString) oAnnotDic.get("Contents")).getTextValue();
		}

		// Without an L array no line can be placed, so null is returned and buildAnnotation skips
		// the rest of the setup.
		PdfArray oL = (PdfArray) oAnnotDic.get("L");
		if (oL == null) {
			return null;
		}
		double d0 = PdfUtil.toDouble(oL.getItem(0));
		// The y values are flipped against dpOwner so they run top-down, e.g. with dpOwner 792 a
		// PDF y of 100 becomes 692; writeXFDF subtracts again to restore 100.
		double d1 = dpOwner - PdfUtil.toDouble(oL.getItem(1));
		double d2 = PdfUtil.toDouble(oL.getItem(2));
		double d3 = dpOwner - PdfUtil.toDouble(oL.getItem(3));

		LineAnnotation line = new LineAnnotation(szText, d0, d1, d2, d3);
		line.setStroke(createStroke((PdfDictionary) PdfObject.resolve(oAnnotDic.get("BS"))));

		// LE holds two names, the first for the start (head) and the second for the end (tail) of
		// the line.
		if (oAnnotDic.get("LE") != null) {
			PdfArray oLE = (PdfArray) oAnnotDic.get("LE");
			line.setHeadStyle(((PdfName) oLE.getItem(0)).getNameValue());
			line.setTailStyle(((PdfName) oLE.getItem(1)).getNameValue());
		}

		return line;

	}

	private static SquareAnnotation createSquare(PdfDictionary oAnnotDic) throws PDFException {
		String szText = null;
		if (oAnnotDic.get("Contents") != null) {
			szText = ((PdfString) oAnnotDic.get("Contents")).getTextValue();
		}

		SquareAnnotation square = new SquareAnnotation(szText);
		square.setStroke(createStroke((PdfDictionary) PdfObject.resolve(oAnnotDic.get("BS"))));

		// IC is the fill color; when it is absent or of an unsupported length, the square keeps
		// its default interior.
		Color c = arrayToColor((PdfArray) oAnnotDic.get("IC"));
		if (c != null) {
			square.setInteriorColor(c);
		}

		return square;
	}

	private static CircleAnnotation createCircle(PdfDictionary oAnnotDic) throws PDFException {
		String szText = null;
		if (oAnnotDic.get("Contents") != null) {
			szText = ((PdfString) oAnnotDic.get("Contents")).getTextValue();
		}

		CircleAnnotation circle = new CircleAnnotation(szText);
		circle.setStroke(createStroke((PdfDictionary) PdfObject.resolve(oAnnotDic.get("BS"))));

		// IC is the fill color; when it is absent or of an unsupported length, the circle keeps
		// its default interior.
		Color c = arrayToColor((PdfArray) oAnnotDic.get("IC"));
		if (c != null) {
			circle.setInteriorColor(c);
		}

		return circle;
	}

	/**
	 * Reads QuadPoints as groups of eight numbers, each giving four corner points with y flipped
	 * against dpOwner. Each group becomes one Point2D array in the vector.
	 */
	private static TextMarkupAnnotation createTextMarkup(PdfDictionary oAnnotDic, double dpOwner, String subtype) throws PDFException {
		String szText = null;
		if (oAnnotDic.get("Contents") != null) {
			szText = ((PdfString) oAnnotDic.get("Contents")).getTextValue();
		}

		Vector<Point2D.Double[]> vPoints = new Vector<Point2D.Double[]>();
		PdfArray oQuadPoints = (PdfArray) PdfObject.resolve(oAnnotDic.get("QuadPoints"));

		if (oQuadPoints != null) {
			int nIndex = 0;

			// Only whole groups are read, e.g. 12 numbers give one quad and the last 4 are
			// ignored; a missing array leaves the vector empty.
			while (oQuadPoints.getCount() >= (nIndex + 8)) {
				Point2D.Double[] pRect = { new Point2D.Double(PdfUtil.toDouble(oQuadPoints.getItem(nIndex)), dpOwner - PdfUtil.toDouble(oQuadPoints.getItem(nIndex + 1))),
						new Point2D.Double(PdfUtil.toDouble(oQuadPoints.getItem(nIndex + 2)), dpOwner - PdfUtil.toDouble(oQuadPoints.getItem(nIndex + 3))),
						new Point2D.Double(PdfUtil.toDouble(oQuadPoints.getItem(nIndex + 4)), dpOwner - PdfUtil.toDouble(oQuadPoints.getItem(nIndex + 5))),
						new Point2D.Double(PdfUtil.toDouble(oQuadPoints.getItem(nIndex + 6)), dpOwner - PdfUtil.toDouble(oQuadPoints.getItem(nIndex + 7))) };

				vPoints.add(pRect);
				nIndex += 8;
			}
		}

		return new TextMarkupAnnotation(szText, vPoints, subtype);
	}

	/**
	 * Reads the vertex pairs with y flipped, then the stroke, line endings, closure, border effect
	 * and fill color.
	 */
	private static PolygonAnnotation createPolygon(PdfDictionary oAnnotDic, double dpOwner, PdfName oSubtype) throws PDFException {
		String szText = null;
		if (oAnnotDic.get("Contents") != null) {
			szText = ((PdfString) oAnnotDic.get("Contents")).getTextValue();
		}

		PdfArray oV = (PdfArray) PdfObject.resolve(oAnnotDic.get("Vertices"));
		Vector<Point2D.Double> vPoints = new Vector<Point2D.Double>();
		if (oV != null) {
			// Vertices is a flat x,y list, e.g. [10 20 30 40] with dpOwner 792 gives (10,772) and
			// (30,752).
			for (int i = 0; i < oV.getCount(); i += 2) {
				vPoints.add(new Point2D.Double(PdfUtil.toDouble(oV.getItem(i)), dpOwner - PdfUtil.toDouble(oV.getItem(i + 1))));
			}
		}

		PolygonAnnotation poly = new PolygonAnnotation(szText, vPoints);
		poly.setStroke(createStroke((PdfDictionary) PdfObject.resolve(oAnnotDic.get("BS"))));

		if (oAnnotDic.get("LE") != null) {
			PdfArray oLE = (PdfArray) oAnnotDic.get("LE");
			poly.setStartEnding(((PdfName) oLE.getItem(0)).getNameValue());
			poly.setEndEnding(((PdfName) oLE.getItem(1)).getNameValue());
		}

		// Only Polygon is closed; Polyline keeps the default set by the constructor.
		if (oSubtype.isName("Polygon")) {
			poly.setClosed(true);
		}

		// The border effect pairs the style name S with an intensity I; it is applied only when S
		// is present.
		if (oAnnotDic.get("BE") != null) {
			PdfDictionary oBEDic = (PdfDictionary) PdfObject.resolve(oAnnotDic.get("BE"));
			PdfName oS = (PdfName) oBEDic.get("S");
			if (oS != null) {
				int iI = PdfUtil.toInt(oBEDic.get("I"));
				poly.setBorderEffect(oS.getNameValue(), iI);
			}
		}

		Color c = arrayToColor((PdfArray) oAnnotDic.get("IC"));
		if (c != null) {
			poly.setInteriorColor(c);
		}

		return poly;
	}

	/**
	 * Reads InkList as an array of strokes, each a flat x,y list, into one vector of flipped
	 * points per stroke; a missing InkList gives an empty list.
	 */
	private static InkAnnotation createInk(PdfDictionary oAnnotDic, double dpOwner) throws PDFException {
		String szText = null;
		if (oAnnotDic.get("Contents") != null) {
			szText = ((PdfString) oAnnotDic.get("Contents")).getTextValue();
		}
		PdfArray oInkList = (PdfArray) oAnnotDic.get("InkList");
		Vector<Vector<Point2D.Double>> vInkList = new Vector<Vector<Point2D.Double>>();
		if (oInkList != null) {
			for (int i = 0; i < oInkList.getCount(); i++) {
				PdfArray oInkArray = (PdfArray) oInkList.getItem(i);
				Vector<Point2D.Double> vInkArray = new Vector<Point2D.Double>();
				for (int j = 0; j < oInkArray.getCount(); j += 2) {
					vInkArray.add(new Point2D.Double(PdfUtil.toDouble(oInkArray.getItem(j)), dpOwner - PdfUtil.toDouble(oInkArray.getItem(j + 1))));
				}
				vInkList.add(vInkArray);
			}
		}

		InkAnnotation ink = new InkAnnotation(szText, vInkList);
		ink.setStroke(createStroke((PdfDictionary) PdfObject.resolve(oAnnotDic.get("BS"))));

		return ink;
	}

	/**
	 * Create and return the widget annotation for the given form field.
	 */
	public static WidgetAnnotation createWidget(FormField fld, PdfDictionary oAnnotDic, PdfObject hPage, RenderOptions ro, int nPageHeight, int nRotation,
			boolean bInteractiveForm, DocumentContext mc) throws PDFException {
		WidgetAnnotation awt = null;
		// A field without a full name gets no widget, and null is returned.
		String szName = fld.getFullFieldName();

		if (szName != null) {
			// Create the appropriate annotation for the field type
			if (fld instanceof CheckBoxField) {
				awt = new CheckBoxWidget(fld, oAnnotDic, bInteractiveForm);
				((CheckBoxWidget) awt).setCheckedState(getOnStateName(oAnnotDic));

				PdfName oAS = (PdfName) oAnnotDic.get("AS");
				if (oAS != null) {
					awt.setAppearanceState(oAS.getNameValue());
				}
			} else if (fld instanceof RadioButtonField) {
				awt = new RadioButtonWidget(fld, oAnnotDic, bInteractiveForm);
				((RadioButtonWidget) awt).setSelectedState(getOnStateName(oAnnotDic));

				PdfName oAS = (PdfName) oAnnotDic.get("AS");
				if (oAS != null) {
					awt.setAppearanceState(oAS.getNameValue());
				}
			} else if (fld instanceof ButtonField) {
				awt = new ButtonWidget(fld, oAnnotDic, bInteractiveForm);
				PdfName oAS = (PdfName) oAnnotDic.get("AS");
				if (oAS != null) {
					awt.setAppearanceState(oAS.getNameValue());
				}
			} else if (fld instanceof TextField) {
				awt = new TextFieldWidget(fld, oAnnotDic, bInteractiveForm);
				// MaxLen is passed to the text widget as its length limit.
				int iMxLen = PdfUtil.toInt(oAnnotDic.get("MaxLen"));
				((TextFieldWidget) awt).setMaxLength(iMxLen);
			} else if (fld instanceof ComboBoxField) {
				awt = new ComboBoxWidget(fld, oAnnotDic, bInteractiveForm);
				PdfName oAS = (PdfName) oAnnotDic.get("AS");
				if (oAS != null) {
					awt.setAppearanceState(oAS.getNameValue());
				}
			} else if (fld instanceof ListBoxField) {
				awt = new ListBoxWidget(fld, oAnnotDic, bInteractiveForm);
				PdfName oAS = (PdfName) oAnnotDic.get("AS");
				if (oAS != null) {
					awt.setAppearanceState(oAS.getNameValue());
				}
			} else if (fld instanceof SignatureField) {
				awt = new SignatureWidget(fld, oAnnotDic, bInteractiveForm);
			} else {
				throw new PDFException("Unsupported widget type: " + szName);
			}

			int iHorizontalAlign = 0;

			PdfName oH = (PdfName) oAnnotDic.get("H");
			if (oH != null) {
				if (oH.isName("I"))
					iHorizontalAlign = 0;
				else if (oH.isName("O"))
					iHorizontalAlign = 2;
				else if (oH.isName("P"))
					iHorizontalAlign = 3;
				else if (oH.isName("T"))
					iHorizontalAlign = 4;
			}

			awt.setHighlightMode(iHorizontalAlign);

			// MK carries the widget's own look: a BC border color also sets a border width of 1,
			// BG sets the background and CA the caption text.
			PdfDictionary oMKDic = (PdfDictionary) PdfObject.resolve(oAnnotDic.getEntry("MK"));
			if (oMKDic != null) {
				Color fc = arrayToColor((PdfArray) oMKDic.getEntry(AnnotationUtil.KEY_BC));
				if (fc != null) {
					awt.setBorderColor(fc);
					awt.setBorderWidth(1.0);
				}

				Color bg = arrayToColor((PdfArray) oMKDic.getEntry(AnnotationUtil.KEY_BG));
				if (bg != null) {
					awt.setBackgroundColor(bg);
				}

				if (oMKDic.getEntry(AnnotationUtil.KEY_CA) != null) {
					awt.setCaption(((PdfString) oMKDic.getEntry(AnnotationUtil.KEY_CA)).getTextValue());
				}
			}

			// Page height and rotation are stored on the widget itself.
			awt.setPageHeight(nPageHeight);
			awt.setPageRotation(nRotation);

			// Page height 0.0 is passed because setCommonProperties keeps widget rectangles in
			// unflipped PDF coordinates and does not use the height for them.
			setCommonProperties(awt, oAnnotDic, 0.0, mc);

			// Get the text field font and setup the form rendering font
			// settings

			BaseFont bf = fld.getAppearanceInfo().getBaseFont();
			float fTextSize = 1;

			// If the font size is not defined, calculate the text size
			if (bf.getFontSize() == 0.0) {
				fTextSize = (float) (awt.getRectangle().getHeight() * 0.75);
				fTextSize = (fld instanceof TextField
						&& ((TextField) fld).isMultiLine()) ? Math.min(12, fTextSize) : Math.min(42, fTextSize);
				bf = bf.deriveSize(fTextSize);
				awt.setFont(bf);
				// Get the text size within the Default Appearance
				int indexBaseSize = fld.getDefaultAppearanceString().indexOf(fld.getAppearanceInfo().getFontTag());
				int indexTf = fld.getDefaultAppearanceString().indexOf(" Tf");

				awt.setDefaultAppearance(fld.getDefaultAppearanceString().substring(0, indexBaseSize) + fld.getAppearanceInfo().getFontTag() + " " +
								WidgetAnnotation.FONT_SIZE_FORMAT.format(fTextSize) + fld.getDefaultAppearanceString().substring(indexTf));
			} else {
				awt.setFont(bf);
				awt.setDefaultAppearance(fld.getDefaultAppearanceString());
			}

			// When the field has no value or no AP entry, an appearance is generated for an empty
			// value so there is something to draw; text, combo and list widgets each use their own
			// generator.
			if (awt instanceof TextFieldWidget) {
				// create the appearance when the field is empty or has none
				PdfDictionary apDict = (PdfDictionary) PdfObject.resolve(oAnnotDic.get(KEY_AP));

				if (PdfUtil.isNullOrEmpty(((TextField) awt.getField()).getValue()) || apDict == null) {
					((TextFieldWidget) awt).createTextAppearance(oAnnotDic, hPage, "");
				}
			} else if (awt instanceof ComboBoxWidget) {
				// create the appearance when the field is empty or has none
				PdfDictionary apDict = (PdfDictionary) PdfObject.resolve(oAnnotDic.get(KEY_AP));

				if (PdfUtil.isNullOrEmpty(((ComboBoxField) awt.getField()).getValue()) || apDict == null) {
					((ComboBoxWidget) awt).createComboAppearance(oAnnotDic, hPage, "");
				}

			} else if (awt instanceof ListBoxWidget) {
				ListBoxField comboField = (ListBoxField) awt.getField();
				PdfDictionary apDict = (PdfDictionary) PdfObject.resolve(oAnnotDic.get(KEY_AP));

				if (comboField.getValues() == null || comboField.getValues().size() == 0 || apDict == null) {
					((ListBoxWidget) awt).createListAppearance(oAnnotDic, hPage, new Vector());
				}
			}

			// AP is read again after the generators above, so whatever the dictionary holds at
			// this point becomes the widget's appearance.
			PdfDictionary oAPDic = (PdfDictionary) PdfObject.resolve(oAnnotDic.get(KEY_AP));
			if (oAPDic != null) {
				awt.setAppearance(createAppearance(oAPDic, ro));
			}
		}
		return awt;
	}

	/**
	 * Turns an appearance dictionary into renderers. A stream under N gives one normal appearance,
	 * with optional R rollover and D down streams. A dictionary under N gives one renderer per
	 * state name, and R and D are looked up only for names present in N. Any other N yields null.
	 */
	public static AnnotationAppearance createAppearance(PdfDictionary oAPDic, RenderOptions ro) throws PDFException {
		PdfObject oAPRefDic = PdfObject.resolve(oAPDic.get("N"));
		if (oAPRefDic instanceof PdfStream) {
			ContentRenderer m = ro.getContentFactory().createContent((PdfStream) oAPRefDic, ro, null, null);
			AnnotationAppearance apAnnotation = new AnnotationAppearance(m);

			// check for a rollover appearance
			PdfStream oRollStream = (PdfStream) PdfObject.resolve(oAPDic.get("R"));
			if (oRollStream != null) {
				apAnnotation.setRolloverAppearance(ro.getContentFactory().createContent(oRollStream, ro, null, null));
			}

			// check for a down appearance
			PdfStream oDownStream = (PdfStream) PdfObject.resolve(oAPDic.get("D"));
			if (oDownStream != null) {
				apAnnotation.setDownAppearance(ro.getContentFactory().createContent(oDownStream, ro, null, null));
			}

			return apAnnotation;
		} else if (oAPRefDic instanceof PdfDictionary) {
			Hashtable<String, ContentRenderer> hmStates = new Hashtable<String, ContentRenderer>();
			Hashtable<String, ContentRenderer> hmRollMaps = new Hashtable<String, ContentRenderer>();
			Hashtable<String, ContentRenderer> hmDownMaps = new Hashtable<String, ContentRenderer>();
			PdfDictionary oRollDic = (PdfDictionary) PdfObject.resolve(oAPDic.get("R"));
			PdfDictionary oDownDic = (PdfDictionary) PdfObject.resolve(oAPDic.get("D"));

			Enumeration<?> e = ((PdfDictionary) oAPRefDic).keys();
			String szState;

			while (e.hasMoreElements()) {
				szState = (String) e.nextElement();

				PdfObject oState = PdfObject.resolve(((PdfDictionary) oAPRefDic).get(szState));
				// Entries that are not streams are skipped, so a state can be missing from a map
				// without failing the whole appearance.
				if (oState instanceof PdfStream) {
					PdfStream oContentStream = (PdfStream) oState;
					hmStates.put(szState, ro.getContentFactory().createContent(oContentStream, ro, null, null));
				}

				if (oRollDic != null) {
					oState = PdfObject.resolve(oRollDic.get(szState));
					if (oState instanceof PdfStream) {
						PdfStream oContentStream = (PdfStream) oState;
						hmRollMaps.put(szState, ro.getContentFactory().createContent(oContentStream, ro, null, null));
					}
				}

				if (oDownDic != null) {
					oState = PdfObject.resolve(oDownDic.get(szState));
					if (oState instanceof PdfStream) {
						PdfStream oContentStream = (PdfStream) oState;
						hmDownMaps.put(szState, ro.getContentFactory().createContent(oContentStream, ro, null, null));
					}
				}
			}

			// create and set the annotation appearance
			AnnotationAppearance apAnnotation = new AnnotationAppearance(hmStates);

			// Rollover and down maps are set only when at least one state was found, leaving the
			// appearance without them otherwise.
			if (!hmRollMaps.isEmpty()) {
				apAnnotation.setRolloverAppearances(hmRollMaps);
			}

			if (!hmDownMaps.isEmpty()) {
				apAnnotation.setDownAppearances(hmDownMaps);
			}

			return apAnnotation;
		} else {
			return null;
		}
	}

	/**
	 * Resolves the field of each HideShowAction from its field name, using the given table of
	 * fields keyed by name. A name missing from the table gives the action a null field.
	 */
	public static void linkHideShowFields(WidgetAnnotation fld, Hashtable fields) {
		Hashtable<?, ?> actions = fld.getActionTable();
		if (actions != null) {
			Enumeration<?> e = actions.keys();

			while (e.hasMoreElements()) {
				Object trigger = e.nextElement();
				Vector<?> v = (Vector<?>) actions.get(trigger);
				if (v != null) {
					for (int i = 0; i < v.size(); i++) {
						Action act = (Action) v.get(i);

						if (act instanceof HideShowAction) {
							HideShowAction openAct = (HideShowAction) act;
							openAct.setField((FormField) fields.get(openAct.getFieldName()));
						}
					}
				}
			}
		}
	}

	/**
	 * Applies the attributes shared by all annotation types: name, border, opacity, rectangle,
	 * actions, trigger actions, color, flags, date and author. A null annotation is ignored.
	 */
	private static void setCommonProperties(Annotation awt, PdfDictionary oAnnotDic, double dPageHeight, DocumentContext mc) throws PDFException {
		if (awt != null) {
			// set the annotation name
			if (oAnnotDic.getEntry("NM") != null) {
				awt.setAnnotationName(((PdfString) oAnnotDic.getEntry("NM")).getTextValue());
			}

			// get the line width of the annotation
			if (oAnnotDic.getEntry("Border") != null) {
				PdfArray oBorder = (PdfArray) PdfObject.resolve(oAnnotDic.getEntry("Border"));
				// Border is [width] or [h-radius v-radius width]; with two or fewer items the
				// first is taken, otherwise the third, e.g. [0 0 2] gives width 2.
				if (oBorder.getCount() <= 2) {
					awt.setBorderWidth(PdfUtil.toDouble(oBorder.getItem(0)));
				} else {
					awt.setBorderWidth(PdfUtil.toDouble(oBorder.getItem(2)));
				}
			}

			// sets the opacity
			PdfObject ca = PdfObject.resolve(oAnnotDic.getEntry("CA"));
			// Opacity is applied only when CA is a real number; an integer such as 1 is not
			// applied.
			if (ca != null && ca instanceof PdfReal) {
				awt.setOpacity(PdfUtil.toFloat(ca));
			}

			// get the border style
			PdfDictionary oBSDic = (PdfDictionary) PdfObject.resolve(oAnnotDic.getEntry("BS"));

			if (oBSDic != null) {
				// The border style is stored as the first letter of the S name, e.g. /D gives 'D'
				// and /S gives 'S'.
				if (oBSDic.getEntry("S") != null)
					awt.setBorderStyle(((PdfName) oBSDic.getEntry("S")).getNameValue().charAt(0));
				// This runs after the Border entry, so a BS width wins over a Border width, and a
				// BS without W resets the width to 1.
				awt.setBorderWidth(oBSDic.getEntry("W") != null ? PdfUtil.toDouble(oBSDic.getEntry("W")) : 1.0);
			}

			// set the rectangle
			if (awt instanceof WidgetAnnotation) {
				awt.setRectangle(PdfConvert.toRectangle((PdfArray) PdfObject.resolve(oAnnotDic.get("Rect"))));
			} else {
				awt.setRectangle(PdfConvert.toPageRectangle((PdfArray) PdfObject.resolve(oAnnotDic.get("Rect")), dPageHeight));
			}

			PdfDictionary oActionDic = (PdfDictionary) PdfObject.resolve(oAnnotDic.getEntry("A"));
			if (oActionDic != null) {
				Vector<Action> vActions = new Vector<Action>();
				ActionParser.parseActions(oActionDic, vActions, mc);
				awt.setActions(vActions);
			}

			// get the additional actions for the annotation (if any)
			PdfDictionary oAADic = (PdfDictionary) PdfObject.resolve(oAnnotDic.getEntry("AA"));

			if (oAADic != null) {
				TriggerActions ta = new TriggerActions();

				// create the action for the specified trigger
				Enumeration<?> e;
				// Each key of AA is a trigger name mapped to its parsed actions; a value that is
				// not a dictionary still adds the trigger, with an empty action list.
				e = oAADic.keys();

				while (e.hasMoreElements()) {
					String szTrigger = (String) e.nextElement();

					PdfDictionary oDic = (PdfDictionary) PdfObject.resolve(oAADic.get(szTrigger));

					Vector<Action> vActions = new Vector<Action>();
					if (oDic != null) {
						ActionParser.parseActions(oDic, vActions, mc);
					}
					ta.put(szTrigger, vActions);
				}

				awt.setTriggerActions(ta);
			}

			// set the annotation color
			Color c = arrayToColor((PdfArray) oAnnotDic.getEntry("C"));
			if (c != null) {
				awt.setColor(c);
			}

			// Flags default to 0, so an annotation without F has no flag set.
			if (oAnnotDic.get(KEY_F) != null) {
				awt.setFlags(PdfUtil.toInt(oAnnotDic.get(KEY_F)));
			} else {
				awt.setFlags(0);
			}

			// Date and author are reset first, so a missing M or T leaves null rather than an
			// earlier value. The date is built from raw bytes with the platform default charset,
			// and the author from the decoded text value.
			awt.setModifiedDate((Date) null);
			if (oAnnotDic.get("M") != null) {
				PdfString oDA = (PdfString) PdfObject.resolve(oAnnotDic.get("M"));
				awt.setModifiedDate(PdfConvert.parseDate(new String(oDA.getRawValue())));
			}

			// try to get the author of the annotation from the title of the
			// annotation
			awt.setAuthor(null);
			if (oAnnotDic.get("T") != null) {
				PdfString oT = (PdfString) PdfObject.resolve(oAnnotDic.get("T"));
				awt.setAuthor(oT.getTextValue());
			}
		}
	}

	/**
	 * Returns the name of the first normal appearance state that is not
	 * "Off", which is the on state of a check box or radio button annotation.
	 * 
	 * @param oAnnotDic
	 * @return The on appearance state name, or null if none was found.
	 */
	public static String getOnStateName(PdfDictionary oAnnotDic) {
		if (oAnnotDic != null) {
			PdfDictionary apDic = (PdfDictionary) PdfObject.resolveSafely(oAnnotDic.get(AnnotationUtil.KEY_AP));
			if (apDic != null) {
				PdfObject apState = PdfObject.resolveSafely(apDic.get("N"));
				if (apState != null && apState instanceof PdfDictionary) {
					// When several non-Off states exist, the one returned depends on the
					// dictionary's key order.
					Enumeration<?> e = ((PdfDictionary) apState).keys();
					while (e.hasMoreElements()) {
						// get the key. This can be anything but "Off".
						String sKey = (String) e.nextElement();

						// skip the off appearance state
						if (PdfUtil.textEquals(sKey, "Off")) {
							continue;
						} else {
							return sKey;
						}
					}
				}
			}
		}
		return null;
	}

	private static void setColorAttribute(XMLElement node, String attrib, Color color) {
		if (color != null) {
			// convert the color to hex string
			String clr = Long.toHexString(0xFFFFFFL & color.getRGB());

			// pad the hex string with zero's
			while (clr.length() < 6) {
				clr = "0" + clr;
			}

			node.setAttribute(attrib, "#" + clr);
		}
	}

	private static void addTextChild(XMLElement oParent, String szName, String szContent) {
		XMLElement node = new XMLElement(szName);
		node.setContent(szContent);
		oParent.addChild(node);
	}

	/**
	 * Builds a BS dictionary from the XFDF style and width attributes; only "dash" gives /D, any
	 * other style gives /S, and width defaults to 1. With both attributes missing, no dictionary
	 * is built.
	 */
	private static PdfDictionary createBorderStyle(Object oStyle, Object oWidth) {
		if (oStyle == null && oWidth == null)
			return null;

		PdfDictionary oBSDic = new PdfDictionary();
		// create the line style
		if (oStyle != null && PdfUtil.textEquals(oStyle, "dash")) {
			oBSDic.put("S", new PdfName("D")); // dashed line
		} else {
			oBSDic.put("S", new PdfName("S")); // solid line
		}

		// set the width
		oBSDic.put("W", new PdfReal(oWidth != null ? PdfUtil.toDouble(oWidth) : 1.0));

		return oBSDic;
	}

	/**
	 * Return a color array given an HTML Hex color string.
	 * 
	 * @param szHex
	 */
	private static PdfArray colorArrayFromHex(String szHex) {
		Color c = Color.black;

		if (szHex != null && szHex.startsWith("#")) {
			// The six hex digits after '#' are read as one RGB integer, e.g. "#ff8000" gives [1.0
			// 0.50196 0.0]; a value without '#' or a null value gives black, and non-hex digits
			// make parseInt throw.
			c = new Color(Integer.parseInt(szHex.substring(1), 16));
		}

		PdfArray ca = new PdfArray();

		ca.addItem(new PdfReal(c.getRed() / 255.0));
		ca.addItem(new PdfReal(c.getGreen() / 255.0));
		ca.addItem(new PdfReal(c.getBlue() / 255.0));

		return ca;
	}

	/**
	 * Sets the annotation flag bits named anywhere in the string: print is bit 2 (4), nozoom bit 3
	 * (8), norotate bit 4 (16), e.g. "print,nozoom" gives 12.
	 */
	private static PdfInteger parseFlags(String flags) {
		int f = 0;
		if (flags != null) {
			if (flags.indexOf("print") >= 0)
				f |= 1 << 2;
			if (flags.indexOf("norotate") >= 0)
				f |= 1 << 4;
			if (flags.indexOf("nozoom") >= 0)
				f |= 1 << 3;
		}

		return new PdfInteger(f);
	}

	/**
	 * Returns a string representation of the annotation flags
	 */
	private static String flagsToString(Annotation annot) {
		// Builds a comma list in print, nozoom, norotate order, e.g. printable and no-rotate gives
		// "print,norotate"; no flags give an empty string, which parseFlags reads back as 0.
		String flags = "";

		if (annot.isPrintable())
			flags = PdfUtil.isNullOrEmpty(flags) ? "print" : flags + ",print";
		if (annot.isNoZoom())
			flags = PdfUtil.isNullOrEmpty(flags) ? "nozoom" : flags + ",nozoom";
		if (annot.isNoRotate())
			flags = PdfUtil.isNullOrEmpty(flags) ? "norotate" : flags + ",norotate";

		return flags;
	}

	/**
	 * Returns a string representation of the line style found in the border
	 * style dictionary.
	 * 
	 * @param BSDic
	 */
	private static String getLineStyle(PdfDictionary BSDic) {

		// Reverses createBorderStyle: /D gives "dash" and any other or missing S gives "solid".
		PdfName oS = (PdfName) BSDic.get(AnnotationUtil.KEY_S);
		if (oS != null && PdfUtil.textEquals(oS, "D"))
			return "dash";
		else
			return "solid";
	}

	/**
	 * Returns a coords array which can be referenced as the quad points
	 * of an annotation
	 * 
	 * @param szCoords
	 */
	private static PdfArray parseCoords(String szCoords) {
		// Splits on commas only and turns each token into a real, e.g. "1,2,3,4" gives [1 2 3 4];
		// the values are kept flat, as QuadPoints expects.
		StringTokenizer t = new StringTokenizer(szCoords, ",");
		PdfArray qp = new PdfArray();

		while (t.hasMoreElements()) {
			qp.addItem(new PdfReal(PdfUtil.toDouble(t.nextToken())));
		}

		return qp;
	}

	/**
	 * Builds a new annotation dictionary from one XFDF element: the element name picks the Subtype
	 * and its own entries, then the attributes and children shared by all types are copied. An
	 * unknown element name yields null before any shared entry is read.
	 */
	public static PdfDictionary fromXFDF(XMLElement annot, PdfDictionary oPgDic, IPDFPage page) throws PDFException {
		PdfDictionary oAnnotDic = new PdfDictionary();
		oAnnotDic.put("Type", new PdfName("Annot"));

		// first get the type of annotation
		String type = annot.getName();

		// create correct dictionary entries depending on the type
		if (PdfUtil.valueEquals((Object) type, (Object) "text")) { // text note

			oAnnotDic.put("Subtype", new PdfName("Text"));

		} else if (PdfUtil.valueEquals((Object) type, (Object) "freetext")) { // free text note

			oAnnotDic.put("Subtype", new PdfName("FreeText"));
			// set the justification
			String justification = annot.getStringAttribute("justification");
			// Justification maps to Q as right 2, center 1, and anything else, including missing,
			// 0.
			if (PdfUtil.valueEquals((Object) justification, (Object) "right")) {
				oAnnotDic.put("Q", new PdfInteger(2));
			} else if (PdfUtil.valueEquals((Object) justification, (Object) "center")) {
				oAnnotDic.put("Q", new PdfInteger(1));
			} else {
				oAnnotDic.put("Q", new PdfInteger(0));
			}

			// set the fringe
			String fringe = annot.getStringAttribute("fringe");
			// Each comma-separated fringe value becomes one RD number; any failure is caught, and
			// RD is then left out.
			try {
				if (fringe != null) {
					PdfArray rd = new PdfArray();
					StringTokenizer st = new StringTokenizer(fringe, ",");
					while (st.hasMoreElements()) {
						String szWord = st.nextToken();
						if (szWord != null) {
							rd.addItem(new PdfReal(PdfUtil.toDouble(szWord.trim())));
						}
					}

					oAnnotDic.put("RD", rd);
				}
			} catch (Throwable t) {
				if (Debug.isDebugEnabled()) {
					t.printStackTrace();
				}
			}
		} else if (PdfUtil.valueEquals((Object) type, (Object) "sound")) { // sound note
			oAnnotDic.put("Subtype", new PdfName("Sound"));

			PdfStream oSound = new PdfStream();
			// Sound attributes become the stream entries that createSound reads back: R rate, C
			// channels with default 1, B bits with default 8.
			oSound.putStreamEntry("R", new PdfReal(annot.getDoubleAttribute("rate")));
			oSound.putStreamEntry("C", new PdfInteger(annot.getIntAttribute("channels", 1)));
			oSound.putStreamEntry("B", new PdfInteger(annot.getIntAttribute("bits", 8)));

			// determine the encoding type to use
			String szFormat = annot.getStringAttribute("encoding");
			if (szFormat == null)
				szFormat = "Raw"; // default is raw
			// Lowercase raw and signed map to the PDF names Raw and Signed, and muLaw and ALaw
			// keep their spelling; a missing encoding defaults to Raw and any other value throws.
			if (PdfUtil.valueEquals((Object) szFormat, (Object) "raw")) {
				szFormat = "Raw";
			} else if (PdfUtil.valueEquals((Object) szFormat, (Object) "signed")) {
				szFormat = "Signed";
			} else if (PdfUtil.valueEquals((Object) szFormat, (Object) "muLaw")) {
				szFormat = "muLaw";
			} else if (PdfUtil.valueEquals((Object) szFormat, (Object) "ALaw")) {
				szFormat = "ALaw";
			} else {
				throw new PDFException("Unsupported audio format: " + szFormat);
			}

			oSound.putStreamEntry("E", new PdfName(szFormat));

			// append the audio stream
			XMLElement data = annot.getChildByName("data");
			if (data != null) {
				readData(data, oSound);
			}

			// The sound stream is stored through a PdfReference rather than inline in the
			// annotation dictionary.
			oAnnotDic.put("Sound", new PdfReference(oSound));
		} else if (PdfUtil.valueEquals((Object) type, (Object) "fileattachment")) { // file
																									// attachment
																									// note

			oAnnotDic.put("Subtype", new PdfName("FileAttachment"));

			// get the embedded stream
			PdfStream embeddedStream = new PdfStream();

			// get the data from the XML tag
			XMLElement data = annot.getChildByName("data");
			if (data != null) {
				readData(data, embeddedStream);
			}

			// create file specification dictionary
			PdfDictionary oFSDic = new PdfDictionary();

			// The file spec keeps the file name under F and the embedded stream under EF F, the
			// path createFileAttachment reads back.
			if (annot.getAttribute("file") != null)
				oFSDic.put("F", new PdfString(annot.getStringAttribute("file")));

			// create reference to embedded file stream
			PdfDictionary efDic = new PdfDictionary();
			efDic.put("F", new PdfReference(embeddedStream));
			oFSDic.put("EF", efDic);

			// set the file attachment dictionary
			oAnnotDic.put("FS", oFSDic);
		} else if (PdfUtil.valueEquals((Object) type, (Object) "line")) { // line drawing

			oAnnotDic.put("Subtype", new PdfName("Line"));

			// get the start and end points
			PdfArray lineCoords = new PdfArray();
			java.awt.geom.Point2D startPt = parsePoint(annot
					.getStringAttribute("start"));
			java.awt.geom.Point2D endPt = parsePoint(annot
					.getStringAttribute("end"));

			// L is filled only when both points parse; otherwise an empty L array is stored.
			if (startPt != null && endPt != null) {
				lineCoords.addItem(new PdfReal(startPt.getX()));
				lineCoords.addItem(new PdfReal(startPt.getY()));
				lineCoords.addItem(new PdfReal(endPt.getX()));
				lineCoords.addItem(new PdfReal(endPt.getY()));
			}

			oAnnotDic.put("L", lineCoords);

			// get the head and tail style of the line
			PdfArray lineEndingStyle = new PdfArray();
			// Head and tail style names go into LE in that order, matching createLine's head and
			// tail.
			lineEndingStyle.addItem(new PdfName(annot
					.getStringAttribute("head")));
			lineEndingStyle.addItem(new PdfName(annot
					.getStringAttribute("tail")));
			oAnnotDic.put("LE", lineEndingStyle);

		} else if (PdfUtil.valueEquals((Object) type, (Object) "square")) { // square drawing

			oAnnotDic.put("Subtype", new PdfName("Square"));

			// get the fill color
			if (annot.getStringAttribute("interior-color") != null) {
				oAnnotDic.put("IC", colorArrayFromHex(annot.getStringAttribute("interior-color")));
			}
		} else if (PdfUtil.valueEquals((Object) type, (Object) "circle")) { // circle drawing

			oAnnotDic.put("Subtype", new PdfName("Circle"));

			// get the fill color
			if (annot.getStringAttribute("interior-color") != null) {
				oAnnotDic.put("IC", colorArrayFromHex(annot.getStringAttribute("interior-color")));
			}
		} else if (PdfUtil.valueEquals((Object) type, (Object) "ink")) { // ink note
			oAnnotDic.put("Subtype", new PdfName("Ink"));

			// readInkList turns the gesture children into the InkList array of strokes.
			oAnnotDic.put("InkList", readInkList(annot));
		} else if (PdfUtil.valueEquals((Object) type, (Object) "stamp")) { // stamp note

			oAnnotDic.put("Subtype", new PdfName("Stamp"));

		} else if (PdfUtil.valueEquals((Object) type, (Object) "highlight")) { // highlight
																														// text

			oAnnotDic.put("Subtype", new PdfName("Highlight"));

			// get the coords
			String coords = annot.getStringAttribute("coords");
			// Coordinates are copied as given into QuadPoints; the y flip happens later, in
			// createTextMarkup.
			if (coords != null) {
				oAnnotDic.put("QuadPoints", parseCoords(coords));
			}
		} else if (PdfUtil.valueEquals((Object) type, (Object) "underline")) { // underline
																														// text

			oAnnotDic.put("Subtype", new PdfName("Underline"));

			// get the coords
			String coords = annot.getStringAttribute("coords");
			if (coords != null) {
				oAnnotDic.put("QuadPoints", parseCoords(coords));
			}
		} else if (PdfUtil.valueEquals((Object) type, (Object) "squiggly")) { // squiggly text

			oAnnotDic.put("Subtype", new PdfName("Squiggly"));

			// get the coords
			String coords = annot.getStringAttribute("coords");
			if (coords != null) {
				oAnnotDic.put("QuadPoints", parseCoords(coords));
			}
		} else if (PdfUtil.valueEquals((Object) type, (Object) "strikeout")) { // strikeout
																														// text

			oAnnotDic.put("Subtype", new PdfName("StrikeOut"));

			// get the coords
			String coords = annot.getStringAttribute("coords");
			if (coords != null) {
				oAnnotDic.put("QuadPoints", parseCoords(coords));
			}
		} else { // type not handled
			if (Debug.isDebugEnabled()) {
				System.out.println("Type of annotations not handled " + type);
			}
			return null; // default it to null
		}

		// get the default style string if present
		XMLElement defaultStyle = annot.getChildByName("defaultstyle");
		// Style, contents and default appearance come from child elements, while the remaining
		// entries come from attributes.
		if (defaultStyle != null) {
			oAnnotDic.put("DS", new PdfString(defaultStyle.getContent()));
		}

		// get the contents if any
		XMLElement contents = annot.getChildByName("contents");
		if (contents != null) {
			oAnnotDic.put("Contents", new PdfString(contents.getContent()));
		}

		XMLElement defaultAppearance = annot
				.getChildByName("defaultappearance");
		if (defaultAppearance != null) {
			oAnnotDic.put("DA", new PdfString(defaultAppearance.getContent()));
		}

		// get the page reference if present
		if (annot.getAttribute("page") != null)
			oAnnotDic.put("P", getPageReference(oPgDic, PdfUtil.toInt(annot.getAttribute("page"))));

		// get the title if present
		if (annot.getStringAttribute("title") != null)
			oAnnotDic.put("T", new PdfString(annot.getStringAttribute("title")));

		// get the flags
		if (annot.getStringAttribute("flags") != null)
			oAnnotDic.put("F", parseFlags(annot.getStringAttribute("flags")));

		// get the date if present
		if (annot.getStringAttribute("date") != null)
			oAnnotDic.put("M", new PdfString(annot.getStringAttribute("date")));

		// get the color
		if (annot.getStringAttribute("color") != null)
			oAnnotDic.put("C", colorArrayFromHex(annot.getStringAttribute("color")));

		// get the border style
		PdfDictionary bsDic = createBorderStyle(annot.getAttribute("style"),
				annot.getAttribute("width"));
		// BS is added only when a style or a width attribute was present.
		if (bsDic != null) {
			oAnnotDic.put("BS", bsDic);
		}

		// get the name of the icon fo the note
		if (annot.getStringAttribute("icon") != null)
			oAnnotDic.put("Name", new PdfName(annot.getStringAttribute("icon")));

		// get the name of the annotation
		if (annot.getStringAttribute("name") != null)
			oAnnotDic.put("NM", new PdfString(annot.getStringAttribute("name")));

		// get the icon type if present
		if (annot.getStringAttribute("icon") != null) {
			oAnnotDic.put("Name", new PdfName(annot.getStringAttribute("icon")));
		}

		// now set the bounds of the annotation
		oAnnotDic.put("Rect", parseRectangle(annot.getStringAttribute("rect")));

		return oAnnotDic;
	}

	/**
	 * Splits on commas and spaces alike, e.g. "10, 20, 110, 220" gives [10 20 110 220]; a null
	 * string gives an empty array.
	 */
	public static PdfArray parseRectangle(String szRectangle) {

		// create a rectangle object
		PdfArray oRect = new PdfArray();
		if (szRectangle != null) {
			StringTokenizer t = new StringTokenizer(szRectangle, ", ");
			if (t != null) {
				while (t.hasMoreElements()) {
					oRect.addItem(new PdfReal(PdfUtil.toDouble(t.nextElement())));
				}
			}
		}

		return oRect;
	}

	/**
	 * Returns the page at nPageIndex in the page tree, or the first page when the index is out of
	 * range. Returns null when the tree holds no pages.
	 */
	private static PdfObject getPageReference(PdfDictionary oDocDic, int nPageIndex) throws PDFException {

		PdfDictionary oPages = (PdfDictionary) PdfObject.resolve(oDocDic.get("Pages"));
		PdfObject oPage = findPageInTree(oPages, new int[] { nPageIndex });
		if (oPage == null && nPageIndex != 0) {
			oPage = findPageInTree(oPages, new int[] { 0 });
		}

		return oPage;
	}

	/**
	 * Walks the page tree counting down nRemaining, a one-element array so the count is shared
	 * across the recursion. A node with Kids is skipped whole when the count is at least its
	 * Count; otherwise the walk descends into it. A leaf returns when the count reaches 0, or else
	 * lowers it by one. E.g. Kids [A (Count 3), P, B (Count 2)] with index 4: A is skipped (1
	 * left), P lowers it to 0, then B's first page is returned. The kid is returned as stored,
	 * possibly still a reference.
	 */
	private static PdfObject findPageInTree(PdfDictionary oNode, int[] nRemaining) throws PDFException {
		PdfArray oKids = (PdfArray) PdfObject.resolve(oNode.get("Kids"));
		if (oKids == null) {
			return null;
		}
		for (int i = 0; i < oKids.getCount(); i++) {
			PdfObject oKid = oKids.getItem(i);
			PdfDictionary oKidDic = (PdfDictionary) PdfObject.resolve(oKid);
			if (oKidDic != null && oKidDic.get("Kids") != null) {
				int nCount = PdfUtil.toInt(oKidDic.get("Count"));
				if (nRemaining[0] >= nCount) {
					nRemaining[0] -= nCount;
					continue;
				}
				return findPageInTree(oKidDic, nRemaining);
			}
			if (nRemaining[0] == 0) {
				return oKid;
			}
			nRemaining[0]--;
		}
		return null;
	}

	/**
	 * Public entry point; passing false writes no popup element, since popups are only written
	 * nested under their parent.
	 */
	public static void toXFDF(Annotation awt, PdfDictionary oAnnot, XMLElement annot, Integer page, double pageHeight) throws PDFException {
		writeXFDF(awt, oAnnot, annot, page, pageHeight, false);
	}

	/**
	 * Picks the element name and type-specific attributes by testing the annotation's class in
	 * order, then adds the shared attributes and children. When no branch matches, nothing is
	 * added to the parent.
	 */
	private static void writeXFDF(Annotation awt, PdfDictionary oAnnot, XMLElement annot, Integer page, double pageHeight, boolean isPopup) throws PDFException {

		XMLElement node = null;

		if (awt instanceof SoundAnnotation) {
			SoundAnnotation sound = (SoundAnnotation) awt;

			node = new XMLElement("sound");

			PdfDictionary oSoundDic = (PdfDictionary) PdfObject.resolveSafely(oAnnot.get("Sound"));
			if (oSoundDic != null) {
				// The encoding name is lowercased, e.g. Signed becomes "signed" and muLaw "mulaw";
				// a missing E is written as "raw".
				node.setAttribute("rate", DECIMAL_FORMAT.format(PdfUtil.toDouble(oSoundDic.get("R"))));
				node.setAttribute("encoding", oSoundDic.get("E") != null ? ((PdfName) oSoundDic.get("E")).getNameValue().toLowerCase() : "raw");
				node.setAttribute("channels", new Integer(PdfUtil.toInt(oSoundDic.get("C"))));
				node.setAttribute("bits", new Integer(PdfUtil.toInt(oSoundDic.get("B"))));
			}

			// attach the deflated, hex encoded sound data
			String szSound = encodeSound(sound);
			if (szSound != null) {
				XMLElement oSoundChild = new XMLElement("data");
				oSoundChild.setAttribute("mode", "raw");
				oSoundChild.setAttribute("encoding", "hex");
				oSoundChild.setAttribute("filter", "FlateDecode");
				oSoundChild.setContent(szSound);
				// length is the byte count of the deflated data, since every byte is two hex
				// digits.
				oSoundChild.setIntAttribute("length", szSound.length() / 2);

				node.addChild(oSoundChild);
			}

		} else if (awt instanceof TextMarkupAnnotation) {
			TextMarkupAnnotation markup = (TextMarkupAnnotation) awt;

			// check the annotation sub type
			if (PdfUtil.textEquals(markup.getMarkupType(), "Highlight")) {
				node = new XMLElement("highlight");
			} else if (PdfUtil.textEquals(markup.getMarkupType(), "Underline")) {
				node = new XMLElement("underline");
			} else if (PdfUtil.textEquals(markup.getMarkupType(), "Squiggly")) {
				node = new XMLElement("squiggly");
			} else if (PdfUtil.textEquals(markup.getMarkupType(), "StrikeOut")) {
				node = new XMLElement("strikeout");
			}

		} else if (awt instanceof StampAnnotation) {
			node = new XMLElement("stamp");
		} else if (awt instanceof FileAttachmentAnnotation) {

			// create the XML node for the file attachent note
			node = new XMLElement("fileattachment");

			// get the embedded file stream
			PdfDictionary fsDic = (PdfDictionary) PdfObject.resolve(oAnnot.get("FS"));
			if (fsDic != null) {
				// attach the file path if one exists
				PdfString file = (PdfString) fsDic.get("F");
				if (file != null) {
					node.setAttribute("file", file.getTextValue());
				}

				// attach the embedded file stream
				PdfDictionary efDic = (PdfDictionary) PdfObject.resolve(fsDic.get("EF"));
				if (efDic != null) {
					PdfStream oEmbeddedStream = (PdfStream) PdfObject.resolve(efDic.get("F"));
					if (oEmbeddedStream != null) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						// The attachment bytes are deflated and hex-encoded, the same way as sound
						// data, so fromXFDF can read them back with the FlateDecode filter.
						DeflaterOutputStream def = new DeflaterOutputStream(out);

						try {
							// attach the data node to the annotation node
							def.write(oEmbeddedStream.getStreamData());
							def.flush();
							def.close();

							String szEmbeddedStream = PdfUtil.toHex(out.toByteArray());
							if (szEmbeddedStream != null) {
								XMLElement oData = new XMLElement("data");
								oData.setAttribute("mode", "raw");
								oData.setAttribute("encoding", "hex");
								oData.setAttribute("filter", "FlateDecode");
								oData.setContent(szEmbeddedStream);
								oData.setIntAttribute("length", szEmbeddedStream.length() / 2);
								node.addChild(oData);
							}
						} catch (Throwable t) {
							if (Debug.isDebugEnabled()) {
								System.out.println("Error in AnnotUtil.writeXFDF - error deflating file attachment");
							}
						}
					}
				}
			}
		} else if (awt instanceof TextAnnotation) {
			node = new XMLElement("text");
		} else if (awt instanceof FreeTextAnnotation) {
			FreeTextAnnotation ft = (FreeTextAnnotation) awt;

			node = new XMLElement("freetext");

			// set the justification of the text
			int j = ft.getQuadding();
			// Quadding maps back to justification: 2 right, 1 center, anything else left.
			if (j == 2) {
				node.setAttribute("justification", "right");
			} else if (j == 1) {
				node.setAttribute("justification", "center");
			} else {
				node.setAttribute("justification", "left");
			}

			// set the fringe
			PdfArray rd = (PdfArray) oAnnot.get("RD");
			if (rd != null && rd.getCount() >= 4) {
				String rd1 = DECIMAL_FORMAT.format(PdfUtil.toDouble(rd.getItem(0)));
				String rd2 = DECIMAL_FORMAT.format(PdfUtil.toDouble(rd.getItem(1)));
				String rd3 = DECIMAL_FORMAT.format(PdfUtil.toDouble(rd.getItem(2)));
				String rd4 = DECIMAL_FORMAT.format(PdfUtil.toDouble(rd.getItem(3)));

				node.setAttribute("fringe", rd1 + "," + rd2 + "," + rd3 + "," + rd4);

			}
		} else if (awt instanceof LineAnnotation) {
			LineAnnotation line = (LineAnnotation) awt;

			node = new XMLElement("line");
			// The stored page-space y is flipped back to PDF space, e.g. pageHeight 792 and a
			// stored 692 give 100.
			node.setAttribute("start", line.getStartX() + "," + (pageHeight - line.getStartY()));
			node.setAttribute("end", line.getEndX() + "," + (pageHeight - line.getEndY()));

			node.setAttribute("head", line.getHeadStyle());
			node.setAttribute("tail", line.getTailStyle());

		} else if (awt instanceof SquareAnnotation) {
			SquareAnnotation sq = (SquareAnnotation) awt;

			node = new XMLElement("square");
			setColorAttribute(node, "interior-color", sq.getInteriorColor());
		} else if (awt instanceof CircleAnnotation) {
			CircleAnnotation cr = (CircleAnnotation) awt;

			node = new XMLElement("circle");
			setColorAttribute(node, "interior-color", cr.getInteriorColor());
		} else if (awt instanceof InkAnnotation) {
			node = new XMLElement("ink");
			writeInkList(node, oAnnot);
		} else if (awt instanceof LinkAnnotation) {
			node = new XMLElement("link");
		} else if (awt instanceof PopupAnnotation && isPopup) {
			node = new XMLElement("popup");
			if (((PopupAnnotation) awt).isOpen()) {
				node.setAttribute("open", "yes");
			} else {
				node.setAttribute("open", "no");
			}
		}

		if (node != null) {

			// attach the annotation node to the parent node
			annot.addChild(node);

			// set the rotation of the annotation
			if (oAnnot.get("Rotate") != null) {
				node.setAttribute("rotation", new Double(PdfUtil.toDouble(oAnnot.get("Rotate"))));
			}

			// set the opacity of the annotation
			if (oAnnot.get("CA") != null) {
				node.setAttribute("opacity", new Double(PdfUtil.toDouble(oAnnot.get("CA"))));
			}

			// set the contents of the annotation
			if (oAnnot.get("Contents") != null) {
				addTextChild(node, "contents",
								PdfConvert.formatContents(((PdfString) oAnnot.get("Contents")).getTextValue()));
			}

			// Get popup if present
			if (awt.getPopup() != null) {
				// The popup is written from its own dictionary, resolved from this annotation's
				// Popup entry, as a child of this element.
				writeXFDF(awt.getPopup(),
								(PdfDictionary) PdfObject.resolveSafely(oAnnot.get("Popup")),
								node, page, pageHeight, true);
			}

			// add the rich text contents, given as a string or a stream
			PdfObject oRCData = PdfObject.resolve(oAnnot.get("RC"));
			// RC may be a string or a stream; stream bytes are decoded with the platform default
			// charset, and the text is parsed as XML and wrapped in a contents-richtext element.
			if (oRCData != null) {
				String sRCData = null;
				if (oRCData instanceof PdfString) {
					sRCData = ((PdfString) oRCData).getTextValue();
				} else if (oRCData instanceof PdfStream) {
					sRCData = new String(((PdfStream) oRCData).getStreamData());
				}

				XMLElement xElem = new XMLElement();
				xElem.parseString(sRCData);
				XMLElement rcElem = new XMLElement("contents-richtext");
				rcElem.addChild(xElem);
				node.addChild(rcElem);
			}

			// set the default style string
			PdfString DS = (PdfString) oAnnot.get("DS");
			if (DS != null)
				addTextChild(node, "defaultstyle", DS.getTextValue());

			PdfString DA = (PdfString) oAnnot.get("DA");
			if (DA != null)
				addTextChild(node, "defaultappearance", DA.getTextValue());

			// set the page number
			node.setAttribute("page", page.toString());

			// set the author on the annotation
			PdfString T = (PdfString) oAnnot.get("T");
			if (T != null)
				node.setAttribute("title", T.getTextValue());

			// set the annotation flags
			node.setAttribute("flags", flagsToString(awt));

			// set the date
			PdfString m = (PdfString) oAnnot.get("M");
			if (m != null) {
				node.setAttribute("date", m.getTextValue());
			}

			// set the annotation color
			setColorAttribute(node, "color", awt.getColor());

			// set the border width
			if (oAnnot.getEntry("Border") != null) {
				PdfArray border = (PdfArray) PdfObject.resolveSafely(oAnnot.getEntry("Border"));
				// The width is read from the third Border item, so the array needs at least three
				// items; a BS entry below overwrites this width.
				node.setAttribute("width", DECIMAL_FORMAT.format(PdfUtil.toFloat(border.getItem(2))));
			}

			// set the border width and style
			PdfDictionary bs = (PdfDictionary) oAnnot.get("BS");
			if (bs != null) {
				node.setAttribute("width", DECIMAL_FORMAT.format(bs.get("W") != null ? PdfUtil.toFloat(bs.get("W")) : 1f));
				node.setAttribute("style", getLineStyle(bs));
			}

			// if the annotation is a text annotation then look for icon type
			if (oAnnot.get("Name") != null) {
				node.setAttribute("icon",
								((PdfName) oAnnot.get("Name")).getNameValue());
			}

			// set the name of the annotation
			if (oAnnot.get("NM") != null) {
				node.setAttribute("name", ((PdfString) oAnnot.get("NM")).getTextValue());
			}

			// set the bounds of the annotation
			PdfArray rect = PdfConvert
							.toPdfRectangle(awt.getRectangle(), pageHeight);
			String x0 = DECIMAL_FORMAT.format(((PdfReal) rect.getItem(0)).getRealValue());
			String y0 = DECIMAL_FORMAT.format(((PdfReal) rect.getItem(1)).getRealValue());
			String x1 = DECIMAL_FORMAT.format(((PdfReal) rect.getItem(2)).getRealValue());
			String y1 = DECIMAL_FORMAT.format(((PdfReal) rect.getItem(3)).getRealValue());
			node.setAttribute("rect", x0 + "," + y0 + "," + x1 + "," + y1);

			// add the quad points if applicable
			if (oAnnot.get("QuadPoints") != null) {

				// get the array
				PdfArray quadPoints = (PdfArray) PdfObject.resolve(oAnnot.get("QuadPoints"));
				// QuadPoints are written flat as they are stored, joined by commas, as parseCoords
				// reads them.
				if (quadPoints.getCount() >= 1) {
					// create a temporary array
					String coords = DECIMAL_FORMAT.format(PdfUtil.toDouble(quadPoints.getItem(0)));

					// get the coords
					for (int i = 1; i < quadPoints.getCount(); i++) {
						coords += "," + DECIMAL_FORMAT.format(PdfUtil.toDouble(quadPoints.getItem(i)));
					}
					// set the coords
					node.setAttribute("coords", coords);
				}
			}
		}
	}

	/**
	 * Read the gesture elements of an XFDF ink annotation into an
	 * ink list array.
	 *
	 * @param annot
	 */
	private static PdfArray readInkList(XMLElement annot) {
		PdfArray inklist = new PdfArray();

		XMLElement node = annot.getChildByName("inklist");
		if (node != null) {
			// Each gesture's text is a ';' list of "x,y" points, e.g. "10,20;30,40" gives the
			// stroke [10 20 30 40]; points that do not parse are skipped.
			Vector<?> v = node.getChildrenByName("gesture");
			if (v != null) {
				for (int i = 0; i < v.size(); i++) {
					XMLElement child = (XMLElement) v.get(i);

					PdfArray stroke = new PdfArray();

					String value = child.getContent();
					java.util.StringTokenizer st = new java.util.StringTokenizer(value, ";");
					if (st != null) {
						while (st.hasMoreElements()) {
							String token = st.nextToken();
							java.awt.geom.Point2D point = parsePoint(token);

							if (point != null) {
								stroke.addItem(new PdfReal(point.getX()));
								stroke.addItem(new PdfReal(point.getY()));
							}
						}
					}
					inklist.addItem(stroke);
				}
			}
		}

		return inklist;
	}

	private static java.awt.geom.Point2D parsePoint(String xy) {
		if (xy != null) {
			// Splits at the first comma, e.g. " 3.5 , 7" gives (3.5, 7). A string without a comma
			// makes substring throw, which is caught, so null is returned.
			int index = xy.indexOf(",");

			try {
				double x = PdfUtil.toDouble(xy.substring(0, index).trim());
				double y = PdfUtil.toDouble(xy.substring(index + 1).trim());

				return new java.awt.geom.Point2D.Double(x, y);
			} catch (Exception e) {
				if (Debug.isDebugEnabled())
					e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Add the inklist of the given ink annotation in the form of
	 * gesture elements to the XML DOM.
	 *
	 * @param parent
	 * @param annot
	 */
	public static void writeInkList(XMLElement parent, PdfDictionary annot) {
		XMLElement inklist = new XMLElement("inklist");
		parent.addChild(inklist);

		PdfArray inklistArray = (PdfArray) annot.get("InkList");
		if (inklistArray != null && inklistArray.getCount() > 0) {
			for (int i = 0; i < inklistArray.getCount(); i++) {
				PdfArray stroke = (PdfArray) inklistArray.getItem(i);

				StringBuffer strokePointsBuffer = new StringBuffer("");
				// Points are written as x,y pairs, e.g. [1 2 3 4] gives "1.0,2.0;3.0,4.0"; for an
				// even count the last pair starts at count-2 and gets no separator.
				for (int j = 0; j < stroke.getCount() - 1; j += 2) {
					float x = PdfUtil.toFloat(stroke.getItem(j));
					float y = PdfUtil.toFloat(stroke.getItem(j + 1));
					strokePointsBuffer.append(DECIMAL_FORMAT.format(x));
					strokePointsBuffer.append(",");
					strokePointsBuffer.append(DECIMAL_FORMAT.format(y));

					if (j != stroke.getCount() - 2) {
						strokePointsBuffer.append(";");
					}
				}

				addTextChild(inklist, "gesture", strokePointsBuffer.toString());
			}
		}
	}

	/**
	 * Deflates the sound samples and returns them as hex, converted to big-endian first when
	 * needed; a sound without data returns null. Formats made by createSound are already
	 * big-endian, so only others are converted.
	 */
	private static String encodeSound(SoundAnnotation sound) throws PDFException {
		try {
			byte[] audio = sound.getAudioData();
			if (audio == null)
				return null;
			AudioFormat format = sound.getAudioFormat();
			// The stream length is given in frames, e.g. 4000 bytes at a frame size of 4 give 1000
			// frames.
			long audioLength = (audio.length / format.getFrameSize());
			AudioInputStream audioInputStream = new AudioInputStream(new ByteArrayInputStream(audio), format, audioLength);

			AudioFormat conversionFormat = sound.getAudioFormat();
			if (!conversionFormat.isBigEndian()) {
				conversionFormat = new AudioFormat(conversionFormat.getEncoding(), conversionFormat.getSampleRate(),
								conversionFormat.getSampleSizeInBits(), conversionFormat.getChannels(), conversionFormat.getFrameSize(), conversionFormat.getFrameRate(), true);
				audioInputStream = AudioSystem.getAudioInputStream(conversionFormat, audioInputStream);
			}

			ByteArrayOutputStream out = new ByteArrayOutputStream();

			DeflaterOutputStream def = new DeflaterOutputStream(out);
			// Reading is done one frame at a time and stops at the first read that does not fill
			// the chunk; only full chunks are written.
			byte[] chunk = new byte[conversionFormat.getFrameSize()];

			int ret = audioInputStream.read(chunk);
			while (ret == chunk.length) {
				def.write(chunk);
				ret = audioInputStream.read(chunk);
			}

			def.flush();
			def.close();

			return PdfUtil.toHex(out.toByteArray());

		} catch (IOException e) {
			throw new PDFException("Error exporting sound annotation.");
		}
	}

	/**
	 * Fills the stream from an XFDF data element: raw mode with hex encoding decodes hex digits
	 * and keeps the filters, while filtered mode with ascii encoding stores the text bytes in the
	 * platform default charset. Any other combination throws.
	 */
	private static void readData(XMLElement annot, PdfStream soundStream) throws PDFException {
		String encoding = annot.getStringAttribute("encoding");
		String mode = annot.getStringAttribute("mode");

		if (PdfUtil.valueEquals((Object) mode, (Object) "raw") && PdfUtil.valueEquals((Object) encoding, (Object) "hex")) {
			String value = annot.getContent();

			// translate the hex into raw bytes
			ByteArrayBuilder buffer = new ByteArrayBuilder(512);
			// The content is read as hex pairs, skipping whitespace; an odd final digit is taken as
			// followed by 0. The data is stored still
			// encoded, and the filter names go into Filter so the stream is decoded on read.
			int nHigh = -1;
			for (int i = 0; i < value.length(); i++) {
				if (Character.isWhitespace(value.charAt(i))) {
					continue;
				}

				// Each non-space character is parsed as one hex digit, e.g. "4 1f" gives bytes
				// 0x41 and then 0xF0 for the lone final f.
				int nDigit = Integer.parseInt(value.substring(i, i + 1), 16);
				if (nHigh < 0) {
					nHigh = nDigit;
				} else {
					buffer.appendByte((byte) ((nHigh << 4) | nDigit));
					nHigh = -1;
				}
			}
			if (nHigh >= 0) {
				buffer.appendByte((byte) (nHigh << 4));
			}

			soundStream.setStreamData(buffer.getContents());

			String filter = annot.getStringAttribute("filter");
			if (filter != null) {
				// Filter names are comma-separated and kept in order, e.g. "FlateDecode" gives
				// [/FlateDecode].
				StringTokenizer tok = new StringTokenizer(filter, ",");
				PdfArray filters = new PdfArray();

				while (tok.hasMoreTokens()) {
					String t = tok.nextToken();
					filters.addItem(new PdfName(t));
				}

				soundStream.putStreamEntry("Filter", filters);
			}
		} else if (PdfUtil.valueEquals((Object) mode, (Object) "filtered")
						&& PdfUtil.valueEquals((Object) encoding, (Object) "ascii")) {
			// get the un-encoded bytes
			soundStream.setStreamData(annot.getContent().getBytes());
		} else {
			throw new PDFException("Unsupported mode / encoding combination: " + mode
							+ ", " + encoding);
		}
	}

	/**
	 * Reads the note text, the icon (defaulting to "Paperclip"), the file name from FS F and the
	 * embedded stream from FS EF F; any missing step leaves the name or stream null.
	 */
	private static FileAttachmentAnnotation createFileAttachment(PdfDictionary oAnnotDic) throws PDFException {
		String szText = null;
		if (oAnnotDic.get("Contents") != null) {
			szText = ((PdfString) oAnnotDic.get("Contents")).getTextValue();
		}

		// Get the file attachment icon
		String icon = "Paperclip";
		if (oAnnotDic.get("Name") != null) {
			icon = ((PdfName) oAnnotDic.get("Name")).getNameValue();
		}

		// get the embedded file stream
		String filename = null;
		PdfStream stream = null;
		PdfDictionary oFSDic = (PdfDictionary) PdfObject.resolve(oAnnotDic.get("FS"));
		if (oFSDic != null) {
			// set the associated file name
			PdfString fileRef = (PdfString) oFSDic.get("F");
			if (fileRef != null)
				filename = fileRef.getTextValue();

			// get the associated embedded file stream
			PdfDictionary oEmbeddedStreamDic = (PdfDictionary) PdfObject.resolve(oFSDic.get("EF"));
			if (oEmbeddedStreamDic != null) {
				stream = (PdfStream) PdfObject.resolve(oEmbeddedStreamDic.get("F"));
			}
		}

		// create the file attachment stream
		EmbeddedFileContent stmntHandler = new EmbeddedFileContent(stream, szText);
		FileAttachmentAnnotation annot = new FileAttachmentAnnotation(stmntHandler, filename, szText);
		annot.setIconName(icon);

		return annot;
	}

	/**
	 * Copies Contents, the stamp name from Name and the rotation from Rotate; the same method
	 * serves real stamps and the appearance-only fallback in buildAnnotation.
	 */
	private static StampAnnotation createStamp(PdfDictionary oAnnotDic) throws PDFException {

		StampAnnotation stamp = new StampAnnotation();

		// get the contents if any
		if (oAnnotDic.get("Contents") != null) {
			stamp.setContents(((PdfString) oAnnotDic.get("Contents")).getTextValue());
		}

		// get the stamp name
		if (oAnnotDic.get("Name") != null) {
			stamp.setStampName(((PdfName) oAnnotDic.get("Name")).getNameValue());
		}
		stamp.setStampRotation(PdfUtil.toInt(oAnnotDic.get("Rotate")));

		return stamp;
	}

	private static PopupAnnotation createPopup(PdfDictionary oAnnotDic) throws PDFException {
		// check to see if the popup is open or not
		PdfBoolean oOpen = (PdfBoolean) PdfObject.resolve(oAnnotDic.get("Open"));
		// A missing Open means the popup is closed.
		return new PopupAnnotation(oOpen != null && oOpen.getBooleanValue());
	}
}
