package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.debug.M11Debug;

import java.util.Vector;

/**
 * The HighEfficiency class retrieves the high efficiency state from the device
 * 
 * 
 */
public class HighEfficiency extends BaseDataObject implements
		IReadableDataObject, IUpdatableDataObject {

	private IDeviceTranslator theDeviceTranslator;

	/**
	 * This starts as FALSE, not null. Until the first update, type 0 returns false without
	 * throwing and type 1 reports available.
	 */
	private Boolean theCachedValue = Boolean.FALSE;

	private static final String kDataObjectName = "HighEfficiency";

	/**
	 * ObjectId for the service data object
	 */
	private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.state.HighEfficiency.kOid;

	/**
	 * The mask handed to getBooleanValue. 8192 is 1 << 13, a single bit.
	 */
	private static long kHighEfficiency = 8192; //d8192 b10000000000000

	/**
	 * Constructor for an Object of class HighEfficiency
	 * 
	 * @param aDeviceTranslator
	 *            the translator used to communicate with the device.
	 * 
	 */
	public HighEfficiency(IDeviceTranslator aDeviceTranslator) {
		theDeviceTranslator = aDeviceTranslator;
		setDataObjectName(kDataObjectName);
		setDynamic(true);
		addSupportedOid(kObjectId);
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
			if ( M11Debug.Development ) M11Debug.log("HighEfficiency invalid oid exception");
			throw new InvalidObjectIdException ();
		}
		GetResult result = new GetResult();
		
		// Get type 2 (allowed values) is not supported here and sets an error.
		switch ( aGetType ) {
		case 0:
			if (null == theCachedValue)
				throw new NotInitializedException();
			result.setValue(theCachedValue);
			break;
		case 1:
			result.setValue( (null == theCachedValue ? kNotAvailable : kAvailable)) ;
			break;
		case 3:
			result.setValue(new TranslatingFormatter ( this ));
			break;
		default:
			result.setError();
			break;
	}
	return result;
	}

	/**
	 * Acquire the HighEfficiency state from the device through the translator.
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
			if ( true == M11Debug.Development ) M11Debug.log ( "HighEfficiency invalid oid exception" );
			throw new InvalidObjectIdException();
		}			
		GetResult result = new GetResult ();
		IUsageData newValue = null;
		
		// Unlike FirmwareRevision, query failures propagate. InvalidValueException and
		// InvalidObjectIdException keep their type, and everything else becomes a
		// CommunicationException.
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
			// The state is read from the reply through the kHighEfficiency mask. A missing or
			// empty reply falls through to the InvalidValueException below.
			boolean boolean_result = getBooleanValue ( kDataObjectName, newValue, kHighEfficiency ) ;
			result.setValue (boolean_result);
			return result;
		}
		if ( M11Debug.Development) M11Debug.log("HighEfficiency not present " + newValue);
		throw new InvalidValueException();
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
		// The method returns null, not an empty vector, when the value is unchanged, so callers
		// must check for null.
		Vector changes = null;
		// InvalidObjectIdException cannot occur, because the constructor registers kObjectId.
		// Other exceptions from the read leave the cache untouched.
		try {
			result = getNonCachedData(kObjectId);
			if (result.hasError())
				throw new InvalidValueException();
		} catch (InvalidObjectIdException wontHappen) {
		}
		Boolean newValue = (Boolean) result.getValue();
		if (M11Debug.Development)
			M11Debug.log("HighEfficiency [Cached Value = " + theCachedValue
					+ ", New Value = " + newValue + "]");
		// Because the cache starts as FALSE, a first reading of false produces no change entry.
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
