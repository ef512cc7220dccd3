/*
 * Holds the DCT (JPEG) compressed bytes of a PDF image stream together with its declared size,
 * bits per component, decode array, color space and optional mask. renderRegion decodes the JPEG
 * afresh through decodeJpeg on every call, scales it bilinearly when asked, then draws it onto an
 * ARGB copy so the mask can be applied. decodeJpeg picks a decoding path by color space type and
 * inspects the Adobe APP14 segment to decide whether the raw raster must be converted through the
 * PDF color space. getWidth and getHeight report the mask-enlarged size, while getImage returns
 * only a blank image of the declared size.
 */
package com.solvalio.pdfViewer.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.util.ValueUtil;
import com.solvalio.pdfViewer.colorspace.AdobeCmykFixer;
import com.solvalio.pdfViewer.colorspace.CmykColorSpace;
import com.solvalio.pdfViewer.colorspace.ColorSpace;
import com.solvalio.pdfViewer.colorspace.GrayColorSpace;
import com.solvalio.pdfViewer.colorspace.IndexColorSpace;
import com.solvalio.pdfViewer.colorspace.RgbColorSpace;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageDecoder;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * A class representing a JPEG image from a PDF.
 */
public class DctImage extends BaseImage {
	/**
	 * The decoded size equals the declared size unless a mask is present, in which case each
	 * dimension is the larger of image and mask.
	 */
	private int width, decodedWidth;
	private int height, decodedHeight;
	private double []decodeArray;
	private ColorSpace colorSpace;
	private byte[] jpegData;
	private int bitsPerComponent;
	private ImageMask mask;

	/**
	 * A constructor for a JPEG image from PDF dictionary, color space and mask.
	 * 
	 * @param imgDict The object's pdf dictionary.
	 * @param colorSpace The image's color space.
	 * @param mask The image's mask, or null.
	 * @throws PDFException
	 */
	public DctImage(PdfStream imgDict, ColorSpace colorSpace, ImageMask mask) throws PDFException {
		// Size and bits per component are read from lowercase keys and converted by ValueUtil.
		width = ValueUtil.toInt(imgDict.get("width"));
		height = ValueUtil.toInt(imgDict.get("height"));
		bitsPerComponent = ValueUtil.toInt(imgDict.get("bitspercomponent"));

		decodedWidth = width;
		decodedHeight = height;
		
		// The data is requested under the full filter name first; if that throws, the abbreviated
		// name is tried, and a second failure leaves the constructor with that PDFException.
		try {
			jpegData = imgDict.getFilteredData("DCTDecode");
		} catch(PDFException e) {
			jpegData = imgDict.getFilteredData("DCT");
		}

		this.mask = mask;
		
		if (this.mask != null) {
			// Example: a 100x80 image with a 200x160 mask gets a decoded size of 200x160, which is
			// what getWidth and getHeight then return.
			decodedWidth = Math.max(this.width, this.mask.getWidth());
			decodedHeight = Math.max(this.height, this.mask.getHeight());					
		}
		
		this.colorSpace = colorSpace;

		// The decode entry is cast to PdfArray before parsing, so it must be an array or absent.
		decodeArray =  parseDecodeArray((PdfArray)imgDict
				.get("decode"));
	}
	
