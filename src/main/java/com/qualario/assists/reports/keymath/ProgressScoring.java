package com.qualario.assists.reports.keymath;

import com.qualario.assists.database.keymath.Admin;
import com.qualario.assists.database.keymath.Scale;
import com.qualario.assists.database.keymath.resources.AgeGainMeanGSV;
import com.qualario.assists.database.keymath.resources.AgeGradeSem;
import com.qualario.assists.database.keymath.resources.GSV;
import com.qualario.assists.database.keymath.resources.GradeGainMeanGSV;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

public class ProgressScoring {

	private final int NO_VALUE = -1;

	/**
	 * This string is both displayed and compared case-insensitively to detect a gain that was not
	 * calculated.
	 */
	private final String GAIN_GROWTH_NOT_CALCULATED = "----";

	public static final int SIGNIFICANT = 1;

	public static final int NOT_SIGNIFICANT = 2;

	public static final int NOT_DISPLAYED = 3;

	/**
	 * gsvAvailable is captured once at construction, so later changes to the admin's GSV are not
	 * reflected.
	 */
	private static class AdminContainer {

		private boolean gsvAvailable = false;

		private Admin admin = null;

		private int scaleId = -1;

		private double[] point = null;

		/**
		 * The admin and the scale id must both be set before checkForGSV reads them.
		 */
		public AdminContainer(Admin admin, int scaleId) {
			this.setAdmin(admin);
			this.setScaleId(scaleId);
			this.checkForGSV();
		}

		private void setScaleId(int scaleId) {
			this.scaleId = scaleId;
		}

		private void setAdmin(Admin admin) {
			if (admin == null) {
				throw new IllegalArgumentException(
						"AdminContainer.setAdmin: admin cannot be null.");
			}

			this.admin = admin;
		}

		private void checkForGSV() {
			this.gsvAvailable = this.admin.getScale(this.scaleId).getGSV() != null;
		}

		public boolean gsvAvailable() {
			return this.gsvAvailable;
		}

		public Admin getAdmin() {
			return this.admin;
		}

		public void setPoint(double bestFitGSV, double gsv) {
			this.point = new double[] { bestFitGSV, gsv };
		}

		public void clearPoint() {
			this.point = null;
		}

		public double[] getPoint() {
			return this.point;
		}
	}

	/**
	 * The comparator is raw-typed and casts to Admin. Collections.sort is stable, so admins with
	 * equal test dates keep their input order.
	 */
	private static class TestDateComparator implements Comparator {
		private boolean sortAsc;

		public TestDateComparator(boolean sortAsc) {
			this.sortAsc = sortAsc;
		}

		@Override
		public int compare(Object o1, Object o2) {
			Admin r1 = (Admin) o1;
			Admin r2 = (Admin) o2;

			int rc = r1.getTestDate().compareTo(r2.getTestDate());
			if (!this.sortAsc) {
				rc = -rc;
			}
			return rc;
		}
	}

	/**
	 * Thrown when a calculation results in a divide by zero
	 */
	private static class DivisionByZeroException extends Exception {
		public DivisionByZeroException(String message) {
			super(message);
		}
	}

	/**
	 * Thrown when the individual growth cannot be calculated because the best
	 * fit data is incomplete for either the first or the current test
	 */
	private static class NoBestFitDataException extends Exception {
		public NoBestFitDataException(String message) {
			super(message);
		}
	}

	/**
	 * Thrown when at least one of the required points does not have a GSV
	 * value.
	 */
	private static class NoGSVAvailableException extends Exception {
		public NoGSVAvailableException(String message) {
			super(message);
		}
	}

	/**
	 * The reportOptions cannot be null and administrations cannot be null.
	 * 
	 * @param reportOptions
	 *            ReportOptions cannot be null.
	 * @param administrations
	 *            Vector of Admin objects.
	 * @param normType
	 *            either grade norms (0) or age norms (2)
	 * @return Vector of ProgressReportingRecords for each selected scale, each
	 *         scale's records sorted from first administration to last.
	 */
	public Vector createProgressReportingRecords(ReportOptions reportOptions,
			Vector administrations, int normType) throws SQLException {
		// normType must be 0 (grade norms) or 2 (age norms). Any other value is rejected here,
		// before anything is computed.
		if ((reportOptions == null) || (administrations == null)) {
			throw new IllegalArgumentException(
					"ProgressScoring.createProgressReportingRecords: reportOptions and administrations cannot be null.");
		} else if ((normType != 0)
				&& (normType != 2)) {
			throw new IllegalArgumentException(
					"ProgressScoring.createProgressReportingRecords: normType unknown.");
		}

		Vector progressReportingRecords = new Vector();

		// only add if option is checked
		if (reportOptions.getTotalTestPreference()) {
			// Scales are appended in the fixed order 14, 11, 12, 13, each as one contiguous block
			// of records.
			addReportingRecords(14, administrations,
					progressReportingRecords, normType);
		}

		if (reportOptions.getBasicPreference()) {
			addReportingRecords(11, administrations,
					progressReportingRecords, normType);
		}

		if (reportOptions.getOperationsPreference()) {
			addReportingRecords(12, administrations,
					progressReportingRecords, normType);
		}

		if (reportOptions.getApplicationsPreference()) {
			addReportingRecords(13, administrations,
					progressReportingRecords, normType);
		}

		return progressReportingRecords;
	}

