package com.meldevo.m11.components.USBPowerSource;

/**
 * get(ObjectId, int) turns this into an error result.
 */
public class NotInitializedException extends Exception {
   /**
    * Default constructor
    */
   public NotInitializedException(){
         super();
   }

   /**
    * @param aMessage The message to associate with the exception
    */
   public NotInitializedException( String aMessage )
   {
       super( aMessage );
   }
}
