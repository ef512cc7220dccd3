package com.qualario.assists.reports.keymath;

import com.qualario.assists.database.Database;
import com.melvivik.assists.framework.database.User;

import java.sql.SQLException;

/**
 * This class is used to keep track of individual user preferences after a
 * student has had a test administered to him and a report is being generated
 * for that student
 * 
 * 
 */
public class ReportOptions
{
	/**
	 * Bit location used to indicate that the user preferences have been set for
	 * the Application instance. If not set, then the preferences still need to
	 * be set to default values.
	 */
	private static final int BIT_OPTIONS_SET = 3;

	/**
	 * Bit location used to indicate that a summary report should be displayed.
	 */
	private static final int BIT_SUMMARY = 4;

	/**
	 * Bit location used to indicate that the norm group section should appear
	 * on the summary report.
	 */
	private static final int BIT_SUMMARY_NORM_GROUP = 5;

	/**
	 * Bit location used to indicate that 68% confidence intervals should be
	 * shown on the summary report. If the bit is not set, 90% confidence
	 * intervals should be used.
	 */
	private static final int BIT_SUMMARY_SUB_CONFIDENCE = 6;

	/**
	 * Bit location used to indicate that the area confidence intervals should
	 * be 90% on the summary report. If the bit is not set, then 95% confidence
	 * intervals should be used.
	 */
	private static final int BIT_SUMMARY_AREA_CONFIDENCE = 7;

	/**
	 * Bit location used to indicate that the cover page should be printed on
	 * the summary report.
	 */
	private static final int BIT_SUMMARY_COVER = 8;

	/**
	 * Bit location used to indicate that the score summary section should be
	 * printed on the summary report.
	 */
	private static final int BIT_SUMMARY_SCORE_SUMMARY = 9;

	/**
	 * Bit location used to indicate that the profile (profile on solar system)
	 * should be printed on the summary report.
	 */
	private static final int BIT_SUMMARY_PROFILE = 10;

	/**
	 * Bit location used to indicate that the area score comparisons section
	 * should be shown on the summary report.
	 */
	private static final int BIT_SUMMARY_AREA_COMPARISONS = 11;

	/**
	 * Bit location used to indicate that the narrative should be displayed in
	 * the summary report
	 */
	private static final int BIT_SUMMARY_NARRATIVE = 12;

	/**
	 * Bit location used to indicate that the appendix - list of scores should
	 * be printed on the summary report.
	 */
	private static final int BIT_SUMMARY_ITEM_SCORES = 13;

	/**
	 * Bit location used to indicate that the Parent/Caregiver Response Form
	 * should be printed
	 */
	private static final int BIT_SUMMARY_PARENT_CAREGIVER = 14;

	/**
	 * Bit location used to indicate that the Progress Report should be printed.
	 */
	private static final int BIT_PROGRESS = 15;

	/**
	 * Bit location used to indicate that the Progress Report should contain a
	 * column header indicating normative source information.
	 */
	private static final int BIT_PROGRESS_NORM_GROUP = 16;

	/**
	 * Bit location used to indicate that the Progress Report should include the
	 * Basic category.
	 */
	private static final int BIT_PROGRESS_BASIC = 17;

	/**
	 * Bit location used to indicate that the Progress Report should include the
	 * Operations category.
	 */
	private static final int BIT_PROGRESS_OPERATIONS = 18;

	/**
	 * Bit location used to indicate that the Progress Report should include the
	 * Applications category.
	 */
	private static final int BIT_PROGRESS_APPLICATIONS = 19;
	/**
	 * Bit location used to indicate that the Error Report Analysis Report
	 * should be printed.
	 */
	private static final int BIT_ER = 20;

	/**
	 * Bit location used to indicate that the user will generate an Error Report
	 * that uses Norm Group data.
	 */
	private static final int BIT_ER_NORM_GROUP = 23;

	/**
	 * Bit location used to indicate that the Functional Analysis section should
	 * be printed on the summary report.
	 */
	private static final int BIT_SUMMARY_FUNCTIONAL_ANALYSIS = 21;

	/**
	 * Bit location used to indicate that the Progress Report should include the
	 * Total Test category.
	 */
	private static final int BIT_PROGRESS_TOTAL_TEST = 22;

	/**
	 * Constant for first option
	 */
	public static final boolean OPTION_1ST = true;

	/**
	 * Constant for second option
	 */
	public static final boolean OPTION_2ND = false;

