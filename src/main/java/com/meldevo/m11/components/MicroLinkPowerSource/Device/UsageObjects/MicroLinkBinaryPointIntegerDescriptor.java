package com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects;

import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IBinaryPointIntegerDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.debug.M11Debug;

/**
 * Describes a fixed-point integer usage with a sign flag, a binary point location, units, a
 * display precision and optional explicit raw minimum and maximum values.
 */
public class MicroLinkBinaryPointIntegerDescriptor
extends AbstractMicroLinkUsageDescriptor
implements IBinaryPointIntegerDescriptor
{
	
	private static final long serialVersionUID = -1688662989766588286L;
	
	/**
	 *  The sign of the number. If the value is true then the number is signed, 
	 *  if the value is false then the number is unsigned.
	 */
	private boolean theSignedFlag; 
	
	/**
	 * The binary point location. The binary point is where the MicroLink 
	 * parser look for the decimal point.
	 */
	private int theBinPointLocation; 
	
	/**
	 * The units for the value (String)
	 */
	private String theUnits;
	
	/**
	 * The display decimal point location.
	 */
	private int theDisplayDecPointLocation; 

	/**
	 * The minimum value
	 */
	private char[] theMinValueArray;

	/**
	 * The maximum value
	 */
	private char[] theMaxValueArray;
	
	/**
	*
	* List of formatting decimal places for strings.
	*
	**/
	public static String[] theDecimalFormatString=
							{"###0",
							 "###0.0",
							 "###0.0#",
							 "###0.0##",
							 "###0.0###",
							 "###0.0####",
							 "###0.0#####",
							 "###0.0######",
							 "###0.0#######"
							};
	
	/**
	 * The size of a single byte
	 */
	private static final int kSizeOfByte = 8;
	
	/**
	 * Constructor - Creates a MicroLinkBinaryPointIntegerDescriptor
	 * @param aSize - the size of the data described
	 * @param aSignedFlag - the sign of the integer
	 * @param aBinPointLocation - the binary point location
	 * @param aUnit - the units of the data described
	 * @param aDisplayDecPointLocation - the display decimal location
	 * @param aMinValueArray - the minimum value
	 * @param aMaxValueArray - the maximum value
	 */
	public MicroLinkBinaryPointIntegerDescriptor(int aSize,
												 boolean aSignedFlag,
												 int aBinPointLocation,
												 String aUnit,
												 int aDisplayDecPointLocation,
												 char[] aMinValueArray,
												 char[] aMaxValueArray)
	{
		// The min and max arrays are kept by reference, not copied.
		super();
		this.theSize = aSize;
		this.theSignedFlag = aSignedFlag;
		this.theBinPointLocation = aBinPointLocation;
		this.theUnits = aUnit;
		this.theDisplayDecPointLocation = aDisplayDecPointLocation;
		this.theMinValueArray = aMinValueArray;
		this.theMaxValueArray = aMaxValueArray;
	}

	/**
	 * Returns the signed flag
	 */
	public boolean getSignedFlag()
	{
		return this.theSignedFlag;
	}

	/**
	 * Returns the binary point location
	 */
	public int getBinPointLocation()
	{
		return this.theBinPointLocation;
	}

	/**
	 * Returns the units
	 */
	public String getUnits()
	{
		return this.theUnits;
	}

	/**
	 * Returns the display decimal point location
	 */
	public int getDisplayDecPointLocation()
	{
		return this.theDisplayDecPointLocation;
	}

	/**
	 * This is a factory method to create a MicroLinkBinaryPointIntegerUsageData.
	 */
	public IUsageData createUsageData(char[] aRawBlobCharArray)
	{
		return new MicroLinkBinaryPointIntegerUsageData(aRawBlobCharArray,
				                                        this);
	}	

	/**
	 * Returns the maximum value
	 */
	public double getMax()
	{
		double result = 0.0;
		long converted = 0;
		
		// An explicit bound array takes precedence over the limit derived from the size. If that
		// array fails to convert, the result is 0.0, not the size-derived limit.
		if(this.theMaxValueArray != null)
		{
			try
			{
				result = MicroLinkUsageData.convertToDouble(theMaxValueArray,
						theSignedFlag,
						theBinPointLocation);
			}
			catch(InvalidValueException e)
			{
				result = 0.0;
				M11Debug.log("getMax failed: " + e.toString());
			}
		}
		else
		{

            if(this.theSignedFlag)
            {
                // Largest signed value for the byte size. Size 2 gives 2^15 - 1 = 32767, and with
                // binary point 8 that becomes 32767 / 256, about 127.996.
                converted = (long) (Math.pow(2.0, this.theSize * kSizeOfByte - 1) - 1.0);
            }
            else
            {
                // Largest unsigned value for the byte size; size 1 gives 2^8 - 1 = 255.
                converted = (long) (Math.pow(2.0, this.theSize * kSizeOfByte) - 1.0);
            }

            // A location of 0 keeps the integer unscaled.
            if(theBinPointLocation != 0)
			{
                result = converted / Math.pow(2.0, this.theBinPointLocation);
			}
			else
			{
				result = converted;
			}
		}
		
		return result;			
	}

	/**
	 * Returns the minimum value
	 */
	public double getMin()
	{
        double result = 0.0;
		long converted = 0;
		
		if(this.theMinValueArray != null)
		{
			try
			{
				result = MicroLinkUsageData.convertToDouble(theMinValueArray,
						theSignedFlag,
						theBinPointLocation);
			}
			catch(InvalidValueException e)
			{
				result = 0.0;
				M11Debug.log("getMin failed: " + e.toString());
			}
		}
		else
		{	
            if(this.theSignedFlag)
            {
                // The signed default is the negation of the maximum, so size 2 gives -32767 rather
                // than -32768.
                converted = -(long) (Math.pow(2.0, this.theSize * kSizeOfByte - 1) - 1.0);
            }
            else
            {
                // The unsigned default minimum is always zero, whatever the binary point.
                converted = 0;
            }

            if(theBinPointLocation != 0)
			{
                result = converted / Math.pow(2.0, this.theBinPointLocation);
			}
			else
			{
				result = converted;
			}
		}
		
		return result;			
	}
	
	/**
	 * Overridden toString method, returns a string representation
	 * of the object
	 */
	public String toString()
	{
		// Min and Max are recomputed on every call, so a bound array that fails to convert logs
		// again each time the descriptor is printed.
		StringBuilder builder = new StringBuilder(super.toString());
		
		builder.append("\tSigned = ").append(theSignedFlag).append("\n");
		builder.append("\tBPI = ").append(theBinPointLocation).append("\n");
		builder.append("\tMin = ").append(this.getMin()).append("\n");
		builder.append("\tMax = ").append(this.getMax());
		
		return builder.toString();
	}
}
