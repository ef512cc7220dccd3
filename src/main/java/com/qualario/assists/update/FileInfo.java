/*
 * Holds one manifest entry (path, CRC-32, size and replace flag), built either from values
 * computed for a file or from a parsed element's attributes. Its XML output can be read back by
 * the attribute constructor, and the content comparison is only valid between entries with the
 * same path.
 */
package com.qualario.assists.update;

import java.io.IOException;
import java.io.OutputStream;

import org.xml.sax.Attributes;

/**
 * This class represents information about a single file
 * as defined in an XML manifest.
 */
public class FileInfo
{
   public String path = "";
   public int crc32 = 0;
   public long size = 0;
   public boolean replace = false;

   public FileInfo(String path, int crc32, long size)
   {
      this.path = path;
      this.crc32 = crc32;
      this.size = size;
   }

   /**
    * Attribute names are trimmed and matched case-insensitively, and unknown ones are ignored;
    * replace is set only by an exact "true".
    */
   public FileInfo(Attributes attributes)
   {
      for (int i=0; i<attributes.getLength(); i++)
      {
         String att = attributes.getQName(i).trim().toLowerCase();
         String val = attributes.getValue(i).trim();
         if ( att.equals("path") )
            path = val;
         else if ( att.equals("crc32") )
            crc32 = Integer.parseInt(val);
         else if ( att.equals("size") )
            size = Long.parseLong(val);
         else if ( att.equals("replace") )
            replace = val.equals("true");
      }
   }

   /**
    * This overloads rather than overrides Object.equals, so hash collections still compare by
    * identity.
    */
   public boolean equals(FileInfo fi)
      throws IOException
   {
      if ( !path.equals(fi.path) )
         throw new IOException("Manifest:FileInfo.equals: INVALID Comparison, path "+this.path+" != "+fi.path);

      return ( (this.crc32 == fi.crc32) && (this.size == fi.size) );
   }

   public void getXML(OutputStream out)
      throws IOException
   {
      if ( path.length() < 1 )
         throw new IOException("FileInfo.getXML: INVALID Path="+null);

      out.write(("\t<file path=\""+path+"\" crc32=\""+crc32+"\" size=\""+size+"\" ").getBytes());
      // Omitting replace when false round-trips, because a parsed entry defaults to false.
      if ( replace )
         out.write("replace=\"true\" ".getBytes());

      out.write("/>\r\n".getBytes());
   }

   @Override
   public String toString()
   {
      return "path="+path+", crc32="+crc32+", size="+size+", replace="+replace;
   }
}
