/*
 * Bundles a bit number, an option name and a tooltip into one object whose public fields the
 * constructor fills.
 */
package com.qualario.assists.registration;

public class OptionInfo {
  public int bitNum = -1;
  public String optionName = null;
  public String tooltip = null;

/**
 * Constructor
 *
 */
  public OptionInfo(int bitNum, String optionName, String tooltip) {

    this.bitNum = bitNum;
    this.optionName = optionName;
    this.tooltip = tooltip;

  }

} // OptionInfo
