/*
 * Takes pages from a MessageBox shared with the page creator, hands each one to the SelectionPanel
 * and moves a progress slider as they arrive. The run loop expects the page count first, then the
 * pages, then Done, which ends the loop and marks the panel as done. stopDisplayThread clears the
 * volatile flag so that another thread can end the loop early, even before Done arrives. The
 * constructor rejects a null box, optimizer or panel but accepts any slider.
 */
package com.melvivik.assists.er.gui;

import javax.swing.JSlider;

public class PageDisplayThread extends Thread
{
    private MessageBox sharedMessageBox = null;
    private SelectionPanel selectionPanel = null;
    private MessageBoxOptimizer mbo = null;
    /**
     * Volatile because stopDisplayThread is called from another thread while run is looping, and
     * run also clears it on Done.
     */
    volatile boolean keepRunning;
    /**
     * Must be a ProgressJSlider at run time, because run casts it before setting progress; any
     * other slider throws a ClassCastException on the first page.
     */
    private JSlider bar;

    public PageDisplayThread(MessageBox sharedMessageBox,
                             MessageBoxOptimizer mbo,
                             SelectionPanel selectionPanel,
                             JSlider bar)
    {
        setSharedMessageBox(sharedMessageBox);
        setMessageBoxOptimizer(mbo);
        setSelectionPanel(selectionPanel);
        keepRunning = true;
        this.bar = bar;
    }


    private void setMessageBoxOptimizer(MessageBoxOptimizer mbo)
    {
        if ( mbo == null )
            throw new IllegalArgumentException("PageDisplayThread.setMessageBoxOptimizer: mbo cannot be null.");
        this.mbo = mbo;
    }

    private void setSelectionPanel(SelectionPanel panel)
    {
        if ( panel == null )
            throw new IllegalArgumentException("PageDisplayThread.setPagesVect: panel cannot be null.");
        this.selectionPanel = panel;
    }


    private void setSharedMessageBox(MessageBox mb)
    {
        if ( mb == null )
            throw new IllegalArgumentException("PageDisplayThread.setSharedMessageBox: mb cannot be null.");
        this.sharedMessageBox = mb;
    }

    public void stopDisplayThread()
    {
        this.keepRunning = false;
    }

    boolean doneReceived = false;

    /**
     * Reads messages until Done arrives or stopDisplayThread is called. A null result is ignored
     * and the loop polls again.
     */
    public void run()
    {
        Object mbObject;
        boolean obtainedPageSize = false;
        // Counts only the pages received while the page count is above zero, so it is the
        // numerator of the progress percentage.
        int count = 0;
        int totalNumPages = 1;

        while ( keepRunning )
        {
            // Called with null to take the next message posted by PageCreatorThread.
            mbObject = sharedMessageBox.viewPageMessageBox(null);

            if ( mbObject != null )
            {
                if ( mbObject instanceof Integer )
                {
                    // Only the first Integer counts. Until it arrives, totalNumPages stays 1.
                    if ( !obtainedPageSize )
                    {
                        totalNumPages = ((Integer) mbObject).intValue();
                        selectionPanel.setTotalNumberOfPages(totalNumPages);
                        obtainedPageSize = true;
                    }
                }

                else if ( mbObject instanceof ViewPage )
                {
                    int progress = 0;
                    // A zero page count leaves progress at 0 and avoids dividing by zero. With 8
                    // pages, the third gives 37.5, which rounds to 38.
                    if ( totalNumPages > 0 )
                    {
                        ++count;
                        progress = (int) Math.round((count / (totalNumPages*1d)) * 100);
                    }
                    ((ProgressJSlider) bar).setProgress(progress);
                    selectionPanel.addPageToPagesVect((ViewPage) mbObject);
                }

                else if ( mbObject instanceof Done )
                {
                    // Ends the loop after this pass, so nothing posted after Done is read.
                    keepRunning = false;
                    selectionPanel.setDone(true);
                }
            }
        }
    }

}