	/**
	 * Boolean that initializes to whether the summary report should be
	 * generated.
	 */
	private static final boolean DEF_SUMMARY = true;

	/**
	 * Boolean that initializes to whether the summary report should include a
	 * Norm Group section.
	 */
	private static final boolean DEF_SUMMARY_NORM_GROUP = true;

	/**
	 * Boolean that initializes to whether the summary report should use 68% or
	 * 90% confidence intervals.
	 */
	private static final boolean DEF_SUMMARY_SUB_CONFIDENCE = true; // used to
																	// toggle
																	// between
																	// 68%
																	// and 90%
																	// confidence
																	// intervals

	/**
	 * Boolean that initializes to whether the summary report should use 90% or
	 * 95% confidence intervals.
	 */
	private static final boolean DEF_SUMMARY_AREA_CONFIDENCE = true; // used to
																		// toggle
																		// between
																		// 90%
																		// and
																		// 95%
																		// confidence
																		// intervals

	/**
	 * Boolean that initializes to whether the summary report should include a
	 * cover page.
	 */
	private static final boolean DEF_SUMMARY_COVER = true;

	/**
	 * Boolean that initializes to whether the summary report should include a
	 * score summary section.
	 */
	private static final boolean DEF_SUMMARY_SCORE_SUMMARY = true;

	/**
	 * Boolean that initializes to whether the summary report should include the
	 * Profile (profile created with the solar system)
	 */
	private static final boolean DEF_SUMMARY_PROFILE = true;

	/**
	 * Boolean that initializes to whether the summary report should include the
	 * area score comparisons section.
	 */
	private static final boolean DEF_SUMMARY_AREA_COMPARISONS = true;

	/**
	 * Boolean that initializes to whether the summary report should include the
	 * Narrative
	 */
	private static final boolean DEF_SUMMARY_NARRATIVE = true;

	/**
	 * Boolean that initializes to whether or not an appendix should be printed
	 * for the summary report.
	 */
	private static final boolean DEF_SUMMARY_ITEM_SCORES = true;

	/**
	 * Default value for printing the functional analysis section
	 */
	private static final boolean DEF_SUMMARY_FUNCTIONAL_ANALYSIS = true;

	/**
	 * Default value for printing the Parent/Caregiver
	 */
	private static final boolean DEF_SUMMARY_PARENT_CAREGIVER = true;

	/**
	 * Boolean that initializes to whether the Progress Report is printed.
	 */
	private static final boolean DEF_PROGRESS = false;

	/**
	 * Boolean that initializes to whether or not the Progress Report should
	 * contain a column header indicating normative source information.
	 */
	private static final boolean DEF_PROGRESS_NORM_GROUP = true;

	/**
	 * Boolean that initializes to whether or not the Progress Report should
	 * contain the Basic category.
	 */
	private static final boolean DEF_PROGRESS_BASIC = true;

	/**
	 * Boolean that initializes to whether or not the Progress Report should
	 * contain the Operations category.
	 */
	private static final boolean DEF_PROGRESS_OPERATIONS = true;

	/**
	 * Boolean that initializes to whether or not the Progress Report should
	 * contain the Applications category.
	 */
	private static final boolean DEF_PROGRESS_APPLICATIONS = true;

	/**
	 * Boolean that initializes to whether or not the Progress Report should
	 * contain the Total Test category.
	 */
	private static final boolean DEF_PROGRESS_TOTAL_TEST = true;

	/**
	 * Boolean that initializes to whether the Error Report Analysis Report is
	 * printed.
	 */
	private static final boolean DEF_ER = false;

	/**
	 * Boolean that initializes to whether or not the Error Report Analysis
	 * Report should contain a column header indicating normative source
	 * information.
	 */
	private static final boolean DEF_ER_NORM_GROUP = true;

	/**
	 * Constant for the lower confidence level percentage (68%).
	 */
	public static final int SUMMARY_SUB_CONFIDENCE_1ST = 68;

	/**
	 * Constant for the higher confidence level percentage (90%).
	 */
	public static final int SUMMARY_SUB_CONFIDENCE_2ND = 90;

	/**
	 * Constant for the lower confidence level percentage (90%).
	 */
	public static final int SUMMARY_AREA_CONFIDENCE_1ST = 90;

	/**
	 * Constant for the higher confidence level percentage (95%).
	 */
	public static final int SUMMARY_AREA_CONFIDENCE_2ND = 95;

	/**
	 * Constant for hiding Norms Group on Summary Report
	 */
	public static final int SUMMARY_NORM_GROUP_1ST = 0;

