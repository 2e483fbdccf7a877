/*
 * Holds allowed values as a list only: isList is always true, isRange always false, and the range
 * getters always return zero.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.protocols;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IAllowedValues;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Allowed values for an attribute, expressed as a list
 */
public class AllowedValuesList implements IAllowedValues
{
  private List theList = new ArrayList();

  public boolean isRange()
  {
    return false;
  }

  public int getRangeMin()
  {
    return 0;
  }

  public int getRangeMax()
  {
    return 0;
  }

  public int getIncrement()
  {
    return 0;
  }

  public boolean isList()
  {
    return true;
  }

  public List getList()
  {
    return theList;
  }

  /**
   * Inserts at the index and shifts later items; an index beyond the current size throws
   * IndexOutOfBoundsException.
   */
  public void add(int anIndex, Object aValue)
  {
    theList.add(anIndex, aValue);
  }

  public void setList(Object[] aValues)
  {
    // Copies the array into a new modifiable list, so later add calls work and later changes to
    // the array are not seen.
    theList = new ArrayList(Arrays.asList(aValues));
  }
}
