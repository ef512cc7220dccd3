/*
 * Turns a PDF image stream into the matching PdfImage subclass, choosing by image mask flag,
 * filter and then color space. getImage caches results in a WeakHashMap keyed by the stream, so an
 * entry can disappear once the stream is no longer reachable. createImage first copies the short
 * inline-image keys onto their full names in the same dictionary and always builds a new image
 * without caching. buildImage logs any failure and returns a FallbackImage of the declared size
 * instead.
 */
package com.solvalio.pdfViewer.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.log.ErrorLog;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.util.ValueUtil;
import com.solvalio.pdfViewer.colorspace.CmykColorSpace;
import com.solvalio.pdfViewer.colorspace.ColorSpace;
import com.solvalio.pdfViewer.colorspace.GrayColorSpace;
import com.solvalio.pdfViewer.colorspace.LabColorSpace;
import com.solvalio.pdfViewer.colorspace.RgbColorSpace;
import com.solvalio.pdfViewer.document.OptionalContent;
import com.solvalio.pdfViewer.document.RenderOptions;
import com.solvalio.pdfViewer.document.RenderState;

import java.util.WeakHashMap;

public class ImageFactory {
	/**
	 * Raw map from PdfStream to PdfImage; keys are held weakly, values strongly.
	 */
	private WeakHashMap imageCache;

	/**
	 * Short keys as used by PDF inline image dictionaries, each mapped to its full name by
	 * createImage.
	 */
	private static final String widthAbbrev = "W";
	private static final String heightAbbrev = "H";
	private static final String colorSpaceAbbrev = "CS";
	private static final String bpcAbbrev = "BPC";
	private static final String imageMaskAbbrev = "IM";
	private static final String decodeAbbrev = "D";
	private static final String filterAbbrev = "F";
	private static final String decodeParmsAbbrev = "DP";

	private static final String imageMaskName = "imagemask";
	private static final String decodeName = "decode";
	private static final String decodeParmsName = "DecodeParms";

	public ImageFactory() {
		imageCache = new WeakHashMap();
	}

	public PdfImage getImage(PdfStream imgDict, 
			RenderState renderContext, 
			RenderOptions renderOptions) throws PDFException {
		// A cache hit returns the same instance; a FallbackImage built after a failure is cached
		// as well, so a later call does not retry.
		PdfImage image = (PdfImage)imageCache.get(imgDict);

		if(image != null)
			return image;

		image = buildImage(imgDict, renderContext, renderOptions);

		imageCache.put(imgDict, image);

		return image;
	}

	public PdfImage createImage(PdfStream imgDict, 
			RenderState renderContext, 
			RenderOptions renderOptions) throws PDFException {
		// copyEntry writes into imgDict itself, so the caller's dictionary gains the full names:
		// an entry "W" of 20 also appears as "Width" 20.
		copyEntry(imgDict, colorSpaceAbbrev, "ColorSpace");
		copyEntry(imgDict, bpcAbbrev, "BitsPerComponent");
		copyEntry(imgDict, decodeAbbrev, decodeName);
		copyEntry(imgDict, this.filterAbbrev, "Filter");
		copyEntry(imgDict, heightAbbrev, "Height");
		copyEntry(imgDict, this.imageMaskAbbrev, imageMaskName);
		copyEntry(imgDict, widthAbbrev, "Width");
		copyEntry(imgDict, decodeParmsAbbrev, decodeParmsName);

		return buildImage(imgDict, renderContext, renderOptions);
	}

	private void copyEntry (PdfStream imgDict, String sourceKey, String destKey)
	{
		// Nothing is written when the short key is absent, so a dictionary that already uses full
		// names is left unchanged.
		if (imgDict.get(sourceKey) != null)
			imgDict.put(destKey, imgDict.get(sourceKey));
	}

	private PdfImage buildImage(PdfStream imgDict, 
			RenderState renderContext, RenderOptions renderOptions) throws PDFException {
		PdfImage image;

		try {
			// A true image mask flag produces a MaskImage without resolving any color space.
			if((imgDict.get(imageMaskName) != null) && ValueUtil.toBoolean(imgDict.get(imageMaskName))) {
				image = new MaskImage(imgDict);
			} else {
				PdfObject csType = PdfObject
						.resolve(imgDict.get("ColorSpace"));
				ColorSpace colorSpace = renderOptions.getColorSpaces()
						.resolve(csType, renderContext, renderOptions);
				ImageMask imageMask = null;
				OptionalContent oc = null;

				// A "mask" entry takes precedence over "smask"; the boolean tells ImageMask which
				// of the two it is reading.
				if(imgDict.get("mask") != null)
					imageMask = new ImageMask(imgDict, false);
				else if(imgDict.get("smask") != null)
					imageMask = new ImageMask(imgDict, true);

				PdfDictionary ocList = (PdfDictionary)PdfObject
						.resolve(imgDict.lookup("OC"));

				if(ocList != null)
					oc = new OptionalContent(ocList,
							renderOptions);

				// The filter is checked before the color space, so a DCT stream in CMYK becomes a
				// DctImage. JpxImage and Jbig2Image are built without the image mask.
				if( imgDict.hasFilter("DCTDecode") || imgDict.hasFilter("DCT")) {
					image = new DctImage(imgDict, colorSpace, imageMask);
					((BaseImage)image).setOptionalContent(oc);
				} else if( imgDict.hasFilter("JPXDecode")) {
					image = new JpxImage(imgDict, colorSpace);
					((BaseImage)image).setOptionalContent(oc);
				} else if(imgDict.hasFilter("JBIG2Decode")) {
					image = new Jbig2Image(imgDict);				
					((BaseImage)image).setOptionalContent(oc);
				} else if (colorSpace instanceof GrayColorSpace) {
					image = new GrayImage(imgDict, imageMask);
					((BaseImage)image).setOptionalContent(oc);
				} else if (colorSpace instanceof RgbColorSpace) {			
					image = new ColorImage(imgDict, colorSpace, imageMask);
					((BaseImage)image).setOptionalContent(oc);
				} else if (colorSpace instanceof CmykColorSpace) {
					image = new ColorImage(imgDict, colorSpace, imageMask);
					((BaseImage)image).setOptionalContent(oc);
				} else if (colorSpace instanceof LabColorSpace) {
					image = new CalibratedImage(imgDict, colorSpace, imageMask);
					((BaseImage)image).setOptionalContent(oc);			
				} else {
					image = new ColorImage(imgDict, colorSpace, imageMask);
					((BaseImage)image).setOptionalContent(oc);			
				}
			}
		} catch(Throwable t) {
			// Catching Throwable also covers runtime errors and class-cast failures from the casts
			// above.
			ErrorLog.logError(t, "Error creating image: ");

			// Fall back to a placeholder image of the declared size.
			RasterConverter rc = new RasterConverter(ValueUtil.toInt(imgDict.get("Width")), 
					ValueUtil.toInt(imgDict.get("Height")));
			// The placeholder relies on Width and Height being readable; an exception here leaves
			// the method.
			image = new FallbackImage(rc.toBufferedImage());
		}

		return image;
	}
}
