package com.meldevo.m11.components.MicroLinkPowerSource.protocols;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReasonStateValue;

/**
 * This class provides a container for a state/reason values used during
 * monitoring. The purpose of the class is to provide a means to determine when
 * such values have changed since the last time a call to a getter returned,
 * without being aware of the actual values the states can hold.  It is simply a container
 */
public class
  ReasonStateValue
implements
  IReasonStateValue
{
  /** Integer value that represents the value of a monitored state */
  protected Integer         theStateValue = null;

  /** Integer value representing  reason */
  protected Integer         theReasonValue = null;
  
  /**
   * Construct
   * 
   * @param  aStateValue    state value
   * @param  aReasonValue   reason value
   */
  public 
    ReasonStateValue
  (
    Integer               aStateValue,
    Integer               aReasonValue
  )
  {
    theStateValue  = aStateValue;
    theReasonValue = aReasonValue;
  }

  /**
   * As its name suggests
   */
  public Integer
    getStateValue
  (
  )
  {
    return theStateValue;
  }

  /**
   * As its name suggests
   */
  public Integer
    getReasonValue
  (
  )
  {
    return theReasonValue;
  }

  /**
   * Override to enable checking of the other Object is of the same type and
   * state values equal
   *
   * @param anObject The other object to compare with this object.  This must
   *                 be type ReasonStateValue.
   * @return true if the new object is equal to this object otherwise false
   */
  @Override
  public boolean
    equals
  (
    Object                 anObject
  )
  {
    boolean         ret_flag = false;
    
    // Instances of subclasses are compared by value too. Any non-ReasonStateValue argument gives
    // false.
    if ( (anObject != null) &&
         (anObject instanceof ReasonStateValue) )
    {
      ReasonStateValue other_rsv = (ReasonStateValue)anObject;
      
      ret_flag = equals(other_rsv.theStateValue, other_rsv.theReasonValue);
    }
    
    return ret_flag;
  }
  
  /**
   * Compare the held values with the given ones; two nulls count as equal
   * 
   * @param anOtherStateValue   state value to compare with
   * @param anOtherReasonValue  reason value to compare with
   * @return true if both state and reason values are equal
   */
  public boolean
    equals
  (
    Integer                anOtherStateValue,
    Integer                anOtherReasonValue
  )
  {
    // Both values must match. Null matches only null, and a null held value never matches a
    // non-null argument.
    boolean         ret_flag = false;
    
    if ( ( (  theStateValue == null) && ( anOtherStateValue == null) ) ||
         ( (  theStateValue != null) && (   theStateValue.equals(anOtherStateValue) ) ) )
    {
      if ( ( (  theReasonValue == null) && ( anOtherReasonValue == null) ) ||
           ( (  theReasonValue != null) && (   theReasonValue.equals(anOtherReasonValue) ) ) )
      { 
        ret_flag = true;
      }
    }
    
    return ret_flag;
  }

  /**
   * Return debug string
   */
  @Override
  public String
    toString
  (
  )
  {
    return "ReasonStateValue: State=" + theStateValue + " Reason=" + theReasonValue;
  }
}
