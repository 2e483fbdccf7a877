/*
 * Reports whether the device flags the battery for replacement, as a Boolean behind one object id.
 * getNonCachedData queries the device translator and reduces the raw usage data to a boolean with
 * the inherited getBooleanValue, passing kNeedsReplacement. updateData stores that in the cache
 * and reports a DataChange only when it differs, and getData serves reads from the cache alone.
 */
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

public class BatteryNeedsReplacing extends BaseDataObject implements IReadableDataObject, IUpdatableDataObject {

	private IDeviceTranslator theDeviceTranslator;
	/**
	 * Starts at FALSE rather than null, so type 0 reads return FALSE before the first poll instead
	 * of throwing NotInitializedException, and type 1 always reports the value as available.
	 */
	private Boolean theCachedValue = Boolean.FALSE;
 	
	private static final String kDataObjectName = "BatteryNeedsReplacing";
	private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.state.BatteryNeedsReplacing.kOid;
	/**
	 * Static and shared by every instance; it is the value getBooleanValue tests the device data
	 * against.
	 */
	private static long kNeedsReplacement = 4;
	
	public BatteryNeedsReplacing(IDeviceTranslator aDeviceTranslator){
		this.theDeviceTranslator = aDeviceTranslator;
		this.setDataObjectName (BatteryNeedsReplacing.kDataObjectName);
		this.setDynamic(true);
		addSupportedOid (kObjectId);
	}
	
	public GetResult getData (ObjectId anObjectId, int aGetType)  throws InvalidObjectIdException, NotInitializedException {
		if (!supportsOid(anObjectId)) {
			if (M11Debug.Development)
				M11Debug.log ("BatteryNeedsReplacing invalid oid exception");
			throw new InvalidObjectIdException ();
		}
		
		GetResult result = new GetResult();
		
		// Type 0 reads the cache, 1 reports availability, 3 returns a TranslatingFormatter for
		// this object, and any other type sets an error on the result.
		switch (aGetType) {
		case 0:
			if (null == theCachedValue) {
				throw new NotInitializedException();
			}
			result.setValue (theCachedValue);
			break;
		case 1:
			result.setValue((null == theCachedValue) ? kNotAvailable :
				kAvailable);
			break;
		case 3:
			result.setValue(new TranslatingFormatter(this));			
			break;
		default:
			result.setError();
			break;
		}
		return result;
	}
	
	public GetResult getNonCachedData (ObjectId anObjectId) throws InvalidObjectIdException, 
		CommunicationException,
		InvalidValueException {
		if (!supportsOid(anObjectId)) {
			if (M11Debug.Development)
				M11Debug.log ("BatteryNeedsReplacing invalid oid exception");
			throw new InvalidObjectIdException ();
		}
	
		GetResult result = new GetResult();
        IUsageData newValue = null;

		try {
			newValue = theDeviceTranslator.queryDevice(BatteryNeedsReplacing.kObjectId.toString());
		}
		catch (Exception any) {
			if (any instanceof InvalidValueException) {
				throw new InvalidValueException (any);
			}
			else	if (any instanceof InvalidObjectIdException) {
				throw new InvalidObjectIdException (any);
			}
			else {
				throw new CommunicationException(any);
			}
		}
		// Absent data raises InvalidValueException; present data always yields a boolean, so no
		// separate validation step follows.
		if (newValue != null && newValue.isDataPresent()) {
			boolean boolean_result = getBooleanValue ("BatteryNeedsReplacing", newValue, kNeedsReplacement); 
			result.setValue (boolean_result);
		}
		else {
			if (M11Debug.Development)
                M11Debug.log ("BatteryNeedsReplacing not present " + newValue);
		    throw new InvalidValueException ();
        }
		return result;
	}
	
	public Vector updateData() throws InvalidValueException, CommunicationException {
		GetResult result = null;
		Vector changes = null;
		
		try {
			result = getNonCachedData (kObjectId);
			if (result.hasError ()) {
				throw new InvalidValueException ();
			}
		}
		catch (InvalidObjectIdException wontHappen) {			
		}
		
		Boolean newValue = (Boolean) result.getValue ();
		// Returns null when the flag is unchanged; a flip such as FALSE to TRUE replaces the cache
		// and returns one DataChange carrying TRUE.
		if (null == theCachedValue ||
			!theCachedValue.equals (newValue)) {
			theCachedValue = newValue;
			changes = new Vector ();
			changes.addElement (new DataChange (kObjectId, theCachedValue));
		}
		
		return changes;
	}
}
