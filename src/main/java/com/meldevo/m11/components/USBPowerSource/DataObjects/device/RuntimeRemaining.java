/*
 * Polls remaining battery runtime from the device as an Integer and caches it, with the same
 * getData and updateData split as the other polled objects. Before each live read,
 * getNonCachedData asks the power source data source for the battery-disconnected flag. When that
 * flag is true, the device is not queried and zero is reported instead. A failure or error while
 * reading the flag is treated as connected, so the device query goes ahead.
 */
package com.meldevo.m11.components.USBPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.powersource.battery.BatteryDisconnected;

import java.util.Vector;

/**
 * Remaining runtime as an Integer; reported as zero while the battery is
 * disconnected.
 */
public class RuntimeRemaining extends BaseDataObject implements IReadableDataObject,
IUpdatableDataObject {
private IDeviceTranslator theDeviceTranslator;

/**
 * Null until updateData first succeeds, which getData reports as not initialized or not available.
 */
private Integer theCachedValue;

/**
 * Data source consulted for the battery-disconnected flag on every live read.
 */
private IPowerSourceDataSource thePowerSource;

private static final String kDataObjectName = "RuntimeRemaining";

private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.battery.RuntimeRemaining.kOid;

private static final ObjectId kBatteryDisconnectOid = BatteryDisconnected.kOid;

/**
 * Value reported in place of a device reading while the battery is disconnected.
 */
private static final Integer kDisconnectedBatteryDefault = new Integer(0);

public RuntimeRemaining(IDeviceTranslator aDeviceTranslator,
		IPowerSourceDataSource aPowerSource) {

	thePowerSource = aPowerSource;
	theDeviceTranslator = aDeviceTranslator;
	setDataObjectName(kDataObjectName);
	setDynamic(true);
	addSupportedOid(kObjectId);

}

public GetResult getData(ObjectId anObjectId, int aGetType)
		throws InvalidObjectIdException, NotInitializedException {

	if (!supportsOid(anObjectId)) {
		DEBUG.Trace("RuntimeRemaining invalid oid exception");
		throw new InvalidObjectIdException();
	}

	GetResult result = new GetResult();
	switch (aGetType) {
	case 0: // cached value
		// A cached zero is a real value, either from the device or from the disconnected default,
		// and is not treated as missing.
		if (null == theCachedValue) {
			throw new NotInitializedException();
		}
		result.setValue(theCachedValue);
		break;
	case 1: // availability
		result.setValue((null == theCachedValue) ? kNotAvailable : kAvailable);
		break;

	// Types other than 0, 1 and 3 fall to the default branch and return an error result.
	case 3: // formatter
		result.setValue(new NumberFormatter(this));
		break;

	default:
		result.setError();
		break;
	}
	return result;
}

public GetResult getNonCachedData(ObjectId anObjectId)
		throws InvalidObjectIdException, CommunicationException,
		InvalidValueException {

	if (!supportsOid(anObjectId)) {
		DEBUG.Trace("RuntimeRemaining invalid oid exception");
		throw new InvalidObjectIdException();
	}

	// get the battery disconnect flag
	Boolean batteryDisconnected = Boolean.FALSE;
	try {
		// Any exception from the flag lookup, including a ClassCastException when the value is not
		// a Boolean, is swallowed and leaves the flag false.
		GetResult batteryDiscResult = thePowerSource
				.get(kBatteryDisconnectOid);

		// An error result likewise leaves the default of false, so the device is queried.
		if (!batteryDiscResult.hasError()) {
			batteryDisconnected = (Boolean) batteryDiscResult.getValue();
		}

	} catch (Exception e) {
		// ignore.
	}

	GetResult result = new GetResult();

	Object newValue = null;
	if (!batteryDisconnected.booleanValue()) // the usual case
	{
		try {
			// Invalid value and invalid oid failures keep their type when rewrapped; anything else
			// becomes a CommunicationException.
			newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
		} catch (Exception any) {
			if (any instanceof com.meldevo.m11.arch.InvalidValueException) {
				throw new InvalidValueException(any);
			} else if (any instanceof com.meldevo.m11.arch.InvalidObjectIdException) {
				throw new InvalidObjectIdException(any);
			} else {
				throw new CommunicationException(any);
			}
		}
	} else // battery disconnected
	{
		// Skipping the translator means a disconnected battery never produces a communication
		// failure from this method.
		newValue = kDisconnectedBatteryDefault;
	}

	// The disconnected default is an Integer, so only device replies can fail this check.
	if (newValue instanceof Integer) {
		result.setValue(newValue);
	} else {
		DEBUG.Trace("RuntimeRemaining invalid type " + newValue);
		throw new InvalidValueException();
	}

	return result;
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
	} catch (InvalidObjectIdException wontHappen) {
	}

	Integer newValue = (Integer) result.getValue();

	// For example, with 45 cached, a disconnect yields 0 and one DataChange; reconnecting at 45
	// yields another, and an unchanged reading returns null.
	if (null == theCachedValue || !theCachedValue.equals(newValue)) {
		theCachedValue = newValue;
		changes = new Vector();
		changes.addElement(new DataChange(kObjectId, theCachedValue));
	}

	return changes;
}
}
