package com.melvivik.component.scanning.scantools;

import com.melvivik.component.scanning.SessionInfo;
import com.melvivik.component.scanning.scantools.constants.DiscriminationMargin;
import com.melvivik.component.scanning.scantools.constants.MarkThreshold;

import java.io.File;

// Stand-in for the scanner-device component (no scanner is attached here).
public class STSessionInfo extends SessionInfo {
    private File profileDirectory;
    private DiscriminationMargin discriminationMargin;
    private MarkThreshold markThreshold;

    public void setProfileDirectory(File profileDirectory) {
        this.profileDirectory = profileDirectory;
    }

    public void setDiscriminationMargin(DiscriminationMargin discriminationMargin) {
        this.discriminationMargin = discriminationMargin;
    }

    public void setMarkThreshold(MarkThreshold markThreshold) {
        this.markThreshold = markThreshold;
    }
}
