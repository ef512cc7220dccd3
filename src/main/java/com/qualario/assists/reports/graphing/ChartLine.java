/*
 * Carries one line of a chart as fixed values: a label, nine text values, a display flag matching
 * each of them, two integer type codes and two layout flags. The constructor takes every value at
 * once and hands each to a private setter, and no other method calls those setters, so a ChartLine
 * never changes after it is built. Readers go through the getters and can use each display flag to
 * decide whether to show the text of the same name.
 */
package com.qualario.assists.reports.graphing;

public final class ChartLine
{
    /**
     * ChartLine never compares rsType or sumType with these constants or with the shape constants
     * below, so any int is accepted and returned as given.
     */
    public static final int BORDER = 1;
    public static final int NO_BORDER = 2;
    public static final int ARROW = 3;

    /**
     * The values here overlap the set above: 1 is both NORMAL_RECTANGLE and BORDER, so an int
     * alone does not show which set it came from.
     */
    public static final int NORMAL_RECTANGLE = 1;
    public static final int ROUND_RECTANGLE = 2;
    public static final int OCTAGON_RECTANGLE = 3;

    /**
     * Both codes are stored unchecked by the constructor.
     */
    private int rsType;
    private int sumType;

    private boolean boldLabel;
    private boolean separatorLine;

    /**
     * Each flag is set apart from the text field of the same name below, so a flag can be true
     * while its text is null, or false while text is present.
     */
    private boolean displayRS;
    private boolean displaySum;
    private boolean displayStanine;
    private boolean displayPercentile;
    private boolean displayGE;
    private boolean displaySS;
    private boolean displayNCE;
    private boolean displayDesc;
    private boolean displayGSV;

    /**
     * No text field is checked for null or blank content; each getter returns exactly what the
     * constructor received.
     */
    private String label;
    private String rs;
    private String sum;
    private String stanine;
    private String percentile;
    private String ge;
    private String ss;
    private String nce;
    private String desc;
    private String gsv;

    /**
     * The arguments are positional: eleven booleans in a row and then ten Strings in a row.
     * Swapping two neighbours of the same type still compiles and quietly moves a value to the
     * wrong field.
     */
    public ChartLine(
            final int newRSType,
            final int newSumType,
            final boolean newBoldLabel,
            final boolean newSeparatorLine,
            final boolean newDisplayRS,
            final boolean newDisplaySum,
            final boolean newDisplayStanine,
            final boolean newDisplayPercentile,
            final boolean newDisplayGE,
            final boolean newDisplaySS,
            final boolean newDisplayNCE,
            final boolean newDisplayDesc,
            final boolean newDisplayGSV,
            final String newLabel,
            final String newRS,
            final String newSum,
            final String newStanine,
            final String newPercentile,
            final String newGE,
            final String newSS,
            final String newNCE,
            final String newDesc,
            final String newGSV)
    {

        // The order of these calls does not matter, because no setter reads any other field.
        setRSType(newRSType);
        setSumType(newSumType);
        setBoldLabel(newBoldLabel);
        setSeparatorLine(newSeparatorLine);

        setDisplayRS(newDisplayRS);
        setDisplaySum(newDisplaySum);
        setDisplayStanine(newDisplayStanine);
        setDisplayPercentile(newDisplayPercentile);
        setDisplayGE(newDisplayGE);
        setDisplaySS(newDisplaySS);
        setDisplayNCE(newDisplayNCE);
        setDisplayDesc(newDisplayDesc);
        setDisplayGSV(newDisplayGSV);

        setLabel(newLabel);
        setRS(newRS);
        setSum(newSum);
        setStanine(newStanine);
        setPercentile(newPercentile);
        setGE(newGE);
        setSS(newSS);
        setNCE(newNCE);
        setDesc(newDesc);
        setGSV(newGSV);
    }

    /**
     * The getter is spelled getRsType while the setter is setRSType, so searches for one name will
     * not find the other.
     */
    public int getRsType()
    {
        return rsType;
    }

