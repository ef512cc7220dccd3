package com.qualario.assists.database.keymath;

import java.util.Vector;

/**
 * PositionArray.java
 * 
 * Object carrying a position id, with static helpers for positional lookup arrays.
 *
 */
public class PositionArray
{
    /**
     * Constants
     */
    public static final int DEFAULT = -99;

    /**
     * Member variables
     */
    private int positionId = DEFAULT;

    public PositionArray(int positionId)
    {
        setPositionId(positionId);
    }

    /**
     * Static method to create a array to hold positional data.
     * @param positionArray
     * @param dataVector
     * @param DEBUG
     * @return the array built, since the caller's array variable is not replaced
     */
    protected static int[] createPositionArray(int[] positionArray, Vector dataVector, int DEBUG)
    {
        String method_name = "createPositionArray(Vector dataVector, int DEBUG)";
        if (DEBUG >= 2)System.out.println(method_name);

        if (DEBUG >= 5)System.out.println("dataVector.size()=" + dataVector.size());
        // Example: position ids 1, 1, 2, 4 give an array of length 5.
        positionArray = new int[((PositionArray)(dataVector.elementAt(dataVector.size() - 1))).getPositionId() + 1];
        if (DEBUG >= 5)System.out.println("positionArray = new int[((PositionArray)dataVector.elementAt(dataVector.size()-1)).getPositionId()+1];");

        initArray(positionArray);

        // Each slot stores the index of the first element of a run of equal position ids. For 1,
        // 1, 2, 4 the slots are -99, 0, 2, -99, 3. Because lastPosition starts at 0, position 0 is
        // never recorded.
        int lastPosition = 0;

        for (int i = 0; i < dataVector.size(); i++)
        {
            int position = ((PositionArray)dataVector.elementAt(i)).getPositionId();
            if (DEBUG >= 5)System.out.println("int position = ((PositionArray)dataVector.elementAt(i)).getPositionId();");

            if (position != lastPosition)
            {
                positionArray[position] = i;
                if (DEBUG >= 2)System.out.println("  i=" + i + " position=" + position + " positionArray[" + position + "]="
                        + positionArray[position] + " lastPosition=" + lastPosition);
            }
            if (DEBUG >= 4)System.out.println("i=" + i + " position=" + position + " positionArray[" + position + "]="
                    + positionArray[position] + " lastPosition=" + lastPosition);
            lastPosition = position;
        }
        return positionArray;
    }

    /**
     * Static method to init an array.
     * @param theArray
     */
    private static void initArray(int[] theArray)
    {
        for (int i = 0; i < theArray.length; i++)
            theArray[i] = DEFAULT;
    }

    /**
     * Static method to determine if positional data exists.
     * @param position
     * @param positionArray
     * @return
     */
    protected static boolean positionExists(int position, int[] positionArray)
    {
        // Returns false for a null or empty array, a position past the end, or a slot still at
        // DEFAULT.
        if (positionArray == null)
            return false;

        if (position >= positionArray.length || positionArray.length == 0)
            return false;

        if (positionArray[position] == DEFAULT)
            return false;

        return true;
    }

    /**
     * A missing position returns 0, the same value as a real first index. Call positionExists when
     * the two must be told apart.
     */
    protected static int getPosition(int position, int[] positionArray)
    {
        /*
         * Return the stored index for the position,
         * or zero if there is none.
         */
        if (positionExists(position, positionArray))
            return positionArray[position];
        else
            return 0;
    }

    /**
     * GETTERS AND SETTERS
     */
    public int getPositionId()
    {
        return positionId;
    }

    public void setPositionId(int positionId)
    {
        this.positionId = positionId;
    }
}
