/*
 * main builds the age bands, then writes fourteen tables in turn. table closes the previous file
 * and opens a new one with an insert header, and row appends tab-separated values to whichever
 * file the shared writer holds. So every row call follows its table call, and main closes the last
 * file. Scale ids 1 to 14 index TYPE and PARENT, from which max and derived compute raw score
 * ranges and placeholder scores.
 */
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Writes the norms tables of the resource database as TabbedImporter files (TABLE.tab) into the
 * folder given as the argument. The values are PLACEHOLDERS made by the formulas below, not any
 * published norms; they only give every lookup of the scoring code a row. The build runs this
 * (java NormsData.java folder) before LoadResourceDatabase.
 */
public class NormsData
{
	/**
	 * Index 0 is empty, so each scale id 1 to 14 indexes these arrays directly.
	 */
	static final String[] NAMES = { "", "Numeration", "Algebra", "Geometry", "Measurement",
			"Data Analysis and Probability", "Mental Computation and Estimation", "Addition and Subtraction",
			"Multiplication and Division", "Foundations of Problem Solving", "Applied Problem Solving",
			"Basic Concepts", "Operations", "Applications", "Total Test" };
	/**
	 * 1 marks subtests 1 to 10, 2 marks composites 11 to 13, and 3 marks the total 14.
	 */
	static final int[] TYPE = { 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 3 };
	/**
	 * Subtests 1-5 roll up into 11, 6-8 into 12 and 9-10 into 13, and the composites roll up into
	 * 14.
	 */
	static final int[] PARENT = { 0, 11, 11, 11, 11, 11, 12, 12, 12, 13, 13, 14, 14, 14, 0 };
	/** subtests before their composite, composites before the total */
	static final int[] SORT = { 0, 1, 2, 3, 4, 5, 7, 8, 9, 11, 12, 6, 10, 13, 14 };
	static final int ITEMS = 20;
	/** age bands (years start, months start, years end, months end), 4:6 to 21:11 */
	static final int[][] AGES = new int[20][];
	static final int GRADES = 26;
	static final int[][] PAIRS = { { 11, 12 }, { 11, 13 }, { 12, 13 } };

	static File dir;
	static PrintWriter out;

