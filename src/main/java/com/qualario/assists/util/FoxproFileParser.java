/*
 * Reads a text dump of fixed-width records and cuts each qualifying line into records of 210
 * characters for PPVT3_FILE or 202 for any other type. Each record is wrapped as a PpvtDataRecord
 * or EvtDataRecord and stored in the inherited record list. The constructor order matters: super
 * opens the file, the type is set, and only then does loadData run, because the record length and
 * record class both depend on the type. hasValidatedData checks the stored records' birth dates.
 */
package com.qualario.assists.util;

import com.qualario.assists.gui.ppvt.OptionalTest;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class FoxproFileParser extends FileParser
{
      /**
       * These are plain public static ints; any value other than PPVT3_FILE is treated as the EVT
       * layout in both loadData and createFoxproDataRecord.
       */
      public static int PPVT3_FILE = 0;
      public static int EVT_FILE = 1;

      private int fileType = -1;

      public FoxproFileParser(int fileType, String path)
          throws IOException
      {
            super(path);
            setFileType(fileType);
            loadData();
      }

      /**
       * Sample run that parses two fixed paths, then drops the data and closes each parser.
       */
      public static void main(String[] args)
      {
            try
            {
                  FoxproFileParser ffp = new FoxproFileParser(PPVT3_FILE, "/users/ppvt3data.dbf");
                  ffp.unloadData();
                  ffp.closeFile();
                  ffp = null;

                  ffp = new FoxproFileParser(EVT_FILE, "/users/evtdata.dbf");
                  ffp.unloadData();
                  ffp.closeFile();
                  ffp = null;
            }
            catch(IOException ioe) { System.out.println("Failed due to IOException: " + ioe.getMessage()); }
      }

      /**
       * Reads line by line while the reader reports ready. Only lines longer than two characters
       * whose character at index 2 is a letter or space are cut into records.
       */
      public void loadData()
          throws IOException
      {
            String line = null;
            int inset = 2;
            int recordLength = getFileType() == PPVT3_FILE ? 210 : 202;

            int recordStart = 0;
            int recordEnd = 0;

            FoxproDataRecord cData = null;

            while(bfr.ready())
            {
                  line = bfr.readLine();
                  if((line.length() > inset && (Character.isLetter(line.charAt(inset)) || (line.charAt(inset) == ' '))))
                  {
                        // Records start at index 2 and are separated by one character. Example for
                        // PPVT3: [2,212), then [213,423), and so on while the line still reaches
                        // the end index.
                        recordStart = inset;
                        recordEnd = inset + recordLength;
                        while(line != null && line.length() >= recordEnd)
                        {
                              cData = createFoxproDataRecord(getFileType(), line.substring(recordStart, recordEnd));
                              addDataRecord(cData);
                              recordStart = recordStart + recordLength + 1;
                              recordEnd = recordEnd + recordLength + 1;
                        }
                  }
            }

      	if(bfr.ready()) bfr.close();
      }

      public boolean hasValidatedData()
      {
            // Starts true, so an empty record list counts as valid; it checks every record rather
            // than stopping at the first failure.
            boolean rtn = true;
            Iterator iterator = getDataRecords().iterator();
            String date = null, year = null, month = null, day = null;
            while(iterator.hasNext())
            {
                  date = ((FoxproDataRecord)iterator.next()).getBirthDate();
                  // Reorders the eight-character birth date into MMDDYY. Example: "19870412"
                  // becomes "041287".
                  year = date.substring(2, 4);
                  month = date.substring(4, 6);
                  day = date.substring(6, 8);

                  if(!Utility.isValidMMDDYY(month + day + year))
                  {
                        rtn = false;
                  }
            }

            return rtn;
      }

      FoxproDataRecord createFoxproDataRecord(int ft, String data)
      {
            FoxproDataRecord rtn = null;

            // Any type other than PPVT3_FILE produces an EvtDataRecord.
            if(ft == PPVT3_FILE) rtn = new PpvtDataRecord(data);
            else rtn = new EvtDataRecord(data);

            return rtn;
      }

      public void addDataRecord(FoxproDataRecord dr)
      {
            // Null records are ignored; the list is set back because getDataRecords may hand out a
            // new list that is not yet stored.
            if(dr != null)
            {
                  List records = getDataRecords();
                  records.add(dr);
                  setDataRecords(records);
            }
      }

      public int getFileType() { return fileType; }
      public void setFileType(int fileType) { this.fileType = fileType; }

      /**
       * PPVT3 layout: the flag at 176 set to "1" marks an optional test. The optional form and the
       * test id are fixed at 3, and form letter A maps to 1, B to 2, anything else to -1.
       */
      class PpvtDataRecord extends FoxproDataRecord
      {
            public PpvtDataRecord(String data)
            {
                  super(data);
            }

            public String toString()
            {
                  return data;
            }

            public boolean hasOptionalTest()
            {
                  return getEvtEnt().equalsIgnoreCase("1");
            }

            public int getOptionalForm()
            {
                  return 3;
            }

            public int getOptionalSscr()
            {
                  return getIntForValue(getEvtSscr());
            }

            public Date getOptionalTestDate()
            {
                  return getUtilDate(getEvtDate());
            }

            public int getTestRawScore()
            {
                  return getIntForValue(getPpvt3Raw());
            }

            public int getTestForm()
            {
                  int rtn = -1;
                  if(getPpvt3Form().equalsIgnoreCase("A")) rtn = 1;
                  if(getPpvt3Form().equalsIgnoreCase("B")) rtn = 2;
                  return rtn;
            }

            public int getTestId()
            {
                  return 3;
            }

            String getPpvt3Form()
            {
                  return data.substring(168, 169);
            }

            String getEvtEnt()
            {
                  return data.substring(176, 177);
            }

            String getEvtDate()
            {
                  // With flag "0" the date and score are empty, so getOptionalTestDate gives null
                  // and getOptionalSscr gives -99; any other flag value reads the substrings.
                  return getEvtEnt().equalsIgnoreCase("0") ? EMPTY_STRING : data.substring(177, 185);
            }

            String getEvtSscr()
            {
                  return getEvtEnt().equalsIgnoreCase("0") ? EMPTY_STRING : data.substring(185, 188);
            }

            String getPpvt3Raw()
            {
                  return data.substring(188, 191);
            }
      }

      /**
       * EVT layout: the PPVT3 flag at 170 set to "1" marks an optional test. The test form is
       * fixed at 3 and the test id at 1, and the raw score is at 167 to 170.
       */
      class EvtDataRecord extends FoxproDataRecord
      {
            public EvtDataRecord(String data)
            {
                  super(data);
            }

            public String toString()
            {
                  return data;
            }

            public boolean hasOptionalTest()
            {
                  return getPpvt3Ent().equalsIgnoreCase("1");
            }

            public int getOptionalForm()
            {
                  int rtn = -1;
                  // Anything other than "A", including the empty string returned when the flag is
                  // "0", maps to form 2.
                  if(getPpvt3Form().equalsIgnoreCase("A")) rtn = 1;
                  else rtn = 2;
                  return rtn;
            }

            public int getOptionalSscr()
            {
                  return getIntForValue(getPpvt3Sscr());
            }

            public Date getOptionalTestDate()
            {
                  return getUtilDate(getPpvt3Date());
            }

            public int getTestRawScore()
            {
                  return getIntForValue(getEvtRaw());
            }

            public int getTestForm()
            {
                  return 3;
            }

            public int getTestId()
            {
                  return 1;
            }

            public OptionalTest getOptionalTest()
            {
                  // This record type always returns null here.
                  return null;
            }

            String getPpvt3Ent()
            {
                  return data.substring(170, 171);
            }

            String getEvtRaw()
            {
                  return data.substring(167, 170);
            }

            String getPpvt3Form()
            {
                  // With flag "0" each of these getters returns the empty string instead of
                  // reading the record.
                  return getPpvt3Ent().equalsIgnoreCase("0") ? EMPTY_STRING : data.substring(171, 172);
            }

            String getPpvt3Date()
            {
                  return getPpvt3Ent().equalsIgnoreCase("0") ? EMPTY_STRING : data.substring(172, 180);
            }

            String getPpvt3Sscr()
            {
                  return getPpvt3Ent().equalsIgnoreCase("0") ? EMPTY_STRING : data.substring(180, 183);
            }
      }
}