	/**
	 * Builds the progress reporting records for one scale, marks significant
	 * gains and creates the chart.
	 * 
	 * AdminContainers keep the indexes of the administrations the same
	 * throughout the calculations (for example in calculateBestFit), and hold
	 * the expected value (adminContainer.getPoint()) for each admin.
	 * 
	 * @param scaleId
	 * @param administrations
	 * @param progressReportingRecords
	 *            (add to this vector)
	 * @param normType
	 *            grade norms (0) or age norms (2)
	 */
	private void addReportingRecords(int scaleId, Vector administrations,
			Vector progressReportingRecords, int normType) throws SQLException {
		// This scale's records are collected separately so that the chart and the markers apply to
		// this scale alone before the records join the shared vector.
		Vector tmpVect = new Vector();

		// Sort by test date, earliest first
		Collections.sort(administrations, new TestDateComparator(true));

		int firstRowGSV = NO_VALUE;
		boolean gradeNormsUsed = false;

		if (normType == 0) {
			gradeNormsUsed = true;
		}

		// This is set up to prevent having to calculate the gsvAvailable every
		// time. This is used to calculate the slope.
		Vector adminContainers = this.getAdminContainers(scaleId,
				administrations, gradeNormsUsed);

		// calculate the slope info for all points
		try {
			// A fit needs at least two containers. With a single container, a false return or a
			// zero denominator, every point stays or becomes null, and the records then carry a
			// null expected value.
			if (adminContainers.size() > 1) {
				if (!this.calculateBestFit(adminContainers, normType, scaleId)) {
					for (int i = 0; i < adminContainers.size(); i++) {
						((AdminContainer) adminContainers.elementAt(i))
								.clearPoint();
					}
				}
			}
		} catch (DivisionByZeroException ze) {
			System.err
					.println("ProgressScoring.addReportingRecords DivisionByZeroException: "
							+ ze.toString() + "scaleId: " + scaleId);

			for (int i = 0; i < adminContainers.size(); i++) {
				((AdminContainer) adminContainers.elementAt(i)).clearPoint();
			}

		}

		// Build a record for each admin container
		for (int i = 0; i < adminContainers.size(); i++) {
			AdminContainer currentAdminContainer = (AdminContainer) adminContainers
					.elementAt(i);
			Admin currentAdmin = currentAdminContainer.getAdmin();
			Scale currentScale = currentAdmin.getScale(scaleId);

			// For grade norms, the level is the grade string, ".", the month id and an optional
			// season tag. An October test gives a month part of 2. A season of 0 adds "(S1)", 1
			// adds "(S2)", and any other season adds nothing.
			String level = this.getAgeGradeLevel(currentAdmin, normType);

			// Need to leave the 'No Score' displays in place
			String populationGrowth = GAIN_GROWTH_NOT_CALCULATED;
			String individualGrowth = GAIN_GROWTH_NOT_CALCULATED;

			boolean okToUseGSV = true;
			GSV currentGSV = currentScale.getGSV();
			String gSVValue = "";
			if (currentGSV == null) {
				okToUseGSV = false;
			} else {
				gSVValue = Math.round(currentGSV.getGSV()) + "";
			}

			String gain = GAIN_GROWTH_NOT_CALCULATED;

			int gainInt = 0;
			if ((i == 0) && (okToUseGSV == true)) {
				gainInt = Math.round(currentGSV.getGSV());
				firstRowGSV = gainInt;
			}

			if ((i > 0) && (okToUseGSV == true)) {
				// The gain is the rounded current GSV minus the rounded first-row GSV. For
				// example, 162 - 150 gives "12". Row 0 keeps "----" as its gain.
				gainInt = Math.round(currentGSV.getGSV()) - firstRowGSV;
				gain = Math.round(gainInt) + "";
			}

			// Gain significance relative to the first admin
			int gainSignificance = NOT_DISPLAYED;
			if (okToUseGSV == true) {
				if (!(gain.equalsIgnoreCase(GAIN_GROWTH_NOT_CALCULATED))) {
					if (currentAdminContainer.gsvAvailable()) {
						gainSignificance = this.getNewGainSignificance(
								((AdminContainer) adminContainers.elementAt(0))
										.getAdmin(), currentAdmin, normType,
								scaleId);
					}
				}
			}

			// Gain significance relative to the previous admin
			int previousAdminGainSignificance = this
					.getPreviousAdminGainSignificance(adminContainers, i,
							okToUseGSV, gain, currentAdmin, normType, scaleId);

			if (i > 0) {
				populationGrowth = this.calculatePopulationGrowth(
						((AdminContainer) adminContainers.elementAt(0))
								.getAdmin(), currentAdmin, scaleId, normType);

				individualGrowth = this.getIndividualGrowthFloat(normType,
						adminContainers, i, scaleId);
			}

			// only add to the sequence of reporting records if there is a
			// valid GSV
			if (currentAdminContainer.gsvAvailable()) {
				Double expectedValue = null;
				double[] point = currentAdminContainer.getPoint();
				if (point != null) {
					expectedValue = new Double(point[0]);
				}
				tmpVect.add(new ProgressReportingRecord(scaleId, currentScale
						.getName(), currentAdmin.getTestDate(), level,
						currentAdmin.getFormTypeIdString(), currentScale
								.getPercentile(), gSVValue, gain,
						individualGrowth, populationGrowth, null,
						currentAdmin, gainSignificance,
						previousAdminGainSignificance, expectedValue));

			}

		}

		// Create chart if something's been put into the array
		if (tmpVect.size() > 0) {
			// The chart is scored before the "*" and "#" markers are appended and before
			// significance values are changed to NOT_DISPLAYED. The chart therefore sees plain
			// gain strings and the original significance values.
			this.createChart(scaleId, normType, tmpVect);
		}

		// Adding information about gain significant or not
		for (int i = 0; i < tmpVect.size(); i++) {
			ProgressReportingRecord currentRecord = (ProgressReportingRecord) tmpVect
					.elementAt(i);

			if (currentRecord.getGainSignificance() == SIGNIFICANT) {
				currentRecord.setGain(currentRecord.getGain() + "*");
			}

			if (currentRecord.getPreviousAdminGainSignificance() == SIGNIFICANT) {
				currentRecord.setGain(currentRecord.getGain() + "#");
			}

			// Only the last record keeps a non-significant marking
			if ((i < (tmpVect.size() - 1))
					&& (currentRecord.getGainSignificance() != SIGNIFICANT)) {
				currentRecord.setGainSignificance(NOT_DISPLAYED);
			}
		}

		progressReportingRecords.addAll(tmpVect);
	}

