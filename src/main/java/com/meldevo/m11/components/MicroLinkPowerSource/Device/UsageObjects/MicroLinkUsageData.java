package com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects;

import com.obmenix.microlink.fwtool.microlinkengine.MicroLinkMessageException;
import com.obmenix.microlink.fwtool.microlinkengine.MicroLinkSetMessage;
import com.obmenix.microlink.fwtool.microlinkengine.SlaveEngine;
import com.obmenix.microlink.fwtool.microlinkengine.Usage;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.MicroLinkWriteException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.m11.debug.M11Debug;

import java.util.Arrays;
import java.util.Date;

/**
 * Base class for MicroLinkUsageDataTypes
 */
public abstract class MicroLinkUsageData implements IUsageData {

	//The usage data
	//Here actually the length of the char[]
	//is the size
	private char[] theRawBlobData;

	//We may very well have an object as opposed to
	//the raw char[]
	private Object theDataObject;

	protected char[] getTheRawBlobData() {
		return theRawBlobData;
	}

	protected Object getTheDataObject() {
		return theDataObject;
	}

	/**
	 * Constractor...takes a char[] value
	 * @param aRawBlobData the raw byte array
	 * i.e. the descriptor's getSize determines how this is interpreted
	 */
	public MicroLinkUsageData(char[] aRawBlobData) {
		theRawBlobData = aRawBlobData;
	}

	/**
	 * Constractor...takes a Object value
	 * @param aDataObject the raw Object
	 * i.e. the descriptor's getSize determines how this is interpreted
	 */
	public MicroLinkUsageData(Object aDataObject) {
		theDataObject = aDataObject;
	}

	/**
	 * Checks if this UsageData instance actually
	 * has data or not
	 * @return true if the raw data or the data object is not null
	 */
	public boolean isDataPresent() {
		boolean isDataPresent = false;

		// Data counts as present if either form is set, and an empty char array still counts.
		if((null != theRawBlobData) || (null != theDataObject)) {
			isDataPresent = true;
		}

		return isDataPresent;
	}

	/**
	 * Return this value as specified in the Usage's Class
	 * @return a Date
	 */
	public Date toDate() {
		// These defaults return null. Subclasses override the conversions that fit their usage
		// type.
		return null;
	}

	/**
	 * Return this value as specified in the Usage's Class
	 * @return a Float
	 */
	public Float toFloat() {
		return null;
	}

	/**
	 * Return this value as specified in the Usage's Class
	 * @return an Integer
	 */
	public Integer toInteger() {
		return null;
	}

	/**
	 * Return this value in the specified format
	 * @return a Long
	 */
	public Long toLong() {
		return null;
	}
	/**
	 * Return this value in a String.
	 * Normally this calls toLong
	 * @return a String
	 */
	public String toString() {
		//We will always try to convert the value into the long
		//representation...toString of that
		String result = DEFAULT_STRING_ON_ERROR;
		// With the base toLong returning null, the dereference throws and the result stays "n/a".
		// Any failure in an overriding toLong is likewise reported as "n/a" and never thrown.
		try {
			//Get the long value and get the string
			result = toLong().toString();
		} catch(Exception e) {
			if(M11Debug.Development) {
				M11Debug.log("Exception: " + e);
			}
		}
		return result;
	}

	/**
	 * Use a common write method for most subclasses and
	 * manage common error handling
	 * @param aUsageDescriptor
	 * @param aUsage
	 * @param aSlaveEngine
	 * @throws MicroLinkWriteException
	 * @throws InvalidValueException
	 */
	public void writeMicroLinkData(IUsageDescriptor aUsageDescriptor, Usage aUsage, SlaveEngine aSlaveEngine)
		throws MicroLinkWriteException, InvalidValueException {
		//Commonly used checks...null checks
		//and read-only check

			//aUsage
			if(aUsage == null) {

				// These checks run before any value is converted, so subclasses call this first
				// and only then read their value.
				if(M11Debug.Development) {
					M11Debug.log("aUsage = null");
				}
				throw new MicroLinkWriteException(
						MicroLinkWriteException.MicroLinkWriteReturnCode.ERROR_UNKNOWN);
			}

			//Usage Descriptor
			if(aUsageDescriptor == null) {

				if(M11Debug.Development) {
					M11Debug.log("aUsageDescriptor = null");
				}
				throw new MicroLinkWriteException(
						MicroLinkWriteException.MicroLinkWriteReturnCode.ERROR_UNKNOWN);
			}

			//SlaveEngine
			if(aSlaveEngine == null) {

				if(M11Debug.Development) {
					M11Debug.log("SlaveEngine = null");
				}
				throw new MicroLinkWriteException(
						MicroLinkWriteException.MicroLinkWriteReturnCode.ERROR_UNKNOWN);
			}

			//Check if read-only
			if(aUsageDescriptor.getAccess().equals("readOnly")) {

				// Reached only for the exact access value "readOnly"; any other value lets the
				// write go on.
				if(M11Debug.Development) {
					M11Debug.log("Usage is read-only");
				}
				throw new MicroLinkWriteException(
						MicroLinkWriteException.MicroLinkWriteReturnCode.ERROR_READ_ONLY);
			}
	}

