/*
 * Narrows the inherited age, built from a birth date and a test date, to one validity window.
 */
package com.qualario.assists.database.keymath;

import java.util.Date;

public class Age extends com.melvivik.assists.framework.database.Age
{

  public Age(Date birthDate, Date testDate)
  {
    super(birthDate, testDate);
  }

  public boolean isValid()
  {
    // Both inherited checks must pass, so an age outside either bound makes the age invalid.
    return isYoungerThan(22, 0) && isOlderThan(4, 6);
  }

}
