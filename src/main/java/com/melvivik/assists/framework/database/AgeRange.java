package com.melvivik.assists.framework.database;

/**
 * This class represents a range between two ages.
 */
public class AgeRange {
	/**
	 * A null bound leaves the range open on that side.
	 */
	private Age startAge;
	private Age endAge;

	public AgeRange() {
		this(null, null);
	}
	public AgeRange(Age startAge) {
		this(startAge, null);
	}
	public AgeRange(Age startAge, Age endAge) {
		setStartAge(startAge);
		setEndAge(endAge);
	}

	public void setStartAge(Age startAge) { this.startAge = startAge; }
	public void setEndAge(Age endAge) { this.endAge = endAge; }

	public Age getStartAge() { return startAge; }
	public Age getEndAge() { return endAge; }

	/**
	 * Return true if the given age is included in this range.
	 */
	public boolean containsAge(Age age) {
		boolean contained = true;

		// A null age is never contained, even in a fully open range.
		if (age == null) { return false; }

		// not contained if age < startAge
		if (startAge != null) {
			// Both bounds are inclusive: an age equal to startAge or endAge is contained.
			if (age.compareTo(startAge) < 0) {
				contained = false;
			}
		}

		// not contained if age > endAge
		if (endAge != null) {
			if (age.compareTo(endAge) > 0) {
				contained = false;
			}
		}

		return (contained);
	}

	/**
	 * Return true if this range is valid.
	 */
	public boolean isValid() {
		// Only checked when both bounds are set; a range with either bound null is always valid.
		if (startAge != null && endAge != null) {
			return (startAge.compareTo(endAge) <= 0);
		} else {
			return (true);
		}
	}
}