	/**
	 * Takes the array of char (use only MicroLinkValue)
	 * bytes and build a long value out of
	 * them just assume maximum 8 bytes
	 * CAUTION: Characters wrap around when exceeding 255
	 *
	 * @param aValue the value
	 * @param aSignedFlag
	 * @param aBinPointLocation
	 * @return a long representation of aValue
	 * @throws InvalidValueException
	 */
	protected long convertToLong(char[] aValue, boolean aSignedFlag, int aBinPointLocation)
		throws InvalidValueException {
		long result = 0;
		if(aValue != null) {
			// The cast truncates toward zero after bin-point scaling, e.g. 2.75 gives 2 and -2.75
			// gives -2.
			result = (long) convertToDouble(aValue, aSignedFlag, aBinPointLocation);
		} else {
			throw new InvalidValueException("MicroLinkUsageData.convertToLong() - null value received");
		}

		return result;
	}

	/**
	 * Takes an Object and returns a long
	 * representation of it
	 * @param aValue the Object with one of these classes
	 * <ol><li> Long </li>
	 *     <li> Integer </li>
	 *     <li> Float </li>
	 *     <li> Double </li>
	 * </ol>
	 * @throws InvalidValueException if passed in another type of Object
	 */
	protected long convertToLong(Object aValue)
		throws InvalidValueException {
		long result = 0;
		// Same truncation toward zero, and NaN becomes 0. An unsupported type or null throws
		// InvalidValueException from convertToDouble.
		result = (long) convertToDouble(aValue);
		return result;
	}

	/**
	 * Takes an Object and returns a String
	 * representation of it
	 * @param aValue the Object with one of these classes
	 * <ol><li> String </li>
	 *     <li> Long </li>
	 *     <li> Integer </li>
	 *     <li> Float </li>
	 *     <li> Double </li>
	 * </ol>
	 * @throws InvalidValueException if passed in another type of Object
	 */
	protected String convertToString(Object aValue)
		throws InvalidValueException {
		String result = null;

		//Check the object type
		if(aValue != null) {
			//Simply get the toString value
			//only if it is not a String
			//if it is a string,convert would be eaqual
			if(aValue instanceof String) {
				//The toString value=the object
				result = (String ) aValue;
			} else {
				//Some object where a string must be built
				Double dbl = new Double(this.convertToDouble(aValue));

				//NaN values are rejected
				if(dbl.isNaN()) {
					throw new InvalidValueException("MicroLinkUsageData.convertToString() - NaN");
				}
				// Numbers always pass through Double, so Integer 5 becomes "5.0" and Long values
				// above 2^53 may lose precision.
				result = dbl.toString();
			}
		} else {
			throw new InvalidValueException("MicroLinkUsageData.convertToString() - null value received");
		}

		return result;
	}

