package com.melvivik.component.scanning.scantools;

import com.melvivik.component.scanning.scantools.constants.BaudRate;
import com.melvivik.component.scanning.scantools.constants.DataBits;
import com.melvivik.component.scanning.scantools.constants.Parity;
import com.melvivik.component.scanning.scantools.constants.ScannerModel;
import com.melvivik.component.scanning.scantools.constants.StopBits;

// Stand-in for the scanner-device component (no scanner is attached here).
// Model, serial settings, timeout and optional units of a scanner.
public class STHardwareConfig {
    private ScannerModel model;
    private BaudRate baudRate;
    private DataBits dataBits;
    private StopBits stopBits;
    private Parity parity;
    private int timeout;
    private boolean barcodeReader;
    private boolean selectStacker;
    private boolean transportPrinter;

    public ScannerModel getModel() {
        return model;
    }

    public void setModel(ScannerModel model) {
        this.model = model;
    }

    public BaudRate getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(BaudRate baudRate) {
        this.baudRate = baudRate;
    }

    public DataBits getDataBits() {
        return dataBits;
    }

    public void setDataBits(DataBits dataBits) {
        this.dataBits = dataBits;
    }

    public StopBits getStopBits() {
        return stopBits;
    }

    public void setStopBits(StopBits stopBits) {
        this.stopBits = stopBits;
    }

    public Parity getParity() {
        return parity;
    }

    public void setParity(Parity parity) {
        this.parity = parity;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void enableBarcodeReader(boolean enable) {
        barcodeReader = enable;
    }

    public void enableSelectStacker(boolean enable) {
        selectStacker = enable;
    }

    public void enableTransportPrinter(boolean enable) {
        transportPrinter = enable;
    }
}
