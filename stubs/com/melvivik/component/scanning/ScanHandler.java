package com.melvivik.component.scanning;

// Stand-in for the scanner-device component (no scanner is attached here).
public interface ScanHandler {
    void sessionInit();
    void documentInit();
    void sheetInit();
    void sheetCompleted(ScanResults scanResults);
    void documentCompleted(ScanResults scanResults);
    void documentRejected();
    void documentCancelled();
    void sessionComplete();
    void diagnosticComplete(DiagnosticResults diagnosticResults);
    void systemMessage(SystemMessage message);
    void scanMessage(ScanMessage message);
    void errorResolved();
}
