/*
 * Callback with one no-argument method that code calls to report progress.
 */
package com.qualario.assists.util;

public interface ProgressUpdater {

    public void updateProgress();
}