	/**
	 * Wraps every administration that has a GSV for the scale in an
	 * AdminContainer.
	 * 
	 * @param scaleId
	 * @param administrations
	 * @param gradeNormsUsed
	 *            True, use grade based norms; False, use age based norms
	 * @return Vector of AdminContainers
	 */
	private Vector getAdminContainers(int scaleId, Vector administrations,
			boolean gradeNormsUsed) {
		Vector adminContainers = new Vector();

		for (int i = 0; i < administrations.size(); i++) {
			Admin admin = (Admin) administrations.elementAt(i);

			// make sure gsv exists.
			if (admin.getScale(scaleId).getGSV() != null) {
				boolean okToAdd = true;

				// gradeNorms are used so if the test is pre or post k, then
				// will not be able to calculate grade norms
				if (gradeNormsUsed
						&& ((admin.getGradeId() == 0) || (admin
								.getGradeId() == 14))) {
					okToAdd = false;
				}

				if (okToAdd) {
					adminContainers.add(new AdminContainer(admin, scaleId));
				}
			}
		}

		return adminContainers;
	}

	private int getPreviousAdminGainSignificance(Vector adminContainers, int i,
			boolean okToUseGSV, String gain, Admin currentAdmin, int normType,
			int scaleId) throws SQLException {
		int previousAdminGainSignificance = NOT_DISPLAYED;
		AdminContainer previousAdminContainer = null;
		Admin previousAdmin = null;
		// Index 0 has no previous admin, so its result stays NOT_DISPLAYED.
		if (i > 0) {
			previousAdminContainer = (AdminContainer) adminContainers
					.elementAt(i - 1);
			previousAdmin = previousAdminContainer.getAdmin();
		}

		if (okToUseGSV) {
			if ((previousAdminContainer != null) && (previousAdmin != null)) {
				if (!(gain.equalsIgnoreCase(GAIN_GROWTH_NOT_CALCULATED))) {
					if (previousAdminContainer.gsvAvailable()) {
						previousAdminGainSignificance = this
								.getNewGainSignificance(previousAdmin,
										currentAdmin, normType, scaleId);
					}
				}
			}
		}
		return previousAdminGainSignificance;
	}