	/**
	 * Takes the array of char (use only MicroLinkValue)
	 * bytes and build a double value out of
	 * them just assume maximum 8 bytes
	 * CAUTION: Characters wrap around when exceeding 255
	 *
	 * @param aValue the value
	 * @param aSignedFlag
	 * @param aBinPointLocation
	 * @return a double representation of aValue
	 * @throws InvalidValueException
	 */
	public static double convertToDouble(char[] aValue, boolean aSignedFlag, int aBinPointLocation)
		throws InvalidValueException {
		double result = 0;
		if(aValue != null) {
			//Copy the values
			char[] value = new char[aValue.length];
			// The copy lets the two's complement run without changing the caller's array. The sign
			// is still read from the original.
			System.arraycopy(aValue, 0, value, 0, aValue.length);

			//Long used to store the resulting value
			long theTempResult = 0;

			//Check if signed
			boolean signFlag = false;
			//if is signed
			if(aSignedFlag) {
				// The sign comes from the top bit of the first, most significant char.
				if((aValue[0] & kSingedBit) == kSingedBit) {
					signFlag = true;
					//Convert to 2's complement
					do2sCommplements(value);
				}
			}

			// Chars are big-endian, so the last one is the least significant byte. Example: {0x01,
			// 0x02} gives 0x0102 = 258. Each char is shifted whole, not masked, so values above
			// 0xFF spill into the next byte.
			for(int i = 0; i < value.length; i++) {
				long b = value[value.length - i - 1];
				theTempResult += b << (i * kSizeOfByte);
			}

			//Adjust the bin pointer location
			if(aBinPointLocation == 0) {
				result = theTempResult;
			} else {
				// The bin point is the number of fractional bits: 258 with location 2 gives 64.5.
				result = theTempResult / (Math.pow(2, aBinPointLocation));
			}

			//finally if signFlag negate the value
			if(signFlag) {
				// Negation comes after scaling. Example: signed {0xFF, 0xFE} complements to 2 and
				// gives -2, or -1.0 with bin point 1.
				result = result * -1;
			}
		} else {
			throw new InvalidValueException("MicroLinkUsageData.convertToDouble() - null value received");
		}

		return result;
	}

	/**
	 * Takes a Object and returns a double
	 * representation of it
	 * @param aValue the Object with one of these classes
	 * <ol><li> Long </li>
	 *     <li> Integer </li>
	 *     <li> Float </li>
	 *     <li> Double </li>
	 * </ol>
	 * @throws InvalidValueException if passed in another type of Object
	 */
	protected double convertToDouble(Object aValue)
		throws InvalidValueException {
		double result = 0;
		//Check the object type
		if(aValue != null) {
			if(aValue instanceof Long) {
				result = new Double(((Long)aValue).longValue()).doubleValue();
			} else if(aValue instanceof Integer) {
				result = new Double(((Integer)aValue).intValue()).doubleValue();
			} else if(aValue instanceof Float) {
				result = new Double(((Float)aValue).floatValue()).doubleValue();
			} else if(aValue instanceof Double) {
				result = ((Double)aValue).doubleValue();
			} else {
				throw new InvalidValueException("convertToDouble() - "
						+ "Expected a Long, Integer, Float or Double value "
						+ "to be passed in, value type = "
						+ aValue.getClass());
			}
		} else {
			throw new InvalidValueException("MicroLinkUsageData.convertToDouble() - null value received");
		}

		return result;
	}

	/**
	 * Takes an long and a size and returns an MicroLinkValue
	 * representing the passed in value ( (un)signed based on flag )
	 * @param anLongValue the value
	 * @param aSize the size of the value i.e. number of bytes
	 * @param aSignedFlag signed ?
	 * @param aBinPointLocation
	 * @return a MicroLinkValue representation of anLongValue
	 *  based on the size
	 */
	protected char[] convertFromLong(long anLongValue, int aSize, boolean aSignedFlag, int aBinPointLocation) {
		// Passing false skips bin-point scaling, so the long is taken as already in raw units.
		char[] theResult = convertFromDouble(anLongValue, false, aSize, aSignedFlag, aBinPointLocation);

		return theResult;
	}

	/**
	 * Takes an double and a size and returns an MicroLinkValue
	 * representing the passed in value ( (un)signed based on flag )
	 * @param aDoubleValue the value
	 * @param aSize the size of the value i.e. number of bytes
	 * @param aSignedFlag signed ?
	 * @param aBinPointLocation
	 * @return a MicroLinkValue representation of aDoubleValue
	 *  based on the size
	 */
	protected char[] convertFromDouble(double aDoubleValue, int aSize, boolean aSignedFlag, int aBinPointLocation) {
		char[] theResult = convertFromDouble(aDoubleValue, true, aSize, aSignedFlag, aBinPointLocation);

		return theResult;
	}

