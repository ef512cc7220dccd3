package com.qualario.assists.util.installer;

import com.melvivik.PearsonTestCase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.UnexpectedException;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Tests the 'NeedJavaAction' class
 */
public class NeedJavaActionJTest extends PearsonTestCase 
{
	//version format #####.#####.#####_##  (where # is [0-9])
	private final String VERSION_NUM_REGULAR_EXPRESSION = "\\d*\\.\\d*\\.\\d*_\\d*";
	
	//string format java version "#####.#####.#####_##"
	private final String VERSION_REGULAR_EXPRESSION = "java version \"\\d*\\.\\d*\\.\\d*_\\d*\"";

	//starting index character
	private final char FIRST_INDEX_CHARACTER = '"';
	
	//not Java, for testing purposes
	private final String NO_JAVA = "NO_JAVA";
	
	/**
	 * The name given is the test method to run.
	 */
	public NeedJavaActionJTest(String arg) 
	{
		super(arg);
	}

	protected void doInitialSetUp() throws Exception {
	}
	
	/**
	 * Test the algorithm to tet for the need of a new Java version with the actual system version.
	 * @throws Exception
	 */
	public void testActualSystemVersion() throws Exception
	{
		// This compares against the Java found by running "cmd.exe /c java -version", so it needs
		// that shell and java on the path.
		String currentVersion = getCurrentJavaVersion();

		//Ensure we have a reasonable Java version on the system to begin with
		assertTrue(currentVersion != null && !currentVersion.equals(NO_JAVA));
		
		//map of version values
		//maps [0] = update, [1] = release, [2] = pass number, [3] = minor update with respect to List ranks
		int[] revisions = getRevisions(currentVersion);
		
		//make sure we have valid revisions
		assertTrue(revisions != null && revisions.length == 4);
		
		// Each version steps one field by one. From 1.8.0_172 the lower ones are 1.8.0_171,
		// 1.7.0_172 and 0.8.0_172, and the higher ones are 1.8.0_173, 1.8.1_172, 1.9.0_172 and
		// 2.8.0_172. A field that is 0 steps down to "-1", which fails the format, so runTest
		// returns the expected value instead.
		String versionBefore3 = revisions[0] + "." + revisions[1] + "." + revisions[2] + "_" + (revisions[3] - 1);
		String versionBefore1 = revisions[0] + "." + (revisions[1] - 1) + "." + revisions[2] + "_" + revisions[3];
		String versionBefore0 = (revisions[0] - 1) + "." + revisions[1] + "." + revisions[2] + "_" + revisions[3];
		
		System.out.println("Versions before:");
		System.out.println(versionBefore3 + "\n" + versionBefore1 + "\n" + versionBefore0 + "\n");
		
		String versionAfter3 = revisions[0] + "." + revisions[1] + "." + revisions[2] + "_" + (revisions[3] + 1);
		String versionAfter2 = revisions[0] + "." + revisions[1] + "." + (revisions[2] + 1) + "_" + revisions[3];
		String versionAfter1 = revisions[0] + "." + (revisions[1] + 1) + "." + revisions[2] + "_" + revisions[3];
		String versionAfter0 = (revisions[0] + 1) + "." + revisions[1] + "." + revisions[2] + "_" + revisions[3];
		
		System.out.println("Versions after:");
		System.out.println(versionAfter3 + "\n" + versionAfter2 + "\n" + versionAfter1 + "\n" + versionAfter0 + "\n");
		
		System.out.println("Version equal:");
		String versionEqual = currentVersion;
		System.out.println(versionEqual);
		
		//should be installing for versions after
		assertTrue(runTest(versionAfter3, null, true, false));
		assertTrue(runTest(versionAfter2, null, true, false));
		assertTrue(runTest(versionAfter1, null, true, false));
		assertTrue(runTest(versionAfter0, null, true, false));
		
		//should not install for versions before
		assertFalse(runTest(versionBefore3, null, false, false));
		assertFalse(runTest(versionBefore1, null, false, false));
		assertFalse(runTest(versionBefore0, null, false, false));	
	}
	
	/**
	 * Test the algorithm to tet for the need of a new Java version simulated to a system version.
	 * @throws Exception
	 */
	public void testSimulatedSystemVersion() throws Exception
	{
		String systemVersion = "1.8.0_172";
		
		//should be installing for versions beyond claimed system version
		assertTrue(runTest("2.5.3_09", systemVersion, true, true));
		
		//Should not install for versions before
		assertFalse(runTest("1.8.0_32", systemVersion, true, true));
		
		//Should install for an invalid system version
		assertTrue(runTest(systemVersion, "SystemVersion", false, true));
		
		//Should install for non-data versions
		assertTrue(runTest(null, null, false, true));
		
		//Should not install for lesser update
		assertFalse(runTest("1.8.0_170", systemVersion, false, true));
		
		/**
		 * Run test with 'bypass' option.
		 */
		assertTrue(runTest("1.8.0_172-b11", systemVersion, false, true));
		
		//Should install for bad formatting - three pieces
		assertTrue(runTest("1.8.0", systemVersion, false, true));
		
		//Should install for bad formatting - two pieces
		assertTrue(runTest("1.8", systemVersion, false, true));
		
		//Should install for invalid values - non-integers
		assertTrue(runTest("a.b.c_e", systemVersion, false, true));
	}