	private int getNewGainSignificance(Admin firstAdmin, Admin lastAdmin,
			int norms, int scaleId) throws SQLException {
		int overallSignificance = NOT_DISPLAYED;

		if ((firstAdmin == null) || (lastAdmin == null)) {
			throw new IllegalArgumentException(
					"ProgressScoring.getNewGainSignificance: first and last admin cannot be null.");
		} else if ((norms != 2) && (norms != 0)) {
			throw new IllegalArgumentException(
					"ProgressScoring.getNewGainSignificance: norms is unknown.");
		}

		// Always make sure there is a GSV
		GSV firstGSV = null;
		GSV lastGSV = null;

		firstGSV = (firstAdmin).getScale(scaleId).getGSV();
		lastGSV = (lastAdmin).getScale(scaleId).getGSV();

		if ((firstGSV != null) && (lastGSV != null)) {
			float firstGSVValue = firstGSV.getGSV();
			float lastGSVValue = lastGSV.getGSV();

			// A GSV of zero or below on either admin also leaves the result NOT_DISPLAYED.
			if ((firstGSVValue > 0.0f) && (lastGSVValue > 0.0f)) {

				// Standard errors of measurement for both admins
				String firstSem = null;
				String lastSem = null;

				if (norms == 2) {
					firstSem = AgeGradeSem.getAgeSem(firstAdmin
							.getFormTypeId(), firstAdmin.getAge()
							.getTotalMonths(), scaleId);
					lastSem = AgeGradeSem.getAgeSem(lastAdmin.getFormTypeId(),
							lastAdmin.getAge().getTotalMonths(), scaleId);

				} else {
					// Grade based norms
					firstSem = AgeGradeSem.getGradeSem(firstAdmin
							.getFormTypeId(), firstAdmin.getAge()
							.getTotalMonths(), scaleId);
					lastSem = AgeGradeSem.getGradeSem(lastAdmin.getFormTypeId(),
							lastAdmin.getAge().getTotalMonths(), scaleId);
				}

				// A SEM that is null or contains "-" is not parsed, so the result stays
				// NOT_DISPLAYED rather than either significance value.
				if ((firstSem != null) && (firstSem.indexOf("-") < 0)
						&& (lastSem != null) && (lastSem.indexOf("-") < 0)) {

					try {
						float firstSemValue = Float.parseFloat(firstSem);
						float lastSemValue = Float.parseFloat(lastSem);

						float absoluteY2Y1Difference = Math.abs(lastGSVValue
								- firstGSVValue);
						// A gain counts as significant when the absolute GSV difference is at
						// least 1.44 times the square root of the summed squared SEMs. For
						// example, SEMs of 3 and 4 give 1.44 * 5 = 7.2, so a difference of 8 is
						// SIGNIFICANT and a difference of 7 is NOT_SIGNIFICANT.
						float secondPart = (float) (1.44 * Math.sqrt((Math.pow(
								firstSemValue, 2) + Math.pow(lastSemValue, 2))));

						if (absoluteY2Y1Difference >= secondPart) {
							// Significant gain
							overallSignificance = SIGNIFICANT;
						} else {
							// The gain is not significant
							overallSignificance = NOT_SIGNIFICANT;
						}

					} catch (NumberFormatException nfe) {
						// An unparsable SEM is logged and leaves the result NOT_DISPLAYED.
						System.err
								.println("getNewGainSignificance: NumberFormatException: "
										+ nfe.toString());
					}

				}

			}

		}

		return overallSignificance;
	}

	/**
	 * Returns the individual growth rounded to one decimal place, or "----"
	 * when it cannot be calculated.
	 * 
	 * @param normType
	 * @param adminContainers
	 * @param i
	 * @param scaleId
	 * @return
	 * @throws SQLException
	 */
	private String getIndividualGrowthFloat(int normType,
			Vector adminContainers, int i, int scaleId) throws SQLException {
		double individualGrowthFloat;
		String individualGrowth;

		try {
			individualGrowthFloat = this.calculateIndividualGrowth(
					adminContainers, i, scaleId, normType);

			// Rounding is half-up to one decimal place, so 2.46 becomes "2.5". Every failure to
			// calculate shows as "----".
			individualGrowth = (new BigDecimal(individualGrowthFloat))
					.setScale(1, BigDecimal.ROUND_HALF_UP).toString();

		} catch (DivisionByZeroException ze) {
			System.out.println(ze.toString());
			individualGrowth = "----";
		} catch (NoGSVAvailableException gsa) {
			individualGrowth = "----";
		} catch (NoBestFitDataException de) {
			individualGrowth = "----";
		}

		return individualGrowth;
	}

