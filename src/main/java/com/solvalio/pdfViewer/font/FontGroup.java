/*
 * Wraps an array of fonts as a single font. Every drawing, measuring and metric call goes to the
 * font at index 0, so the array must hold at least one font. The group keeps its own name and
 * size, and resizing rebuilds every member font at the new size.
 */
package com.solvalio.pdfViewer.font;

import com.solvalio.pdf.text.TextRun;
import com.solvalio.pdfViewer.document.TextRenderState;
import com.solvalio.pdfViewer.graphics.GraphicsState;

import java.awt.Stroke;
import java.awt.geom.AffineTransform;

// A group of fonts that delegates drawing and measuring to the first font of the group.
public class FontGroup extends BaseFont {
	/**
	 * Member fonts. Only index 0 is consulted by the delegating methods; the rest are carried
	 * along by withSize.
	 */
	private BaseFont fonts[];
	private double fontSize;

	public FontGroup(String name_, double fontSize_, BaseFont fonts_[]) {
		super(name_, null);
		fontSize = fontSize_;
		fonts = fonts_;
	}

	@Override
	public BaseFont withSize(float size_) {
		// Resizes each member, not only the first, so all members of the new group share the size
		// passed in.
		BaseFont newFonts[] = new BaseFont[fonts.length];
		for (int i = 0; i < fonts.length; i++) {
			newFonts[i] = fonts[i].withSize(size_);
		}
		return new FontGroup(getName(), size_, newFonts);
	}

	@Override
	public double getFontSize() {
		return fontSize;
	}

	@Override
	public double drawText(char[] codes_, GraphicsState gstate, TextRenderState textState, Stroke stroke_,
			AffineTransform baseTransform) {
		return fonts[0].drawText(codes_, gstate, textState, stroke_, baseTransform);
	}

	@Override
	public double measureText(char[] codes_, TextRenderState textState) {
		return fonts[0].measureText(codes_, textState);
	}

	@Override
	public double getCharWidth(char c_) {
		return fonts[0].getCharWidth(c_);
	}

	@Override
	public TextRun layoutText(char[] codes_, TextRenderState textState) {
		TextRun ret = fonts[0].layoutText(codes_, textState);
		// When the group has its own Unicode map, it replaces the text produced by the first font,
		// while that font's widths and offsets are kept.
		if (getUnicodeMap() != null)
			ret.setText(getUnicodeMap().toUnicode(ret.getText().toCharArray()));
		return ret;
	}

	@Override
	public double getHeight() {
		return fonts[0].getHeight();
	}

	@Override
	public double getAscent() {
		return fonts[0].getAscent();
	}

	@Override
	public double getDescent() {
		return fonts[0].getDescent();
	}

}
