package com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IValue;

/**
 * Represents a
 * microlink value
 */
public class MicroLinkValue implements IValue{

	/**
	 * Fields are set once in the constructor and only read afterwards. A null name or description
	 * is kept as given.
	 */
	private static final long serialVersionUID = 4761987360847918386L;

	/**
	 * The constructor takes -
	 * @param anIndex
	 * @param aName
	 * @param aDescription
	 */
	public MicroLinkValue(int anIndex, String aName, String aDescription) {

		//Assign...values
		theIndex = anIndex;
		theDescription = aDescription;
		theName = aName;
	}

	/**
	 * Gets the specified index
	 * @return an int
	 */
	public int getIndex() {
		return theIndex;
	}

	/**
	 * Returns the description of
	 * the value
	 * @return a String
	 */
	public String getDescription() {
		return theDescription;
	}

	/**
	 * Gets the specified name
	 * @return a String
	 */
	public String getName() {
		return theName;
	}

	//The index
	private int theIndex;
	//The description
	private String theDescription;
	//The name
	private String theName;
}