	private String getAgeGradeLevel(Admin currentAdmin, int normType) {
		String level = "";

		if (normType == 2) {
			level = currentAdmin.getAge().toString();

		} else if (normType == 0) {

			level = currentAdmin.getGradeNormsString() + "."
					+ getMonthId(currentAdmin.getTestDate());

			String normSeason = "";
			if (currentAdmin.getNormSeason() == 0) {
				normSeason = "(S1)";
			} else if (currentAdmin.getNormSeason() == 1) {
				normSeason = "(S2)";
			}
			level = level + normSeason;
		}

		return level;

	}

	/*
	 * Maps the month of the date to a month id, with August as 0
	 */
	public static int getMonthId(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.MONTH is zero-based, so 1 is added to get a month from 1 to 12.
		int month = cal.get(Calendar.MONTH) + 1;

		return ProgressScoring.convertMonth(month);
	}

	// Converts a calendar month (1-12) to a month id starting at August
	private static int convertMonth(int month) {
		if ((month < 1) || (month > 12)) {
			throw new IllegalArgumentException(
					"ProgressScoring.convertMonth: UnexpectedMonth: " + month);
		}

		// Months are counted from August. August (8) maps to 0, December (12) to 4, January (1) to
		// 5 and July (7) to 11.
		if (month >= 8) {
			month = month - 8;
		} else {
			month = month + 4;
		}

		return month;
	}

	/**
	 * If an administration has a gsv of 0 it is still used.
	 * 
	 * @param adminContainers
	 * @param currentIndex
	 * @param scaleId
	 * @param norms
	 *            which GSV is used - either grade or age norms.
	 * @return
	 * @throws SQLException
	 * @throws DivisionByZeroException
	 * @throws NoGSVAvailableException
	 * @throws NoBestFitDataException
	 */
	private double calculateIndividualGrowth(Vector adminContainers,
			int currentIndex, int scaleId, int norms) throws SQLException,
			DivisionByZeroException, NoGSVAvailableException,
			NoBestFitDataException {
		if (adminContainers == null) {
			throw new IllegalArgumentException(
					"ProgressScoring.calculateIndividualGrowth: adminContainers cannont be null.");
		} else if (currentIndex >= adminContainers.size()) {
			throw new IllegalArgumentException(
					"ProgressScoring.calculateIndividualGrowth: currentIndex must be less than adminContainers size.");
		} else if ((norms != 2) && (norms != 0)) {
			throw new IllegalArgumentException(
					"ProgressScoring.calculateIndividualGrowth: norms is unknown.");
		}

		// The best fit is calculated over the admins up to and including the
		// current one
		Vector tmpAdminContainers = new Vector(currentIndex + 1);
		// Fresh containers are built so this fit covers only the first through the current admin.
		// It also leaves the points from the full-series fit in adminContainers untouched, because
		// addReportingRecords later reads them as expected values.
		for (int i = 0; i <= currentIndex; i++) {
			tmpAdminContainers.add(new AdminContainer(
					((AdminContainer) adminContainers.elementAt(i)).getAdmin(),
					scaleId));
		}

		if (!this.calculateBestFit(tmpAdminContainers, norms, scaleId)) {
			for (int i = 0; i < tmpAdminContainers.size(); i++) {
				((AdminContainer) tmpAdminContainers.elementAt(i)).clearPoint();
			}
		}

		double individualGrowth = 0;

		AdminContainer currentAdminContainer = (AdminContainer) tmpAdminContainers
				.elementAt(currentIndex);
		AdminContainer firstAdminContainer = (AdminContainer) tmpAdminContainers
				.elementAt(0);

		// Making sure that both of these points have best fit data
		if ((currentAdminContainer.getPoint() == null)
				|| (firstAdminContainer.getPoint() == null)) {
			throw new NoBestFitDataException(
					"ProgressScoring.calculateIndividualGrowth: Individual growth cannot be calculated as the best fit data is incomplete.");
		} else {
			// Making sure that both of these points have a GSV and that the
			// GSV(value) is not null
			if ((!currentAdminContainer.gsvAvailable())
					|| (!firstAdminContainer.gsvAvailable())
					|| (currentAdminContainer.getPoint() == null)
					|| (firstAdminContainer.getPoint() == null)) {
				throw new NoGSVAvailableException(
						"ProgressScoring.calculateIndividualGrowth: At least on of the required points does not have a GSV value.");
			} else {
				double[] point2 = currentAdminContainer.getPoint();
				double[] point1 = firstAdminContainer.getPoint();
				double GSV2 = point2[0];
				double GV2_Age2 = point2[1];
				double GSV1 = point1[0];
				double GV1_Age1 = point1[1];

				if ((GV2_Age2 - GV1_Age1) == 0) {
					throw new DivisionByZeroException(
							"ProgressScoring.calculateIndividualGrowth: Cannot calculate growth, GV2_Age2 - GV1_Age1 = 0");
				}

				// This is the change in fitted GSV per unit of age or grade value between the
				// first and current admin. Fitted values of 100 at 8.0 and 110 at 9.0 give 10 / 1
				// = 10.0.
				individualGrowth = (GSV2 - GSV1) / (GV2_Age2 - GV1_Age1);
			}
		}

		return individualGrowth;
	}

