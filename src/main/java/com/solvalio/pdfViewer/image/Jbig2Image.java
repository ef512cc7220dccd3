/*
 * Wraps a 1-bit JBIG2-encoded PDF image stream and the optional globals stream named in its decode
 * parameters. renderRegion decodes with Jbig2Decoder on every call and uses the first page. When
 * both requested dimensions are smaller than the declared ones, it remaps the packed bilevel data
 * to an 8-bit gray raster of the requested size shown through a fixed palette. Otherwise it
 * returns the page's own image. The static decodePages and firstPage decode straight from a stream
 * with the same globals lookup.
 */
package com.solvalio.pdfViewer.image;

import com.solvalio.jbig2.decoder.Jbig2Decoder;
import com.solvalio.jbig2.error.Jbig2Exception;
import com.solvalio.jbig2.page.Jbig2Page;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.util.ValueUtil;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Vector;

public class Jbig2Image extends BaseImage {
	private int width;
	private int height;
	private byte[] jbig2Data;
	private byte[] globalsData;
	private static final String globalsKey = "JBIG2Globals";
	/**
	 * Shared by every instance and passed to ImageTools.remapPacked on each reduced render;
	 * changing its contents would change all renders.
	 */
	private static final byte[] decodeArray = new byte[] { -1, 0 };
	private static IndexColorModel grayPalette;
	/**
	 * A single band at offset 0, since the array's one element starts at zero.
	 */
	private static final int[] bandOffsets = new int[1];

	static {
		// Identity palette: index g maps to gray level g in all three channels, so a remapped byte
		// value is its own intensity.
		byte[] palette = new byte[256];

		for (int g = 0 ; g < palette.length; g++) {
			palette[g] = (byte)g;
		}

		grayPalette = new IndexColorModel(8, 256, palette, palette, palette);
	}

	public Jbig2Image(PdfStream imgDict) throws PDFException {
		// Any value other than 1 bit per component is rejected before the data is read.
		if(ValueUtil.toInt(imgDict.get("bitspercomponent"))
				!= 1)
			throw new PDFException("Invalid JBIG2 Image");

		width = ValueUtil.toInt(imgDict.get("width"));
		height = ValueUtil.toInt(imgDict.get("height"));
		jbig2Data = imgDict.getFilteredData("JBIG2Decode");

		// Globals are fetched once here and reused for every render.
		globalsData = getGlobals(imgDict);
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	protected BufferedImage renderRegion(int w, int h) throws PDFException {
		try {
			Vector pages = Jbig2Decoder
			.decode(globalsData,
					jbig2Data, true);
			// A null or empty page list becomes a PDFException.
			if (pages == null || pages.size() <= 0)
				throw new PDFException("No JBIG2 Pages Present");

			Jbig2Page page = (Jbig2Page)pages.get(0);

			// Use the full page image unless both dimensions are reduced.
			if(w >= width || h >= height)
				return page.getImage();

			// Map the packed bilevel data through the decode values into 8-bit gray at the requested size.
			byte []rasterData = page.getData();

			// The declared size has to be covered by the decoded page data.
			long rowBytes = ((long)width + 7) / 8;
			if(rasterData == null || width <= 0 || height <= 0
					|| rowBytes * height > rasterData.length)
				return page.getImage();

			// The packed raster reads 1 bit per pixel over the declared width and height.
			WritableRaster raster = Raster.createPackedRaster(new DataBufferByte(rasterData, rasterData.length),
					width, height, 1, null);

			byte []dataArray = ImageTools.remapPacked (raster, decodeArray, w, h);			
			
			// The remapped bytes are read as w by h pixels, one byte each with a row stride of w.
			raster = Raster.createInterleavedRaster(new DataBufferByte(dataArray,  dataArray.length), w, h, w, 1, bandOffsets, null);
			
			return new BufferedImage (grayPalette, raster, false, null);
		} catch(Jbig2Exception e) {
			throw new PDFException(e.getMessage());
		}
	}

	/**
	 * Returns a blank image of the declared size, not the decoded page.
	 */
	public synchronized BufferedImage getImage() {
		return createBlankImage(width, height);
	}

	/**
	 * Returns all decoded pages; decoder exceptions are not wrapped.
	 */
	public static Vector decodePages(PdfStream imgDict) throws PDFException, Jbig2Exception {
		byte []jbig2Data = imgDict.getFilteredData("JBIG2Decode");
		byte []globalData = getGlobals(imgDict);
		return Jbig2Decoder.decode(globalData, jbig2Data, true); 
	}

	/*
	 * Gets the globals stream from the decode parms, if present.
	 */
	private static byte[] getGlobals(PdfStream imgDict) throws PDFException {
		// Returns null when there are no decode parameters for JBIG2 or no globals entry; that
		// null goes on to the decoder.
		PdfDictionary decodeParms = findDecodeParms(imgDict);

		if(decodeParms != null) {
			PdfStream globals = (PdfStream)PdfObject.resolve(decodeParms.get(globalsKey));

			if(globals != null)
				return globals.getDecodedData();
		}

		return null;
	}

	/*
	 * Find the decode parms dictionary associated to the JBIG2 filter.
	 */
	private static PdfDictionary findDecodeParms(PdfStream imgDict) {
		PdfObject filter = imgDict
				.get("filter");

		if(filter == null)
			return null;

		// With a filter array, DecodeParms is read as a parallel array and the first JBIG2Decode
		// position holding a dictionary supplies the result.
		if(filter instanceof PdfArray) {
			PdfArray filterArray = (PdfArray)filter;
			PdfArray decodeParmsArray = (PdfArray)imgDict
					.get("DecodeParms");

			for(int f = 0; f < filterArray.size(); f++) {
				// Each filter element is cast to PdfName, so the array must hold names only.
				if(((PdfName)filterArray.getElement(f)).matches("JBIG2Decode")) {
					if(decodeParmsArray != null && decodeParmsArray.getElement(f) != null) {
						if(decodeParmsArray.getElement(f) instanceof PdfDictionary)
							return (PdfDictionary)decodeParmsArray.getElement(f);
					}
				}
			}

			return null;
		} else if(filter instanceof PdfName) {
			// With a single filter name, DecodeParms is cast to a dictionary directly.
			PdfName filterName = (PdfName)filter;

			if(filterName.matches("JBIG2Decode"))
				return (PdfDictionary)imgDict
						.get("DecodeParms");
			else
				return null;
		}

		// Any other filter object type yields no decode parameters.
		return null;
	}

	public static Jbig2Page firstPage(PdfStream imgDict) throws Jbig2Exception, PDFException {
		byte []jbig2Data = imgDict.getFilteredData("JBIG2Decode");
		byte []globalData = getGlobals(imgDict);
		Vector pages = Jbig2Decoder.decode(globalData, jbig2Data, true);
		
		if(pages != null && pages.size() > 0)
			return (Jbig2Page)pages.get(0);
		
		// An empty or null page list is reported as Jbig2Exception here, unlike renderRegion,
		// which throws PDFException.
		throw new Jbig2Exception("No JBIG2 Pages.");	
	}
}
