package com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageDescriptor;

/**
 * This class is the base class for the usage descriptor classes.
 */
public abstract class AbstractMicroLinkUsageDescriptor implements
		IUsageDescriptor
{
	private static final long serialVersionUID = -7636723280688115270L;
	
	/**
	 * Stays 0 unless a subclass constructor assigns it. It is protected so those constructors can
	 * set it directly, because there is no setter for it.
	 */
	protected int theSize = 0;
	private String theAccessString;
	private String theName;
	private Object theDefaultValue;
	
	/**
	 * Name, access and default value start unset and are filled later through the setters, so
	 * their getters return null until then.
	 */
	public AbstractMicroLinkUsageDescriptor()
	{
	}
	
	/**
	 * Returns the size of the usage
	 * @return - an int describing the size of the usage (Bytes).
	 */
	public int getSize()
	{
		return this.theSize;
	}

	/**
	 * Returns the access directive of the usage
	 * @return - a string 
	 */
	public String getAccess()
	{
		return theAccessString;
	}

	/**
	 * Returns the name of the usage
	 * @return
	 */
	public String getName()
	{
		return this.theName;
	}

	/**
	 * Sets the access directive of the usage
	 * @param anAccessString - the access directive of the usage. 
	 */
	public void setAccess(String anAccessString)
	{
		this.theAccessString = anAccessString;
	}

	/**
	 * Sets the name of the usage.
	 * @param aName
	 */
	public void setName(String aName)
	{
		this.theName = aName;
	}

	/**
	 * Returns the default value of the usage.
	 * The returned object will depend on the derived class.
	 * Please see the derived UsageDescriptor classes for more information.
	 */
	public Object getDefaultValue()
	{
		return this.theDefaultValue;
	}

	/**
	 * Sets the default value of the usage.
	 * The object passed in will depend on the derived class.
	 * Please see the derived UsageDescriptor classes for more information.
	 */
	public void setDefaultValue(Object aDefaultValue)
	{
		// The value is stored untyped, and nothing here checks that it matches the value kind of
		// the subclass.
		this.theDefaultValue = aDefaultValue;
	}
	
	/**
	 * Overridden toString method, returns a string representation
	 * of the object
	 */
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		
		// An unset name or access string prints as "null".
		builder.append("\tname = ").append(theName).append("\n");
		builder.append("\taccess = ").append(theAccessString).append("\n");
		builder.append("\tsize = ").append(theSize).append("\n");
		
		return builder.toString();
	}
}