	/*
	 * Decodes the JPEG data, converting it according to the color space where needed.
	 */
	private BufferedImage decodeJpeg() throws PDFException {
		// The decoder reads an in-memory stream over jpegData; the branches that need a raster as
		// well build a second decoder because this stream is already consumed.
		JPEGImageDecoder decoder = JPEGCodec.createJPEGDecoder(
				new ByteArrayInputStream(jpegData));

		try {
			BufferedImage image = null;

			if((colorSpace instanceof GrayColorSpace) || 
					(colorSpace instanceof IndexColorSpace)) {
				image = decoder.decodeAsBufferedImage();
				// 238 is the APP14 (Adobe) marker
				byte [][]markerData = decoder.getJPEGDecodeParam()
						.getMarkerData(238);

				// The raw raster is converted only when the first APP14 segment starts with
				// "adobe" in any case, is exactly 12 bytes long and its last byte is 0; otherwise
				// the codec's own BufferedImage is kept.
				if(markerData != null && markerData[0] != null) {
					if(new String(markerData[0]).toLowerCase().startsWith("adobe")) {
						if(markerData[0].length == 12) {
							if(markerData[0][11] == 0) {
								Raster raster = JPEGCodec.
										createJPEGDecoder(new ByteArrayInputStream(jpegData)).decodeAsRaster();
								image = ColorImage.convertRaster(jpegData, raster, 
										bitsPerComponent, decodeArray, colorSpace);
							}
						}
					}
				}
			} else if(colorSpace instanceof RgbColorSpace) {
				// RGB data needs no extra conversion, so the codec output is used directly.
				image = decoder.decodeAsBufferedImage();
			} else if(colorSpace instanceof CmykColorSpace) {
				ColorSpace cmykSpace = colorSpace;
				// CMYK is decoded as a raster so the codec applies no color conversion of its own.
				Raster raster = decoder.decodeAsRaster();

				byte [][]markerData = decoder.getJPEGDecodeParam()
						.getMarkerData(238);

				if(markerData != null && markerData[0] != null) {
					if(new String(markerData[0]).toLowerCase().startsWith("adobe")) {
						if(markerData[0].length == 12) {
							// When the last byte of the 12-byte Adobe segment is 2, AdobeCmykFixer
							// rewrites the raster before it is converted through the CMYK color
							// space.
							if(markerData[0][11] == 2) {
								raster = AdobeCmykFixer.fix(raster);
							}
						}
					}
				}

				image = ColorImage.convertRaster(jpegData, raster, 
						bitsPerComponent, decodeArray, cmykSpace);
			} else {
				// Failsafe, if it is some other color space, try to decode
				// and see if it is an adobe encoding and it is plain gray.
				image = decoder.decodeAsBufferedImage();

				byte [][]markerData = decoder.getJPEGDecodeParam()
				.getMarkerData(238);

				if(markerData != null && markerData[0] != null) {
					if(new String(markerData[0]).toLowerCase().startsWith("adobe")) {
						if(markerData[0].length == 12) {
							if(markerData[0][11] == 0) {
								Raster raster = JPEGCodec.
								createJPEGDecoder(new ByteArrayInputStream(jpegData)).decodeAsRaster();
								image = ColorImage.convertRaster(jpegData, raster, 
										bitsPerComponent, decodeArray, colorSpace);
							}
						}
					}
				}
			}

			return image;
		} catch (IOException e) {
			// Only a fixed message is carried into the PDFException.
			throw new PDFException("Error reading JPEG Image.");
		}
	}

	protected BufferedImage renderRegion(int w, int h) throws PDFException {
		BufferedImage dctImage = decodeJpeg();
		
		// Scaling happens only when both requested dimensions are below the declared ones: for a
		// declared 400x300, a 200x150 request is scaled but 200x400 is not.
		if (w < width && h < height) {
			dctImage = scaleImage(dctImage, w,h);
		}else if (mask != null) {
			// The mask may be larger than the image, so the image is scaled as well.
			if (decodedWidth > width && decodedHeight > height) {
				dctImage = scaleImage(dctImage, w, h);
			}
		}
		
		if (mask != null) {
			// The pixels are copied into an ARGB image because applyMask needs an alpha channel to
			// write into.
			BufferedImage source = new BufferedImage(dctImage.getWidth(), dctImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = source.createGraphics();
			g.drawImage(dctImage, 0,0, null);
			g.dispose();
			mask.applyMask(source);
			dctImage = source;
		}
		
		return dctImage;
	}

	private BufferedImage scaleImage(BufferedImage dctImage, 
			int w, int h) {
		ColorModel colorModel = dctImage.getColorModel();

		// The destination uses the source color model at the requested size, so its pixel layout
		// matches what the transform writes.
		WritableRaster raster = colorModel.createCompatibleWritableRaster(w, h);

		BufferedImage destImage = new BufferedImage(colorModel, raster, 
				colorModel.isAlphaPremultiplied(), null);

		if(PDFRenderHints.isImageSmoothReduction()) {
		}

		// Scale factors are taken against the declared size: a declared width of 400 and a request
		// of 200 give 0.5.
		double xScale = ((double)w / (double)width);
		double yScale = ((double)h / (double)height);


		AffineTransform transform = AffineTransform.getScaleInstance(xScale, yScale);

		AffineTransformOp bufferedOp = new AffineTransformOp(
				transform, AffineTransformOp. TYPE_BILINEAR);
		bufferedOp.filter(dctImage, destImage);

		return destImage;

	}

	/**
	 * Returns a blank image of the declared size, not the decoded picture.
	 */
	public synchronized BufferedImage getImage() {
		return createBlankImage(width, height);
	}

	/**
	 * Returns the decoded height, which may be the mask's height when the mask is taller.
	 */
	public int getHeight() {
		return decodedHeight;
	}

	public int getWidth() {
		return decodedWidth;
	}
}
