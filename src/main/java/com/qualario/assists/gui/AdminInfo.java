/*
 * Abstract base that holds one Admin record, given to the constructor and kept in a protected
 * field for subclasses, while each subclass supplies the display text for a requested column.
 */
package com.qualario.assists.gui;

import com.melvivik.assists.framework.database.Admin;

import java.util.Comparator;
import java.util.Vector;

public abstract class AdminInfo {
  protected AdminInfo(Admin admin0) {
    admin = admin0;
  }

  public Admin getAdmin() {
    return admin;
  }
  public abstract String getDisplayValueAt(int column0);
  public static Vector getAdminInfos(int studentId0) {
    return null;
  }
  public static String[ ] getDisplayColumnNames() {
    return new String[]{};
  }
  public static Comparator getComparator(int column0,
      boolean ascending0) {
    return null;
  }

  protected Admin admin;
}
