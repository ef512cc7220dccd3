/*
 * Alternates turns between the CREATE and DISPLAY IDs. Each thread calls P with its own ID to
 * block until that ID's turn, then calls V to hand the turn to the other ID and wake the waiting
 * threads. The first turn belongs to the ID given to the constructor.
 */
package com.melvivik.assists.er.gui;

public class MessageBoxOptimizer
{
  // ======================== MEMBER VARIABLES ========================
  private int threadID = 0;
  
  // ========================= CONSTRUCTORS =========================
  public MessageBoxOptimizer(int id)
  {
    setThreadID(id);
  }

  // =========================== METHODS ===========================
  private void setThreadID(int id)
  {
    if(id != CREATE && id != DISPLAY)
      throw new IllegalArgumentException("MessageBoxOptimizer.setThreadId: id must be either CREATE or DISPLAY.");
    
    threadID = id;
  }
  
  // ---------------------------------------------------------------------------
  public synchronized void P(int ID)
  {
    // Loops rather than waiting once because notifyAll wakes every waiter; interrupts are
    // swallowed and the wait resumes.
    while(ID != threadID)
    {
      try
      {
        wait();
      }
      catch(InterruptedException e)
      {
      }
    }
  }

  // ---------------------------------------------------------------------------
  public synchronized void V(int ID)
  {
    // Any ID other than CREATE, including an unknown one, passes the turn to CREATE.
    if(ID == CREATE)
    {
      threadID = DISPLAY;
    }
    else
    {
      threadID = CREATE;
    }
    
    notifyAll();
  }


  public static final int CREATE = 1;
  public static final int DISPLAY = 2;
}