	public static void main(String[] args) throws IOException
	{
		dir = new File(args[0]);
		dir.mkdirs();
		AGES[0] = new int[] { 4, 6, 4, 11 };
		// Half-year bands from 5:0 to 11:11, where i=1 gives 5:0-5:5 and i=2 gives 5:6-5:11.
		for (int i = 1; i < 15; i++)
			AGES[i] = new int[] { 4 + (i + 1) / 2, i % 2 == 0 ? 6 : 0, 4 + (i + 1) / 2, i % 2 == 0 ? 11 : 5 };
		AGES[15] = new int[] { 12, 0, 12, 11 };
		AGES[16] = new int[] { 13, 0, 13, 11 };
		AGES[17] = new int[] { 14, 0, 15, 11 };
		AGES[18] = new int[] { 16, 0, 17, 11 };
		AGES[19] = new int[] { 18, 0, 21, 11 };

		table("KEYMATH_SCALE", 6);
		for (int f = 1; f <= 2; f++)
			for (int s = 1; s <= 14; s++)
				row(f, s, NAMES[s], TYPE[s], PARENT[s], SORT[s]);

		table("KEYMATH_ITEMS", 4);
		// Form 1 gets an extra row per subtest, with item 0 and an empty path.
		for (int s = 1; s <= 10; s++)
			row(1, s, 0, "");
		for (int f = 1; f <= 2; f++)
			for (int s = 1; s <= 10; s++)
				for (int i = 1; i <= ITEMS; i++)
					row(f, s, i, "prompts/item.png");

		table("KEYMATH_AGE", 5);
		for (int a = 0; a < AGES.length; a++)
			row(a + 1, AGES[a][0], AGES[a][1], AGES[a][2], AGES[a][3]);

		table("KEYMATH_AEGEGSV", 6);
		for (int f = 1; f <= 2; f++)
			for (int s = 1; s <= 14; s++)
				for (int r = 0; r <= max(s); r++)
				{
					double q = r / (double) max(s);
					// Maps q onto 54 to 263 months. A subtest raw score of 10 gives q 0.5 and
					// 54+105=159 months, written "13:3".
					int am = 54 + (int) Math.round(q * 209);
					String ae = r == 0 ? "<4:6" : r == max(s) ? ">21:11" : am / 12 + ":" + am % 12;
					double g = q * 13;
					// Grades below 1 are written as kindergarten tenths, so raw 1 of 20 (g 0.65)
					// gives "K.6" and raw 10 gives "6.5".
					String ge = r == 0 ? "<K.0" : r == max(s) ? ">12.9" : g < 1 ? "K." + (int) (g * 10) : fmt(g);
					row(s, r, f, ae, ge, fmt(140 + q * 120));
				}

		table("KEYMATH_DERIVED_SCORES", 6);
		for (int nt = 1; nt <= 4; nt++)
			for (int ag = 1; ag <= groups(nt); ag++)
				for (int s = 1; s <= 14; s++)
				{
					int from = 0;
					// Runs of raw scores with the same derived score become one from-to row. The
					// r==max(s) test closes the last run and short-circuits, so derived never sees
					// a raw score above the maximum.
					for (int r = 0; r <= max(s); r++)
						if (r == max(s) || derived(nt, ag, s, r + 1) != derived(nt, ag, s, r))
						{
							row(nt, ag, s, from, r, derived(nt, ag, s, r));
							from = r + 1;
						}
				}

		table("KEYMATH_CONFIDENCE_BANDS", 5);
		for (int nt = 1; nt <= 4; nt++)
			for (int ag = 1; ag <= groups(nt); ag++)
				for (int s = 1; s <= 14; s++)
					row(nt, ag, s, TYPE[s] == 1 ? "1.5" : "6.0", TYPE[s] == 1 ? "2.5" : "8.0");

		table("KEYMATH_SIGNIFICANCE_DIFF", 7);
		for (int nt = 1; nt <= 4; nt++)
			for (int ag = 1; ag <= groups(nt); ag++)
				for (int[] p : PAIRS)
				{
					row(nt, ag, p[0], p[1], 10, 14, 5);
					row(nt, ag, p[0], p[1], 15, 200, 1);
				}

		table("KEYMATH_FREQUENCY_DIFF", 7);
		for (int nt = 5; nt <= 6; nt++)
			for (int ag = 1; ag <= (nt == 5 ? GRADES : AGES.length); ag++)
				for (int[] p : PAIRS)
				{
					row(nt, ag, p[0], p[1], 13, 17, 10);
					row(nt, ag, p[0], p[1], 18, 24, 5);
					row(nt, ag, p[0], p[1], 25, 200, 1);
				}

		table("KEYMATH_FUNCTIONAL_ANALYSIS", 6);
		for (int s = 1; s <= 10; s++)
			for (int r = 0; r <= ITEMS; r++)
			{
				// A window of three items on each side, clamped to 1..20. Raw 0 gives 1-3 with 0
				// and 4, and raw 20 gives 17-20 with 16 and 21.
				int min = Math.max(1, r - 3), max = Math.min(ITEMS, r + 3);
				row(s, r, min, max, min - 1, max + 1);
			}

		table("KEYMATH_FOCUS_ITEMS", 3);
		for (int s = 1; s <= 10; s++)
			for (int r = 0; r <= ITEMS; r++)
				row(s, r, Math.max(1, r - 3) - 1);

		table("KEYMATH_AGE_SEM", 5);
		for (int f = 3; f <= 4; f++)
			for (int[] y : new int[][] { { 4, 7 }, { 8, 11 }, { 12, 21 } })
				for (int s = 1; s <= 14; s++)
					row(f, y[0], y[1], s, TYPE[s] == 1 ? "3.5" : "2.5");

		table("KEYMATH_GRADE_SEM", 5);
		for (int f = 1; f <= 2; f++)
			for (int[] y : new int[][] { { 0, 7 }, { 8, 11 }, { 12, 99 } })
				for (int s = 1; s <= 14; s++)
					row(f, y[0], y[1], s, TYPE[s] == 1 ? "3.5" : "2.5");

		table("KEYMATH_AGE_GAIN_MEANGSV", 3);
		for (int m = 54; m <= 263; m++)
			for (int s = 1; s <= 14; s++)
				row(m, s, fmt(140 + 120 * (m - 54) / 209.0));

		// grade norms ids: even = fall (month ids 0-5, August to January), odd = spring (6-11)
		table("KEYMATH_GRADE_GAIN_MEANGSV", 5);
		for (int g = 1; g <= GRADES; g++)
			for (int m = (g % 2 == 0 ? 0 : 6); m < (g % 2 == 0 ? 6 : 12); m++)
				for (int s = 1; s <= 14; s++)
				{
					// Integer division gives the year, so ids 1 and 2 give year 0 and ids 3 and 4
					// give year 1. Id 3 with month 7 gives 1.58 and a growth value of 154.6.
					double value = (g - 1) / 2 + m / 12.0;
					row(g, m, String.format(Locale.ROOT, "%.2f", value), s, fmt(140 + 120 * value / 13));
				}
		// Closing flushes the last table, which table itself never closes.
		out.close();
	}