	/**
	 * Constant for showing Norms Group on Summary Report
	 */
	public static final int SUMMARY_NORM_GROUP_2ND = 2;

	/**
	 * Constant for hiding Norms Group on Progress Report
	 */
	public static final int PROGRESS_NORM_GROUP_1ST = 0;

	/**
	 * Constant for showing Norms Group on Progress Report
	 */
	public static final int PROGRESS_NORM_GROUP_2ND = 2;

	/**
	 * Constant for hiding Norms Group on Error Report
	 */
	public static final int ER_NORM_GROUP_1ST = 0;

	/**
	 * Constant for showing Norms Group on Error Report
	 */
	public static final int ER_NORM_GROUP_2ND = 2;

	/**
	 * Database.User bitset used for storing reporting preferences
	 */
	private int preferences = 0;

	/**
	 * Data fetched from User
	 */
	private User user = null;

	/**
	 * Set whenever preferences are changed
	 */
	private boolean dirty = false;

	/**
	 * The user's preferences as they were before the current unsaved changes
	 */
	private int oldPreferences = 0;

	/**
	 * Create a ReportOptions for the given user. Database preferences are
	 * retrieved and used to initialize internal preference bit set
	 * 
	 * @param user the user
	 */
	public ReportOptions(User user)
	{
		// The user is kept and written to on every preference change, so it must be non-null. Its
		// stored bit set is read here without a check.
		this.user = user;
		// Both copies start from the stored value, so an object loaded from a non-zero value
		// begins clean. A stored 0 means nothing has been saved yet; even the options-set bit (bit
		// 3) is clear.
		this.oldPreferences = this.preferences = user.getPreferences();
		if (this.preferences == 0)
		{
			// Afterwards the defaults and the options-set bit differ from the stored 0, so the
			// object is dirty and the first save() writes the defaults.
			initPreferencesToDefaults();
		}
	}

	/**
	 * Initializes the ReportOption's preferences to defaults where the user has
	 * not been prompted for preferences
	 */
	private void initPreferencesToDefaults()
	{
		// These go through setPreference rather than setPrefsBit, so they neither read nor depend
		// on the options-set bit. That flag is raised at the end.
		setPreference(BIT_SUMMARY, DEF_SUMMARY);
		setPreference(BIT_SUMMARY_NORM_GROUP, DEF_SUMMARY_NORM_GROUP);
		setPreference(BIT_SUMMARY_SUB_CONFIDENCE, DEF_SUMMARY_SUB_CONFIDENCE);
		setPreference(BIT_SUMMARY_AREA_CONFIDENCE, DEF_SUMMARY_AREA_CONFIDENCE);
		setPreference(BIT_SUMMARY_COVER, DEF_SUMMARY_COVER);
		setPreference(BIT_SUMMARY_SCORE_SUMMARY, DEF_SUMMARY_SCORE_SUMMARY);
		setPreference(BIT_SUMMARY_PROFILE, DEF_SUMMARY_PROFILE);
		setPreference(BIT_SUMMARY_AREA_COMPARISONS, DEF_SUMMARY_AREA_COMPARISONS);
		setPreference(BIT_SUMMARY_NARRATIVE, DEF_SUMMARY_NARRATIVE);
		setPreference(BIT_SUMMARY_ITEM_SCORES, DEF_SUMMARY_ITEM_SCORES);
		setPreference(BIT_SUMMARY_FUNCTIONAL_ANALYSIS, DEF_SUMMARY_FUNCTIONAL_ANALYSIS);
		setPreference(BIT_SUMMARY_PARENT_CAREGIVER, DEF_SUMMARY_PARENT_CAREGIVER);
		setPreference(BIT_PROGRESS, DEF_PROGRESS);
		setPreference(BIT_PROGRESS_NORM_GROUP, DEF_PROGRESS_NORM_GROUP);
		setPreference(BIT_PROGRESS_BASIC, DEF_PROGRESS_BASIC);
		setPreference(BIT_PROGRESS_OPERATIONS, DEF_PROGRESS_OPERATIONS);
		setPreference(BIT_PROGRESS_APPLICATIONS, DEF_PROGRESS_APPLICATIONS);
		setPreference(BIT_PROGRESS_TOTAL_TEST, DEF_PROGRESS_TOTAL_TEST);
		setPreference(BIT_ER, DEF_ER);
		setPreference(BIT_ER_NORM_GROUP, DEF_ER_NORM_GROUP);
		// With the flag raised, later getPrefsBit calls return the stored bits instead of
		// substituting defaults.
		setUserPrefsSet(true);
	}

