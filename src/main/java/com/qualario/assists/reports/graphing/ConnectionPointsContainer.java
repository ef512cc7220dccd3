package com.qualario.assists.reports.graphing;

import java.util.Vector;

/**
 * Pairs a Vector of connected points with the label shown for them in the key.
 */
public class ConnectionPointsContainer
{
    private Vector connectionPoints = null;
    private String connectionPointsKeyLabel = null;

    /**
     * Used to store the points associated with the connected points plot.
     *
     * @param newConnectionPoints
     *            A Vector of the connected points.
     *
     * @param newConnectionPointsKeyLabel
     *            Label which describes the connected point objects.
     */
    public ConnectionPointsContainer(
            final Vector newConnectionPoints,
            final String newConnectionPointsKeyLabel)
    {
        setConnectionPoints(newConnectionPoints);
        setConnectionPointsKeyLabel(newConnectionPointsKeyLabel);
    }

    /**
     * Internal method to set the connection points.
     *
     * @param newConnectionPoints
     *            Collection of connected points.
     */
    private void setConnectionPoints(final Vector newConnectionPoints)
    {
        // Only null is rejected. An empty Vector is accepted, and the elements are not checked for
        // type or null.
        if (newConnectionPoints == null)
        {
            throw new IllegalArgumentException("ConnectionPointsContainer.setConnectionPoints: connectionPoints cannot be null.");
        }
        // The caller's Vector is kept, not copied, so later additions or removals by the caller
        // show up here.
        connectionPoints = newConnectionPoints;
    }

    /**
     * Returns connection point Vector associated with the connected point Plot.
     *
     * @return A Vector of the connected points.
     */
    public Vector getConnectionPoints()
    {
        // Returns the same Vector instance, so changes made through it change this container.
        return connectionPoints;
    }

    /**
     * Internal method to set the connection point key label.
     *
     * @param newConnectionPointsKeyLabel
     *            label for connected points.
     */
    private void setConnectionPointsKeyLabel(final String newConnectionPointsKeyLabel)
    {
        // Null is kept as null, while a blank label trims to "". Callers must handle both cases.
        String interimConnectionPointsKeyLabel = newConnectionPointsKeyLabel;
        if (interimConnectionPointsKeyLabel != null)
        {
            interimConnectionPointsKeyLabel = interimConnectionPointsKeyLabel.trim();
        }

        connectionPointsKeyLabel = interimConnectionPointsKeyLabel;
    }

    /**
     * Returns the connection point key label.
     * 
     * @return A string which is used to label the connected points.
     */
    public String getConnectionPointsKeyLabel()
    {
        return connectionPointsKeyLabel;
    }
}