	/**
	 * Calculates a least squares line through the admins that have a GSV and
	 * sets each such admin's point to the fitted GSV and its age or grade
	 * value. Admins without a GSV have their clearPoint called.
	 * 
	 * @param adminContainers
	 * @param norms
	 *            either grade norms (0) or age norms (2)
	 * @param scaleId
	 * @return boolean true- slope and intercept can be calculated; false
	 *         otherwise
	 */
	private boolean calculateBestFit(Vector adminContainers, int norms,
			int scaleId) throws SQLException, DivisionByZeroException,
			NullPointerException {

		if (adminContainers == null) {
			return false;
		} else if ((norms != 2) && (norms != 0)) {
			throw new IllegalArgumentException(
					"ProgressScoring.calculateBestFit: norms is unknown.");
		}

		double intercept = 0;
		double slope = 0;
		double sumAgeTimesGsv = 0;
		double sumAge = 0;
		double sumGsv = 0;
		double sumAgeSquared = 0;
		double meanGsv = 0;
		double meanAge = 0;
		int adminWithGSVCount = 0;

		boolean adminAdded = false;

		for (int i = 0; i < adminContainers.size(); i++) {
			AdminContainer currentAdminContainer = (AdminContainer) adminContainers
					.elementAt(i);

			if (currentAdminContainer.gsvAvailable()) {
				// Only admins with a GSV are part of the fit
				adminWithGSVCount++;
				Admin currentAdmin = currentAdminContainer.getAdmin();

				double ageOrGradeValue = this.getAgeOrGradeValue(currentAdmin,
						norms, scaleId);
				double gsv = currentAdmin.getScale(scaleId).getGSV().getGSV();

				sumAgeTimesGsv += ageOrGradeValue * gsv;
				sumAge += ageOrGradeValue;
				sumGsv += gsv;
				sumAgeSquared += (Math.pow(ageOrGradeValue, 2));

				adminAdded = true;
			}
		}

		// Making sure that at least 1 admin was included in the calculation
		if (adminAdded) {
			// Least squares slope: (n*Sxy - Sx*Sy) / (n*Sxx - Sx^2). For points (8, 100) and (9,
			// 110): top = 2*1790 - 17*210 = 10, bottom = 2*145 - 289 = 1, so the slope is 10. The
			// intercept is 105 - 10*8.5 = 20, and the fitted value at 8 is 100.
			double topPart = (adminWithGSVCount * sumAgeTimesGsv)
					- (sumAge * sumGsv);

			double bottomPart = (adminWithGSVCount * sumAgeSquared)
					- Math.pow(sumAge, 2);

			meanGsv = sumGsv / adminWithGSVCount;
			meanAge = sumAge / adminWithGSVCount;

			// Guard against a zero denominator
			if ((adminWithGSVCount * sumAgeSquared) == Math.pow(sumAge, 2)) {
				throw new DivisionByZeroException(
						"ProgressScoring.calculateB(): Completing calculation would result in diving by zero");
			}

			slope = topPart / bottomPart;

			intercept = meanGsv - (slope * meanAge);

			for (int i = 0; i < adminContainers.size(); i++) {
				// The point must be set so that it is clear that the value can
				// be plotted.
				AdminContainer currentAdminContainer = (AdminContainer) adminContainers
						.elementAt(i);
				double ageOrGradeValue = this.getAgeOrGradeValue(
						currentAdminContainer.getAdmin(), norms, scaleId);

				if (currentAdminContainer.gsvAvailable()) {
					// point[0] holds the fitted GSV on the line and point[1] holds the x value.
					// calculateIndividualGrowth and the expected value in addReportingRecords both
					// depend on this layout.
					currentAdminContainer.setPoint(intercept + slope
							* ageOrGradeValue, ageOrGradeValue);
				} else {
					currentAdminContainer.clearPoint();
				}
			}
		}

		return adminAdded;
	}

