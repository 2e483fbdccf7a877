/*
 * Keeps the powersource Discharging state as a one-OID data object fed by a device translator.
 * updateData polls the device through getNonCachedData, which maps translator failures onto the
 * architecture's exceptions and accepts only a Boolean. It then records the value in
 * theCachedValue and reports a DataChange when the value differs. getData answers from that cache
 * alone, so reads see the last successful poll.
 */
package com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;

import java.util.Vector;

public class Discharging extends BaseDataObject implements IReadableDataObject,
		IUpdatableDataObject {
	
	/**
	 * Starts as FALSE, so getData returns FALSE before any poll has succeeded.
	 */
	private Boolean theCachedValue = Boolean.FALSE;
	
	private static final String kDataObjectName = "Discharging";
	
	private IDeviceTranslator theDeviceTranslator;

	// Object Ids
	private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.state.Discharging.kOid;

	public Discharging(IDeviceTranslator aDeviceTranslator) {
		theDeviceTranslator = aDeviceTranslator;
		setDataObjectName(kDataObjectName);
		setDynamic(true);
		addSupportedOid(kObjectId);
	}

	/**
	 * Reads never reach the device. Type 0 returns the cached Boolean, and type 1 returns
	 * kAvailable or kNotAvailable depending on whether a value is cached. Type 3 returns a
	 * TranslatingFormatter over this object, and any other type returns a result marked with
	 * setError.
	 */
	public GetResult getData(ObjectId anObjectId, int aGetType)
			throws InvalidObjectIdException, NotInitializedException {
		if (!supportsOid(anObjectId)) {
			DEBUGTrace("Discharging invalid oid exception");
			throw new InvalidObjectIdException();
		}
		GetResult result = new GetResult();
		switch (aGetType) {
		case 0:
			if (null == theCachedValue) {
				throw new NotInitializedException();
			}
			result.setValue(theCachedValue);
			break;

		case 1:
			result.setValue((null == theCachedValue) ? kNotAvailable : kAvailable);
			break;

		case 3:
			result.setValue(new TranslatingFormatter(this));
			break;

		default:
			result.setError();
		}
		return result;
	}

	public GetResult getNonCachedData(ObjectId anObjectId)
			throws InvalidObjectIdException, CommunicationException,
			InvalidValueException {

		if (!supportsOid(anObjectId)) {
			DEBUGTrace("Discharging invalid oid exception");
			throw new InvalidObjectIdException();
		}
		GetResult result = new GetResult();
		Object new_value = null;
		try {
			// Always queries with kObjectId's string, whichever supported OID the caller passed.
			new_value = theDeviceTranslator.queryDevice(kObjectId.toString());

		} catch (Exception any) {
			// InvalidValueException and InvalidObjectIdException keep their kind when rewrapped;
			// any other failure, runtime errors included, becomes a CommunicationException.
			if (any instanceof InvalidValueException) {
				throw new InvalidValueException(any);
			} else if (any instanceof InvalidObjectIdException) {
				throw new InvalidObjectIdException(any);
			} else {
				throw new CommunicationException(any);
			}
		}
		if (new_value == null) {
			DEBUGTrace("Discharging null return value ");
			throw new InvalidValueException();
		}
		// Only a Boolean passes; an Integer 1, for example, is logged and rejected with
		// InvalidValueException.
		if (new_value instanceof Boolean) {
			result.setValue(new_value);
			return result;
		}
		DEBUGTrace("Discharging invalid type " + new_value);
		throw new InvalidValueException();
	}

	public Vector updateData() throws InvalidValueException,
			CommunicationException {

		GetResult result = null;
		Vector changes = null;
		try {
			result = getNonCachedData(kObjectId);
			if (result.hasError()) {
				throw new InvalidValueException();
			}
		} catch (InvalidObjectIdException wont_happen) {
			// kObjectId is always supported
		}
		Boolean new_value = (Boolean) result.getValue();
		// Returns null when nothing changed. For example, with the cache at FALSE and the device
		// reporting TRUE, the cache becomes TRUE and one DataChange is returned; a second poll
		// reading TRUE returns null. Failed polls propagate and leave the cache untouched.
		if (null == theCachedValue || !theCachedValue.equals(new_value)) {
			theCachedValue = new_value;
			changes = new Vector();
			changes.addElement(new DataChange(kObjectId, theCachedValue));
		}
		return changes;
	}
}
