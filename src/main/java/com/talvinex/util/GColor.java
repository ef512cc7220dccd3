package com.talvinex.util;

import java.awt.Color;

/**
 * Reads the colour strings of the resource bundles and preferences.
 */
public class GColor {

	/**
	 * Parses a colour string: hex "#RRGGBB", "0xRRGGBB" or "#AARRGGBB", or the signed ARGB
	 * decimal that Preference.setColor stores (e.g. -65536 is opaque red).
	 *
	 * @return the colour, or dflt when the value is null or can't be read
	 */
	public static Color getColor(String value, Color dflt) {
		if (value == null) return dflt;
		String s = value.trim();
		try {
			long v = Long.decode(s).longValue();
			// a decimal ARGB value, a negative value or more than six hex digits carries its own alpha
			boolean hex = s.startsWith("#") || s.regionMatches(true, 0, "0x", 0, 2);
			int digits = s.length() - (s.startsWith("#") ? 1 : 2);
			if (v < 0 || !hex || digits > 6) return new Color((int) v, true);
			return new Color((int) v);
		} catch (NumberFormatException e) {
			return dflt;
		}
	}
}
