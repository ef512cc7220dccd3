package com.solvalio.pdf.text;

import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.util.StringUtil;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

public class TextRun implements Comparable
{
	private String text;
	private Vector charOffsets;
	private double descent, ascent, stringWidth, angle, baseWidth;
	private AffineTransform transform;
	private Rectangle2D bounds;
	private Point2D.Double topLeft, bottomLeft, topRight, bottomRight;
	private Line2D.Double baseline;
	
	private static final double UNIT_SCALE = 1;
	
	 public TextRun (String text, double width, Vector offsets, double descent, double ascent, double baseWidth){
		this.text = text;
		stringWidth = width;
		this.descent = descent;
		this.ascent = ascent;
		this.baseWidth = baseWidth;
		transform = new AffineTransform();
		charOffsets = new Vector (offsets);
		bounds = new Rectangle2D.Double(0, -this.descent, width, this.ascent + this.descent);
		updateGeometry();
	}

	/**
	 * Changes the text for this run
	 * @param t the new text
	 */
	public void setText (String t){
		// charOffsets is not adjusted to the new text.
		text = t;
	}
	
	/**
	 * Changes the transform for this run, updating the run geometry
	 * @param t the new transform
	 */
	public void setTransform (AffineTransform t){
		// The transform is stored by reference; bounds stay in text space and only the derived
		// geometry is recomputed.
		transform = t;
		updateGeometry ();
	}

	/**
	 * Adds a character and the specified gap to the run.  The added char and gap
	 * are added in text space.
	 * @param c the character to add.
	 * @param gap the width of the character plus any kerning or spacing in text space
	 */
	public void appendChar (char c, double gap) {
		// The offset is taken before the gap is added, so it marks where the character starts:
		// width 10 and gap 5 give offset 10 and width 15.
		charOffsets.add (new Double (stringWidth));
		stringWidth += gap;
		bounds = new Rectangle2D.Double (0, -descent, stringWidth, ascent+descent);
		updateGeometry ();
		text = text + c;
	}

	/**
	 * otherRun's transform is not consulted; its offsets are taken as lying in this run's text
	 * space, shifted by our current width.
	 */
	public void appendRun (TextRun otherRun) {
		for (int i = 0; i < otherRun.charOffsets.size(); i++){
			double off = ((Double)otherRun.charOffsets.get (i)).doubleValue ();
			charOffsets.add (new Double (off + stringWidth));
		}
		stringWidth += otherRun.stringWidth;
		bounds = new Rectangle2D.Double (0, -descent, stringWidth, ascent+descent);
		updateGeometry ();
		text = text + otherRun.text;
	}

	public void appendWithGap (TextRun otherRun, double gap) {
		//Update our bounds to include all of the other characters
		GeneralPath newpath = new GeneralPath (getOutline ());
		newpath.append (otherRun.getOutline (),true);
		try {
			// Both outlines are mapped back through the inverse transform, so bounds covers both
			// runs in this run's text space. If the transform is singular, bounds and geometry
			// stay unchanged while text and offsets are still appended.
			bounds = transform.createInverse ().createTransformedShape (newpath).getBounds2D ();
			updateGeometry ();
		} catch (NoninvertibleTransformException e){
			if (com.solvalio.common.Debug.isEnabled())
				e.printStackTrace ();
		}

		//Add a space if needed
		if (gap > getScaledWidth ()*0.3){
			text += ' ';
			charOffsets.add (new Double (stringWidth));
		}
		
		//Add the gap and the char offsets from otherRun, adjusted for the new position
		stringWidth += gap / Math.sqrt (transform.getScaleX ()*transform.getScaleX () + transform.getShearY ()*transform.getShearY ());
		for (int i = 0; i < otherRun.charOffsets.size(); i++){
			double off = ((Double)otherRun.charOffsets.get (i)).doubleValue ();
			charOffsets.add (new Double (off + stringWidth));
		}
		stringWidth += otherRun.getStringWidth ();
		text = text + otherRun.text;
	}

	/**
	 * Advances the string position
	 * @param advance the amount to add to the string width
	 */
	public void advance (double advance) {
		// Extends the width without adding an offset or changing bounds.
		stringWidth += advance;
	}

