package com.melvivik.component.scanning.scantron;

import com.melvivik.component.scanning.SessionInfo;

// Stand-in for the scanner-device component (no scanner is attached here).
public class ScantronSessionInfo extends SessionInfo {
}