	// Summary preferences

	/**
	 * Retrieve the summary preference.
	 * 
	 * @return true if the summary report should be printed. False otherwise.
	 */
	public boolean getSummaryPreference()
	{
		// Like every get...Preference method here, this returns the stored bit once the
		// options-set flag is on. If the flag is clear, it stores the given default and returns
		// that.
		return getPrefsBit(BIT_SUMMARY, DEF_SUMMARY);
	}

	/**
	 * Set the user's preference for whether the summary report should be
	 * printed.
	 * 
	 * @param set true if the summary report should be printed. False otherwise.
	 */
	public void setSummaryPreference(boolean set)
	{
		setPreference(BIT_SUMMARY, set);
	}

	/**
	 * Retrieve whether the Norm Group section on the summary report is stored
	 * for later retrieval.
	 * 
	 * @return true if the Norm Group section should be printed. False
	 *         otherwise.
	 */
	public boolean getSummaryNormGroupPreference()
	{
		return getPrefsBit(BIT_SUMMARY_NORM_GROUP, DEF_SUMMARY_NORM_GROUP);
	}

	/**
	 * Set the user's preference for whether the Norm Group section on the
	 * summary report should be stored.
	 * 
	 * @param set true if the Norm Group section should be printed. False
	 *            otherwise.
	 */
	public void setSummaryNormGroupPreference(boolean set)
	{
		setPreference(BIT_SUMMARY_NORM_GROUP, set);
	}

	/**
	 * Retrieve the level of confidence intervals to be displayed on the summary
	 * report.
	 * 
	 * @return Either SUMMARY_SUB_CONFIDENCE_1ST or SUMMARY_SUB_CONFIDENCE_2ND.
	 */
	public int getSubtestConfidenceLevel()
	{
		// This reads the raw bit rather than calling getPrefsBit, so no default is applied. Bit 6
		// set gives 68; bit 6 clear gives 90.
		if (!getPreference(BIT_SUMMARY_SUB_CONFIDENCE)) // second choice
			return SUMMARY_SUB_CONFIDENCE_2ND;

		return SUMMARY_SUB_CONFIDENCE_1ST; // first choice
	}

	/**
	 * Retrieve the level of confidence intervals that should be displayed on
	 * the summary report.
	 * 
	 * @return OPTION_1ST if SUMMARY_SUB_CONFIDENCE_1ST should be used. False if
	 *         SUMMARY_SUB_CONFIDENCE_2ND should be used instead.
	 */
	public boolean getSubtestConfidencePreference()
	{
		return getPrefsBit(BIT_SUMMARY_SUB_CONFIDENCE, DEF_SUMMARY_SUB_CONFIDENCE);
	}

	/**
	 * Set the level of confidence intervals to be displayed on the summary
	 * report.
	 * 
	 * @param set OPTION_1ST if SUMMARY_SUB_CONFIDENCE_1ST is to be used. False
	 *            if SUMMARY_SUB_CONFIDENCE_2ND is to be used instead.
	 */
	public void setSubtestConfidencePreference(boolean set)
	{
		setPreference(BIT_SUMMARY_SUB_CONFIDENCE, set);
	}

	/**
	 * Retrieve the level of confidence intervals to be displayed on the summary
	 * report.
	 * 
	 * @return Either SUMMARY_AREA_CONFIDENCE_1ST or SUMMARY_AREA_CONFIDENCE_2ND
	 *         .
	 */
	public int getAreaConfidenceLevel()
	{
		// Bit 7 set gives 90 and bit 7 clear gives 95, so the default of true means 90.
		if (!getPreference(BIT_SUMMARY_AREA_CONFIDENCE)) // second choice
			return SUMMARY_AREA_CONFIDENCE_2ND;

		return SUMMARY_AREA_CONFIDENCE_1ST; // first choice
	}

	/**
	 * Retrieve the level of confidence intervals that should be displayed on
	 * the summary report.
	 * 
	 * @return OPTION_1ST if SUMMARY_AREA_CONFIDENCE_1ST should be used. False if
	 *         SUMMARY_AREA_CONFIDENCE_2ND should be used instead.
	 */
	public boolean getAreaConfidencePreference()
	{
		return getPrefsBit(BIT_SUMMARY_AREA_CONFIDENCE, DEF_SUMMARY_AREA_CONFIDENCE);
	}