    /**
     * Like every setter here, it is private and called only from the constructor; making one
     * public would make ChartLine mutable.
     */
    private void setRSType(final int rsType)
    {
        this.rsType = rsType;
    }

    public int getSumType()
    {
        return sumType;
    }

    private void setSumType(final int sumType)
    {
        this.sumType = sumType;
    }

    public boolean isSeparatorLine()
    {
        return separatorLine;
    }

    private void setSeparatorLine(final boolean separatorLine)
    {
        this.separatorLine = separatorLine;
    }

    public boolean isDisplaySum()
    {
        return displaySum;
    }

    private void setDisplaySum(final boolean displaySum)
    {
        this.displaySum = displaySum;
    }

    public boolean isDisplayPercentile()
    {
        return displayPercentile;
    }

    private void setDisplayPercentile(final boolean displayPercentile)
    {
        this.displayPercentile = displayPercentile;
    }

    public boolean isDisplayGE()
    {
        return displayGE;
    }

    private void setDisplayGE(final boolean displayGE)
    {
        this.displayGE = displayGE;
    }

    public boolean isDisplaySS()
    {
        return displaySS;
    }

    private void setDisplaySS(final boolean displaySS)
    {
        this.displaySS = displaySS;
    }

    public boolean isDisplayNCE()
    {
        return displayNCE;
    }

    private void setDisplayNCE(final boolean displayNCE)
    {
        this.displayNCE = displayNCE;
    }

    public boolean isDisplayDesc()
    {
        return displayDesc;
    }

    private void setDisplayDesc(final boolean displayDesc)
    {
        this.displayDesc = displayDesc;
    }

    public boolean isDisplayGSV()
    {
        return displayGSV;
    }

    private void setDisplayGSV(final boolean displayGSV)
    {
        this.displayGSV = displayGSV;
    }

    public String getLabel()
    {
        return label;
    }

    private void setLabel(final String label)
    {
        this.label = label;
    }

    public String getRS()
    {
        return rs;
    }

    private void setRS(final String rs)
    {
        this.rs = rs;
    }

    public String getSum()
    {
        return sum;
    }

    private void setSum(final String sum)
    {
        this.sum = sum;
    }

    public String getPercentile()
    {
        return percentile;
    }

    private void setPercentile(final String percentile)
    {
        this.percentile = percentile;
    }

    public String getGE()
    {
        return ge;
    }

    private void setGE(final String ge)
    {
        this.ge = ge;
    }

    public String getSS()
    {
        return ss;
    }

    private void setSS(final String ss)
    {
        this.ss = ss;
    }

    public String getNCE()
    {
        return nce;
    }

    private void setNCE(final String nce)
    {
        this.nce = nce;
    }

    public String getDesc()
    {
        return desc;
    }

    private void setDesc(final String desc)
    {
        this.desc = desc;
    }

    public String getGSV()
    {
        return gsv;
    }

    private void setGSV(final String gsv)
    {
        this.gsv = gsv;
    }

    /**
     * The stanine flag and text sit at the end of the class, away from the other pairs, but behave
     * just like them.
     */
    public boolean isDisplayStanine()
    {
        return displayStanine;
    }

    private void setDisplayStanine(final boolean displayStanine)
    {
        this.displayStanine = displayStanine;
    }

    public String getStanine()
    {
        return stanine;
    }

    private void setStanine(final String stanine)
    {
        this.stanine = stanine;
    }

    /**
     * The bold flag applies to the label only; no text value has a flag of its own for bold.
     */
    public boolean isBoldLabel()
    {
        return boldLabel;
    }

    private void setBoldLabel(final boolean boldLabel)
    {
        this.boldLabel = boldLabel;
    }

    public boolean isDisplayRS()
    {
        return displayRS;
    }

    private void setDisplayRS(final boolean displayRS)
    {
        this.displayRS = displayRS;
    }
}
