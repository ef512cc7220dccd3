/*
 * Builds an ordered list of optional-content layers from the catalog's OCProperties default
 * configuration and maps each layer dictionary to its Layer. loadLayers reads the BaseState, ON
 * and OFF entries, then walks the Order array, descending into nested arrays. Each dictionary it
 * finds goes through addLayer, which appends to the list and records the mapping. getLayer serves
 * later lookups and creates a visible layer on demand, which is added only to the map.
 * registerLayer adds to both the map and the list.
 */
package com.solvalio.pdfViewer.document;

import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PDFArray;
import com.solvalio.pdf.objects.PDFDictionary;
import com.solvalio.pdf.objects.PDFName;
import com.solvalio.pdf.objects.PDFObject;
import com.solvalio.pdf.objects.PDFString;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

public class LayerList {
	/**
	 * Keyed by OCG dictionary; lookups here and in the ON/OFF sets rely on how PDFDictionary
	 * implements equals and hashCode.
	 */
	private Hashtable layersByDict = new Hashtable();
	/**
	 * Layers in Order-array traversal order; getLayerCount and getLayerAt index into this list.
	 */
	private Vector layers = new Vector();

	public Vector loadLayers(PDFDictionary catalog) throws PDFException {
		PDFDictionary dict = (PDFDictionary) PDFObject.resolve(catalog.lookup("OCProperties"));
		if (dict != null) {
			PDFDictionary d = (PDFDictionary) PDFObject.resolve(dict.lookup("D"));
			if (d != null) {
				PDFName baseState = (PDFName) PDFObject.resolve(d.lookup("BaseState"));
				// 1 means shown and 0 hidden; layers default to shown unless BaseState is OFF.
				int visible = 1;
				if (baseState != null && baseState.matches("OFF")) {
					visible = 0;
				}

				// Entries are resolved so membership can be tested against the resolved
				// dictionaries that come from Order.
				HashSet onSet = new HashSet();
				PDFArray onArray = (PDFArray) PDFObject.resolve(d.lookup("ON"));
				if (onArray != null) {
					for (int i = 0; i < onArray.size(); i++) {
						PDFObject ref = PDFObject.resolve(onArray.get(i));
						onSet.add(ref);
					}
				}

				HashSet offSet = new HashSet();
				PDFArray offArray = (PDFArray) PDFObject.resolve(d.lookup("OFF"));
				if (offArray != null) {
					for (int i = 0; i < offArray.size(); i++) {
						PDFObject ref = PDFObject.resolve(offArray.get(i));
						offSet.add(ref);
					}
				}

				PDFArray order = (PDFArray) PDFObject.resolve(d.lookup("Order"));
				// Without an Order array no layers are added, even if ON or OFF name some.
				for (int i = 0; order != null && i < order.size(); i++) {
					PDFObject ref = PDFObject.resolve(order.get(i));
					if (ref instanceof PDFDictionary) {
						addLayer((PDFDictionary) ref, visible, onSet, offSet);
					} else if (ref instanceof PDFArray) {
						PDFArray arr = (PDFArray) ref;
						// Text labels in a nested Order array are skipped; deeper arrays are walked.
						addNestedLayers(arr, visible, onSet, offSet);

					}
				}
			}
		}

		// Returns the live field, so later registerLayer calls show up in it; calling loadLayers
		// again appends duplicates.
		return layers;
	}

	/**
	 * Recurses once per nesting level; entries that are neither dictionaries nor arrays, such as
	 * text labels, are ignored.
	 */
	private void addNestedLayers(PDFArray arr, int visible, HashSet onSet, HashSet offSet) throws PDFException {
		for (int j = 0; j < arr.size(); j++) {
			PDFObject ref = PDFObject.resolve(arr.get(j));
			if (ref instanceof PDFDictionary) {
				addLayer((PDFDictionary) ref, visible, onSet, offSet);
			} else if (ref instanceof PDFArray) {
				addNestedLayers((PDFArray) ref, visible, onSet, offSet);
			}
		}
	}

	private void addLayer(PDFDictionary ocgDict, int defVisible, HashSet onSet, HashSet offSet) {
		PDFString name = (PDFString) ocgDict.lookup("Name");
		String strname = name.getString();
		int visible = defVisible;
		// ON takes precedence: a dictionary listed in both ON and OFF ends up visible, e.g.
		// BaseState OFF plus ON gives 1.
		if (onSet.contains(ocgDict)) {
			visible = 1;
		} else if (offSet.contains(ocgDict)) {
			visible = 0;
		}

		Layer layer = new Layer(strname, visible);
		layers.add(layer);
		// A dictionary reached twice in Order yields two list entries, while the map keeps only
		// the later Layer.
		layersByDict.put(ocgDict, layer);
	}

	/**
	 * Unknown dictionaries get a visible layer that is stored in the map but not the list, so
	 * getLayerCount does not change.
	 */
	public Layer getLayer(PDFDictionary ocgDict) {
		Layer layer = (Layer) layersByDict.get(ocgDict);
		if (layer == null) {
			PDFString name = (PDFString) ocgDict.lookup("Name");
			String strname = name.getString();
			layer = new Layer(strname, 1);
			layersByDict.put(ocgDict, layer);
		}

		return layer;
	}

	public void registerLayer(PDFDictionary ocgDict, Layer layer) {
		layersByDict.put(ocgDict, layer);
		layers.add(layer);
	}
	
	public int getLayerCount() {
		return layers.size();
	}

	public Layer getLayerAt(int i) {
		return (Layer) layers.get(i);
	}
}
