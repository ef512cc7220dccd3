package com.melvivik.assists.er.gui.toolbar;

/**
 * An interface used to link the KeyMaths 3 tool bar buttons with the application.
 */
public interface ERToolBarCallback
{
   /**
    * a callback method to be implemented by the classes that implement this interface. This method is fired when the 'Home' button is pushed on the tool bar.
    */
   public void homeBtnCallback();

   //================================================================================

   /**
    * a callback method to be implemented by the classes that implement this interface. This method is fired when the 'Open' button is pushed on the tool bar.
    */
   public void openBtnCallback();

   //================================================================================

   /**
    * a callback method to be implemented by the classes that implement this interface. This method is fired when the 'Save' button is pushed on the tool bar.
    */
   public void saveBtnCallback();

   //================================================================================

   /**
    * a callback method to be implemented by the classes that implement this interface. This method is fired when the 'Admin' button is pushed on the tool bar.
    */
   public void adminBtnCallback();

   //================================================================================

   /**
    * a callback method to be implemented by the classes that implement this interface. This method is fired when the 'Exit' button is pushed on the tool bar.
    */
   public void exitBtnCallback();

   //================================================================================

   /**
    * a callback method to be implemented by the classes that implement this interface. This method is fired when the 'Help' button is pushed on the tool bar.
    */
   public void helpBtnCallback();
   //================================================================================

   /**
    * a callback method to be implemented by the classes that implement this interface. This method is fired when the 'KeyMaths 3' button is pushed on the tool bar.
    */
   public void parentAppBtnCallback();
   //================================================================================
}
