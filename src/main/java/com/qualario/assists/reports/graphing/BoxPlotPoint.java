/*
 * Holds a box plot's center value and variation, both checked by private setters called only from
 * the constructor, so a built point cannot change.
 */
package com.qualario.assists.reports.graphing;

public class BoxPlotPoint
{
    public static int DO_NOT_PLOT = -1;
    
    private int centerValue = 0;
    private int variation   = 0;

    public BoxPlotPoint(
            final int newCenterValue,
            final int newVariation)
    {
        setCenterValue(newCenterValue);
        setVariation(newVariation);
    }

    private void setCenterValue(final int newCenterValue)
    {
        // The bound is -1 rather than 0, so a center equal to DO_NOT_PLOT (-1) is accepted while
        // -2 or lower throws.
        if (newCenterValue < -1)
        {
            throw new IllegalArgumentException("BoxPlotPoint.setCenterValue: centerValue cannot be negative.");
        }
        centerValue = newCenterValue;
    }

    private void setVariation(final int newVariation)
    {
        // Variation has no sentinel value, so 0 is the lowest value accepted.
        if (newVariation < 0)
        {
            throw new IllegalArgumentException("BoxPlotPoint.setCenterValue: variation cannot be negative.");
        }
        variation = newVariation;
    }

    public int getCenterValue()
    {
        return centerValue;
    }

    public int getVariation()
    {
        return variation;
    }
}