	/**
	 * @param admin
	 * @param norms
	 * @param scaleId
	 * @return age in years for age norms, otherwise the grade value
	 */
	private double getAgeOrGradeValue(Admin admin, int norms, int scaleId)
			throws SQLException, NullPointerException {
		double returnValue = 0;
		if (norms == 2) {
			// The age is expressed in years. For example, 102 months gives 8.5.
			returnValue = admin.getAge().getTotalMonths() / 12.0;

		} else {
			GradeGainMeanGSV gradeMeanGSV = GradeGainMeanGSV
					.getGradeGainMeanGSV(admin.getGradeNormsId(),
							getMonthId(admin.getTestDate()), scaleId);
			returnValue = gradeMeanGSV.getGradeValue();
		}

		return returnValue;
	}

	/**
	 * If the currentAdmin and the firstAdmin age or grade value (depending on
	 * norm type) are the same, "----" is returned. If a mean GSV cannot be
	 * found, "error" is returned.
	 * 
	 * @param firstAdmin
	 * @param currentAdmin
	 * @param scaleId
	 * @param norms
	 * @return String population growth rounded to one decimal place
	 */
	private String calculatePopulationGrowth(Admin firstAdmin,
			Admin currentAdmin, int scaleId, int norms) throws SQLException {
		if ((firstAdmin == null) || (currentAdmin == null)) {
			throw new IllegalArgumentException(
					"ProgressScoring.calculatePopulationGrowth: firstAdmin and currentAdmin cannot be null.");
		} else if ((norms != 2) && (norms != 0)) {
			throw new IllegalArgumentException(
					"ProgressScoring.calculatePopulationGrowth: norms is unknown.");
		}

		String populationGrowth = "";

		if (norms == 2) {
			int age2 = currentAdmin.getAge().getTotalMonths();
			AgeGainMeanGSV currentAgeMeanGSV = AgeGainMeanGSV
					.getAgeGainMeanGSV(age2, scaleId);
			int age1 = firstAdmin.getAge().getTotalMonths();
			AgeGainMeanGSV firstAgeMeanGSV = AgeGainMeanGSV.getAgeGainMeanGSV(
					age1, scaleId);

			if ((currentAgeMeanGSV != null) && (firstAgeMeanGSV != null)) {
				// Getting GSVs depending on admins
				float gsv2 = currentAgeMeanGSV.getMeanGSV();
				float gsv1 = firstAgeMeanGSV.getMeanGSV();

				// Equal ages would divide by zero
				if (age2 == age1) {
					System.out
							.println("ProgressScoring.calculatePopulationGrowth: Cannot calculate population growth, age2 = age1");
					return GAIN_GROWTH_NOT_CALCULATED;
				} else {
					// The (float) cast keeps the month difference from using integer division.
					// Without it, a 6-month gap would become 0 and the division would produce
					// infinity. For example, mean GSVs of 120 at 96 months and 132 at 108 months
					// give 12 / 1 = 12.0 per year.
					float populationGrowthFloat = (gsv2 - gsv1)
							* (1 / ((age2 - age1) / (float) 12));
					populationGrowth = (new BigDecimal(populationGrowthFloat))
							.setScale(1, BigDecimal.ROUND_HALF_UP).toString();
				}
			} else {
				System.err
						.println("ProgressScoring.calculatePopulationGrowth: Could not find the mean GSV for the firstAdmin or the currentAdmin "
								+ "currentAgeMeanGSV(age, scale): "
								+ age2
								+ ","
								+ scaleId
								+ " firstAgeMeanGSV(age, scale) "
								+ age1
								+ ", " + scaleId);
				populationGrowth = "error";
			}

		} else {
			// grade norms
			GradeGainMeanGSV currentGradeMeanGSV = GradeGainMeanGSV
					.getGradeGainMeanGSV(currentAdmin.getGradeNormsId(),
							getMonthId(currentAdmin.getTestDate()), scaleId);
			GradeGainMeanGSV firstGradeMeanGSV = GradeGainMeanGSV
					.getGradeGainMeanGSV(firstAdmin.getGradeNormsId(),
							getMonthId(firstAdmin.getTestDate()), scaleId);

			if ((currentGradeMeanGSV != null) && (firstGradeMeanGSV != null)) {
				float gsv2 = currentGradeMeanGSV.getMeanGSV();
				float gv2 = currentGradeMeanGSV.getGradeValue();
				float gsv1 = firstGradeMeanGSV.getMeanGSV();
				float gv1 = firstGradeMeanGSV.getGradeValue();

				// Equal grade values would divide by zero
				if (gv2 == gv1) {
					System.out
							.println("ProgressScoring.calculatePopulationGrowth: Cannot calculate population growth, gv2 = gv1");
					return GAIN_GROWTH_NOT_CALCULATED;
				} else {
					// The grade version divides by the difference in grade value instead of years.
					float populationGrowthFloat = ((gsv2 - gsv1) / (gv2 - gv1));
					populationGrowth = (new BigDecimal(populationGrowthFloat))
							.setScale(1, BigDecimal.ROUND_HALF_UP).toString();
				}
			} else {
				System.err
						.println("ProgressScoring.calculatePopulationGrowth: Could not find the mean GSV for either the firstAdmin or the currentAdmin "
								+ "currentGradeMeanGSV (gradeNormsId, monthId, scaleId): "
								+ currentAdmin.getGradeNormsId()
								+ ","
								+ getMonthId(currentAdmin.getTestDate())
								+ ", "
								+ scaleId
								+ " "
								+ "firstGradeMeanGSV (gradeNormsId, monthId, scaleId): "
								+ firstAdmin.getGradeNormsId()
								+ ","
								+ getMonthId(firstAdmin.getTestDate())
								+ ", " + scaleId);
				populationGrowth = "error";
			}
		}

		return populationGrowth;
	}

