/*
 * Renders and measures fonts whose glyphs come from a Type3Program, scaling glyph-space widths and
 * outlines by the font size. Codes first pass through the encoding when the program uses one, and
 * then each glyph is looked up. Drawing, layout and measuring share one advance rule: the glyph
 * width is scaled and adjusted, character spacing is added, and word spacing is added for code 32.
 * Ascent and descent are stored per unit of size and multiplied by fontSize when requested. A
 * glyph that throws is skipped and adds no advance.
 */
package com.solvalio.pdfViewer.font;

import com.solvalio.pdf.text.TextRun;
import com.solvalio.pdfViewer.document.TextRenderState;
import com.solvalio.pdfViewer.font.descriptor.FontDescriptor;
import com.solvalio.pdfViewer.font.type3.Type3Glyph;
import com.solvalio.pdfViewer.font.type3.Type3Program;
import com.solvalio.pdfViewer.graphics.GraphicsState;

import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Vector;

public class Type3Font extends BaseFont {
	protected Type3Program prog;
	private double fontSize;
	private double ascent;
	private double descent;

	/**
	 * Leaves ascent and descent at zero, so any caller using this constructor directly must set
	 * them, as withSize does.
	 */
	private Type3Font(Type3Program prog_, double fontSize_, String fontName_, FontDescriptor fontDescriptor) {
		super(fontName_, fontDescriptor);
		prog = prog_;
		fontSize = fontSize_;
	}

	public Type3Font(Type3Program prog_, double fontSize_, String fontName_, FontDescriptor fontDescriptor, FontMetrics felib) {
		this(prog_, fontSize_, fontName_, fontDescriptor);

		// Font box bounds divided by units per em give size-independent values. For example, a max
		// Y of 800 with 1000 units per em stores 0.8, and getAscent at size 12 then returns 9.6.
		// Descent is negated so that a box extending below the baseline yields a positive value.
		ascent = prog_.getFontBBox().getMaxY()/ prog_.getUnitsPerEm();
		descent = -prog_.getFontBBox().getMinY()/ prog_.getUnitsPerEm();

		// If we have an empty program, we can fall back on the font metrics, if there are any
		if (ascent == 0 && felib != null)
			ascent = felib.getAscent() / prog_.getUnitsPerEm();

		if (descent == 0 && felib != null)
			descent = -felib.getDescent() / prog_.getUnitsPerEm();

	}

	public double getFontSize() {
		return fontSize;
	}

	public BaseFont withSize(float size_) {
		Type3Font font = new Type3Font(prog, size_, getName(), getFontDescriptor());
		// Copied because the private constructor does not recompute them from the program.
		font.ascent = ascent;
		font.descent = descent;
		return font;
	}

	/**
	 * Returns the input array itself when the program uses no encoding or when encoding throws.
	 */
	private char[] mapCodes(char[] codes_) {
		char[] ccodes = codes_;
		try {
			if (prog.usesEncoding())
				ccodes = applyEncoding(codes_);
		} catch (IOException e) {
			// keep the unmapped codes
		}
		return ccodes;
	}