	/**
	 * Internal conversion method
	 * @param aDoubleValue the value
	 * @param doBPLConversion convert the binpointlocation ?
	 * -> when converting from double -> yes
	 * -> when converting from Long -> no
	 * @param aSize the size of the value i.e. number of bytes
	 * @param aSignedFlag signed ?
	 * @param aBinPointLocation
	 * @return a MicroLinkValue representation of aDoubleValue
	 *  based on the size
	 */
	private char[] convertFromDouble(double aDoubleValue, boolean doBPLConversion, int aSize, boolean aSignedFlag, int aBinPointLocation) {
		char[] theResult = new char[aSize];

		//Counts down the bytes from the most significant one,
		//each byte is shifted down and masked with 0xFF
		int maskCounter = aSize;

		//check if signed and make unsigned
		boolean doNegate = false;
		// A signed negative is encoded as its magnitude, then two's-complemented. With the flag
		// off, a negative value is cast straight to long.
		if(aSignedFlag) {
			//=> Signed
			if(aDoubleValue < 0) {
				doNegate = true;
				aDoubleValue = aDoubleValue * -1;
			}
		}

		//Now multiply by the bin pointer loc ( only if doBPLConversion )
		long converted;
		if((aBinPointLocation != 0) && (doBPLConversion == true)) {
			// Flooring the positive magnitude truncates toward zero for either sign. Example: 0.3
			// with location 2 gives floor(1.2) = 1, i.e. 0.25.
			converted = (long) Math.floor(aDoubleValue * (Math.pow(2, aBinPointLocation)));
		} else {
			converted = (long) (aDoubleValue);
		}

		//Got the value now convert to char[]
		for(int i = 0; i < aSize; i++) {
			// Bytes go out most significant first, and bits above aSize bytes are dropped: 0x1234
			// with size 1 gives {0x34}.
			theResult[i] = (char) ((converted >>> ((maskCounter - 1) * kSizeOfByte)) & kByteMask);
			maskCounter--;
		}

		//Build negative number if needed
		if(doNegate) {
			// Example: -1.5, size 2, signed, location 1. The magnitude 3 is {0x00, 0x03} and is
			// complemented to {0xFF, 0xFD}, which convertToDouble reads back as -1.5.
			do2sCommplements(theResult);
		}

		//Done
		return theResult;
	}

	/**
	 * Does a 2's complement on the given values
	 * @param aValue
	 */
	private static void do2sCommplements(char[] aValue) {
		//Convert to 2's complement
		long temp = 0;

		int maskCounter = aValue.length;

		//invert the value
		for(int i = 0; i < aValue.length; i++) {
			// Only the low byte of each char is kept, so wider chars lose their upper bits here.
			aValue[aValue.length - i - 1] = (char) (~aValue[aValue.length - i - 1] & 0xFF);
		}

		//build the inverted number and add binary 1
		for(int i = 0; i < aValue.length; i++) {
			long b = aValue[aValue.length - i - 1];
			temp += b << (i * kSizeOfByte);
		}
		// A carry out of the top byte is dropped on write-back: {0x00, 0x00} inverts to 0xFFFF,
		// plus one is 0x10000, and the two bytes written are {0x00, 0x00}.
		temp += 1;

		//Got the 2's complement again
		for(int i = 0; i < aValue.length; i++) {
			aValue[i] = (char) ((temp >>> ((maskCounter - 1) * kSizeOfByte)) & kByteMask);
			maskCounter--;
		}
	}

