package com.qualario.assists.util.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Check existing Java version on system against a minimum version.
 * 
 * This class is used as a custom code action within the InstallAnywhere installer.
 * 
 * JTest class is used for verification of certain test criteria.  
 * @see NeedJavaActionJTest
 * 
 */
public class NeedJavaAction extends CustomCodeAction 
{
	//version format #####.#####.#####_##  (where # is [0-9])
	private final String VERSION_NUM_REGULAR_EXPRESSION = "\\d*\\.\\d*\\.\\d*_\\d*";

	//string format java version "#####.#####.#####_##"
	private final String VERSION_REGULAR_EXPRESSION = "java version \"\\d*\\.\\d*\\.\\d*_\\d*\"";
	
	//starting index character
	private final char FIRST_INDEX_CHARACTER = '"';

	//whether is this running outside of the IA
	private boolean outsideIA = false;
	
	//minimum java version expected
	private String minVersion = null;
	
	//result of install method
	private boolean needJava = true;
	
	//test value holder for the system Java version
	private String testSystemVersion = null;
	
	/**
	 * For testing purposes
	 */
	public NeedJavaAction()
	{
		// Inside the installer, the minimum version is read from $MIN_JAVA_VERSION$ instead of
		// from this field.
		this(false, null, null);
	}
	
	/**
	 * Construct instance to perform the job of determining if a new Java is needed on system.
	 * @param outsideIA boolean indicating if this is running outside of the InstallAnywhere install
	 * engine.
	 * @param minVersion String format #####.#####.#####_##  (where # is 0-9) if outside of IA
	 * @param systemVersion test value used in place of the system Java version if outside of IA
	 */
	public NeedJavaAction(boolean outsideIA, String minVersion, String systemVersion)
	{
		this.outsideIA = outsideIA;
		this.minVersion = minVersion;
		// The result starts as true, so a run that never finishes the comparison reports that Java
		// is needed.
		this.needJava = true;
		testSystemVersion = systemVersion;
	}
	
	/**
	 * Set the result of the 'install' method.
	 * @param needJava result of install method.
	 */
	public void setNeedJava(boolean needJava)
	{
		this.needJava = needJava;
	}
	
	/**
	 * Get result of install method to determine if new Java version is needed.
	 * @return boolean indicating if new Java version should be installed.
	 */
	public boolean getNeedJava()
	{
		return needJava;
	}
	
	public String getInstallStatusMessage() {
		return "Determining need to install Java...";
	}

	public String getUninstallStatusMessage() {
		return "";
	}
	
	/**
	 * Get current Java version from a line of 'java -version' output.
	 * @param possibleVersion line of output from 'java -version'
	 * @return String of valid version, or null if not valid.
	 */
	private String getCurrentVersion(String possibleVersion)
	{
		// The whole lower-cased line must match the pattern. For example, java version "1.8.0_172"
		// yields 1.8.0_172, with the closing quote cut off by length()-1. A version without an
		// underscore part gives null.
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
	 * Determine if new Java version should be installed on system.
	 */
	public void install(InstallerProxy ip) throws InstallException 
	{
		// With no proxy and outsideIA false, nothing runs and needJava keeps its previous value.
		if (ip != null || outsideIA)
		{
			String minJavaVersion = null;
			
			if (ip != null)
			{
				minJavaVersion = ip.substitute("$MIN_JAVA_VERSION$");
			}
			else
			{
				minJavaVersion = minVersion;
			}
			
			String currentJavaVersion = null;
			boolean needToInstall = true;
			try 
			{
				//test old way of Java version check
				String os = System.getProperty("os.name").toLowerCase();
				String commandString = "cmd.exe";
				if (os.indexOf("windows 9") > -1) 
				{ 
					commandString = "command.com";
				}
				Process p = Runtime.getRuntime().exec(commandString + " /c java -version");
				// java -version prints to the error stream, so that is the stream read.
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
				
				//Use test version, if available
				if (outsideIA && testSystemVersion != null)
				{
					currentJavaVersion = testSystemVersion;
				}
				// getRevisions returns null for any string that is not in the format, and then
				// needToInstall stays true.
				int[] minVersionRevisions = getRevisions(minJavaVersion);
				int[] currentVersionRevisions = getRevisions(currentJavaVersion);
				
				//we only are testing if we have data on both sides
				if (minVersionRevisions != null && currentVersionRevisions != null)
				{
					//compare number of updates
					if (currentVersionRevisions[0] > minVersionRevisions[0])
					{
						needToInstall = false;
					}
					else if (currentVersionRevisions[0] == minVersionRevisions[0])
					{
						//compare number of releases
						if (currentVersionRevisions[1] > minVersionRevisions[1])
						{
							needToInstall = false;
						}
						else if (currentVersionRevisions[1] == minVersionRevisions[1])
						{
							//compage pass numbers
							if (currentVersionRevisions[2] > minVersionRevisions[2])
							{
								needToInstall = false;
							}
							else if (currentVersionRevisions[2] == minVersionRevisions[2])
							{
								//compare minor updates
								if (currentVersionRevisions[3] > minVersionRevisions[3])
								{
									needToInstall = false;
								}
								//compare minor updates
								else if (currentVersionRevisions[3] == minVersionRevisions[3])
								{
									needToInstall = false;
								}
							}
						}
					}
				}
			} 
			catch (Exception e) 
			{
				needToInstall = true;
				System.err.println("NeedJavaAction.install Exception: " + e.toString());
			}
			//Set result so jtest can retrieve it
			setNeedJava(needToInstall);
			
			//IA step
			if (ip != null)
			{
				// The variable holds the string "true" or "false".
				ip.setVariable("$NEED_TO_INSTALL_JAVA$", new Boolean(needToInstall).toString());
			}
		}
	}

	public void uninstall(UninstallerProxy up) throws InstallException {}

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
			// Pattern.matches needs the whole string, so "1.8.0_172-b11" fails here and yields
			// null revisions.
			returnValue = Pattern.matches(VERSION_NUM_REGULAR_EXPRESSION, version);
		}
		return returnValue;
	}
	
	
	/**
	 * Utility class for when tokenization of version String results in an unexpected number of
	 * strings for revision values.
	 *
	 */
	@SuppressWarnings("serial")
	private static class UnexpectedException extends Exception
	{
		public UnexpectedException(String message)
		{
			super(message);
		}
	}
}
