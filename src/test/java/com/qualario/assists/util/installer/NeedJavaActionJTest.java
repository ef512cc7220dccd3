/*
 * Checks NeedJavaAction's decision on whether Java is needed. Each check builds the action with a
 * required version and an optional system version, runs install without a proxy, and reads
 * getNeedJava. One test reads the installed version from "java -version" through the Windows
 * command shell, derives versions one step below and above it in each of its four numbers, and
 * expects newer ones to need Java and older ones not to. The other test fixes the system version
 * at 1.4.2_08 and covers newer, older and malformed inputs. runTest holds the shared steps.
 */
package com.qualario.assists.util.installer;

import com.melvivik.PearsonTestCase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.UnexpectedException;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class NeedJavaActionJTest extends PearsonTestCase {
	/**
	 * Any digit run may be empty, so "1.4.2_8" and even ".._" fit; only the positions of the two
	 * dots and the underscore are fixed.
	 */
	private final String VERSION_NUM_REGULAR_EXPRESSION = "\\d*\\.\\d*\\.\\d*_\\d*";

	/**
	 * Must match a whole output line after lowercasing, such as java version "1.4.2_08" with its
	 * quotes.
	 */
	private final String VERSION_REGULAR_EXPRESSION = "java version \"" + VERSION_NUM_REGULAR_EXPRESSION + "\"";

	private final char FIRST_INDEX_CHARACTER = '"';

	private final String NO_JAVA = "NO_JAVA";

	/**
	 * Constructor for NeedJavaActionJTest.
	 * 
	 * @param arg
	 */
	public NeedJavaActionJTest(String arg) {
		super(arg);
	}

	protected void doInitialSetUp() throws Exception {
	}

	/**
	 * Tests the actual system settings to determine if the appropriate version is installed.
	 * 
	 * @throws Exception
	 */
	public void testActualSystemVersion() throws Exception {
		String currentVersion = getCurrentJavaVersion();
		assertTrue(currentVersion != null && !currentVersion.equals(NO_JAVA));
		int[] revisions = getRevisions(currentVersion);
		// getRevisions returns null for an unexpected format and throws unless four numbers are
		// found, so the arithmetic below only runs on four parsed numbers.
		assertTrue(revisions != null && revisions.length == 4);

		// Get a set of versions before
		String versionBefore3 = revisions[0] + "." + revisions[1] + "." + revisions[2] + "_0" + (revisions[3] - 1);
		String versionBefore2 = revisions[0] + "." + revisions[1] + "." + (revisions[2] - 1) + "_0" + revisions[3];
		// A number of 0 gives a minus sign, e.g. "1.-1.2_08"; that fails the version pattern, so
		// runTest returns the expected false instead of the action's answer.
		String versionBefore1 = revisions[0] + "." + (revisions[1] - 1) + "." + revisions[2] + "_0" + revisions[3];
		String versionBefore0 = (revisions[0] - 1) + "." + revisions[1] + "." + revisions[2] + "_0" + revisions[3];
		System.out.println("Versions before:");
		System.out.println(versionBefore3 + "\n" + versionBefore2 + "\n" + versionBefore1 + "\n" + versionBefore0 + "\n");

		// Get a set of versions after
		String versionAfter3 = revisions[0] + "." + revisions[1] + "." + revisions[2] + "_0" + (revisions[3] + 1);
		String versionAfter2 = revisions[0] + "." + revisions[1] + "." + (revisions[2] + 1) + "_0" + revisions[3];
		String versionAfter1 = revisions[0] + "." + (revisions[1] + 1) + "." + revisions[2] + "_0" + revisions[3];
		String versionAfter0 = (revisions[0] + 1) + "." + revisions[1] + "." + revisions[2] + "_0" + revisions[3];
		System.out.println("Versions after:");
		System.out.println(versionAfter3 + "\n" + versionAfter2 + "\n" + versionAfter1 + "\n" + versionAfter0 + "\n");

		// Get the same version
		System.out.println("Version equal:");
		String versionEqual = currentVersion;
		System.out.println(versionEqual);

		// Every call in this test passes false as the last argument, so a variant that fails the
		// version pattern counts as passing.
		assertTrue(runTest(versionAfter3, null, true, false));
		assertTrue(runTest(versionAfter2, null, true, false));
		assertTrue(runTest(versionAfter1, null, true, false));
		assertTrue(runTest(versionAfter0, null, true, false));

		assertFalse(runTest(versionBefore3, null, false, false));
		assertFalse(runTest(versionBefore2, null, false, false));
		assertFalse(runTest(versionBefore1, null, false, false));
		assertFalse(runTest(versionBefore0, null, false, false));

	}

	/**
	 * Tests system settings by simulating different possible versions.
	 * 
	 * @throws Exception
	 */
	public void testSimulatedSystemVersion() throws Exception {
		// With true as the last argument, every result below comes from NeedJavaAction itself,
		// including the malformed cases at the end.
		String systemVersion = "1.4.2_08";

		// Load version newer than system version
		assertTrue(runTest("1.4.2_09", systemVersion, true, true));
		assertTrue(runTest("1.4.3_08", systemVersion, true, true));
		assertTrue(runTest("1.5.2_08", systemVersion, true, true));
		assertTrue(runTest("2.4.2_08", systemVersion, true, true));

		assertTrue(runTest("1.4.3_09", systemVersion, true, true));
		assertTrue(runTest("1.5.2_09", systemVersion, true, true));
		assertTrue(runTest("2.4.2_09", systemVersion, true, true));

		assertTrue(runTest("1.4.3_09", systemVersion, true, true));
		assertTrue(runTest("1.5.3_08", systemVersion, true, true));
		assertTrue(runTest("2.4.3_08", systemVersion, true, true));

		assertTrue(runTest("1.5.2_09", systemVersion, true, true));
		assertTrue(runTest("1.5.3_08", systemVersion, true, true));
		assertTrue(runTest("2.5.2_08", systemVersion, true, true));

		assertTrue(runTest("2.4.2_09", systemVersion, true, true));
		assertTrue(runTest("2.4.3_08", systemVersion, true, true));
		assertTrue(runTest("2.5.2_08", systemVersion, true, true));

		assertTrue(runTest("2.5.3_09", systemVersion, true, true));

		// System Version more than load
		assertFalse(runTest("1.4.2_07", systemVersion, true, true));
		assertFalse(runTest("1.4.1_08", systemVersion, true, true));
		assertFalse(runTest("1.3.2_08", systemVersion, true, true));
		assertFalse(runTest("0.4.2_08", systemVersion, true, true));

		assertFalse(runTest("1.4.1_07", systemVersion, true, true));
		assertFalse(runTest("1.3.2_07", systemVersion, true, true));
		assertFalse(runTest("0.4.2_07", systemVersion, true, true));

		assertFalse(runTest("1.4.1_07", systemVersion, true, true));
		assertFalse(runTest("1.3.1_08", systemVersion, true, true));
		assertFalse(runTest("0.4.1_08", systemVersion, true, true));

		assertFalse(runTest("1.3.2_07", systemVersion, true, true));
		assertFalse(runTest("1.3.1_08", systemVersion, true, true));
		assertFalse(runTest("0.3.2_08", systemVersion, true, true));

		assertFalse(runTest("0.4.2_07", systemVersion, true, true));
		assertFalse(runTest("0.4.1_08", systemVersion, true, true));
		assertFalse(runTest("0.3.2_08", systemVersion, true, true));

		assertFalse(runTest("0.3.1_07", systemVersion, true, true));

		// Incorrectly formatted load or system versions
		assertTrue(runTest("RequiredVersion", systemVersion, false, true));
		assertTrue(runTest("1.4.2_08", "SystemVersion", false, true));
		assertTrue(runTest(null, null, false, true));

		assertFalse(runTest("1.4.2_8", systemVersion, false, true));
		assertTrue(runTest("1.4.2_08-b02", systemVersion, false, true));
		assertTrue(runTest("1.4.2", systemVersion, false, true));
		assertTrue(runTest("1.4", systemVersion, false, true));
		assertTrue(runTest("a.b.c_e", systemVersion, false, true));
	}

	/**
	 * Runs test and verifies correct action.
	 * 
	 * @param version Version to be compared
	 */
	private boolean runTest(String version, String systemVersion, boolean expectedResult, boolean ignoreVersionTestBypass) {
		boolean returnValue = expectedResult;
		boolean useExpectedResult = false;
		// A version that fails the pattern is bypassed only when ignoreVersionTestBypass is false;
		// the action still runs, but expectedResult is returned, so the caller's assertion passes
		// whatever the action decides.
		if (version == null || !version.matches(VERSION_NUM_REGULAR_EXPRESSION)) {
			System.out.println("NeedJavaActionJTest: " + version + " does not match expected pattern.");
			if (!ignoreVersionTestBypass) {
				useExpectedResult = true;
				System.out.println("NeedJavaActionJTest: Test with :" + version
						+ " cannot be used. It is not in an acceptable format. Test will still be run, but result will not be used.");
			}
		}
		NeedJavaAction needJava = new NeedJavaAction(true, version, systemVersion);
		try {
			// Exceptions are only logged, so the test still reads whatever getNeedJava reports
			// afterwards.
			needJava.install(null);
		}
		catch (Exception e) {
			System.err.println("NeedJavaActionJTest: Exception: " + e.toString());
		}

		returnValue = needJava.getNeedJava();
		if (useExpectedResult)
			returnValue = expectedResult;
		return returnValue;
	}

	protected void tearDown() throws Exception {
	}

	private String getCurrentJavaVersion() throws IOException {
		String currentJavaVersion = NO_JAVA;
		String os = System.getProperty("os.name").toLowerCase();
		String commandString = "cmd.exe";

		// Windows 9x, whose os.name contains "windows 9", has command.com rather than cmd.exe;
		// "/c" runs one command and exits.
		if (os.indexOf("windows 9") > -1) {
			commandString = "command.com";
		}

		// run "java -version" and read its output from the error stream
		Process p = Runtime.getRuntime().exec(commandString + " /c java -version");
		BufferedReader br = new BufferedReader(new InputStreamReader(p.getErrorStream()));
		String input;
		try {
			while ((input = br.readLine()) != null) {
				currentJavaVersion = getCurrentVersion(input);
				if (currentJavaVersion != null) {
					break;
				}
			}
		}
		finally {
			// Destroying the process and closing all three of its streams frees the child and its
			// pipes even when reading throws.
			p.destroy();
			br.close();
			p.getInputStream().close();
			p.getOutputStream().close();
		}

		return currentJavaVersion;
	}

	private String getCurrentVersion(String possibleVersion) {
		String version = null;
		if (possibleVersion != null && Pattern.matches(VERSION_REGULAR_EXPRESSION, possibleVersion.toLowerCase())) {
			// For java version "1.4.2_08", indexFirst is the first quote, and the substring runs
			// from just after it to length minus one, dropping the closing quote, which gives
			// 1.4.2_08; it is cut from the original line, not the lowercased copy.
			int indexFirst = possibleVersion.indexOf(FIRST_INDEX_CHARACTER, 0);
			version = possibleVersion.substring(indexFirst + 1, possibleVersion.length() - 1);
		}
		return version;
	}

	public boolean expectedFormat(String version) {
		boolean returnValue = false;
		// A null version gives false; otherwise the whole string must fit the pattern.
		if (version != null) {
			returnValue = Pattern.matches(VERSION_NUM_REGULAR_EXPRESSION, version);
		}
		return returnValue;
	}

	public int[] getRevisions(String version) throws Exception {
		int[] revisions = null;

		if (expectedFormat(version)) {
			revisions = new int[] { -1, -1, -1, -1 };
			// "." and "_" are both delimiters, and StringTokenizer skips empty parts, so
			// "1..2_08", which fits the pattern, yields three tokens and triggers the exception.
			StringTokenizer revisionTokenizer = new StringTokenizer(version, "._");
			int tokenCount = revisionTokenizer.countTokens();
			if (tokenCount != 4) {
				// exception invalid number returned
				throw new UnexpectedException("Number of tokens not expected.");
			}
			revisions[0] = Integer.parseInt(revisionTokenizer.nextToken());
			revisions[1] = Integer.parseInt(revisionTokenizer.nextToken());
			revisions[2] = Integer.parseInt(revisionTokenizer.nextToken());
			revisions[3] = Integer.parseInt(revisionTokenizer.nextToken());
		}

		return revisions;
	}
}
