/*
 * Describes the values an integer attribute may take as an inclusive minimum-to-maximum range
 * stepped by an increment, with isInRange testing a candidate against all three. The range flag
 * starts true and nothing in this class changes it, so isRange reports true and isList false;
 * theList is not assigned here either. Bounds and increment come from the three-argument
 * constructor or the setters, and the no-argument constructor leaves them all zero.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.protocols;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IAllowedValues;

import java.util.List;

/**
 * Allowed values for an attribute, expressed as a range with an increment
 * 
 */
public class
  AllowedValuesRange
implements
  IAllowedValues
{
  boolean      theIsRangeFlag = true;

  int          theMinRange;
  
  int          theMaxRange;
  
  int          theIncrement;
  
  /**
   * List of allowed values for the attribute
   */
  List         theList;

  public AllowedValuesRange()
  {
    // nothing to do here
  }

  public AllowedValuesRange(int aMinRange, int aMaxRange, int anIncrement)
  {
    this();
    theMinRange = aMinRange;
    theMaxRange = aMaxRange;
    theIncrement = anIncrement;
  }

  /* (non-Javadoc)
	 * @see com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IAllowedValues#isRange()
	 */
	public boolean 
    isRange()
	{
		return theIsRangeFlag;
	}

  /* (non-Javadoc)
	 * @see com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IAllowedValues#getRangeMin()
	 */
	public int
		getRangeMin()
	{
		return theMinRange;
	}

  /* (non-Javadoc)
	 * @see com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IAllowedValues#getRangeMax()
	 */
	public int
		getRangeMax()
	{
		return theMaxRange;
	}

  /* (non-Javadoc)
	 * @see com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IAllowedValues#getIncrement()
	 */
	public int
		getIncrement()
	{
		return theIncrement;
	}

  /* (non-Javadoc)
	 * @see com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IAllowedValues#isList()
	 */
	public boolean
		isList()
	{
		return !theIsRangeFlag;
	}
	
	/* (non-Javadoc)
	 * @see com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IAllowedValues#getList()
	 */
	public List
		getList()
	{
		return theList;
	}

  public void setRangeMin(int aMinRange)
  {
    theMinRange = aMinRange;
  }

  public void setRangeMax(int aMaxRange)
  {
    theMaxRange = aMaxRange;
  }

  public void setIncrement(int anIncrement)
  {
    theIncrement = anIncrement;
  }
  
  public boolean 
    isInRange
  (
    int                                aNumberToCheck
  )
  {
    boolean             return_value = false;
    
    // Divisibility is measured from zero, not from the minimum: with min 3, max 20 and increment
    // 5, the value 8 fails because 8 % 5 is 3, while 10 and 15 pass. A zero increment throws
    // ArithmeticException once both bounds checks pass.
    if (
          (aNumberToCheck >= theMinRange)
        &&
          (aNumberToCheck <= theMaxRange)
        &&
          ((aNumberToCheck % theIncrement) == 0)
        )
      return_value = true;
    
    return return_value;
  }
}
