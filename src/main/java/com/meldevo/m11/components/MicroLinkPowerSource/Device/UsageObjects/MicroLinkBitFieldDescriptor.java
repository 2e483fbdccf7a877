/*
 * Describes a bit-field usage by its byte size, a mask of the bits that may be set, whether only
 * one bit may be set at once, and a list of named values. It builds MicroLinkBitFieldUsageData
 * objects, which read the mask and exclusive flag back when a value is written.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IBitFieldDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IValue;

import java.util.ArrayList;

public class MicroLinkBitFieldDescriptor
	extends AbstractMicroLinkUsageDescriptor
	implements IBitFieldDescriptor
{
	private static final long serialVersionUID = -8151689111625504056L;
	
	private boolean theExclusiveFlag;
	private ArrayList<IValue> theBitFieldValueList; 
	private long theMask; 
	
	public MicroLinkBitFieldDescriptor(int aSize,
									   boolean anExclusiveFlag,
									   ArrayList<IValue> aBitFieldValueList,
									   long aBitMask)
	{
		super();
		this.theSize = aSize;
		this.theExclusiveFlag = anExclusiveFlag;
		this.theBitFieldValueList = aBitFieldValueList;
		this.theMask = aBitMask;
	}

	/**
	 * This is a factory method to create a MicroLinkBitFieldUsageData.
	 */
	public IUsageData createUsageData( char[] aRawBlobCharArray )
	{
		return new MicroLinkBitFieldUsageData( aRawBlobCharArray, this );
	}
	
	/**
	 * Bit fields always report unsigned, whatever their size; MicroLinkBitFieldUsageData also
	 * encodes them as unsigned.
	 */
	public boolean getSignedFlag()
	{
		return false;
	}
	
	public boolean getExclusiveFlag()
	{
		return this.theExclusiveFlag;
	}
	
	public long getMask()
	{
		return this.theMask;
	}
	
	public ArrayList<IValue> getValueList()
	{
		return this.theBitFieldValueList;
	}
		
	/**
	 * Overridden toString method, returns a string representation
	 * of the object
	 */
	public String toString()
	{
		StringBuilder builder = new StringBuilder(super.toString());
		
		builder.append("\tExclusiveFlag = ").append(theExclusiveFlag).append("\n");
		// The mask is appended in decimal, so a mask of 0x0F prints as 15.
		builder.append("\tMask = ").append(theMask);
		
		return builder.toString();
	}
}