	/**
	 * Set the level of confidence intervals to be displayed on the summary
	 * report.
	 * 
	 * @param set OPTION_1ST if SUMMARY_AREA_CONFIDENCE_1ST is to be used. False
	 *            if SUMMARY_AREA_CONFIDENCE_2ND is to be used instead.
	 */
	public void setAreaConfidencePreference(boolean set)
	{
		setPreference(BIT_SUMMARY_AREA_CONFIDENCE, set);
	}

	/**
	 * Retrieve whether the summary report should have a cover page.
	 * 
	 * @return true if the summary report should have a cover page. False
	 *         otherwise.
	 */
	public boolean getCoverPreference()
	{
		return getPrefsBit(BIT_SUMMARY_COVER, DEF_SUMMARY_COVER);
	}

	/**
	 * Set whether the summary report should have a cover page.
	 * 
	 * @param set true if the summary report should have a cover page. False
	 *            otherwise.
	 */
	public void setCoverPreference(boolean set)
	{
		setPreference(BIT_SUMMARY_COVER, set);
	}

	/**
	 * Retrieve whether the score summary section of the summary report should
	 * be printed.
	 * 
	 * @return true if the score summary section should be printed. False
	 *         otherwise.
	 */
	public boolean getScoreSummaryPreference()
	{
		return getPrefsBit(BIT_SUMMARY_SCORE_SUMMARY, DEF_SUMMARY_SCORE_SUMMARY);
	}

	/**
	 * Set whether the score summary section of the summary report should be
	 * printed.
	 * 
	 * @param set true if the score summary section should be printed. False
	 *            otherwise.
	 */
	public void setScoreSummaryPreference(boolean set)
	{
		setPreference(BIT_SUMMARY_SCORE_SUMMARY, set);
	}

	/**
	 * Retrieve whether the Profile should be printed for the summary report.
	 * 
	 * @return true if the Profile should be printed. False otherwise.
	 */
	public boolean getProfilePreference()
	{
		return getPrefsBit(BIT_SUMMARY_PROFILE, DEF_SUMMARY_PROFILE);
	}

	/**
	 * Set whether the Profile should be printed for the summary report.
	 * 
	 * @param set true if the Profile should be printed. False otherwise.
	 */
	public void setProfilePreference(boolean set)
	{
		setPreference(BIT_SUMMARY_PROFILE, set);
	}

	/**
	 * Retrieve whether the area score comparisons section of the summary report
	 * should be printed.
	 * 
	 * @return true if the area score comparisons section should be printed.
	 *         False otherwise.
	 */
	public boolean getAreaComparisonsPreference()
	{
		return getPrefsBit(BIT_SUMMARY_AREA_COMPARISONS, DEF_SUMMARY_AREA_COMPARISONS);
	}

	/**
	 * Set whether the area score compaisons section of the summary report
	 * should be printed.
	 * 
	 * @param set true if the area score comparisons section should be printed.
	 *            False otherwise.
	 */
	public void setAreaComparisonsPreference(boolean set)
	{
		setPreference(BIT_SUMMARY_AREA_COMPARISONS, set);
	}

	/**
	 * Retrieve whether the narrative should be printed for the summary report.
	 * 
	 * @return true if the narrative should be printed. False otherwise.
	 */
	public boolean getNarrativePreference()
	{
		return getPrefsBit(BIT_SUMMARY_NARRATIVE, DEF_SUMMARY_NARRATIVE);
	}

	/**
	 * Set whether the narrative should be printed for the summary report.
	 * 
	 * @param set true if the narrative should be printed. False otherwise.
	 */
	public void setNarrativePreference(boolean set)
	{
		setPreference(BIT_SUMMARY_NARRATIVE, set);
	}

	/**
	 * Retrieve whether the Functional Analysis section should be printed for
	 * the summary report.
	 * 
	 * @return true if the Functional Analysis section should be printed. False
	 *         otherwise.
	 */
	public boolean getFunctionalAnalysisPreference()
	{
		return getPrefsBit(BIT_SUMMARY_FUNCTIONAL_ANALYSIS, DEF_SUMMARY_FUNCTIONAL_ANALYSIS);
	}

	/**
	 * Set whether the Functional Analysis section should be printed for the
	 * summary report.
	 * 
	 * @param set true if the Functional Analysis section should be printed.
	 *            False otherwise.
	 */
	public void setFunctionalAnalysisPreference(boolean set)
	{
		setPreference(BIT_SUMMARY_FUNCTIONAL_ANALYSIS, set);
	}

