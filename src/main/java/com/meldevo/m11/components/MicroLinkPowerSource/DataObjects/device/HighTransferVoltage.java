package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConverter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IValidator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.HighTransferVoltageVC;
import com.meldevo.m11.debug.M11Debug;

import java.util.Vector;

/**
 * The HighTransferVoltage class reads and writes the high transfer voltage
 * 
 * 
 */
public class HighTransferVoltage extends BaseDataObject implements
		IReadableDataObject, IUpdatableDataObject, IWritableDataObject {

	private IDeviceTranslator theDeviceTranslator;

	/** cached value. Yes, we're a string */
	private String theCachedValue;
	
	/** converter */
	private IConverter theConverter;
	/** validator */
	private IValidator theValidator;
	
	/**
	 * One object serves as both validator and converter, so allowed values, conversion and
	 * validation always follow the same rules.
	 */
	private HighTransferVoltageVC theValidatorConverter;

	private static final String kDataObjectName = "HighTransferVoltage";

	private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.configuration.HighTransferVoltage.kOid;

	/**
	 * Constructor for an Object of class HighTransferVoltage
	 * 
	 * @param aDeviceTranslator
	 *            the translator used to communicate with the device.
	 * 
	 */
	public HighTransferVoltage(IDeviceTranslator aDeviceTranslator) {
		theDeviceTranslator = aDeviceTranslator;
		setDataObjectName(kDataObjectName);
		setDynamic(true);
		addSupportedOid(kObjectId);
		// this is our value and converter combination.
		theValidatorConverter = new HighTransferVoltageVC ( theDeviceTranslator, kObjectId ) ;
		theValidator = theValidatorConverter;
		theConverter = theValidatorConverter;
	}

	/**
	 * Acquire the cached data from inside the dataObject
	 * 
	 * @param anObjectId
	 *            the id of the data object requested
	 * @return anGetResult that contains either the value requested, the valid
	 *         validValues, or an error.
	 * @throws InvalidObjectIdException
	 * @throws NotInitializedException
	 */
	public GetResult getData(ObjectId anObjectId, int aGetType)
			throws InvalidObjectIdException, NotInitializedException {
		// throws exceptions only if our validation tells us to.
		// otherwise sets result.setError...
		if (!supportsOid(anObjectId)) {
			if ( M11Debug.Development ) M11Debug.log("HighTransferVoltage invalid oid exception");
			throw new InvalidObjectIdException ();
		}
		GetResult result = new GetResult();
		
		switch ( aGetType ) {
		case 0:
			if (null == theCachedValue)
				throw new NotInitializedException();
			result.setValue(theCachedValue);
			break;
		case 1:
			result.setValue( (null == theCachedValue ? kNotAvailable : kAvailable)) ;
			break;
		// Only this class answers get type 2, with the allowed values from the
		// validator/converter.
		case 2:
			result.setValue ( theValidatorConverter.getAllowedValues() );
			break;
		case 3:
			result.setValue(new NumberFormatter ( this ));
			break;
		default:
			result.setError();
			break;
	}
	return result;
	}

	/**
	 * Acquire the HighTransferVoltage from the device through the translator.
	 * 
	 * @param anObjectId
	 *            the id of the data object requested
	 * @return anGetResult that contains either the value requested, the valid
	 *         validValues, or an error.
	 * @throws InvalidObjectIdException
	 * @throws CommunicationException
	 * @throws InvalidValueException
	 */
	public GetResult getNonCachedData(ObjectId anObjectId) throws InvalidObjectIdException, CommunicationException, InvalidValueException {
		if ( !supportsOid(anObjectId) ) { 
			if ( true == M11Debug.Development ) M11Debug.log ( "HighTransferVoltage invalid oid exception" );
			throw new InvalidObjectIdException();
		}			
		GetResult result = new GetResult ();
		IUsageData newValue = null;
		
		try {
			newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
		} catch ( Exception any ) {
			if ( any instanceof InvalidValueException ) {
				throw new InvalidValueException( any );
			} else if ( any instanceof InvalidObjectIdException) {
				throw new InvalidObjectIdException( any );
			} else {
				// catches all others.
				throw new CommunicationException ( any );	
			}
		}
		// if there was no data, we throw an error indicating our data
		// not available status
		if ( null != newValue && true == newValue.isDataPresent() ) {
			// Validation runs on the converted value, not the raw reply. A rejected value throws
			// and is never cached.
			Object convertedValue = theConverter.convertToComponentFormat(newValue);
			if ( theValidator.validateValue(convertedValue) ){
				result.setValue (convertedValue);
			} else {
				if ( M11Debug.Development) M11Debug.log("HighTransferVoltage validate failed " + newValue);
				throw new InvalidValueException();
			}
			return result;
		}
		if ( M11Debug.Development) M11Debug.log("HighTransferVoltage not present " + newValue);
		throw new InvalidValueException();
	}


	/**
	 * Writes the value to the UPS, then reads it back (up to three attempts,
	 * 50 milliseconds apart) to refresh the cached value.
	 *         
	 * @param anObjectId
	 *            the id of the data object requested
	 * @param aValue
	 *            the new value, as a String holding an integer
	 * @param aResult
	 *            set to successful once the value was written
	 * @return the change holding the cached value
	 * @throws InvalidObjectIdException
	 * @throws CommunicationException
	 * @throws InvalidValueException
	 */
	public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult) throws InvalidObjectIdException, CommunicationException, InvalidValueException {
		DataChange aChange = null;
		int iteration = 0;
		if (!supportsOid ( anObjectId ) ) {
			if ( M11Debug.Development ) M11Debug.log("HighTransferVoltage invalid oid exception");
			throw new InvalidObjectIdException();
		}
		// The value must be a String, and null arguments are rejected before anything is sent to
		// the device.
		if ( null == aResult || null == aValue || !(aValue instanceof String)){
			if ( M11Debug.Development ) M11Debug.log("HighTransferVoltage invalid value exception");
			throw new InvalidValueException();
		}
		try {
			// The string must parse as an integer; "120" is written as Integer 120. A
			// NumberFormatException from a non-numeric string is caught below and rethrown as a
			// CommunicationException.
			theDeviceTranslator.writeToDevice(kObjectId.toString(), new Integer(aValue.toString()));
		} catch ( Exception any ) {
			if ( any instanceof InvalidObjectIdException ) {
				throw new InvalidObjectIdException(any );
			} else if ( any instanceof InvalidValueException ) {
				throw new InvalidValueException ( any );
			}
			throw new CommunicationException(any);
		}
		
		// A mismatch here is only logged; the read-back still runs.
		if ( !isUPSDataCurrent ( kObjectId, aValue ) ) {
			if ( M11Debug.Development ) M11Debug.log("Expected value not yet written to UPS: "+ aValue.toString() ) ;
		}
		
		// we have to read the value back.
		while ( iteration < 3 ) {
			// launch communication. On successful completion of getting data,
			// break out of the loop. 
			try {
				// updateData refreshes theCachedValue as a side effect. Its change vector is not
				// used here, because the DataChange below is built from the cache.
				updateData();
			} catch ( Exception any ) {
				// if there was an exception, wait around for 50 milliseconds 
				// and then try again.
				try {
					// Each failed attempt waits 50 ms, so three failures add about 150 ms before
					// giving up.
					Thread.sleep ( 50 );
				} catch ( Exception sleepAny ) {
					// just ignore the error with the interrupted sleep
				}
			
				iteration++;
				continue;
			}
			// Stop after the first successful read-back.
			break;
		}
	
		// If all three read-backs failed, this carries the previous cached value, or null if none
		// was ever read. Success is still reported, because the write itself went through.
		aChange = new DataChange ( kObjectId , theCachedValue );
		aResult.setSuccessful(true);
		return aChange;
	}
	
	
	/**
	 * Called to request that the data be updated from the UPS.
	 * 
	 * @return Vector of changes, or null if the value did not change
	 * @throws InvalidValueException
	 * @throws CommunicationException
	 */
	public Vector updateData() throws InvalidValueException,
			CommunicationException {
		GetResult result = null;
		// The method returns null, not an empty vector, when the value is unchanged.
		Vector changes = null;
		try {
			result = getNonCachedData(kObjectId);
			if (result.hasError())
				throw new InvalidValueException();
		} catch (InvalidObjectIdException wontHappen) {
		}
		// The cached value is the converter's output. A non-String would fail this cast.
		String newValue = (String) result.getValue();
		if (M11Debug.Development)
			M11Debug.log( newValue );
		if (null == theCachedValue
				|| !theCachedValue.equals(newValue)) {
			// there was a change, set up the vector of changes
			// that we pass out.
			theCachedValue = newValue;
			changes = new Vector();
			changes.addElement(new DataChange (kObjectId, theCachedValue));
		}
		return changes;
	}

}
