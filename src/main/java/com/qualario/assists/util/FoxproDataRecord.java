/*
 * Wraps one fixed-width text record and slices it by character position into student and test
 * fields. These are used to build a Student and an Admin and to fill an OptionalTest. Subclasses
 * provide the test-specific values (raw score, form, test id, optional test data) through abstract
 * methods, which getAdmin and fillOptionalTest call. Field text is returned untrimmed, padding
 * included.
 */
package com.qualario.assists.util;

import com.qualario.assists.database.ppvt.Admin;
import com.qualario.assists.database.ppvt.OptionalTest;
import com.qualario.assists.gui.Application;
import com.melvivik.assists.framework.database.ParameterException;
import com.melvivik.assists.framework.database.Student;

import java.sql.Date;

public abstract class FoxproDataRecord
{
      public static String EMPTY_STRING = "";

      String data = null;

      public FoxproDataRecord(String data)
      {
            setData(data);
      }

      public String toString()
      {
            return data;
      }

      /**
       * Returns an Admin object using the data contained in this <code>DataRecord</code>.
       *
       * @param student     the associated Student
       * @return            a filled in Admin object, or null if the record is misformatted
       */
      public Admin getAdmin(Student student)
      {
            // Returns null when the Admin constructor rejects the values with
            // IllegalArgumentException. The user id comes from the current user on
            // Application.instance.
            Admin cAdmin = null;

            try
            {
                  cAdmin = new Admin(
                      student,
                      getUtilDate(getTestDate()),
                      getTestId(),
                      Application.instance.getUser().getId(),
                      -1,
                      -1,
                      1,
                      getTestForm(),
                      2,
                      getTestRawScore(), // rawscore
                      EMPTY_STRING,
                      "N/A",
                      getReason(),
                      true, true);

                  try
                  {
                        // The two-character grade is passed as is; if setGrade rejects it, the
                        // admin is kept with grade "N/A" instead of being dropped.
                        cAdmin.setGrade(getGrade());
                  }
                  catch(IllegalArgumentException iae)
                  {
                        cAdmin.setGrade("N/A");
                  }
            }
            catch(IllegalArgumentException iae)
            {
                  System.err.println("Data record misformatted. Data - " + data);
            }

            return cAdmin;
      }

      public Student getStudent()
          throws ParameterException
      {
            // A ParameterException from Student is passed on to the caller; the birth date goes
            // through getSqlDate, so a blank date becomes null.
            return new Student(-1, getLastName(), getFirstName(), getInitial(),
                getIdNumber(), getSex(), getSqlDate(getBirthDate()));
      }

      public void fillOptionalTest(Admin admin, OptionalTest optionalTest)
      {
            // When there is no optional test, optionalTest is left untouched; otherwise
            // admin.getId() is read, so the admin should already have its id.
            if(hasOptionalTest())
            {
                  optionalTest.setAdminId(admin.getId());
                  optionalTest.setFormId(getOptionalForm());
                  optionalTest.setStandardScore(getOptionalSscr());
                  optionalTest.setTestDate(getOptionalTestDate());
            }
      }

      public String getData()
      {
            return data;
      }

      public void setData(String data)
      {
            this.data = data;
      }

      /**
       * Offsets are begin-inclusive and end-exclusive; a record shorter than a getter's end index
       * makes that getter throw StringIndexOutOfBoundsException.
       */
      public String getLastName()
      {
            return data.substring(0, 15);
      }

      public String getFirstName()
      {
            return data.substring(15, 27);
      }

      public String getInitial()
      {
            return data.substring(27, 28);
      }

      public String getIdNumber()
      {
            return "";
      }

      public String getSex()
      {
            return data.substring(28, 29);
      }

      public String getSchool()
      {
            return data.substring(29, 54);
      }

      public String getGrade()
      {
            return data.substring(54, 56);
      }

      public String getTeacher()
      {
            return data.substring(56, 76);
      }

      public String getExaminer()
      {
            return data.substring(76, 96);
      }

      public String getReason()
      {
            return data.substring(96, 146);
      }

      public String getTestDate()
      {
            return data.substring(146, 154);
      }

      public String getBirthDate()
      {
            return data.substring(154, 162);
      }

      public Date getSqlDate(String dateString)
      {
            // The cast holds because type 1 makes getUtilDate build a java.sql.Date.
            return (Date)getUtilDate(dateString, 1);
      }

      public java.util.Date getUtilDate(String dateString)
      {
            return getUtilDate(dateString, 0);
      }

      public java.util.Date getUtilDate(String dateString, int type)
      {
            // A blank or all-space date string gives null.
            if(dateString.trim().equalsIgnoreCase("")) return null;

            // Only characters 2 to 8 of the eight-character field are passed to Utility.getYYMMDD.
            // Example: "19990315" becomes "990315".
            java.util.Date date = Utility.getYYMMDD(dateString.substring(2, 8).trim());
            if(type == 0) return date;
            else return new java.sql.Date(date.getTime());
      }

      public abstract boolean hasOptionalTest();
      public abstract int getOptionalForm();
      public abstract int getOptionalSscr();
      public abstract java.util.Date getOptionalTestDate();
      public abstract int getTestRawScore();
      public abstract int getTestId();
      public abstract int getTestForm();

      public int getIntForValue(String value)
      {
            // Returns -99 when the trimmed text is not an integer, such as "   " or "1a", and
            // prints the parse message to stdout. " 42" gives 42.
            int rtn = -99;
            try { rtn = Integer.parseInt( value.trim()); }
            catch ( NumberFormatException nfe )
            { System.out.println( "Failure to parse int in getIntForValue: " + nfe.getMessage()); }
            return rtn;
      }

      public String getAge()
      {
            // The age is the five characters from 162 to 167, the last field read by this base
            // class.
            return data.substring(162, 167);
      }
}
