/*
 * Holds one administration's figures for a progress report row read by ProgressReportDataSource.
 * Scores arrive already formatted as strings and are passed to the report unchanged. The
 * constructor routes each argument through its setter, and most setters throw
 * IllegalArgumentException on null, so a record can't be built with missing row text. The chart is
 * assigned only through setChartImage.
 */
package com.qualario.assists.reports.keymath;

import com.qualario.assists.database.keymath.Admin;

import java.awt.image.BufferedImage;
import java.util.Date;

public class ProgressReportingRecord
{
    private Date testDate = null;
    private String level = null;
    private String form = null;
    private String percentileRank = null;
    private String gsv = null;
    private String gain = null;
    private String individualGrowthRate = null;
    private String populationGrowthRate = null;
    /**
     * -1 until the constructor sets it; no range is checked, so any int is accepted.
     */
    private int includedArea = -1;
    private String includedAreaDescription = null;
    /**
     * Null until setChartImage is called.
     */
    private BufferedImage chart = null;
    private Admin admin = null;
    /**
     * Defaults to 3; ProgressReportDataSource shows the overall-change footnote only for 1, so any
     * other value counts as not significant.
     */
    private int gainSignificance = 3;
    private int previousAdminGainSignificance = 3;
    /**
     * Unlike the string fields this may be null; nothing here checks it.
     */
    private Double expectedValue = null;

    /**
     * Setters run in this order, so the first null among the checked arguments decides which
     * IllegalArgumentException is thrown; includedArea, the two significance ints and
     * expectedValue are taken as given.
     */
    public ProgressReportingRecord(int includedArea,
                                   String includedAreaDescription,
                                   Date testDate,
                                   String level,
                                   String form,
                                   String percentileRank,
                                   String gsv,
                                   String gain,
                                   String individualGrowthRate,
                                   String populationGrowthRate,
                                   BufferedImage chart,
                                   Admin admin,
                                   int gainSignificance,
                                   int previousAdminGainSignificance,
                                   Double expectedValue)
    {
        setIncludedArea(includedArea);
        setIncludedAreaDescription(includedAreaDescription);
        setTestDate(testDate);
        setLevel(level);
        setForm(form);
        setPercentileRank(percentileRank);
        setGsv(gsv);
        setGain(gain);
        setIndividualGrowthRate(individualGrowthRate);
        setPopulationGrowthRate(populationGrowthRate);
        setAdmin(admin);
        setGainSignificance(gainSignificance);
        setPreviousAdminGainSignificance(previousAdminGainSignificance);
        setExpectedValue(expectedValue);
    }

    private void setExpectedValue(Double expectedValue)
    {
        this.expectedValue = expectedValue;
    }

    public Double getExpectedValue()
    {
        return this.expectedValue;
    }

    /**
     * Public and unchecked, so the value can change after construction; only 1 is treated as
     * significant by the report.
     */
    public void setGainSignificance(int gainSignificance)
    {
        this.gainSignificance = gainSignificance;
    }

    public int getGainSignificance()
    {
        return gainSignificance;
    }

	public void setPreviousAdminGainSignificance(int previousAdminGainSignificance)
	{
	    this.previousAdminGainSignificance = previousAdminGainSignificance;
	}
	
	public int getPreviousAdminGainSignificance()
	{
	    return this.previousAdminGainSignificance;
	}
	
    /**
     * Rejects null, so once a chart is set it can't be cleared back to null.
     */
    public void setChartImage(BufferedImage chart)
    {
        if(chart == null)
        {
            throw new IllegalArgumentException("ProgressReportingRecord.setChartImage: " +
                                               "chart cannot be null.");
        }
        this.chart = chart;
    }

    public BufferedImage getChartImage()
    {
        return chart;
    }

    private void setIncludedArea(int includedArea)
    {
        this.includedArea = includedArea;
    }

    public int getIncludedArea()
    {
        return includedArea;
    }

