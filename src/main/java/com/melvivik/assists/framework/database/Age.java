package com.melvivik.assists.framework.database;

import java.util.Calendar;
import java.util.Date;

/**
 * This class represents an Age.  These objects are comparable.
 */
public class Age implements Comparable {
    /**
     * The -1 defaults are always overwritten by both constructors.
     */
    protected int years = -1;
    protected int months = -1;

    /**
     * Constructs an instance given a birth date and a date on which
     * the age is being determined.
     */
    public Age(Date birthDate, Date testDate) {
        // Both dates are read through the same Calendar, so they share its default time zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(birthDate);

        int by = cal.get(Calendar.YEAR);
        int bm = cal.get(Calendar.MONTH);
        int bd = cal.get(Calendar.DATE);

        cal.setTime(testDate);

        int ty = cal.get(Calendar.YEAR);
        int tm = cal.get(Calendar.MONTH);
        int td = cal.get(Calendar.DATE);

        years = ty - by;
        months = tm - bm;
        // A day earlier in the month than the birth day means the current month is not yet
        // complete. For example, a birth on 01/15/2000 tested on 03/10/2007 gives days -5, so the
        // age is 7:1, not 7:2.
        int days = td - bd;

        // if days < 0, we are incomplete months
        if (days < 0) {
            months -= 1;
        }

        // if months < 0, we are incomplete years
        if (months < 0) {
            years -= 1;
            months += 12;
        }
    }

    /**
     * Constructs an instance given a number of years
     * and months.
     */
    public Age(int years, int months) {
        this.years = years;
        this.months = months;
    }
    
    /**
     * Get the months portion of this age.
     */
    public int getMonths() { return months; }

    /**
     * Get the total number of months in this age.
     */
    public int getTotalMonths() {
        // The extra 1 only applies to negative years. For example, Age(-1, 6) gives -12+6+1 = -5;
        // for non-negative years this equals monthsOld().
        return years*12 + months + (years < 0 ? 1 : 0);
    }
    
    /**
     * Get the years portion of this age.
     */
    public int getYears() { return years; }

    /**
     * Return true if this is a valid age.
     */
    public boolean isValid() {
        // Always returns true; no age is rejected.
        return (true);
    }
    
    /**
     * Get a String representation of this object.
     * Format = Years:Months
     * i.e.  5:8 - 5 years, 8 months
     */
    public String toString() {
        return (years + ":" + months);
    }
    
    /**
     * Get a long String representation of this object.
     * i.e.  5 years and 2 months
     */
    public String toLongString() {
        StringBuffer buff = new StringBuffer();

        buff.append(years);

        buff.append(years == 1 ? " year" : " years");

        // Zero months are left out, so Age(1, 0) prints as "1 year".
        if (months > 0) {
            buff.append(" and ");
            buff.append(months);
            buff.append(months == 1 ? " month" : " months");
        }

        return (buff.toString());
    }

    /**
     * Compares the this Age equals the given object.
     */
    public boolean equals(Object obj) {
	    if ( !(obj instanceof Age) ) {
	        return false;
	    }

	    Age age = (Age)obj;

	    return years == age.years && months == age.months;
    }

    /**
     * Get a hash code consistent with equals.
     */
    public int hashCode() {
        return years * 31 + months;
    }

    /**
     * Compares this Age to the given object.
     */
    public int compareTo(Object obj) {
	    // Ordered by years first, then months. A non-Age argument throws ClassCastException and
	    // null throws NullPointerException.
	    Age age = (Age)obj;
	    if (years > age.years) {
	        return 1;
        } else if (years < age.years) {
            return -1;
        } else if (months > age.months){
            return 1;
        } else if (months < age.months){
            return -1;
        }
	    return 0;
    } 

    /**
     * Return true if this age is at least the given years and months.
     */
    public boolean isOlderThan(int years, int months) {
        // Inclusive: an age equal to the given years and months counts as older.
        return (getYears()*12) + getMonths() >= (years*12)+months;
    }

    /**
     * Return true if this age is younger than the given years and months.
     */
    public boolean isYoungerThan(int years, int months) {
        // Strict counterpart of isOlderThan; for the same arguments exactly one of the two is
        // true.
        return (getYears()*12) + getMonths() < (years*12)+months;
    }

    /**
     * For those instances when you only care about
     * months of age.
     */
    public int monthsOld() {
        return (getYears()*12) + getMonths();
    }
}