	public double drawText(char[] codes_, GraphicsState gstate, TextRenderState textRenderState_, Stroke stroke_, AffineTransform baseTransform) {
		char[] ccodes = mapCodes(codes_);
		double fscale = fontSize / prog.getUnitsPerEm();
		// tx is a copy used only for fills, while stroke and clip go through the graphics
		// transform, so both are advanced in step for every glyph.
		AffineTransform tx = new AffineTransform(baseTransform);
		AffineTransform trans = gstate.graphics.getTransform();
		if (prog.getFontMatrix() != null) {
			// The font matrix is applied to the glyph together with the font size,
			// both on the text transform and on the graphics transform.
			tx.scale(fontSize, -fontSize);
			tx.concatenate(prog.getFontMatrix());
			gstate.graphics.scale(fontSize, -fontSize);
			gstate.graphics.transform(prog.getFontMatrix());
			// With a font matrix, fscale becomes the matrix X scale times the size. For example,
			// 0.001 × 12 = 0.012, so a 500-unit glyph width still gives an advance of 6.
			fscale = prog.getFontMatrix().getScaleX() * fontSize;
		} else {
			tx.scale(fscale, -fscale);
			gstate.graphics.scale(fscale, -fscale);
		}

		double width = 0.0f;
		for (int i = 0; i < ccodes.length; ++i) {
			try {
				Type3Glyph glyph = prog.getGlyph(ccodes[i]);

				if (textRenderState_.isFill()) {
					gstate.fill(glyph.getOutline(), tx);
				}
				if (textRenderState_.isStroke()) {
					gstate.graphics.setStroke(stroke_);
					gstate.stroke(glyph.getOutline());
				}
				if (textRenderState_.isClip()) {
					gstate.clip(glyph.getOutline());
				}

				// Get the width and additional modifications from text state
				double cwidth = adjustWidth(codes_[i], (glyph.getWidth() * fscale));
				cwidth += textRenderState_.getCharSpacing();
				// If code is space
				if (ccodes[i] == 32) {
					cwidth += textRenderState_.getWordSpacing();
				}

				width += cwidth;
				// Remove scale when translating
				double offset = cwidth / fscale;

				// Writing mode 0 advances along X; any other value moves along negative Y.
				if (prog.getWritingMode() == 0) {
					gstate.graphics.translate(offset, 0);
					tx.translate(offset, 0);
				} else {
					tx.translate(0, -offset);
					gstate.graphics.translate(0, -offset);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Restores the graphics transform saved before scaling, so later drawing does not inherit
		// the glyph scaling or advances.
		gstate.graphics.setTransform(trans);
		return width;
	}

	public double getHeight() {
		return prog.getFontBBox().getHeight() * fontSize / prog.getUnitsPerEm();
	}

	public double getAscent() {
		return ascent*fontSize;
	}

	public double getDescent() {
		return descent*fontSize;
	}

	public double getCharWidth(char c_) {
		double fscale = fontSize/ prog.getUnitsPerEm();
		try {
			char c = c_;
			if (prog.usesEncoding() && encoding != null)
				c = encoding.getCode((int) c_);
			Type3Glyph glyph = prog.getGlyph(c);
			return adjustWidth(c_, (glyph.getWidth() * fscale));
		} catch (Exception e) {
			if (com.solvalio.util.Debug.isEnabled())
				e.printStackTrace();
			// When the glyph lookup throws, a set missing width is returned; otherwise half the
			// font size is used.
			if (missingWidth != -1)
				return missingWidth;
			else
				return fontSize/2;
		}
	}

	public TextRun layoutText(char[] codes_, TextRenderState textRenderState_) {
		char[] ccodes = mapCodes(codes_);
		double width = 0;
		double fscale = fontSize/ prog.getUnitsPerEm();
		Vector offsets = new Vector();
		for (int i = 0; i < ccodes.length; ++i) {
			try {
				Type3Glyph glyph = prog.getGlyph(ccodes[i]);
				double cwidth = (glyph.getWidth() * fscale);
				cwidth = adjustWidth(codes_[i], cwidth);
				cwidth += textRenderState_.getCharSpacing();

				// If the code is space
				if (ccodes[i] == 32) {
					cwidth += textRenderState_.getWordSpacing();
				}

				// Each offset is the start position of its glyph, recorded before that glyph's
				// advance is added. Glyphs that throw add no entry, so offsets can be shorter than
				// the codes.
				offsets.add(new Double(width));
				width += cwidth;
			} catch (Exception e) {
				if (com.solvalio.util.Debug.isEnabled())
					e.printStackTrace();
			}
		}

		// The text is built from the raw input codes: through applyEncoding when no Unicode map
		// exists, otherwise through the map.
		if (getUnicodeMap() == null) {
			try {
				codes_ = applyEncoding(codes_);
			} catch (IOException e) {
				// keep the unmapped codes
			}
			return new TextRun(new String(codes_), width, offsets, getAscent(), getDescent(), getCharWidth(' '));
		} else {
			String str = getUnicodeMap().toUnicode(codes_);
			return new TextRun(str, width, offsets, getAscent(), getDescent(), getCharWidth(' '));
		}
	}

	//////////////////////////////////////////////////////////////
	// Text Measurement. Adds char spacing and word spacing
	//  to the glyph widths.
	//////////////////////////////////////////////////////////////
	public double measureText(char[] codes_, TextRenderState textRenderState_) {
		// Sums the same per-glyph advance as layoutText without recording offsets; a glyph that
		// throws has its stack trace printed and is skipped.
		char[] ccodes = mapCodes(codes_);
		double width = 0;
		double fscale = fontSize / prog.getUnitsPerEm();

		for (int i = 0; i < ccodes.length; ++i) {
			try {
				Type3Glyph glyph = prog.getGlyph(ccodes[i]);
				double cwidth = (glyph.getWidth() * fscale);
				cwidth = adjustWidth(codes_[i], cwidth);
				cwidth += textRenderState_.getCharSpacing();

				// If the code is space
				if (ccodes[i] == 32) {
					cwidth += textRenderState_.getWordSpacing();
				}

				width += cwidth;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return width;
	}
	
	public Type3Program getProgram() {
		return prog;
	}
}