	/**
	 * Removes all characters that do not lie within the given rectangle, which is
	 * given in the coordinates produced by this run's transform
	 * @param area the area to clip to
	 * @return true if any characters remain in this run, false otherwise
	 */
	public boolean clipToRect (Rectangle2D area) {
		Rectangle2D.Double rect = new Rectangle2D.Double ();
		double constrainedStart = -1, constrainedEnd = -1;
		int startIdx = -1, endIdx = -1;
		
		// Only the first contiguous stretch of characters whose probe meets the area is kept; the
		// scan stops at the first miss after a hit. Offsets 0, 6 and width 12 give probes at x
		// 2..4 and 8..10.
		for (int i = 0; i < charOffsets.size(); i++){
			double curOffset = ((Double)charOffsets.get (i)).doubleValue ();
			// The last character has no following offset, so its advance runs to stringWidth.
			double curWidth = stringWidth - curOffset;
			if (i < charOffsets.size()-1){
				curWidth = ((Double)charOffsets.get (i+1)).doubleValue ()-curOffset;
			}
			
			//Create a rectangle to test for intersection within the char width
			rect.x = curOffset + curWidth/3;
			// Probe box covers the middle third of the character's advance, from half the descent
			// below the baseline up to the baseline; a glyph only brushing the area at its edges
			// is not counted.
			rect.width = curWidth/3;
			rect.y = -0.5*descent;
			rect.height = -rect.y;
			
			boolean inside = transform.createTransformedShape (rect).intersects (area);
			
			if (constrainedStart == -1){
				if (inside){
					constrainedStart = curOffset;
					startIdx = i;
				}
			} else {
				if (!inside){
					constrainedEnd = curOffset;
					endIdx = i;
					break;
				}
			}
		}
		
		//We didn't find any position in the range, return false
		if (constrainedStart == -1)
			return false;
		
		//If we didn't find an end point, use the end of string
		if (constrainedEnd == -1){
			constrainedEnd = stringWidth;
			endIdx = text.length ();
		}
		
		//Update the text and bounds
		text = text.substring (startIdx, endIdx);
		charOffsets = new Vector (charOffsets.subList (startIdx, Math.min (endIdx, charOffsets.size ())));
		stringWidth = constrainedEnd;
		
		bounds = new Rectangle2D.Double (constrainedStart, -descent, constrainedEnd-constrainedStart, ascent + descent);
		updateGeometry ();
		return true;
	}
	
	public double getStringWidth (){
		return stringWidth;
	}
	
	private static int indexOfMatch (String searchTerm, String searchString,
      boolean isCaseSensitive, boolean isWholeWords, int startIdx) {

		if (searchTerm == null || searchString == null)
			return -1;

		int idx;
		if (!isCaseSensitive) {
			// Case folding lowercases both strings before searching.
			idx = searchString.toLowerCase().indexOf(searchTerm.toLowerCase(), startIdx);
		} else {
			idx = searchString.indexOf(searchTerm, startIdx);
		}
		if (idx >= 0 && isWholeWords) {
			// A match touching a letter or digit on either side is skipped and the search resumes
			// one character later, once per rejected match.
			if (idx > 0 && isWordChar(searchString.charAt(idx - 1)))
				// we have a match but preceded by a word char. Check with next
				// match.
				return indexOfMatch(searchTerm, searchString, isCaseSensitive,
						isWholeWords, idx + 1);
			if (idx + searchTerm.length() < searchString.length()
					&& isWordChar(searchString.charAt(idx + searchTerm.length())))
				// we have a match but followed by a word char. Check with next
				// match.
				return indexOfMatch(searchTerm, searchString, isCaseSensitive,
						isWholeWords, idx + 1);
		}
		return idx;
	}