	/**
	 * Retrieve whether the appendix list of item scores should be printed on the summary report.
	 * The default is true.
	 */
	public boolean getItemScoresPreference()
	{
		return getPrefsBit(BIT_SUMMARY_ITEM_SCORES, DEF_SUMMARY_ITEM_SCORES);
	}

	/**
	 * Set whether the appendix should be printed for the summary report.
	 * 
	 * @param set true if the appendix should be printed. False otherwise.
	 */
	public void setItemScoresPreference(boolean set)
	{
		setPreference(BIT_SUMMARY_ITEM_SCORES, set);
	}

	/**
	 * Retrieve whether the Parent/Caregiver Response Form should be printed.
	 * 
	 * @return true if the Parent/Caregiver Response Form should be printed.
	 *         False otherwise.
	 */
	public boolean getParentCaregiverPreference()
	{
		return getPrefsBit(BIT_SUMMARY_PARENT_CAREGIVER, DEF_SUMMARY_PARENT_CAREGIVER);
	}

	/**
	 * Set whether the Parent/Caregiver Response Form should be printed.
	 * 
	 * @param set true if the Parent/Caregiver Response Form should be printed.
	 *            False otherwise.
	 */
	public void setParentCaregiverPreference(boolean set)
	{
		setPreference(BIT_SUMMARY_PARENT_CAREGIVER, set);
	}

	// Progress Preferences

	/**
	 * Retrieve whether a Progress Report should be printed.
	 * 
	 * @return true if the Progress Report should be printed. False otherwise.
	 */
	public boolean getProgressPreference()
	{
		return getPrefsBit(BIT_PROGRESS, DEF_PROGRESS);
	}

	/**
	 * Set whether the Progress Report should be printed.
	 * 
	 * @param set true if the Progress Report should be printed. False otherwise
	 */
	public void setProgressPreference(boolean set)
	{
		setPreference(BIT_PROGRESS, set);
	}

	/**
	 * Retrieve whether the Progress report should contain a column header
	 * indicating normative source information.
	 * 
	 * @return true if the Progress report should contain a column header
	 *         indicating normative source information. False otherwise.
	 */
	public boolean getProgressNormGroupPreference()
	{
		return getPrefsBit(BIT_PROGRESS_NORM_GROUP, DEF_PROGRESS_NORM_GROUP);
	}

	/**
	 * Set whether the Progress report should contain a column header indicating
	 * normative source information.
	 * 
	 * @param set true if the Progress report should contain a column header
	 *            indicating normative source information. False otherwise.
	 */
	public void setProgressNormGroupPreference(boolean set)
	{
		setPreference(BIT_PROGRESS_NORM_GROUP, set);
	}

	/**
	 * Retrieve whether the Total Test category should be printed for the
	 * Progress Report.
	 * 
	 * @return true if the Total Test category should be printed. False
	 *         otherwise.
	 */
	public boolean getTotalTestPreference()
	{
		return getPrefsBit(BIT_PROGRESS_TOTAL_TEST, DEF_PROGRESS_TOTAL_TEST);
	}

	/**
	 * Set whether the Total Test category should be printed for the Progress
	 * Report.
	 * 
	 * @param set true if the Total Test category should be printed. False
	 *            otherwise.
	 */
	public void setTotalTestPreference(boolean set)
	{
		setPreference(BIT_PROGRESS_TOTAL_TEST, set);
	}

	/**
	 * Retrieve whether the Basic category should be printed for the Progress
	 * Report.
	 * 
	 * @return true if the Basic category should be printed. False otherwise.
	 */
	public boolean getBasicPreference()
	{
		return getPrefsBit(BIT_PROGRESS_BASIC, DEF_PROGRESS_BASIC);
	}

	/**
	 * Set whether the Basic category should be printed for the Progress Report.
	 * 
	 * @param set true if the Basic category should be printed. False otherwise.
	 */
	public void setBasicPreference(boolean set)
	{
		setPreference(BIT_PROGRESS_BASIC, set);
	}

	/**
	 * Retrieve whether the Operations category should be printed for the
	 * Progress Report.
	 * 
	 * @return true if the Operations category should be printed. False
	 *         otherwise.
	 */
	public boolean getOperationsPreference()
	{
		return getPrefsBit(BIT_PROGRESS_OPERATIONS, DEF_PROGRESS_OPERATIONS);
	}

