package com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IEnumRange;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IEnumerationDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IValue;

import java.util.ArrayList;

/**
 * Describes an enumeration usage: a value list plus a range whose start and end indexes bound the
 * values accepted on write.
 */
public class MicroLinkEnumerationDescriptor
extends AbstractMicroLinkUsageDescriptor
implements IEnumerationDescriptor
{

	private static final long serialVersionUID = -9163525763332600754L;
	
	/**
	 * List of Objects that represent the values for the enum
	 */
	private ArrayList<IValue> theEnumValueList;
	
	/**
	 * The IEnumRange object.
	 */
	private IEnumRange theEnumRange;
	
	
	/**
	 * Constructor - Creates a MicroLinkEnumerationDescriptor
	 * @param aSize - the size of the data described
	 * @param anEnumValueList - the value list of the enum range
	 * @param aEnumRange - the enum range
	 */
	public MicroLinkEnumerationDescriptor( int aSize,
										   ArrayList<IValue> anEnumValueList,
										   IEnumRange aEnumRange )
	{
		super();
		// The value list and the range are both kept by reference.
		this.theEnumValueList = anEnumValueList;
		this.theEnumRange = aEnumRange;
		this.theSize = aSize;
	}

	/**
	 * Returns the enum range
	 */
	public IEnumRange getEnumRange()
	{
		return this.theEnumRange;
	}

	/**
	 * Returns the value list
	 */
	public ArrayList<IValue> getValueList()
	{
		return this.theEnumValueList;
	}

	/**
	 * Creates an associated MicroLinkEnumerationUsageData object
	 */
	public IUsageData createUsageData( char[] aRawBlobCharArray )
	{
		return
			new MicroLinkEnumerationUsageData( aRawBlobCharArray,
											   this);
	}

	/**
	 * MicroLinkEnumeration Descriptor objects are always signed
	 */
	public boolean getSignedFlag()
	{
		// Because this is always true, reads and writes of enumeration data pass sign true with
		// binary point 0.
		return true;
	}

	/**
	 * Overridden toString method, returns a string representation
	 * of the object
	 */
	public String toString()
	{
		StringBuilder builder = new StringBuilder(super.toString());
		
		// Prints the range as "start <-> end"; the value list is not included.
		builder.append("\tRange = ").append(theEnumRange);
		
		return builder.toString();
	}
}
