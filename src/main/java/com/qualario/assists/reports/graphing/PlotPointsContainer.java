/*
 * Pairs a Vector of plot points with a key label. The Vector must not be null, and the same object
 * is kept rather than a copy, so changes made through the caller's reference or through
 * getPlotPoints are seen here too. The label may be null and is otherwise trimmed.
 */
package com.qualario.assists.reports.graphing;

import java.util.Vector;

public class PlotPointsContainer
{
    private Vector plotPoints = null;
    private String plotPointsKeyLabel = null;

    public PlotPointsContainer(
            final Vector newPlotPoints,
            final String newPlotPointsKeyLabel)
    {
        setPlotPoints(newPlotPoints);
        setPlotPointsKeyLabel(newPlotPointsKeyLabel);
    }

    private void setPlotPoints(final Vector newPlotPoints)
    {
        // Only null is rejected; an empty Vector is accepted.
        if (newPlotPoints == null)
        {
            throw new IllegalArgumentException("PlotPointsContainer.setPlotPoints: plotPoints cannot be null.");
        }

        // The raw Vector does not check element types, so nothing here ensures the elements are
        // PlotPoint objects.
        plotPoints = newPlotPoints;
    }

    public Vector getPlotPoints()
    {
        return plotPoints;
    }

    private void setPlotPointsKeyLabel(final String newPlotPointsKeyLabel)
    {
        String interimPlotPointsKeyLabel = newPlotPointsKeyLabel;

        // A null label stays null instead of becoming empty; "  Key " becomes "Key".
        if (interimPlotPointsKeyLabel != null)
        {
            interimPlotPointsKeyLabel = interimPlotPointsKeyLabel.trim();
        }

        plotPointsKeyLabel = interimPlotPointsKeyLabel;
    }

    public String getPlotPointsKeyLabel()
    {
        return plotPointsKeyLabel;
    }
}
