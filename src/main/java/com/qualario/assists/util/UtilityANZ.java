/*
 * Formats and parses day-first dates in four fixed patterns, held as shared static formatters, and
 * sets the inherited backup-file date format when the class loads. Every parse goes through
 * getDateFromString, which strips slashes, accepts only six characters or, when asked, eight, and
 * parses strictly. The named wrappers choose the pattern and may reject dates later than now.
 */
package com.qualario.assists.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UtilityANZ extends Utility {

    public static final SimpleDateFormat DF_FOUR_DIGIT_YEAR = new SimpleDateFormat("dd/MM/yyyy");
    public static final SimpleDateFormat DF_FOUR_DIGIT_YEAR_NOSLASH = new SimpleDateFormat("ddMMyyyy");
    public static final SimpleDateFormat DF_TWO_DIGIT_YEAR = new SimpleDateFormat("ddMMyy");
    /**
     * Year first, then day, then month: 28 August 1974 formats as 742808.
     */
    public static final SimpleDateFormat DF_TWO_DIGIT_YEAR_LEADING = new SimpleDateFormat("yyddMM");

    static {
        backupFileDateFormat = new SimpleDateFormat("yyyyddMM_HHmmss_");
    }

    /**
     * A null date falls back to the current date, so this never returns null.
     */
    public static String getDisplayDate(Date date) {
        Date myDate = date;
        if (myDate == null) {
            myDate = new Date();
        }
        return getFourDigitYearString(myDate);
    }

    public static String getTwoDigitYearString(Date date) {
        if (date == null) {
            return null;
        }
        return DF_TWO_DIGIT_YEAR.format(date);
    }

    public static String getFourDigitYearString(Date date) {
        if (date == null) {
            return null;
        }
        return DF_FOUR_DIGIT_YEAR.format(date);
    }

    /*
     *  Returns a copy of the display date formatter
     *
     */
    public static SimpleDateFormat getDateFormatter() {
        // Returns a clone so callers can change its settings without altering the shared
        // formatter.
        return (SimpleDateFormat) DF_FOUR_DIGIT_YEAR.clone();
    }

    /**
     * Only six-character input reaches the parser here, since the eight-character form is not
     * enabled.
     */
    public static java.util.Date getTwoDigitYearFromString(String date, boolean allowFuture) {
        Date dt = getDateFromString(date, DF_TWO_DIGIT_YEAR);
        // Reject future dates unless they are allowed
        if (dt != null && !allowFuture && dt.after(new Date())) {
            dt = null;
        }
        return dt;
    }

    public static java.util.Date getFourDigitYearNoSlashFromString(String date, boolean allowFuture) {
        // Enables eight-character input such as 28081974.
        Date dt = getDateFromString(date, DF_FOUR_DIGIT_YEAR_NOSLASH, true);
        // Reject future dates unless they are allowed
        if (dt != null && !allowFuture && dt.after(new Date())) {
            dt = null;
        }
        return dt;
    }

    public static java.util.Date getTwoDigitYearFromString(String date) {
        return getTwoDigitYearFromString(date, true);
    }

    public static java.util.Date getFourDigitYearFromString(String date) {
        return getFourDigitYearNoSlashFromString(date, true);
    }

    /**
     * Dates later than now are not rejected here.
     */
    public static java.util.Date getTwoDigitYearLeadingFromString(String date) {
        // NOTE: No future date check
        return getDateFromString(date, DF_TWO_DIGIT_YEAR_LEADING);
    }

    public static boolean isValidTwoDigitYear(String date) {
        return isValidTwoDigitYear(date, true);  // Future dates allowed by default for two digit dates
    }

    public static boolean isValidTwoDigitYear(String date, boolean allowFuture) {
        // Parses with future dates allowed, then applies the caller's own future check below.
        Date dt = getTwoDigitYearFromString(date);
        if (dt != null && !allowFuture && dt.after(new Date())) {
            dt = null;
        }
        return dt != null;
    }

    public static boolean isValidFourDigitYear(String date, boolean allowFuture) {
        Date dt = getFourDigitYearFromString(date);
        if (dt != null && !allowFuture && dt.after(new Date())) {
            dt = null;
        }
        return dt != null;
    }

    public static java.util.Date getDateFromString(String date, SimpleDateFormat formatter) {
        return getDateFromString(date, formatter, false);
    }

    public static java.util.Date getDateFromString(String date, SimpleDateFormat formatter, boolean fourYearDate) {
        Date dt = null;
        if (date != null) {
            // Slashes are removed before the length check, so 28/08/1974 becomes 28081974 with 8
            // characters and 28/08/74 becomes 280874 with 6. Any other length returns null without
            // parsing.
            date = date.trim().replaceAll("/", "");
            if (date.length() == 6 || (fourYearDate && date.length() == 8)) {
                try {
                    boolean lenient = formatter.isLenient();
                    // Strict parsing rejects impossible values such as 310274, which a lenient
                    // parse would roll over into March.
                    formatter.setLenient(false);
                    try {
                        dt = formatter.parse(date.trim());
                    } finally {
                        // Restored in finally because the formatters are shared statics, and later
                        // callers must keep their own setting.
                        formatter.setLenient(lenient);
                    }
                } catch (Exception e) {
                    System.err.println(e.toString());
                    dt = null;
                }
            }
        }
        return dt;
    }

    // Manual test of the date parsing
    public static void main(String[] args) {
        String dateString = "28/08/1974";
        // The slashes are stripped and the result is parsed as ddMMyyyy, so the two lines below
        // print 28081974 and 280874.
        Date derivedDate = UtilityANZ.getDateFromString(dateString, UtilityANZ.DF_FOUR_DIGIT_YEAR_NOSLASH, true);
        System.out.println("Date was " + UtilityANZ.DF_FOUR_DIGIT_YEAR_NOSLASH.format(derivedDate));
        System.out.println("Date was " + UtilityANZ.DF_TWO_DIGIT_YEAR.format(derivedDate));
    }
}