	/** highest raw score of a scale: its items, or the sum of its subtests */
	static int max(int s)
	{
		if (TYPE[s] == 1)
			return ITEMS;
		int sum = 0;
		// For s=14 every subtest counts and composites add 0, so 11 gives 100, 12 gives 60, 13
		// gives 40 and 14 gives 200.
		for (int c = 1; c <= 13; c++)
			if (PARENT[c] == s || (s == 14 && TYPE[c] == 1))
				sum += TYPE[c] == 1 ? ITEMS : 0;
		return sum;
	}

	/** norm types 1, 2 = grade norms (26 ids), 3, 4 = age norms (one id per age band) */
	static int groups(int nt)
	{
		return nt <= 2 ? GRADES : AGES.length;
	}

	/** scaled score (subtests, 1-19) or standard score (composites, 55-145, in steps of 5) */
	static int derived(int nt, int ag, int s, int raw)
	{
		// p runs from 0 for the first group to 1 for the last, so the mean raw score rises from
		// 10% to 90% of the maximum, with a spread of 15% of it.
		double p = (ag - 1) / (double) (groups(nt) - 1);
		double z = (raw - max(s) * (0.1 + 0.8 * p)) / (max(s) * 0.15);
		// At ag 1, a subtest raw score of 2 of 20 sits at the mean and gives 10. Raw 20 gives z 6
		// and 28, which is clamped to 19.
		if (TYPE[s] == 1)
			return (int) Math.max(1, Math.min(19, Math.round(10 + 3 * z)));
		// Rounding before multiplying by 5 keeps scores on steps of 5, and a composite at its mean
		// gives 100.
		return (int) Math.max(55, Math.min(145, 5 * Math.round(20 + 3 * z)));
	}

	static String fmt(double d)
	{
		// Locale.ROOT keeps a dot as the decimal separator.
		return String.format(Locale.ROOT, "%.1f", d);
	}

	static void table(String name, int columns) throws IOException
	{
		if (out != null)
			out.close();
		out = new PrintWriter(new File(dir, name + ".tab"), "UTF-8");
		List<String> q = new ArrayList<String>();
		for (int i = 0; i < columns; i++)
			q.add("?");
		// Three columns give "VALUES(?, ?, ?)". Each row call in main passes exactly as many
		// values as its table has placeholders.
		out.print("version=1\nINSERT INTO " + name + " VALUES(" + String.join(", ", q) + ")\n");
	}

	static void row(Object... values)
	{
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < values.length; i++)
			b.append(i == 0 ? "" : "\t").append(values[i]);
		out.print(b.append('\n'));
	}
}