    /**
     * Required because ProgressReportDataSource builds the report title from this text.
     */
    private void setIncludedAreaDescription(String includedAreaDescription)
    {
        if(includedAreaDescription == null)
        {
            throw new IllegalArgumentException("ProgressReportingAdmin." +
                                               "setIncludedAreaDescription: " +
                                               "includedAreaDescription cannot be null.");
        }
        this.includedAreaDescription = includedAreaDescription;
    }

    public String getIncludedAreaDescription()
    {
        return includedAreaDescription;
    }

    public Date getTestDate()
    {
        return testDate;
    }

    /**
     * Public, so the date can be replaced later, but never by null; the data source formats it for
     * display.
     */
    public void setTestDate(Date testDate)
    {
        if(testDate == null)
        {
            throw new IllegalArgumentException("ProgressReportingRecord.setTestDate: " +
                                               "testDate cannot be null.");
        }
        this.testDate = testDate;
    }

    public String getLevel()
    {
        return level;
    }

    /**
     * Public like setTestDate and setGain, and still rejects null because the data source copies
     * the value with new String, which throws NullPointerException on null.
     */
    public void setLevel(String level)
    {
        if(level == null)
        {
            throw new IllegalArgumentException("ProgressReportingRecord.setLevel: " +
                                               "level cannot be null.");
        }
        this.level = level;
    }

    public String getForm()
    {
        return form;
    }

    private void setForm(String form)
    {
        if(form == null)
        {
            throw new IllegalArgumentException("ProgressReportingRecord.setForm: " +
                                               "form cannot be null.");
        }
        this.form = form;
    }

    public String getPercentileRank()
    {
        return percentileRank;
    }

    private void setPercentileRank(String percentileRank)
    {
        if(percentileRank == null)
        {
            throw new IllegalArgumentException("ProgressReportingRecord.setPercentileRank: " +
                                               "percentileRank cannot be null.");
        }
        this.percentileRank = percentileRank;
    }

    public String getGsv()
    {
        return gsv;
    }

    private void setGsv(String gsv)
    {
        if(gsv == null)
        {
            throw new IllegalArgumentException("ProgressReportingRecord.setGsv: " +
                                               "gsv cannot be null.");
        }
        this.gsv = gsv;
    }

    public String getGain()
    {
        return gain;
    }

    /**
     * Also public and null-checked, so a later replacement gain must still be present text.
     */
    public void setGain(String gain)
    {
        if(gain == null)
        {
            throw new IllegalArgumentException("ProgressReportingRecord.setGain: " +
                                               "gain cannot be null.");
        }
        this.gain = gain;
    }

    public String getIndividualGrowthRate()
    {
        return individualGrowthRate;
    }
    
    private void setIndividualGrowthRate(String individualGrowthRate)
    {
        if(individualGrowthRate == null)
        {
            throw new IllegalArgumentException("ProgressReportingRecord.setIndividualGrowthRate: " +
                                               "individualGrowthRate cannot be null");
        }
        this.individualGrowthRate = individualGrowthRate;
    }
    
    public String getPopulationGrowthRate()
    {
        return populationGrowthRate;
    }

    private void setPopulationGrowthRate(String populationGrowthRate)
    {
        if(populationGrowthRate == null)
        {
            throw new IllegalArgumentException("ProgressReportingRecord.setPopulationGrowthRate: " +
                                               "populationGrowthRate cannot be null.");
        }
        this.populationGrowthRate = populationGrowthRate;
    }

    /**
     * Required because the data source reaches the student's first name through getAdmin() for the
     * description text.
     */
    private void setAdmin(Admin admin)
    {
        if(admin == null)
        {
            throw new IllegalArgumentException("ProgressReportingRecord.setAdmin: " +
                                               "admin cannot be null.");
        }
        this.admin = admin;
    }

    public Admin getAdmin()
    {
        return admin;
    }
}
