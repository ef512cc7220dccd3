/*
 * Holds a titled integer value for which NO_VALUE (-1) is accepted alongside values of zero and
 * above.
 */
package com.qualario.assists.reports.graphing;

public class StaninePlotPoint
{
    private int value;
    private String title;

    public static final int NO_VALUE = -1;

    public StaninePlotPoint(
            final int newValue,
            final String newTitle)
    {
        // Both checks share one test and one message: a value of -2 throws, and so does a null
        // title. An empty title is not rejected.
        if (newValue < NO_VALUE || newTitle == null)
        {
            throw new IllegalArgumentException("PlotPoint.constructor: value must be >= NO_VALUE and title cannot be null");
        }

        setValue(newValue);
        setTitle(newTitle);
    }

    public int getValue()
    {
        return value;
    }

    /**
     * No check is needed here, because the constructor has already rejected values below NO_VALUE.
     */
    private void setValue(final int value)
    {
        this.value = value;
    }

    public String getTitle()
    {
        return title;
    }

    private void setTitle(final String title)
    {
        this.title = title;
    }
}
