/*
 * Keeps a first-in, first-out queue behind one synchronized method: passing an object appends it,
 * and passing null removes and returns the oldest one.
 */
package com.melvivik.assists.er.gui;

import java.util.Vector;

public class MessageBox
{
  // ========================= CONSTANTS =========================

  // ======================== MEMBER VARIABLES ========================
  private Vector viewPages;

  // ========================= CONSTRUCTORS =========================
  public MessageBox()
  {
    viewPages = new Vector();
  }

  // =========================== METHODS ===========================

  public static final int CREATE = 1;
  public static final int DISPLAY = 2;

  private int currentIDPriority = CREATE;

  public synchronized Object viewPageMessageBox(Object newObject)
  {
    if(newObject != null)
    {
      viewPages.add(newObject);
    }

    Object returnValue = null;

    // A null call on an empty queue returns null, the same value that every append returns.
    if(newObject == null && viewPages.size() > 0)
    {
      returnValue = viewPages.remove(0);
    }

    return returnValue;
  }
}
