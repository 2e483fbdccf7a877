/*
 * Holds the power source's manufacturer string as a one-OID data object fed by a device
 * translator. updateData polls through getNonCachedData, which maps translator failures onto the
 * architecture's exceptions and accepts only a String. It then caches the value and reports a
 * DataChange when it differs. getData answers from the cache, which stays null until the first
 * successful poll.
 */
package com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.SimpleFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;

import java.util.Vector;

public class Manufacturer extends BaseDataObject implements IReadableDataObject
	, IUpdatableDataObject {
	private IDeviceTranslator theDeviceTranslator;
	/**
	 * Null until the first successful updateData; until then, getData type 0 throws
	 * NotInitializedException.
	 */
	private String theCachedValue;
	//Data Object name
	private static final String kDataObjectName = "Manufacturer";

	// Object Ids
	private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.identification.Manufacturer.kOid;

	private static final String kExpectedReturnString = "Sample Energy Corp";

	public Manufacturer(IDeviceTranslator aDeviceTranslator) {
		theDeviceTranslator = aDeviceTranslator;
		setDataObjectName(kDataObjectName);
		setDynamic(false);
		addSupportedOid(kObjectId);
	}
	/**
	 * Type 0 returns the cached string, type 1 reports kAvailable or kNotAvailable, type 3 returns
	 * a SimpleFormatter over this object, and any other type returns a setError result.
	 */
	public GetResult getData(ObjectId anObjectId, int aGetType)
			throws InvalidObjectIdException, NotInitializedException {
		if (!supportsOid(anObjectId)) {
			DEBUG.Trace("Manufacturer invalid oid exception");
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
			result.setValue((null == theCachedValue) ? kNotAvailable
					: kAvailable);
			break;

		case 3:
			result.setValue(new SimpleFormatter(this));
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
			DEBUG.Trace("Manufacturer invalid oid exception");
			throw new InvalidObjectIdException();
		}
		GetResult result = new GetResult();
		Object new_value = null;
		try {
			// Always queries with kObjectId's string, whichever supported OID the caller passed.
			new_value = theDeviceTranslator.queryDevice(kObjectId.toString());
		} catch (Exception any) {
			// Value and OID errors keep their kind when rewrapped; every other exception, runtime
			// ones included, becomes a CommunicationException.
			if (any instanceof InvalidValueException) {
				throw new InvalidValueException(any);
			} else if (any instanceof InvalidObjectIdException) {
				throw new InvalidObjectIdException(any);
			} else {
				throw new CommunicationException(any);
			}
		}
		// A null reply fails this test too and is rejected with InvalidValueException.
		if (new_value instanceof String) {
			result.setValue(new_value);
			return result;
		}
		DEBUG.Trace("Manufacturer invalid type " + new_value);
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
		String new_value = (String) result.getValue();
		// String equality decides whether there is a change. The same text twice makes the second
		// call return null, while new text replaces the cache and returns one DataChange.
		if (null == theCachedValue || !theCachedValue.equals(new_value)) {
			theCachedValue = new_value;
			changes = new Vector();
			changes.addElement(new DataChange(kObjectId, theCachedValue));
		}
		return changes;
	}
}
