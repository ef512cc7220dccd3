package com.melvivik.assists.framework.database;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Object that defines a basic research file structure. The research file will be a tab delimited text file
 * with the standard header on the first line and the data for each admin on the individual lines following.
 */
public abstract class ResearchFileExporter {

  /**
   * Generates a research file according to the predefined structure for the specific application that extends
   * this class. The resulting file will be tab delimited with a header line followed by one line per admin
   * that reflects the data stored for that admin.
   * @param writer the file to output to
   * @param admins the admins to include
   * @throws NullPointerException if writer is null, or if admins is null, or any of the admins are null
   */
  public void generateResearchFile(Writer writer, Admin[] admins) throws IOException {
    if (writer == null) throw new NullPointerException("ResearchFileExporter.generateResearchFile: writer is null.");
    if (admins == null) throw new NullPointerException("ResearchFileExporter.generateResearchFile: admins parameter is null.");
    // An empty array returns before anything is written, so the writer gets no header line either.
    // The get(0) call below depends on there being at least one admin.
    if (admins.length == 0) return; //nothing to do here.

    //generate all the pairs. Even though this class will not store the pairs long term, we will verify that
    //each admin has the same exact set of fields defined.
    List<PairLine> pairLines = new ArrayList<PairLine>();
    for (int i = 0; i < admins.length; i++) {
      // Admins are checked while pair lines are built, so a null at any index throws before the
      // writer is touched.
      if (admins[i] == null) throw new NullPointerException("ResearchFileExporter.generateResearchFile: At least one admin contained in admins array is null. Index: " + i);
      pairLines.add(createPairLine(admins[i]));
    }

    //make sure that all have same header line. This is done by checking each header line against
    //the first.
    boolean okToContinue = true;
    // Headers are compared as exact strings, so every admin must add the same fields, with the
    // same names, in the same order.
    final String standardHeader = pairLines.get(0).getHeaderLine();
    for (int i = 1; i < pairLines.size(); i++) {
      String tmpHeader = pairLines.get(i).getHeaderLine();
      if (!standardHeader.equals(tmpHeader)) {
        okToContinue = false;
        System.err.println("ResearchFileExporter.generateResearchFile: Pair line at index " + i + " was not consistent.");
        break;
      }
    }
    // If the headers differ, nothing is written and no exception is thrown. The only sign of the
    // mismatch is the message on System.err.
    if (okToContinue) {
      // Uses the platform line separator, so the file's line endings depend on the system it runs
      // on.
      final String lineSeparator = System.getProperty("line.separator");
      //header is first
      writer.write(standardHeader);
      writer.write(lineSeparator);
      //followed by data segments
      for (int i = 0; i < pairLines.size(); i++) {
        writer.write(pairLines.get(i).getValueLine());
        writer.write(lineSeparator);
      }
      writer.flush();
    }
  }

  /**
   * Creates the pair line for a specific admin.
   * @param admin the admin to create pair line for
   * @throws NullPointerException if admin is null
   */
  protected abstract PairLine createPairLine(Admin admin);

  /**
   * Basic little class that stores unique pairs of data as a tab delimited header line
   * and a matching tab delimited value line.
   */
  protected static class PairLine {

    private String headerLine = "";
    private String valueLine = "";

    public PairLine() {
      headerLine = "";
      valueLine = "";
    }

    /**
     * Adds the specified pair to the header and value lines respectively.
     * @param header the header line value
     * @param value the value line value
     */
    public void addToLines(String header, String value) {
      // Null or blank input becomes "-" so that every pair still takes exactly one column. For
      // example, ("ID", " 7 ") then ("Name", null) gives "ID\tName\t" and "7\t-\t".
      if (header == null) header = "-";
      if (value == null) value = "-";
      header = header.trim();
      value = value.trim();
      if (header.length() == 0) header = "-";
      if (value.length() == 0) value = "-";
      // Every cell is followed by a tab, so both lines end with a trailing tab.
      headerLine = headerLine + header + "\t";
      valueLine = valueLine + value + "\t";
    }

    /**
     * @return header line
     */
    public String getHeaderLine() {
      return headerLine;
    }

    /**
     * @return value line
     */
    public String getValueLine() {
      return valueLine;
    }

  }

}
