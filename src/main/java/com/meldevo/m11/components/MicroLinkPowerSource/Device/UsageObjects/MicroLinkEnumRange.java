/*
 * Holds a start index, an end index and a description, all set only by the constructor.
 * MicroLinkEnumerationUsageData treats start and end as inclusive bounds when writing.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IEnumRange;

public class MicroLinkEnumRange implements IEnumRange
{
	private static final long serialVersionUID = 7192198346898065478L;
	
	private int theStartIndex;
	private int theEndIndex;
	private String theDescription;
	
	public MicroLinkEnumRange( int aStartIndex, int anEndIndex, String aDescription )
	{
		this.theStartIndex = aStartIndex;
		this.theEndIndex = anEndIndex;
		this.theDescription = aDescription;
	}

	public int getStartIndex()
	{
		return this.theStartIndex;
	}

	public int getEndIndex()
	{
		return this.theEndIndex;
	}
	
	public String getDescription()
	{
		return this.theDescription;
	}
	
	public String toString()
	{
		// The description is left out, so a range of 1 to 5 prints "1 <-> 5".
		return( this.theStartIndex + " <-> " + this.theEndIndex );
	}
}
