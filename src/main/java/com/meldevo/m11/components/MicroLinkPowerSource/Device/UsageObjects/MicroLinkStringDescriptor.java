/*
 * Describes a string usage by its byte size and an encoding name. It creates
 * MicroLinkStringUsageData objects, which receive the raw bytes together with this descriptor.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IStringDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;

public class MicroLinkStringDescriptor
	extends AbstractMicroLinkUsageDescriptor
	implements IStringDescriptor 
{
	private static final long serialVersionUID = 1263910542435853635L;
	
	private String theEncoding;
	
	public MicroLinkStringDescriptor(int aSize, String anEncoding)
	{
		super();
		this.theSize = aSize;
		this.theEncoding = anEncoding;
	}

	public String getEncoding()
	{
		return this.theEncoding;
	}
	
	public IUsageData createUsageData( char[] aRawBlobCharArray )
	{
		return new MicroLinkStringUsageData( aRawBlobCharArray, this );
	}
	
	/**
	 * Overridden toString method, returns a string representation
	 * of the object
	 */
	public String toString()
	{
		StringBuilder builder = new StringBuilder(super.toString());
		
		// The encoding follows the base class's name, access and size lines, with no trailing
		// newline.
		builder.append("\tEncoding = ").append(this.theEncoding);
		
		return builder.toString();
	}
}
