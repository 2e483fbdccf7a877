/*
 * Reports whether a battery is attached, as a Boolean behind one object id. getNonCachedData
 * queries the device translator and negates the inherited getBooleanValue test against
 * kDisconnected, so a match means not present. updateData caches the result and reports a
 * DataChange only when it differs, while getData answers from the cache alone.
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

public class BatteryPresent extends BaseDataObject implements IReadableDataObject, IUpdatableDataObject {

	private IDeviceTranslator theDeviceTranslator;
	/**
	 * Starts at TRUE, so cached reads report a battery present until the first poll says otherwise
	 * and never raise NotInitializedException.
	 */
	private Boolean theCachedValue = Boolean.TRUE;
 	
	private static final String kDataObjectName = "BatteryPresent";
	private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.state.BatteryPresent.kOid;
	/**
	 * Static and shared by every instance; it is handed to getBooleanValue, whose answer is
	 * negated because this object reports presence, not disconnection.
	 */
	private static long kDisconnected = 1;
	
	public BatteryPresent(IDeviceTranslator aDeviceTranslator){
		this.theDeviceTranslator = aDeviceTranslator;
		this.setDataObjectName (BatteryPresent.kDataObjectName);
		this.setDynamic(true);
		addSupportedOid (kObjectId);
	}
	
	public GetResult getData (ObjectId anObjectId, int aGetType)  throws InvalidObjectIdException, NotInitializedException {
		if (!supportsOid(anObjectId)) {
			if (M11Debug.Development)
				M11Debug.log ("BatteryPresent invalid oid exception");
			throw new InvalidObjectIdException ();
		}
		
		GetResult result = new GetResult();
		
		// Type 0 returns the cached flag, 1 reports availability, 3 wraps this object in a
		// TranslatingFormatter, and any other type gives an error result.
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
				M11Debug.log ("BatteryPresent invalid oid exception");
			throw new InvalidObjectIdException ();
		}
	
		GetResult result = new GetResult();
        IUsageData newValue = null;

		try {
			newValue = theDeviceTranslator.queryDevice(BatteryPresent.kObjectId.toString());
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
		if (newValue != null && newValue.isDataPresent()) {
			// For example, if getBooleanValue returns true for kDisconnected, the stored value
			// becomes false.
			boolean boolean_result = !getBooleanValue ("BatteryPresent", newValue, kDisconnected); 
			result.setValue (boolean_result);
		}
		else {
			if (M11Debug.Development)
                M11Debug.log ("BatteryPresent not present " + newValue);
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
		// A first poll that matches the initial TRUE produces no change; only a switch, such as
		// TRUE to false after a disconnect, returns a one-element Vector.
		if (null == theCachedValue ||
			!theCachedValue.equals (newValue)) {
			theCachedValue = newValue;
			changes = new Vector ();
			changes.addElement (new DataChange (kObjectId, theCachedValue));
		}
		
		return changes;
	}
}
