package com.qualario.assists.startup.keymath;

import com.qualario.assists.startup.ParameterContainer;
import com.melvivik.assists.er.database.Directory;

import java.io.File;

/**
 * The entry point for the Assist launch process
 */
public class SplashScreen
   extends com.qualario.assists.startup.SplashScreen
{
   public SplashScreen(String application, String image, String background, String title, String dockIcon, int mem_min, int mem_max)
   {
      super(application, image, background, title, dockIcon, mem_min, mem_max);
   }

   /**
    * Perform additional automatic updates
    */
   @Override
   public void processAdditionalUpdates(String application)
   {
      File erDir = Directory.getPDFRepository();
      if ( erDir != null && erDir.isDirectory() )
         com.qualario.assists.update.Manifest.processUpdates(null, erDir, 0);   // Process updates in the PDF repository
   }

   /**
    * The application entry point
    *
    * @param args  the command-line parameters
    */
   public static void main(String[] args)
   {
            //  Pull the command-line parameters
      ParameterContainer params = com.qualario.assists.startup.SplashScreen.getParameters(args);

            //  Display splash screen and start launching application
      SplashScreen splashScreen = new SplashScreen(
         params.getApplication(), params.getImage(), params.getBackground(),
         params.getTitle(), params.getDockIcon(), params.getMemMin(),
         params.getMemMax());
      splashScreen.setVisible(true);
   }
}
