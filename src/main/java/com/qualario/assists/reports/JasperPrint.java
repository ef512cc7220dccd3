/*
 * Keeps a filled report's pages in a CachedArrayList instead of the base class's own list, and
 * keeps the first page resident. The constructor copies the name, page size, orientation, default
 * font and every page from an existing print, showing a progress message per page. An anchor-name
 * map is built lazily over the cached pages and discarded whenever a page is added or removed.
 */
package com.qualario.assists.reports;

import com.qualario.assists.gui.Application;
import com.qualario.assists.util.CachedArrayList;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRPrintAnchor;
import net.sf.jasperreports.engine.JRPrintAnchorIndex;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JasperReport;

public class JasperPrint extends net.sf.jasperreports.engine.JasperPrint {

	/**
	 * Shadows the base class's page storage; the add, remove and get methods below all use this
	 * list.
	 */
	private CachedArrayList pages = new CachedArrayList(12, 75, 75);

	/**
	 * Null means stale; it is rebuilt on the next getAnchorIndexes call.
	 */
	private transient Map anchorIndexes = null;
	private JasperReport jasperReport = null;

	/**
	 * Constructor.
	 */
	public JasperPrint(net.sf.jasperreports.engine.JasperPrint jp) throws JRException {

		// Call our base constructor from the super class
		//
		super();
		
		//
		// Copy the properties of the passed JasperPrint object
		//
		setName(jp.getName());
		setPageWidth(jp.getPageWidth());
		setPageHeight(jp.getPageHeight());
		setOrientation(jp.getOrientation());
		setDefaultFont(jp.getDefaultFont());

		// Tell the pages object to keep the first page resident
		//
		pages.setCacheFirst(true);
		
		//
		// Next, copy the page objects into our new cached list
		//
		List p = jp.getPages();
		if (p != null) {
			Application app = Application.instance;
			for (int i = 0; i < p.size(); i++) {

				// Pages are numbered from 1 in the message while being copied from index 0.
				app.displayIndeterminateProgress("Generating report page " + (i+1) );
				addPage((JRPrintPage) p.get(i));
			}
		}
	
	}

	public JasperReport getJasperReport() {
		return jasperReport;
	}

	public void setJasperReport(JasperReport jasperReport) {
		this.jasperReport = jasperReport;
	}

	public void addPage(int index, JRPrintPage page) {
		anchorIndexes = null;
		pages.add(index, page);
	}

	public void addPage(JRPrintPage page) {
		anchorIndexes = null;
		pages.add(page);
	}

	public JRPrintPage removePage(int index) {
		anchorIndexes = null;
		return (JRPrintPage) pages.remove(index);
	}

	public List getPages() {
		return pages;
	}

	/**
	 * Pages are indexed from 0 in the map; if two anchors share a name, the later one replaces the
	 * earlier.
	 */
	public synchronized Map getAnchorIndexes() {
		if (anchorIndexes == null) {
			anchorIndexes = new java.util.HashMap();

			int i = 0;
			for (Iterator itp = pages.iterator(); itp.hasNext(); i++) {
				JRPrintPage page = (JRPrintPage) itp.next();
				Collection elements = page.getElements();
				collectAnchors(elements, i, 0, 0);
			}
		}

		return anchorIndexes;
	}


	/**
	 * Records the anchors among the given elements, descending into frames.
	 */
	protected void collectAnchors(Collection elements, int pageIndex, int offsetX, int offsetY) {
		if (elements != null && elements.size() > 0) {
			JRPrintElement element = null;
			for (Iterator it = elements.iterator(); it.hasNext();) {
				element = (JRPrintElement) it.next();

				if (element instanceof JRPrintAnchor) {
					anchorIndexes.put(((JRPrintAnchor) element).getAnchorName(),
										  new JRPrintAnchorIndex(pageIndex, element, offsetX, offsetY));
				}

				// Frame offsets accumulate through nesting: a frame at (5, 5) holding a frame at
				// (10, 20) gives inner elements the offset (15, 25).
				if (element instanceof JRPrintFrame) {
					JRPrintFrame frame = (JRPrintFrame) element;
					collectAnchors(frame.getElements(), pageIndex, offsetX + frame.getX(), offsetY + frame.getY());
				}
			} //end while
		} //end if
	}

}
