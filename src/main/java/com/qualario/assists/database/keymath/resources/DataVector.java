package com.qualario.assists.database.keymath.resources;

import java.util.Vector;

public class DataVector {
	/**
	 * -99 marks unset slots in positionArray and is the "no data" return value in subclasses.
	 */
	protected static final int DEFAULT = -99;		// Return value for undefined data

	protected Vector dataVector = null;				// Vector used to hold data

					/* positionArray is used to point to the element in 
					 * the dataVector that has the first instance of a 
					 * particular id.  All of the dataVector elements
					 * that follow that one have the same id.
					 */
	private int[] positionArray = null;

	// ---------------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	// ---------------------------------------------------------------------------------------------------------
	/*---------------------------------------
	 * Create an empty dataVector (no positionArray)
	 *---------------------------------------
	 *       Parameters
	 *           none
	 *---------------------------------------*/
	public DataVector() {
		dataVector = new Vector();
		dataVector.clear();
	}


	/*---------------------------------------
	 * Create the position array from the array of data.
	 *---------------------------------------
	 *       Parameters
	 *           none
	 *------------------------------------- 
	 * DESCRIPTION
	 * 
	 * This method assumes that the data, sorted by id, is in the 
	 * vector.  It creates an array that uses the id value as an index and sets 
	 * the value at that index to the location within the vector of the 
	 * first occurrence of that id value.
	 *---------------------------------------*/
	protected void createPositionArray() {
		createPositionArray(0);
	}
	/**
	 * Precondition: dataVector is non-empty, its ids are non-negative, and they are sorted
	 * ascending. The array size is the last id + 1. For example, ids 1,1,3 give size 4 and
	 * positionArray = [-99, 0, -99, 2].
	 */
	protected void createPositionArray(int DEBUG) {
		
		// Create the array
		int size = (
				(DataVectorElement) dataVector.elementAt(dataVector.size()-1)
				).getId() + 1;
		positionArray = new int[size];
		initArray(positionArray);

		// Initialize values for loop processing
		int lastId = 0;		// Initialize this to something that's not a valid id
		for (int i = 0; i < dataVector.size(); i++) {
			DataVectorElement element = (DataVectorElement) dataVector.elementAt(i);		// one element from dataVector
			int id = element.getId();
			if (id != lastId) {		// look for id's that have not yet been registered
				positionArray[id] = i;		// mark this element in the array.
				if (DEBUG >= 2) {
					System.out.println("  i=" + i + " id=" + id + " positionArray[" + id + "]=" + positionArray[id] + " lastId=" + lastId);
				}
			}
			if (DEBUG >= 4) {
				System.out.println("i=" + i + " id=" + id + " positionArray[" + id + "]=" +positionArray[id] + " lastId=" + lastId);
			}
			lastId = id;		// Save this id so that I can find the next one.
		}
	}

	private void initArray(int[] theArray) {
		for (int i = 0; i < theArray.length; i++) {
			theArray[i] = DEFAULT;
		}
	}

	/*---------------------------------------
	 * Check whether the given position does not exist.
	 *---------------------------------------
	 *       Parameters
	 *           int			Position
	 *       Return
	 *           boolean      true: position does NOT exist
	 *                        false:position exists
	 *---------------------------------------*/
	protected boolean positionDoesNotExist(int position) {
		return !positionExists(position);
	}

	/*---------------------------------------
	 * Check whether the given position exists.
	 *---------------------------------------
	 *       Parameters
	 *           int			Position
	 *       Return
	 *           boolean      true: position exists
	 *                        false:position does NOT exist
	 *---------------------------------------*/
	protected boolean positionExists(int position) {
		if (positionArray == null) {
			return false;
		}
		// Ids at or beyond the array length are reported as absent instead of raising an index
		// error.
		if (position >= positionArray.length || positionArray.length == 0) {
			return false;
		}
		if (positionArray[position] == DEFAULT) {
			return false;
		} else {
			return true;
		}
	}

	/*---------------------------------------
	 * Return the position of the first element with the given id.
	 *---------------------------------------
	 *       Parameters
	 *           int			id
	 *       Return
	 *           int          Position in dataVector, or 0 if none
	 *---------------------------------------*/
	protected int getPosition(int id) {
		// An unknown id returns 0, which is also the position of the first element. Callers must
		// still compare the id of whatever element they find there.
		if (positionExists(id)) {
			return positionArray[id];
		} else {
			return 0;
		}
	}

	// ---------------------------------------------------------------------------------------------------------
	// Internal class 
	// ---------------------------------------------------------------------------------------------------------
	public class DataVectorElement {
		private int id = DEFAULT;

		public DataVectorElement(int id) {
			this.setId(id);
		}
		/**
		 * @return Returns the id.
		 */
		public int getId() {
			return id;
		}
		/**
		 * @param id The id to set.
		 */
		public void setId(int id) {
			this.id = id;
		}
	}
}