	/**
	 * Scores the progress chart for the given records.
	 * 
	 * @param chartType
	 *            scale id of the chart
	 * @param norms
	 *            grade norms (0) or age norms (2)
	 * @param progressReportingRecords
	 *            records sorted from first to last administration
	 * @throws SQLException
	 */
	private void createChart(int chartType, int norms,
			Vector progressReportingRecords) throws SQLException {
		if ((norms != 2) && (norms != 0)) {
			throw new IllegalArgumentException(
					"ProgressScoring.createChart: norm specified is not allowed.");
		} else if (progressReportingRecords == null) {
			throw new IllegalArgumentException(
					"ProgressScoring.createChart: progressReportingRecords cannot be null");
		}

		ProgressChartScoring chartScoring = ProgressChartScoring.getInstance(
				norms, progressReportingRecords, chartType);

		chartScoring.score();
	}

	/**
	 * Administration vector does not have to be sorted. Returns true if at
	 * least one administration has a GSV for one of the selected scales.
	 * 
	 * @param administrations
	 * @param reportOptions
	 */
	public static boolean checkForCompleteRecords(Vector administrations,
			ReportOptions reportOptions) {
		boolean complete = false;

		if (administrations == null) {
			return complete;
		}

		boolean gradeNorms = false;
		// When this preference is set, grade norms apply, and grades 0 and 14 are skipped, as in
		// getAdminContainers.
		if (reportOptions.getProgressNormGroupPreference()) {
			gradeNorms = true;
		}

		for (int i = 0; i < administrations.size(); i++) {
			Admin currentAdmin = (Admin) administrations.elementAt(i);

			if (currentAdmin != null) {
				if (gradeNorms
						&& ((currentAdmin.getGradeId() == 0) || (currentAdmin
								.getGradeId() == 14))) {
					// pre and post k cannot use grade norms
				} else {
					if (reportOptions.getTotalTestPreference()) {
						if (hasGSV(currentAdmin, 14)) {
							complete = true;

							// The method returns on the first admin and scale that has a GSV.
							return complete;
						}
					}

					if (reportOptions.getBasicPreference()) {
						if (hasGSV(currentAdmin, 11)) {
							complete = true;
							return complete;
						}
					}

					if (reportOptions.getOperationsPreference()) {
						if (hasGSV(currentAdmin, 12)) {
							complete = true;
							return complete;
						}
					}

					if (reportOptions.getApplicationsPreference()) {
						if (hasGSV(currentAdmin, 13)) {
							complete = true;
							return complete;
						}
					}
				}
			}
		}

		return complete;
	}

	private static boolean hasGSV(Admin admin, int scaleId) {
		boolean complete = false;

		Scale scale = admin.getScale(scaleId);
		// A missing scale counts as having no GSV.
		if (scale != null) {
			if (scale.getGSV() != null) {
				complete = true;
			}
		}
		return complete;
	}

}
