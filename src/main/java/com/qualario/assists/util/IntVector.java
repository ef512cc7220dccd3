package com.qualario.assists.util;

/**
 * A growable vector of int values.  The backing array grows dynamically
 * as values are added.
 */
public class IntVector {

	public static final int DEFAULT_SIZE = 128;		// default size of 128 ints
	public static final int DEFAULT_GROW = 64;		// will add 64 integers at a time.
			
	private int grow;		// amount to grow by; 0 doubles the array
	private int len;		// number of values stored
	private int[] data;

	public IntVector() {
		this(DEFAULT_SIZE, DEFAULT_GROW);
	}

	public IntVector(int size) {
		this(size, DEFAULT_GROW);
	}

	/**
	 * Sizes below 16 become 16. A grow of 0 or less means doubling, and 1 to 7 is raised to 8.
	 */
	public IntVector(int size, int g) {
		if (size < 16)
			size = 16;
		if (g <= 0)
			g = 0;
		else if (g < 8)
			g = 8;

		grow = g;
		data = new int[size];
		len = 0;
	}

	public void add(int value) {
		// Grows once len reaches the array length. With the defaults, the 128th add grows the
		// array to 192 (128 + 64).
		if (++len >= data.length) { // still need to grow if needed
			int[] newData = new int[data.length +
							(grow <= 0 ? data.length : grow)];
			System.arraycopy(data, 0, newData, 0, data.length);
			data = newData;
		}
		data[len-1] = value;
	}
	public int get(int index) { return (data[index]); }
	/**
	 * Returns a new array of exactly length() values.
	 */
	public int[] getArray() {
		int[] array = new int[len];
		System.arraycopy(this.data, 0, array, 0, len);
		return array;
	}
	public int length() { return (len); }
}