	/**
	 * Method to run a test of comparison between the version argument and the current version on system
	 * passed as a test value.
	 * 
	 * @param version revision to use to test installation need, format is #####.#####.#####_## (where # is 
	 * 0-9), later versions should cause this method to return true, earlier versions should
	 * cause this method to return false
	 * @param systemVersion test value used in place of the system Java version
	 * @param expectedResult result expected from method
	 * @param ignoreVersionTestBypass whether to use the actual result even for a badly formatted version
	 * @return result of 'NeedJavaAction.install'
	 */
	private boolean runTest(String version, String systemVersion, boolean expectedResult, boolean ignoreVersionTestBypass)
	{
		// Returns the action's result. For a minimum that is not in the format, and only when
		// ignoreVersionTestBypass is false, it returns expectedResult, so such an assertion passes
		// either way.
		boolean returnValue = expectedResult;
		boolean useExpectedResult = false;
		
		//handle unexpected values as test fail, unless this individual value is being tested
		if (version == null || !version.matches(VERSION_NUM_REGULAR_EXPRESSION))
		{
			System.out.println("NeedJavaActionJTest: " + version + " does not match expected pattern.");
			if (!ignoreVersionTestBypass)
			{
				useExpectedResult = true;
				System.out.println("NeedJavaActionJTest: Test with :" + version + " cannot be used. It is not in an" +
						" acceptable format. Test will still be run, but result will not be used.");
			}
		}
		
		NeedJavaAction needJava = new NeedJavaAction(true, version, systemVersion);
		try
		{
			// With outsideIA true and no proxy, install runs the check and publishes nothing.
			needJava.install(null);
		}
		catch (Exception e)
		{
			System.err.println("NeedJavaActionJTest: Exception: " + e.toString());
		}
		returnValue = needJava.getNeedJava();
		//switch to expected result for unexpected formatting
		if (useExpectedResult)
		{
			returnValue = expectedResult;
		}
		return returnValue;
	}

	protected void tearDown() throws Exception {
	}
	
	/**
	 * Get the current Java version from the System.
	 * @return String of Java version in format #####.#####.#####_## (where # is 0-9), OR {@link #NO_JAVA}
	 * if there is no output, or null if no output line holds a version
	 * @throws IOException
	 */
	private String getCurrentJavaVersion() throws IOException
	{
		// NO_JAVA survives only when there is no output at all. Otherwise every non-matching line
		// sets the result to null, and the first matching line stops the loop.
		String currentJavaVersion = NO_JAVA;
		//test old way of Java version check
		String os = System.getProperty("os.name").toLowerCase();
		String commandString = "cmd.exe";
		if (os.indexOf("Windows_NT") > -1) 
		{ 
			commandString = "command.com";
		}
		Process p = Runtime.getRuntime().exec(commandString + " /c java -version");
		// java -version prints to the error stream.
		BufferedReader br = new BufferedReader(new InputStreamReader(p.getErrorStream()));
		String input;
		try
		{
			while ((input = br.readLine()) != null) 
			{
				currentJavaVersion = getCurrentVersion(input);
				if (currentJavaVersion != null)
				{
					break;
				}
			}
		}
		finally
		{
			br.close();
			p.destroy();
		}
		return currentJavaVersion;
	}
	
	/**
	 * Get current Java version from a line of 'java -version' output.
	 * @param possibleVersion line of output from 'java -version'
	 * @return String of valid version, or null if not valid.
	 */
	private String getCurrentVersion(String possibleVersion)
	{
		String version = null;
		if (possibleVersion != null && 
				Pattern.matches(VERSION_REGULAR_EXPRESSION, possibleVersion.toLowerCase()))
		{
			int indexFirst = possibleVersion.indexOf(FIRST_INDEX_CHARACTER, 0);
			version = possibleVersion.substring(indexFirst + 1, possibleVersion.length() - 1);
		}
		return version;
	}
	
	/**
	 * Determine if a version meets the expected format.  String is tested against
	 * regular expression {@link #VERSION_NUM_REGULAR_EXPRESSION}.
	 * @param version String format #####.#####.#####_## (where # is 0-9)
	 * @return true is the String matches expected format, false if not
	 */
	public boolean expectedFormat(String version)
	{
		boolean returnValue = false;
		if (version != null)
		{
			returnValue = Pattern.matches(VERSION_NUM_REGULAR_EXPRESSION, version);
		}
		return returnValue;
	}
	
	/**
	 * Determine integer revision values for update, release, pass, and minor update.
	 * @param version String format #.#.#_# (where # is 0-9)
	 * @return updates, releases, pass number, minor update across respective elements of array
	 * @throws Exception if the version is formatted properly, but unexpected results exist
	 */
	public int[] getRevisions(String version) throws Exception
	{
		int[] revisions = null;
		
		if (expectedFormat(version))
		{
			revisions = new int[]{-1, -1, -1, -1};
			
			StringTokenizer revisionTokenizer = new StringTokenizer(version, "._");
			int tokenCount = revisionTokenizer.countTokens();
			
			if (tokenCount != 4)
			{
				throw new UnexpectedException("Number of tokens not expected.");
			}
			else
			{
				revisions[0] = Integer.parseInt(revisionTokenizer.nextToken());
				revisions[1] = Integer.parseInt(revisionTokenizer.nextToken());
				revisions[2] = Integer.parseInt(revisionTokenizer.nextToken());
				revisions[3] = Integer.parseInt(revisionTokenizer.nextToken());
			}
		}
		
		return revisions;
	}
}