	/**
	 * Common write for Microlink usages
	 * @param aUsage the usage
	 * @param aMicrolinkValue the value to write
	 * @param aSlaveEngine the engine to set the usage
	 * @throws MicroLinkWriteException
	 */
	protected void createAndSendSetMessage(Usage aUsage,
			char[] aMicrolinkValue,
			SlaveEngine aSlaveEngine)
		throws MicroLinkWriteException {

		//Some parameter checking
		if(aUsage == null) {

			if(M11Debug.Development) {
				M11Debug.log("aUsage = null");
			}
			throw new MicroLinkWriteException(
					MicroLinkWriteException.MicroLinkWriteReturnCode.ERROR_UNKNOWN);
		}

		if(aMicrolinkValue == null) {

			if(M11Debug.Development) {
				M11Debug.log("aMicrolinkValue = null");
			}
			throw new MicroLinkWriteException(
					MicroLinkWriteException.MicroLinkWriteReturnCode.ERROR_INVALID_VALUE_TYPE);
		}

		if(aSlaveEngine == null) {

			if(M11Debug.Development) {
				M11Debug.log("SlaveEngine = null");
			}
			throw new MicroLinkWriteException(
					MicroLinkWriteException.MicroLinkWriteReturnCode.ERROR_UNKNOWN);
		}

		MicroLinkSetMessage mlsm;
		try {
			//Create the message
			mlsm = new MicroLinkSetMessage(aUsage, aMicrolinkValue);
	        //The value is now converted just queue the message
	        if(M11Debug.Development) {

	        	StringBuffer buffer = new StringBuffer();
	        	for(char ch: aMicrolinkValue) {
	        		buffer.append("[").append(Integer.toHexString((int)ch).toUpperCase()).append("]");
	        	}

	        	M11Debug.log(String.format("Adding MicroLinkSetMessage, usage = %s, value = %s",
	        			aUsage.getFQUN(), buffer.toString()));
	        }

	        //Queue the new message
	        aSlaveEngine.queueMessage(mlsm);

	        //Did the write succeed ?
	        boolean success = false;
	        //check...could again throw an Exception
			try {
				// wasSuccessful is read after queuing. Any exception it throws is only logged, and
				// the write counts as failed.
				success = mlsm.wasSuccessful();
			} catch (Exception s) {
				if(M11Debug.Development) {
					M11Debug.log(aUsage.getFQUN() + ": problem setting to uLink: " + s);
				}
			}

			if(success == false) {
	            // The failure detail comes from the message's extended info, read as an Integer. A
	            // null value maps to ERROR_UNKNOWN.
	            java.lang.Integer ml_err_code = mlsm.getExtendedInfo();

				if(ml_err_code == null) {
					throw new MicroLinkWriteException(
							MicroLinkWriteException.MicroLinkWriteReturnCode.ERROR_UNKNOWN);
				}

				// Codes 2 and 3 have their own return codes. 0, 1 and any other value map to
				// ERROR_UNKNOWN.
				switch(ml_err_code.intValue()) {
					case 0:
					case 1:
						throw new MicroLinkWriteException(MicroLinkWriteException
								.MicroLinkWriteReturnCode.ERROR_UNKNOWN);


					case 2:
						throw new MicroLinkWriteException(
								MicroLinkWriteException
								.MicroLinkWriteReturnCode.ERROR_MICROLINK_ENGINE_STOPPED);


					case 3:
						throw new MicroLinkWriteException(
								MicroLinkWriteException
								.MicroLinkWriteReturnCode.ERROR_WRITE_READ_MISMATCH);


					default:
						throw new MicroLinkWriteException(
								MicroLinkWriteException
								.MicroLinkWriteReturnCode.ERROR_UNKNOWN);

				}
			}
		} catch (MicroLinkMessageException e) {

			if(M11Debug.Development) {
				M11Debug.log("Could not create MicroLinkMessage, Exception: " + e);
			}
			// Any MicroLinkMessageException inside the try, including one from building the
			// message, maps to ERROR_UNKNOWN.
			throw new MicroLinkWriteException(
					MicroLinkWriteException
					.MicroLinkWriteReturnCode.ERROR_UNKNOWN);
		}
	}

	/**
	 * Checks if two MicroLinkUsageDatas have the
	 * same values
	 */
	public boolean equals(Object anObject) {
		// Raw arrays are compared when both sides have one, and otherwise the data objects are
		// compared if both are set. Instances holding no data are never equal, not even to
		// themselves.
		boolean result = false;

		//Only compare with other MicroLinkUsageData instances
		if(anObject instanceof MicroLinkUsageData) {
			//Cast the Object
			MicroLinkUsageData value = (MicroLinkUsageData)anObject;

			char this_dataAsCharArr[] = this.getTheRawBlobData();
			char value_dataAsCharArr[] = value.getTheRawBlobData();

			Object this_dataAsObject = this.getTheDataObject();
			Object value_dataAsObject = value.getTheDataObject();

			try {
				//Check if raw char array is present in both
				if(null != this_dataAsCharArr && null != value_dataAsCharArr) {
					//Both have a char array, so compare that
					result = Arrays.equals(this_dataAsCharArr, value_dataAsCharArr);
				} else if(null != this_dataAsObject && null != value_dataAsObject) {
					//Both have a data object...as there wasn't a char array
					result = this_dataAsObject.equals(value_dataAsObject);
				}
			} catch (Exception e) {
				// An exception from a data object's equals is only logged, and the result stays
				// false.
				if(M11Debug.Development) {
					M11Debug.log(e);
				}
			}
		}

		return result;
	}


	/**
	 * Private constants
	 */
	//The size of a byte
	private static final int kSizeOfByte = 8;
	//The singed bit
	private static final int kSingedBit = 0x80;
	//The mask for a byte ( allows the truncation of excessive bits )
	private static final int kByteMask = 0xFF;
	//The default String value on conversion error
	private static final String DEFAULT_STRING_ON_ERROR = "n/a";
}
