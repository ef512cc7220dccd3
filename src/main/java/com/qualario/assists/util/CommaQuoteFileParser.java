/*
 * Splits one line of comma-separated text into fields, treating double-quoted text as a single
 * field even when it contains commas. Reading the input is left to the ImportFileParser
 * constructor, and the reader is closed right after it.
 */
package com.qualario.assists.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Vector;

public class CommaQuoteFileParser extends ImportFileParser
{
      public CommaQuoteFileParser(BufferedReader br, String firstLine)
          throws IOException
      {
            super(br, firstLine);
            // Closing here means any reading of br has to be done inside the superclass
            // constructor.
            br.close();
      }

      /**
       * The same lineParsingVector is cleared and refilled on each call, so a returned Vector is
       * overwritten by the next call.
       */
      public Vector parseLine(String line)
      {
            if(lineParsingVector == null) lineParsingVector = new Vector();
            lineParsingVector.clear();

            int startIdx = 0;
            boolean inQuotes = false;
            boolean prevTokenQuoted = false;
            char c = ' ';
            for(int i = 0; i < line.length(); i++)
            {
                  c = line.charAt(i);
                  // A closing quote emits the quoted text and sets prevTokenQuoted so the
                  // following comma does not emit it again. Example: "a,b",c yields "a,b" then
                  // "c".
                  if(c == '\"')
                  {
                        if(inQuotes)
                        {
                              prevTokenQuoted = true;
                              if(startIdx == i) lineParsingVector.addElement("");
                              else lineParsingVector.addElement(line.substring(startIdx, i).trim());
                        }
                        startIdx = i + 1;
                        inQuotes = !inQuotes;
                  }
                  else if(c == ',' && !inQuotes)
                  {
                        if(!prevTokenQuoted)
                        {
                              if(startIdx == i) lineParsingVector.addElement("");
                              else lineParsingVector.addElement(line.substring(startIdx, i).trim());
                        }
                        startIdx = i + 1;
                        prevTokenQuoted = false;
                  }
            }

            // Text after the last separator becomes the final field; a line ending in a comma gets
            // no trailing empty field.
            if(startIdx < line.length())
                  lineParsingVector.addElement(line.substring(startIdx).trim());

            return lineParsingVector;
      }
}
