/*
 * Polls battery capacity from the device translator as a Float and caches it for reads.
 * getNonCachedData first asks the power source data source whether the battery is disconnected. If
 * it is, the method returns 0 without touching the device; otherwise it queries the device by
 * object id and converts the usage data with a FloatConverter. updateData feeds that result into
 * the cache and reports a single DataChange when the value differs, and getData serves only the
 * cache.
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
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConverter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.FloatConverter;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.battery.BatteryDisconnected;

import java.util.Vector;

public class BatteryCapacity extends BaseDataObject implements IReadableDataObject, IUpdatableDataObject {
	private IDeviceTranslator theDeviceTranslator;
	private IPowerSourceDataSource thePowerSource;
	/**
	 * Null until updateData succeeds. While it is null, getData throws NotInitializedException for
	 * value reads and reports not available.
	 */
	private Float theCachedValue;
	private IConverter theConverter;

	private static final String kDataObjectName = "BatteryCapacity";
	private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.battery.BatteryCapacity.kOid;
	private static final ObjectId kBatteryDisconnectOid = BatteryDisconnected.kOid;
	/**
	 * Reported as the capacity whenever the battery is flagged disconnected, so a disconnect shows
	 * up in updateData as a change to 0.
	 */
	private static final Float kDisconnectedBatteryDefault = new Float(0);

	public BatteryCapacity(IDeviceTranslator aDeviceTranslator, IPowerSourceDataSource aPowerSource) {
		thePowerSource = aPowerSource;
		theDeviceTranslator = aDeviceTranslator;
		setDataObjectName(kDataObjectName);
		setDynamic(true);
		addSupportedOid(kObjectId);
		// Created once and reused for every device reading.
		theConverter = new FloatConverter(new Integer(-1));
	}

	/**
	 * @throws NotInitializedException 
	 */
	public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException, NotInitializedException {
		if (!supportsOid(anObjectId)) {
			DEBUG.Trace(kDataObjectName + " invalid oid exception");
			throw new InvalidObjectIdException();
		}
		GetResult result = new GetResult();

		// Code 0 returns the cached Float and 1 reports availability. Code 3 returns a number
		// formatter, and other codes set an error on the result.
		switch (aGetType) {
			case 0 :
				if (null == theCachedValue) {
					throw new NotInitializedException();
				}
				result.setValue(theCachedValue);
				break;
			case 1 :
				result.setValue((null == theCachedValue ? kNotAvailable : kAvailable));
				break;
			case 3 :
				result.setValue(new NumberFormatter(this));
				break;
			default :
				result.setError();
				break;
		}
		return result;

	}

	@Override
	public GetResult getNonCachedData(ObjectId anObjectId)
		throws InvalidObjectIdException, CommunicationException, InvalidValueException {
		if (!supportsOid(anObjectId)) {
			DEBUG.Trace(kDataObjectName + " invalid oid exception");
			throw new InvalidObjectIdException();
		}

		// Defaults to connected: an exception from the lookup or an error result leaves it false,
		// so the device is still queried.
		Boolean batteryDisconnected = Boolean.FALSE;
		try {
			GetResult batteryDiscResult = thePowerSource.get(kBatteryDisconnectOid);
			if (!batteryDiscResult.hasError()) {
				batteryDisconnected = (Boolean) batteryDiscResult.getValue();
			}
		} catch (Exception e) {
		}

		GetResult result = new GetResult();
		IUsageData newValue = null;

		// A disconnected battery skips the device query entirely, so translator errors cannot
		// surface while it is disconnected.
		if (!batteryDisconnected.booleanValue()) {
			// Translator exceptions are rewrapped by kind: value and oid exceptions keep their own
			// types, and the rest become CommunicationException.
			try {
				newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
			} catch (Exception any) {
				if (any instanceof InvalidValueException) {
					throw new InvalidValueException(any);
				}
				if (any instanceof InvalidObjectIdException) {
					throw new InvalidObjectIdException(any);
				}
				throw new CommunicationException(any);
			}
			if (newValue == null || !newValue.isDataPresent()) {
				if (M11Debug.Development)
					M11Debug.log(kDataObjectName + " not present " + newValue);
				throw new InvalidValueException();
			}

			// The conversion result must be a Float; anything else, including null, is rejected as
			// InvalidValueException, so the Float cast in updateData holds for every returned
			// value.
			Object convertedValue = theConverter.convertToComponentFormat(newValue);

			if (!(convertedValue instanceof Float)) {
				if (M11Debug.Development)
					M11Debug.log(kDataObjectName + " validate failed " + newValue);
				throw new InvalidValueException();
			}
			result.setValue(convertedValue);
		} else {
			result.setValue(kDisconnectedBatteryDefault);
		}
		return result;
	}

	public Vector updateData() throws InvalidValueException, CommunicationException {
		GetResult result = null;
		Vector changes = null;

		try {
			result = getNonCachedData(kObjectId);
			// Error-flagged results become InvalidValueException before the cast below.
			if (result.hasError()) {
				throw new InvalidValueException();
			}
		} catch (InvalidObjectIdException wontHappen) {
		}

		Float newValue = (Float) result.getValue();
		// Changes are detected with Float.equals. A reading of 75.0 followed by 75.0 returns null,
		// while 75.0 followed by 74.5 returns one DataChange; the first successful poll always
		// returns one.
		if (null == theCachedValue || !theCachedValue.equals(newValue)) {
			theCachedValue = newValue;
			changes = new Vector();
			changes.addElement(new DataChange(kObjectId, theCachedValue));
		}
		return changes;
	}

}