	/**
	 * Set whether the Operations category should be printed for the Progress
	 * Report.
	 * 
	 * @param set true if the Operations category should be printed. False
	 *            otherwise.
	 */
	public void setOperationsPreference(boolean set)
	{
		setPreference(BIT_PROGRESS_OPERATIONS, set);
	}

	/**
	 * Retrieve whether the Applications category should be printed for the
	 * Progress Report.
	 * 
	 * @return true if the Applications category should be printed. False
	 *         otherwise.
	 */
	public boolean getApplicationsPreference()
	{
		return getPrefsBit(BIT_PROGRESS_APPLICATIONS, DEF_PROGRESS_APPLICATIONS);
	}

	/**
	 * Set whether the Applications category should be printed for the Progress
	 * Report.
	 * 
	 * @param set true if the Applications category should be printed. False
	 *            otherwise.
	 */
	public void setApplicationsPreference(boolean set)
	{
		setPreference(BIT_PROGRESS_APPLICATIONS, set);
	}

	// Error Report

	/**
	 * Retrieve whether an Error Report should be printed.
	 * 
	 * @return true if the Error Report should be printed. False otherwise.
	 */
	public boolean getErPreference()
	{
		return getPrefsBit(BIT_ER, DEF_ER);
	}

	/**
	 * Set whether the Error Report should be printed.
	 * 
	 * @param set true if the Error Report should be printed. False otherwise
	 */
	public void setErPreference(boolean set)
	{
		setPreference(BIT_ER, set);
	}

	/**
	 * Retrieve whether the Error Report should contain a column header
	 * indicating normative source information.
	 * 
	 * @return true if the Error Report should contain a column header
	 *         indicating normative source information. False otherwise.
	 */
	public boolean getErNormGroupPreference()
	{
		return getPrefsBit(BIT_ER_NORM_GROUP, DEF_ER_NORM_GROUP);
	}

	/**
	 * Set whether the Error Report should contain a column header indicating
	 * normative source information.
	 * 
	 * @param set true if the Error Report should contain a column header
	 *            indicating normative source information. False otherwise.
	 */
	public void setErNormGroupPreference(boolean set)
	{
		setPreference(BIT_ER_NORM_GROUP, set);
	}

	// Support Methods

	/**
	 * Sets whether the user's preferences have been set within the ReportOption
	 * object.
	 * 
	 * @param set true if the user's preferences have been set within the
	 *            ReportOption object. False otherwise.
	 */
	 
	protected void setUserPrefsSet(boolean set)
	{
		// Bit 3 is the options-set flag. Clearing it makes the next getPrefsBit call store that
		// bit's default.
		setPreference(BIT_OPTIONS_SET,set);
	}

	/**
	 * Returns true if the ReportOption object has been set.
	 * 
	 * @return True if the ReportOption object is set. False otherwise.
	 */
	protected boolean isUserPrefsSet()
	{		
			// This reads the in-memory bit set, not the User's stored value.
			return getPreference(BIT_OPTIONS_SET);
	}

	/**
	 * Sets the bit in preferences at prefBit to yesNo
	 * 
	 * @param prefsBit the static bit in preferences to set
	 * @param prefsVal the value to set prefsBit to in preferences
	 */
	
	public void setPrefsBit(int prefsBit, boolean prefsVal)
	{
		// Nothing is written if the bit already holds the value and the flag is set, so repeating
		// a call leaves dirty unchanged. A write also raises the options-set flag and sets dirty
		// to true, overriding the comparison that setPreference just made.
		if ((getPreference(prefsBit) != prefsVal) || !isUserPrefsSet())
		{
			setPreference(prefsBit, prefsVal);
			setUserPrefsSet(true);
			dirty = true;
		}
	}

	/**
	 * If the user's preferences have not been set, sets them in the bit at
	 * prefsBit to defaultVal. Returns the boolean of the bit in preferences at
	 * prefsBit.
	 * 
	 * @param prefsBit The static bit in preferences
	 * @param defaultVal The default setting for prefsBit
	 */
	protected boolean getPrefsBit(int prefsBit, boolean defaultVal)
	{
		// Once the flag is set, reads never write. It can be clear when a non-zero value without
		// bit 3 was loaded. In that case the first bit read here is overwritten with its default
		// and the flag is raised, so every later read of any bit returns the stored bits.
		if (isUserPrefsSet())
		{
			return getPreference(prefsBit);
		}
		else
		{
			// This stores the default and raises the flag, so the object becomes dirty even though
			// only a getter was called.
			setPrefsBit(prefsBit, defaultVal);
			return defaultVal;
		}
	}

