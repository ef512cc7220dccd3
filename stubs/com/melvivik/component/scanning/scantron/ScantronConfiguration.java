package com.melvivik.component.scanning.scantron;

import com.melvivik.component.scanning.scantron.constants.BaudRate;
import com.melvivik.component.scanning.scantron.constants.DataBits;
import com.melvivik.component.scanning.scantron.constants.Parity;
import com.melvivik.component.scanning.scantron.constants.StopBits;

// Stand-in for the scanner-device component (no scanner is attached here).
// Serial settings of the scanner.
public class ScantronConfiguration {
    private BaudRate baudRate;
    private DataBits dataBits;
    private StopBits stopBits;
    private Parity parity;

    public void setBaudRate(BaudRate baudRate) {
        this.baudRate = baudRate;
    }

    public void setDataBits(DataBits dataBits) {
        this.dataBits = dataBits;
    }

    public void setStopBits(StopBits stopBits) {
        this.stopBits = stopBits;
    }

    public void setParity(Parity parity) {
        this.parity = parity;
    }
}
