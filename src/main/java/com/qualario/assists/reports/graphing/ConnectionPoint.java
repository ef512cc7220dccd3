/*
 * Holds one labelled point of a connected points plot as a mean with low and high bounds, plus a
 * rectangle that other code can attach later. The constructor checks the value ordering and the
 * label before storing anything. The rectangle is copied both when it is set and when it is read.
 */
package com.qualario.assists.reports.graphing;

import java.awt.Rectangle;

public class ConnectionPoint
{
    private double meanValue;
    private double lowValue;
    private double highValue;
    private String pointLabel;
    /**
     * Stays null until setRectangle is called; calling getRectangle before that throws
     * NullPointerException from the Rectangle copy constructor.
     */
    private Rectangle rect = null;

    public ConnectionPoint(
            final String newPointLabel,
            final double newMeanValue,
            final double newLowValue,
            final double newHighValue)
    {
        // Example: low 2, mean 5, high 9 passes, and equal values such as all three 0 also pass.
        // Low 6 with mean 5 fails, and so does any negative low.
        if (0 <= newLowValue && newLowValue <= newMeanValue && newMeanValue <= newHighValue)
        {
            // The label is checked only after the range passes, so a bad range with a null label
            // reports the range message.
            if (newPointLabel == null)
            {
                throw new IllegalArgumentException("ConnectionPoint.constructor: pointLabel cannot be null.");
            }
            setPointLabel(newPointLabel);
            setMeanValue(newMeanValue);
            setLowValue(newLowValue);
            setHighValue(newHighValue);
        }
        else
        {
            throw new IllegalArgumentException("ConnectionPoint.constructor: Need: 0 <= low <= mean <= high");
        }
    }

    public double getLowValue()
    {
        return lowValue;
    }

    public double getHighValue()
    {
        return highValue;
    }

    public double getMean()
    {
        return meanValue;
    }

    public String getPointLabel()
    {
        return pointLabel;
    }

    private void setMeanValue(final double newMeanValue)
    {
        meanValue = newMeanValue;
    }

    private void setLowValue(final double newLowValue)
    {
        lowValue = newLowValue;
    }

    private void setHighValue(final double newHighValue)
    {
        highValue = newHighValue;
    }

    private void setPointLabel(final String newPointLabel)
    {
        pointLabel = newPointLabel;
    }

    public void setRectangle(final Rectangle newRectangle)
    {
        // Stores a copy, so later changes to the caller's Rectangle do not affect this point.
        rect = new Rectangle(newRectangle);
    }

    public Rectangle getRectangle()
    {
        // Returns a new copy on each call, so changes to the result never reach the stored
        // rectangle.
        return new Rectangle(rect);
    }
}
