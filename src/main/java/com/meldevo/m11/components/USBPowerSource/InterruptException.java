package com.meldevo.m11.components.USBPowerSource;

/**
 * Checked exception of this package, carrying an optional message.
 */
public class InterruptException extends Exception
{

  /**
   * The constructor for the Exception.
   */
  public InterruptException()
  {
    super();
  }

  /**
   * The constructor for the Exception.
   * @param aMessageString The message to associate with the exception.
   */
  public InterruptException( String aMessageString )
  {
    super( aMessageString );
  }

}
