package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb;

/**
 * This class represents a single USB record-
 * path, type, and value validator/converter.
 *
 */
public class USBRecord {

	/**
	 * USB detailed path.
	 */
	private String thePath = null;

	/**
	 * Integer representation of the type that are used for queries and updates to USB.
	 */
	private int theType;

	/**
	 * Holds the validator for the given data.
	 */
	private Object theValidator;

	/**
	 * Holds the converter for the given data.
	 */
	private Object theConverter;

	/**
	 * Constructor.
	 * @param aPath - full USB path.
	 * @param aType - USB data type.
	 * @param aValidator - validator that is in charge of verifying the data integrity.
	 * @param aConverter - the converter is used for converting the data.
	 */
	public USBRecord(String aPath, int aType, Object aValidator, Object aConverter) {
		// References are stored as given, without checks; a null path, validator or converter is
		// kept and returned by the getters.
		thePath = aPath;
		theType = aType;
		theValidator = aValidator;
		theConverter = aConverter;
	}

	/**
	 * get USB full path.
	 * @return the USB path
	 */
	public String getPath() {
		return thePath;
	}

	/**
	 * get USB data type.
	 * @return the USB data type
	 */
	public int getType() {
		return theType;
	}

	/**
	 * get Validator.
	 * the validator is used for validating the data.
	 * @return the validator
	 */
	public Object getValidator() {
		// Typed as Object, so callers must cast to the validator type they expect.
		return theValidator;
	}

	/**
	 * get converter.
	 * the converter is used for converting the data.
	 * @return the converter
	 */
	public Object getConverter() {
		return theConverter;
	}

}
