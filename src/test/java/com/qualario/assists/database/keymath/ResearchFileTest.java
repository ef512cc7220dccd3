package com.qualario.assists.database.keymath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.BufferedWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

/**
 * The research file of derived scores (ExportSelectAdmin type 1) for a scored record.
 */
public class ResearchFileTest
{
	@Test
	public void aResearchLineCarriesTheRecordsDerivedScores() throws Exception
	{
		ScoringTest.openDatabase();
		// age 8:2 at testing: NUM raw 11 (see ScoringTest)
		Admin admin = ScoringTest.record(new GregorianCalendar(2002, 0, 10), ScoringTest.NUM, ScoringTest.ALG);
		StringWriter out = new StringWriter();
		BufferedWriter bw = new BufferedWriter(out);
		new ResearchFileExporter(ScoringTest.db, bw).generateResearchFile(new Admin[] { admin }, 0);
		bw.flush();

		String[] lines = out.toString().split("\r?\n");
		assertEquals(2, lines.length);
		List header = Arrays.asList(lines[0].split("\t"));
		String[] values = lines[1].split("\t", -1);
		String num = admin.getScale(1).getAbbreviatedName();
		assertEquals("11", values[header.indexOf("Raw_" + num)]);
		// the derived score the export scored the record with (norm group 0)
		Scale scale = admin.getScale(1);
		assertNotEquals(Scale.DEFAULT, scale.getDerivedScore());
		assertEquals(scale.getDerivedScoreString(), values[header.indexOf("Scaled_" + num)]);
		assertEquals("DOE", values[header.indexOf("LAST_NAME")].toUpperCase());
	}
}
