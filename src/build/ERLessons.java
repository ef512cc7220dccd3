/*
 * For each entry of LESSONS, main makes the level and strand folders under one top folder and
 * takes the display text out of the folder and file names. It then calls lesson, which builds a
 * two-page letter-size PDF with PDFBox, draws its text through text, adds one outline item per
 * page and saves the file.
 */
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

/**
 * Writes the PLACEHOLDER ER lesson folder (the source the ER repository is built from): one top
 * folder, a folder per level and strand, and a two-page lesson PDF with two bookmarks per lesson,
 * named the way er.database.ERNodeInfo parses them ("sort_L<level><strand>C<cluster>L<lesson>&Name~Rollover.pdf").
 * The lessons are placeholders, not published lessons. Run: java -cp pdfbox.jar:fontbox.jar:commons-logging.jar
 * ERLessons.java folder
 */
public class ERLessons
{
	/** level folder, strand folder, lesson file (without .pdf) */
	static final String[][] LESSONS = {
		{ "1_L1&Level 1", "1_L1Num&Numeration", "1_L1NumC1L1&Counting to 10~Counting objects to 10" },
		{ "1_L1&Level 1", "1_L1Num&Numeration", "2_L1NumC1L2&Numbers to 20~Reading and writing numbers to 20" },
		{ "1_L1&Level 1", "2_L1Alg&Algebra", "1_L1AlgC1L1&Sorting and Patterns~Sorting objects, extending patterns" },
		{ "1_L1&Level 1", "3_L1Geo&Geometry", "1_L1GeoC1L1&Shapes Around Us~Naming flat and solid shapes" },
		{ "2_L2&Level 2", "1_L2Num&Numeration", "1_L2NumC10L2&Place Value to 1000~Hundreds, tens and ones" },
		{ "2_L2&Level 2", "4_L2Mea&Measurement", "1_L2MeaC2L1&Measuring Length~Measuring with a ruler" },
		{ "3_L3&Level 3", "1_L3Num&Numeration", "1_L3NumC1L1&Fractions and Decimals~Tenths as fractions and decimals" },
	};

	public static void main(String[] args) throws IOException
	{
		// args[0] is the output folder, and running without an argument throws
		// ArrayIndexOutOfBoundsException.
		File top = new File(args[0], "0_&Essential Resources");
		for (int i = 0; i < LESSONS.length; i++)
		{
			File folder = new File(new File(top, LESSONS[i][0]), LESSONS[i][1]);
			// Creates the top, level and strand folders in one call and leaves existing ones as
			// they are.
			folder.mkdirs();
			String name = LESSONS[i][2];
			// The text between '&' and '~' is the title and the rest is the rollover, so
			// "1_L1NumC1L1&Counting to 10~Counting objects to 10" gives "Counting to 10" and
			// "Counting objects to 10". A name without '~' throws here.
			String title = name.substring(name.indexOf('&') + 1, name.indexOf('~'));
			String about = name.substring(name.indexOf('~') + 1);
			// Drops the sort prefix of both folder names, giving for example "Level 1,
			// Numeration".
			String where = LESSONS[i][0].substring(LESSONS[i][0].indexOf('&') + 1) + ", "
					+ LESSONS[i][1].substring(LESSONS[i][1].indexOf('&') + 1);
			lesson(new File(folder, name + ".pdf"), title, about, where);
		}
	}

	static void lesson(File file, String title, String about, String where) throws IOException
	{
		PDDocument doc = new PDDocument();
		PDDocumentOutline outline = new PDDocumentOutline();
		String[] pages = { title, "Practice: " + title };
		for (int p = 0; p < pages.length; p++)
		{
			PDPage page = new PDPage(PDRectangle.LETTER);
			doc.addPage(page);
			PDPageContentStream cs = new PDPageContentStream(doc, page);
			cs.setNonStrokingColor(0.19f, 0.40f, 0.71f);
			// Fills the top 92 points of the 612 by 792 point letter page, from y 700 to 792,
			// behind the title.
			cs.addRect(0, 700, 612, 92);
			cs.fill();
			// A gray of 1 draws the title in white over the blue band.
			text(cs, PDType1Font.HELVETICA_BOLD, 26, 1f, 50, 735, pages[p]);
			text(cs, PDType1Font.HELVETICA, 14, 0f, 50, 660, where);
			text(cs, PDType1Font.HELVETICA, 14, 0f, 50, 635, about);
			text(cs, PDType1Font.HELVETICA_OBLIQUE, 12, 0.4f, 50, 600, "Placeholder lesson page " + (p + 1) + " of " + pages.length + ".");
			cs.setStrokingColor(0.6f);
			// Rules twelve lines, from y 560 down to 120, which are all painted by the single
			// stroke after the loop.
			for (int y = 560; y > 100; y -= 40)
			{
				cs.moveTo(50, y);
				cs.lineTo(562, y);
			}
			cs.stroke();
			// The stream must be closed before the document is saved.
			cs.close();

			PDOutlineItem item = new PDOutlineItem();
			item.setTitle(p == 0 ? title : "Practice");
			item.setDestination(page);
			outline.addLast(item);
		}
		doc.getDocumentCatalog().setDocumentOutline(outline);
		doc.save(file);
		doc.close();
	}

	static void text(PDPageContentStream cs, PDType1Font font, float size, float gray, float x, float y, String s) throws IOException
	{
		cs.beginText();
		// This fill color stays in effect on the stream after endText.
		cs.setNonStrokingColor(gray);
		cs.setFont(font, size);
		cs.newLineAtOffset(x, y);
		cs.showText(s);
		cs.endText();
	}
}
