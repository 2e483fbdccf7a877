package com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects;

import com.obmenix.microlink.fwtool.microlinkengine.SlaveEngine;
import com.obmenix.microlink.fwtool.microlinkengine.Usage;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.MicroLinkWriteException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IStringDescriptor;
import com.meldevo.m11.debug.M11Debug;

/**
 * The class MicroLinkStringUsageData encapsulates
 * a String value
 */
public class MicroLinkStringUsageData extends MicroLinkUsageData {

	/**
	 * constructor
	 * takes the raw string data and its descriptor
	 */
	public MicroLinkStringUsageData(char[] aRawBlobData, IStringDescriptor aDescriptor) {
		super(aRawBlobData);

		// The descriptor supplies the access rule and field width that writeMicroLinkData checks
		// against.
		theStringDescriptor = aDescriptor;
	}

	public MicroLinkStringUsageData(Object aDataObject, IStringDescriptor aDescriptor) {
		super(aDataObject);

		theStringDescriptor = aDescriptor;
	}

	/**
	 * toString
	 *
	 * @return a String
	 */
	@Override
	public String toString() {
		// The raw char array takes precedence over the data object when both are set.
		char dataAsCharArr[] = getTheRawBlobData();
		Object dataAsObject = getTheDataObject();

		//Convert the raw data to a string...
		try {
			//Check if the string value is present
			if(null != dataAsCharArr) {
				int numOfChars = dataAsCharArr.length;
				//calc length, remove trailing nulls
				while (numOfChars > 0 && dataAsCharArr[numOfChars -1] == '\0' ) {
					// Only trailing NULs are dropped and embedded ones stay. Example:
					// {'O','K','\0','\0'} gives "OK".
					numOfChars--;
				}
				//Now that we have the filtered data create the string
				//i.e. converts charArr -> string
				theStringValue = new String(dataAsCharArr, 0, numOfChars);
			} else if(null != dataAsObject) {
				//There's a object value
				//convert the object to string i.e. Object -> String
				theStringValue = convertToString(dataAsObject);
			}
		} catch(InvalidValueException e) {
			//Only log this...no need to kill
			//application here
			if(M11Debug.Development) {
				M11Debug.log(e);
			}
		}
		// With no data, or after a failed conversion, this returns the value cached by the last
		// successful call, which starts as null.
		return theStringValue;
	}

	public void writeMicroLinkData(Usage aUsage, SlaveEngine aSlaveEngine)
		throws MicroLinkWriteException, InvalidValueException {

		//We want some common error handling...
			super.writeMicroLinkData(theStringDescriptor, aUsage, aSlaveEngine);

		//The string value
		String data = toString();

		//Is there anything ?
		if(null == data) {
			throw new InvalidValueException("Value to write is null");
		}

		if(M11Debug.Development) {
			M11Debug.log("Setting FQNS = " + aUsage.getFQUN()
					+ ", to value = " + data);

		}

		//We will first check if the string is longer than
		//the descriptor size
		if(data.length() > theStringDescriptor.getSize()) {
			// The check uses the NUL-stripped length, so a raw value that fills the whole field
			// still fits.
			if(M11Debug.Development) {
				M11Debug.log("Max size is: " + theStringDescriptor.getSize());
			}
			throw new MicroLinkWriteException(
					MicroLinkWriteException.MicroLinkWriteReturnCode.ERROR_OUT_OFF_RANGE);
		}

		//Get the padded string
		char valueToSet[] = PadString(data, theStringDescriptor.getSize()).toCharArray();

		//Create and try to send a MicroLinkSetMessage
		createAndSendSetMessage(aUsage, valueToSet, aSlaveEngine);
	}

	private static String PadString(String aString,
			int length) {

		// A negative length or a null string gives "".
		if(length < 0 || aString == null) return "";

		StringBuffer buffer = new StringBuffer(aString);

		// Spaces pad up to the descriptor size: "OK" with size 4 becomes "OK  ". When called from
		// writeMicroLinkData the trim branch is never reached, since longer strings are rejected
		// first.
		int num_spaces_required = length - aString.length();
		if(num_spaces_required >=0 ) {
			for(int i=0; i < num_spaces_required; i++ ) {
				buffer.append(' ');
			}
		} else {
			//length is shorter then string, trim
			buffer.setLength(length);
		}

        return buffer.toString();
	}
	private IStringDescriptor theStringDescriptor;
	private String theStringValue;
}