	private static boolean isWordChar(char c) {
		// Only ASCII letters and digits count, so accented letters act as word boundaries.
		if (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z'))
			return true;
		if ('0' <= c && c <= '9')
			return true;
		return false;
	}

	private static String getPrefix(String searchString, int searchIdx) {
		//Returns the prefix of the string, used in the html search results display
				// It is limited to at most prevoffset characters
				int prevoffset = 10;
		// Near the start the whole prefix is returned; otherwise the cut text is trimmed through
		// its first space so no partial word is shown.
		if (searchIdx - prevoffset <= 0)
			return searchString.substring(0, searchIdx);

		String rtn = searchString.substring(searchIdx - prevoffset, searchIdx);
		int firstSpace = rtn.indexOf(" ");
		if (firstSpace >= 0) {
			rtn = rtn.substring(firstSpace + 1);
		}
		return rtn;
	}

	private static String getSuffix(String searchString, int searchIdxEnd) {
		//Returns the suffix of the string, used in the html search results display
				// It is limited to at most suffixoffset characters
				int suffixoffset = 30;
		if (searchIdxEnd + suffixoffset >= searchString.length())
			return searchString.substring(searchIdxEnd, searchString.length());

		String rtn = searchString.substring(searchIdxEnd, searchIdxEnd + 30);
		// Trimmed back to the last space so the suffix ends on a whole word.
		int lastSpace = rtn.lastIndexOf(" ");
		if (lastSpace >= 0) {
			rtn = rtn.substring(0, lastSpace);
		}
		return rtn;
	}

	public static Vector findMatches(String searchTerm, Vector runs, int pageNum,
      boolean matchCase, boolean matchWord, double dxPage, double dyPage) {
		Vector rvPosistions = new Vector();
		if (runs == null || runs.size() <= 0)
			return rvPosistions;

		for (int y = 0; y < runs.size(); y++) {
			TextRun run = (TextRun) runs.get(y);
			if (run == null)
				continue;
			String runText = run.getText();
			int iSearchIdx = indexOfMatch(searchTerm, runText, matchCase, matchWord, 0);
			while (iSearchIdx >= 0) {
				// Create a reduced offset vector for the new run corresponding
				// to
				// the search
				Vector runOffsets = new Vector();

				// Relies on charOffsets holding one entry per character of text; offsets are
				// rebased so the match starts at 0.
				double startOffset = ((Double) run.charOffsets.get(iSearchIdx)).doubleValue();
				runOffsets.add(new Double(0));
				for (int z = iSearchIdx + 1; z < iSearchIdx + searchTerm.length(); z++) {
					double newOffset = ((Double) run.charOffsets.get(z)).doubleValue() - startOffset;
					runOffsets.add(new Double(newOffset));
				}

				// Match width runs to the offset of the character after the match, or to the run's
				// end when the match ends the run.
				double newWidth = run.stringWidth - startOffset;
				if (run.charOffsets.size() >= iSearchIdx + searchTerm.length() + 1)
					newWidth = ((Double) run.charOffsets.get(iSearchIdx
							+ searchTerm.length())).doubleValue()
							- startOffset;

				// Page shift first, then the run's own transform, then a move along the baseline
				// to the match start, so the new run sits exactly over the matched characters.
				AffineTransform trans = new AffineTransform();
				trans.translate(-dxPage, -dyPage);
				trans.concatenate(run.getTransform());
				trans.translate(startOffset, 0);

				TextRun newRun = new TextRun(searchTerm, newWidth, runOffsets,
						run.descent, run.ascent, run.baseWidth);
				newRun.setTransform(trans);

				rvPosistions.add(new TextPosition(searchTerm, newRun.getOutline(),
						newRun.getCorners(), newRun.angle));

				// Searching again from one past the match start lets overlapping matches be
				// reported.
				iSearchIdx = indexOfMatch(searchTerm, runText, matchCase, matchWord,
						iSearchIdx + 1);
			}
		}

		return rvPosistions;
	}

	public static Vector findTaggedMatches(String searchTerm, Vector runs,
      int pageIndex, boolean matchCase, boolean matchWord, double dxPage,
      double dyPage) {
		Vector rvPosistions = new Vector();
		if (runs == null || runs.size() <= 0)
			return rvPosistions;

		for (int y = 0; y < runs.size(); y++) {
			TextRun run = (TextRun) runs.get(y);
			if (run == null)
				continue;
			String runText = run.getText();
			int iSearchIdx = indexOfMatch(searchTerm, runText, matchCase, matchWord, 0);
			while (iSearchIdx >= 0) {
				int yMatchIdxEnd = iSearchIdx + searchTerm.length();
				String prefix = getPrefix(runText, iSearchIdx);
				String suffix = getSuffix(runText, yMatchIdxEnd);
				String match = runText.substring(iSearchIdx, yMatchIdxEnd);
				// Label shows the page index, up to 10 characters before and 30 after the match,
				// with the match in bold.
				String displayStr = new StringBuffer("<html> (P").append(
						pageIndex).append(") ").append(prefix).append("<b>").append(
						match).append("</b>").append(suffix).append(" </html> ").toString();

				// Create a reduced offset vector for the new run corresponding
				// to
				// the search
				Vector runOffsets = new Vector();
				double startOffset = ((Double) run.charOffsets.get(iSearchIdx)).doubleValue();
				runOffsets.add(new Double(0));
				for (int z = iSearchIdx + 1; z < iSearchIdx + searchTerm.length(); z++) {
					double newOffset = ((Double) run.charOffsets.get(z)).doubleValue() - startOffset;
					runOffsets.add(new Double(newOffset));
				}

				double newWidth = run.stringWidth - startOffset;
				if (run.charOffsets.size() >= iSearchIdx + searchTerm.length() + 1)
					newWidth = ((Double) run.charOffsets.get(iSearchIdx
							+ searchTerm.length())).doubleValue()
							- startOffset;

				TextRun newRun = new TextRun(searchTerm, newWidth, runOffsets,
						run.descent, run.ascent, run.baseWidth);

				AffineTransform trans = new AffineTransform();
				trans.translate(-dxPage, -dyPage);
				trans.concatenate(run.getTransform());
				trans.translate(startOffset, 0);
				newRun.setTransform(trans);

				MatchHighlight matches = new MatchHighlight(pageIndex,
						displayStr, newRun);
				rvPosistions.add(matches);

				iSearchIdx = indexOfMatch(searchTerm, runText, matchCase, matchWord,
						iSearchIdx + 1);
			}
		}
		return rvPosistions;
	}

	/**
	 * Builds a combined vector of text runs where all consecutive runs on the same baseline have been combined
	 * @param unsortedRuns the unsorted vector of text runs
	 * @param h whether runs of clearly different height are kept separate
	 * @return a new vector containing all merged runs
	 **/
	public static Vector mergeRuns (Vector unsortedRuns, boolean h){
		Vector rtn = new Vector ();
		if (unsortedRuns == null || unsortedRuns.size() <= 0)
			return rtn;

		TextRun lastRun = (TextRun) unsortedRuns.get (0);
    	rtn.add (lastRun);
    	
    	//Find all the text runs that are on the same baseline
    	for (int i = 1; i < unsortedRuns.size(); i++){
    		TextRun curTextRun = (TextRun)unsortedRuns.get (i);
    		
    		if (!TextRun.sameBaseline (lastRun, curTextRun)){
    			rtn.add (curTextRun);
    			lastRun = curTextRun;
    			continue;
    		}
    		
    		Line2D curBaseline = curTextRun.getBaseline ();
    		Line2D lastBaseline = lastRun.getBaseline ();
    		    			
    		//This may be a shadow - make sure it's at a different point than the last character
    		if (StringUtil.isEqual(curTextRun.getText(), lastRun.getText ()) && 
    				curBaseline.getP1().distance (lastBaseline.getP1()) <= 0.15*lastRun.getScaledWidth ()){
    			continue;
    		}
    		if (h && Math.abs (curTextRun.getHeight() - lastRun.getHeight ()) > 0.1*lastRun.getHeight()){
    			rtn.add (curTextRun);
    			lastRun = curTextRun;
    			continue;
    		}

    		//Make sure it's on the same baseline (y-wise)
    		if (lastBaseline.ptLineDist (curBaseline.getP1 ()) > 0.1 * curTextRun.getHeight ()){
    			rtn.add (curTextRun);
    			lastRun = curTextRun;
    			continue;
    		}

    		//Combine the two text runs
    		
    		double dist = curBaseline.getP1 ().getX() - lastBaseline.getP2 ().getX (); 
    		// Only the x gap is measured; up to 1.8 scaled widths joins the runs, and the merged
    		// run stays as lastRun so later runs keep extending it.
    		if (dist <= lastRun.getScaledWidth()*1.8){
    			lastRun.appendWithGap (curTextRun, dist);
    			curTextRun = lastRun;
    		} else {
    			rtn.add (curTextRun);
    		}
    		lastRun = curTextRun;
    	}
    	return rtn;
	}

	private void updateBaseline (){
		// The baseline lies at y = 0, not at the bottom of the bounds.
		Point2D.Double p1 = new Point2D.Double(bounds.getMinX(), 0);
		Point2D.Double p2 = new Point2D.Double(bounds.getMaxX(), 0);
		transform.transform (p1, p1);
		transform.transform (p2, p2);
		baseline = new Line2D.Double (p1,p2);
	}
	
	private void updateGeometry (){
		// Text space y grows upward, so the top corners use maxY.
		topLeft = new Point2D.Double(bounds.getMinX(), bounds.getMaxY());
		topRight = new Point2D.Double(bounds.getMaxX(), bounds.getMaxY());
		bottomLeft = new Point2D.Double(bounds.getMinX(), bounds.getMinY());
		bottomRight = new Point2D.Double(bounds.getMaxX(), bounds.getMinY());
		
		transform.transform (topLeft, topLeft);
		transform.transform (topRight, topRight);
		transform.transform (bottomLeft, bottomLeft);
		transform.transform (bottomRight, bottomRight);
		
		// Angle of the top edge in transformed space; later compared in radians.
		angle = Math.atan2 (topRight.getY()-topLeft.getY(), topRight.getX()-topLeft.getX());
		updateBaseline ();
	}
	
	public Line2D getBaseline (){
		return baseline;
	}

	public Point2D getBaselineStart () {
		return baseline.getP1 ();
	}

	public double getHeight (){
		// Measured between transformed corners, so it is in transformed units whatever the
		// rotation.
		return topLeft.distance (bottomLeft);
	}
	
	public Point2D.Double[] getCorners (){
		// Returns the stored corner points themselves, not copies.
		return new Point2D.Double [] {bottomLeft, bottomRight, topLeft, topRight};
	}
	
	public Shape getOutline (){
		GeneralPath rtn = new GeneralPath ();
		rtn.moveTo ((float)topLeft.getX(), (float)topLeft.getY());
		rtn.lineTo ((float)topRight.getX(), (float)topRight.getY());
		rtn.lineTo ((float)bottomRight.getX(), (float)bottomRight.getY());
		rtn.lineTo ((float)bottomLeft.getX(), (float)bottomLeft.getY());
		rtn.closePath ();
		return rtn;
	}
	
	public double getScaledWidth (){
		// Length of a baseWidth-long baseline segment after the transform, so scale and rotation
		// count but translation cancels.
		Point2D.Double p1 = new Point2D.Double(0, 0);
		Point2D.Double p2 = new Point2D.Double(baseWidth, 0);
		transform.transform (p1, p1);
		transform.transform (p2, p2);
		return p1.distance (p2);
	}
	
	public String getText () {
		return text;
	}

	public AffineTransform getTransform () {
		return transform;
	}

	private boolean isNearZero (double value){
		if (Math.abs (value) < 0.01){
			return true;
		}
		return false;
	}
	
	public int compareTo (Object other){
		TextRun o = (TextRun)other;
		if (sameBaseline (this, o)){
			Line2D b1 = getBaseline ();
	    	Line2D b2 = o.getBaseline ();
	    	// On the same angle, runs within one unit in y form a row ordered by x; otherwise
	    	// lower y first. Returns 0 only for runs at the same x within a row.
	    	if (Math.abs (b1.getY1()-b2.getY1 ()) < UNIT_SCALE){
	    		if (b1.getX1() > b2.getX1()){
	    			return 1;
	    		}
	    		if (b1.getX1() == b2.getX1()){
	    			return 0;
	    		}
	    	} else if (b1.getY1() > b2.getY1 ()){
	    		return 1;
	    	}
	    	return -1;
		}
		//The other one is rotated, so put it on the end
		if (isNearZero (angle) && !isNearZero (o.angle)){
			return -1;
		}

		//This one is rotated, so put it on the end
		if (!isNearZero (angle) && isNearZero (o.angle)){
			return 1;
		}

		//Base the comparison on the angle
		if (angle < o.angle){
			return -1;
		}
		return 1;
	}

	public static boolean sameBaseline (TextRun run1, TextRun run2){
		// Only the angles are compared, within 0.05 rad; position is not considered.
		if (Math.abs (run1.angle-run2.angle) < 0.05){
			return true;
		}
		return false;
	}
	
	@SuppressWarnings("boxing")
	public String toString (){
		StringBuffer sbReturn = new StringBuffer();
		sbReturn.append("m_Text=" ).append(text).append(" ,m_StringWidth=").append(stringWidth).append(" ,m_OrigRect=").append(bounds);
		return sbReturn.toString();
	}	
 
}
