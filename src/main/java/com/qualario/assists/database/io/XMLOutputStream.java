package com.qualario.assists.database.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 
 * 
 *           Class for writing output streams starting with an xml preamble and
 *           xml root tag.
 *           <p>
 *           XMLOutputStream is a wrapper class responsible for writing the
 *           <tt>&#60;?xml version="1.0" encoding="iso-8859-1"?&#62;</tt>
 *           preamble and (by default) &#60;database&#62;...&#60;/database&#62;. This
 *           class also takes an optional string parameter for
 *           &#60;parentTag&#62;...&#60;/parentTag&#62; to be used in place of the
 *           default &#60;database&#62; element that preceeds all row data.
 *           </p>
 * 
 */

public class XMLOutputStream
{
  protected OutputStream      out               = null;
  protected String            parentTag         = "database";

  /**
   * The preamble ends with "<" so that the parent tag written next opens the root element, and
   * XML_OPEN_TAG2 closes it. With the default tag the stream begins with the preamble,
   * "<database>" and a blank line.
   */
  protected String            XML_OPEN_TAG1     = "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>\r\n<";
  protected String            XML_OPEN_TAG2     = ">\r\n\r\n";
  protected String            XML_CLOSE_TAG1    = "</";
  protected String            XML_CLOSE_TAG2    = ">\r\n";

  /**
   * Opens an output stream over the specified file. Writes the xml preamble and
   * the default parent tag. NOTE: Default parent tag is the string "database".
   * 
   * 
   * @param out
   *          The file to be open as the output stream
   * @throws IOException
   *           Thrown if the file exists or if an io error occurs
   */

  public XMLOutputStream(File out) throws IOException
  {
    try
    {
      // An existing file is never overwritten. The catch below rewraps this exception too, so its
      // message carries the "XMLOutputStream: " prefix twice.
      if (out.exists())
        throw new IOException("XMLOutputStream: " + out.getPath() + " already exists");
      this.out = new FileOutputStream(out);
      writeXMLOpen();
    } catch (Exception e)
    {
      throw new IOException("XMLOutputStream: " + e.toString());
    }
  }

  /**
   * Wraps the specified OutputStream, writing the xml preamble and the default
   * parent tag. NOTE: Default parent tag is the string "database".
   * 
   * 
   * @param out
   *          The output stream encoded as xml
   * @throws IOException
   *           Thrown if an io error occurs
   */

  public XMLOutputStream(OutputStream out) throws IOException
  {
    this.out = out;
    writeXMLOpen();
  }

  /**
   * Constructors taking an export type keep the default "database" parent tag.
   */
  public XMLOutputStream(String exportType, OutputStream out) throws IOException
  {
    this.out = out;
    writeXMLOpen(exportType, null);
  }

  public XMLOutputStream(String exportType, String exportVersion, OutputStream out) throws IOException
  {
    this.out = out;
    writeXMLOpen(exportType, exportVersion);
  }

  /**
   * Wraps the specified OutputStream, writing the xml preamble and the
   * specified parent tag.
   * 
   * 
   * @param out
   *          The output stream encoded as xml
   * @param parentTag
   *          The string to use as the parent tag
   * @throws IOException
   *           Thrown if an io error occurs
   */

  public XMLOutputStream(OutputStream out, String parentTag) throws IOException
  {
    this.out = out;
    this.parentTag = parentTag;
    writeXMLOpen();
  }

  /**
   * Writes the xml closing tag and closes the output stream
   * 
   * 
   * @throws IOException
   *           Thrown if an io error occurs
   */

  public void close() throws IOException
  {
    try
    {
      // The closing tag has to be written before the stream is flushed and closed, because nothing
      // can be written after close.
      writeXMLClose();
      out.flush();
      out.close();
    } catch (Exception e)
    {
      throw new IOException("XMLOutputStream: " + e.toString());
    }
  }

  public void write(byte buf[]) throws IOException
  {
    try
    {
      out.write(buf);
    } catch (Exception e)
    {
      throw new IOException("XMLOutputStream: " + e.toString());
    }
  }

  public void write(String s) throws IOException
  {
    write(s.getBytes(StandardCharsets.ISO_8859_1));
  }

  protected void writeXMLOpen() throws IOException
  {
    writeXMLOpen(null, null);
  }

  /**
   * The type and version attributes are added only when non-blank. Both are trimmed and the
   * version is upper-cased, so " KeyMath " and "5.5b" give <database type="KeyMath"
   * version="5.5B">.
   */
  protected void writeXMLOpen(String exportType, String exportVersion) throws IOException
  {
    write(XML_OPEN_TAG1);
    write(parentTag);
    if ((exportType != null) && (exportType.trim().length() > 0))
      write(" type=\"" + exportType.trim() + "\"");
    if ((exportVersion != null) && (exportVersion.trim().length() > 0))
      write(" version=\"" + exportVersion.trim().toUpperCase() + "\"");
    write(XML_OPEN_TAG2);
  }

  public void writeXMLClose() throws IOException
  {
    write(XML_CLOSE_TAG1);
    // The parent tag may carry attributes, as in "database a=\"1\"". Only the text before the
    // first space goes into the closing tag, giving "</database>".
    int i = parentTag.indexOf(" ");
    if (i > -1)
      write(parentTag.substring(0, i));
    else
      write(parentTag);
    write(XML_CLOSE_TAG2);
  }

}
