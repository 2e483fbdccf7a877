package com.meldevo.m11.components.MicroLinkPowerSource.protocols;

/**
 * DeviceDetectionException
 */
public class
  DeviceDetectionException
extends
  Exception
{
  /** State value that the comm monitoring logic is supposed to transition to */
  private Integer     theCommState;
  
  /** Value indicating the cause of a failure to detect a device */
  private Integer     theDetectionFailureCause;
  
  /** Whether failure is retryable */
  private boolean     theRetryableFailureFlag;
  
  /**
   * There is no message, so getMessage() returns null. Either Integer may be null and is returned
   * as given.
   */
  public 
    DeviceDetectionException
  (
    Integer               aCommState,
    Integer               aDetectionFailureCause,
    boolean               aRetryableFailureFlag
  )
  {
    theCommState = aCommState;
    theDetectionFailureCause = aDetectionFailureCause;
    theRetryableFailureFlag = aRetryableFailureFlag;
  }
  
  public 
    DeviceDetectionException
  (
    String                aMsg,
    Integer               aCommState,
    Integer               aDetectionFailureCause,
    boolean               aRetryableFailureFlag
  )
  {
    super(aMsg);
    theCommState = aCommState;
    theDetectionFailureCause = aDetectionFailureCause;
    theRetryableFailureFlag = aRetryableFailureFlag;
  }

  public Integer
    getCommState
  (
  )
  {
    return theCommState;
  }

  public Integer
    getDetectionFailureCause
  (
  )
  {
    return theDetectionFailureCause;
  }

  /**
   * When false, InitializingCommStateTask cancels itself after reporting the failure.
   */
  public boolean
    isDetectionRetryable
  (
  )
  {
    return theRetryableFailureFlag;
  }
}
