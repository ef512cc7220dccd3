/*
 * Holds one plot point: an index that is not negative, a value that may be null, and a description
 * and x-axis text that must each contain non-blank text. Each check runs in a private setter
 * called from the constructor, so a built point cannot change.
 */
package com.qualario.assists.reports.graphing;

public class PlotPoint
{
    /**
     * A boxed Double, so a null value is accepted and passed through unchecked.
     */
    private Double value;
    private int index;
    private String description;
    private String xAxisValue;

    public PlotPoint(
            final int newIndex,
            final Double newValue,
            final String newDescription,
            final String newXAxisValue)
    {
        setIndex(newIndex);
        setValue(newValue);
        setDescription(newDescription);
        setXAxisValue(newXAxisValue);
    }

    public Double getValue()
    {
        return value;
    }

    private void setValue(final Double newValue)
    {
        value = newValue;
    }

    public int getIndex()
    {
        return index;
    }

    private void setIndex(final int newIndex)
    {
        // Zero is a valid index; -1 throws.
        if (newIndex < 0)
        {
            throw new IllegalArgumentException("PlotPoint.setIndex: index must be >= 0");
        }

        index = newIndex;
    }

    public String getDescription()
    {
        return description;
    }

    private void setDescription(final String newDescription)
    {
        // The blank test uses the trimmed text, so a description of only spaces throws, while a
        // valid description is stored with its surrounding spaces kept.
        if (newDescription == null ||
                (newDescription.trim()).length() == 0)
        {
            throw new IllegalArgumentException("PlotPoint.setDescription: description must have a length greater than 0.");
        }

        description = newDescription;
    }

    private void setXAxisValue(final String newXAxisValue)
    {
        if (newXAxisValue == null ||
                (newXAxisValue.trim()).length() == 0)
        {
            throw new IllegalArgumentException("PlotPoint.setXAxisValue: newXAxisValue must have a length greater than 0.");
        }
        // Unlike the description, the x-axis text is stored trimmed: " 3 " is kept as "3".
        this.xAxisValue = newXAxisValue.trim();
    }

    public String getXAxisValue()
    {
        return xAxisValue;
    }
}