	/**
	 * Returns the state on a single line
	 */
	@Override
	public String toString()
	{
		return toString(false);
	}

	/**
	 * Reveal state to the console with or without newlines
	 * 
	 * @param newlines whether to print debug messages with new lines or not
	 */
	public String toString(boolean newlines)
	{
		String nl = newlines ? "\n" : "";
		// The text is built through the public getters, so while the options-set flag is clear
		// this can store a default and mark the object dirty.
		return "ReportOptions: " + nl
		+ " getSummaryPreference()=" + getSummaryPreference() + nl
		+ " getSummaryNormGroupPreference()=" + getSummaryNormGroupPreference() + nl
		+ " getSubtestConfidencePreference()=" + getSubtestConfidencePreference() + nl
		+ " getSubtestConfidenceLevel()=" + getSubtestConfidenceLevel() + nl
		+ " getAreaConfidencePreference()=" + getAreaConfidencePreference() + nl
		+ " getAreaConfidenceLevel()=" + getAreaConfidenceLevel() + nl 
		+ " getCoverPreference()=" + getCoverPreference() + nl
		+ " getScoreSummaryPreference()=" + getScoreSummaryPreference() + nl
		+ " getProfilePreference()=" + getProfilePreference() + nl
		+ " getAreaComparisonsPreference()=" + getAreaComparisonsPreference() + nl
		+ " getNarrativePreference()=" + getNarrativePreference() + nl
		+ " getItemScoresPreference()=" + getItemScoresPreference() + nl
		+ " getFunctionalAnalysisPreference()=" + getFunctionalAnalysisPreference() + nl
		+ " getParentCaregiverPreference()=" + getParentCaregiverPreference() + nl
		+ " getProgressPreference()=" + getProgressPreference() + nl
		+ " getProgressNormGroupPreference()=" + getProgressNormGroupPreference() + nl
		+ " getBasicPreference()=" + getBasicPreference() + nl 
		+ " getOperationsPreference()=" + getOperationsPreference() + nl 
		+ " getApplicationsPreference()=" + getApplicationsPreference() + nl
		+ " getErPreference()=" + getErPreference() + nl
		+ " getErNormGroupPreference()=" + getErNormGroupPreference() + nl
		+ " isDirty()=" + isDirty();
	}

	/**
	 * Returns true if preferences have changed since they were last saved.
	 */
	public boolean isDirty()
	{
		return dirty;
	}

	/**
	 * If dirty then save preferences contained in preferences to the User's
	 * preferences
	 * 
	 * @param database the source database to use
	 */
	public void save(com.qualario.assists.database.Database database) throws SQLException
	{
		// Nothing is written when the object is clean.
		if (isDirty())
		{
			// setPreference has already written the bits through to the User, so this leaves the
			// same current bit set in place before saving.
			user.setPreferences(preferences);
			user.save(database.getConnection());
			// Dirty is cleared only after user.save returns. If an SQLException is thrown, dirty
			// stays set so a later save() tries again.
			dirty = false;
		}
	}

	/**
	 * Set a user preference
	 * 
	 * @param bitNum the preference bit (see bit definitions in this file)
	 * @param bit the value to store in the preference bit
	 */
	public void setPreference(int bitNum, boolean bit)
	{
		// The baseline is captured only on the first change after construction or the last save.
		// While dirty, it stays fixed so later changes are compared with it.
		if(!isDirty())
		{
			oldPreferences = user.getPreferences();
		}
		preferences = com.qualario.assists.util.Utility.setIntBit(preferences, bitNum, bit);
		// The new bits are written through at once, so the User holds them before save(), which
		// only persists them.
		user.setPreferences(preferences);
		// Dirty means the bits differ from the baseline, so undoing a change clears it. Example:
		// with a baseline of 0x8 (bit 3 only), setting bit 4 gives 0x18 and dirty; clearing bit 4
		// again gives 0x8 and not dirty.
		dirty = oldPreferences != preferences;
	}

	/**
	 * Get a user preference
	 * 
	 * @param bitNum the preference bit (see bit definitions in this file)
	 */
	public boolean getPreference(int bitNum)
	{
		// This reads the in-memory bit set only; unlike getPrefsBit, it never applies a default or
		// writes.
		return com.qualario.assists.util.Utility.getIntBit(this.preferences, bitNum);
	}
}
