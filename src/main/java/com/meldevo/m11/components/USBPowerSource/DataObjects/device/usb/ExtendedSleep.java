/*
 * Publishes whether the power source supports extended sleep, as the string "1" or "0" under the
 * ExtendedSleep control OID. updateData derives that flag from the DelayBeforeReboot range the
 * translator reports, caches it and returns it as a DataChange. It then sends an XSleepInitialized
 * event through the IndependentPowerSource. getData serves the cached string, while
 * getNonCachedData queries the device and accepts only an Integer.
 */
package com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.USBPowerSource.IndependentPowerSource;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.events.internalEvents.powerSource.XSleepInitialized;
import com.meldevo.util.OEMDebug.OEMDebug;

import java.util.Vector;

public class ExtendedSleep extends BaseDataObject implements
		IReadableDataObject, IUpdatableDataObject {

	/**
	 * Null until updateData first runs; afterwards it holds the string form of kNotSupported or
	 * kIsSupported.
	 */
	private String theCachedValue;

	private static final String kDataObjectName = "ExtendedSleep";

	private IDeviceTranslator theDeviceTranslator;

	private IndependentPowerSource thePowerSource;

	// Object Ids
	private static final ObjectId kSleepOid = com.meldevo.m11.ds.powersource.configuration.DelayBeforeReboot.kOid;
	private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.control.ExtendedSleep.kOid;

	private static final int kNotSupported = 0;
	private static final int kIsSupported = 1;
	
	/**
	 * Multiplied by kHoursToSeconds, this gives about 1,295,640 seconds, the smallest range
	 * maximum that counts as supported.
	 */
	private static final float kExtendedSleepHours = 359.9F;
	private static final float kHoursToSeconds = 3600.0F;

	public ExtendedSleep(IDeviceTranslator aDeviceTranslator,
			IndependentPowerSource aPowerSource) {
		thePowerSource = aPowerSource;
		theDeviceTranslator = aDeviceTranslator;
		setDataObjectName(kDataObjectName);
		setDynamic(false);
		addSupportedOid(kObjectId);
	}

	/**
	 * Answers from the cache only. Type 0 returns the flag string, type 1 reports availability,
	 * type 3 wraps this object in a NumberFormatter, and other types get a setError result.
	 */
	public GetResult getData(ObjectId anObjectId, int aGetType)
			throws InvalidObjectIdException, NotInitializedException {
		if (!supportsOid(anObjectId)) {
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
			result.setValue(new NumberFormatter(this));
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
			throw new InvalidObjectIdException();
		}
		GetResult result = new GetResult();
		Object new_value = null;
		try {
			new_value = theDeviceTranslator.queryDevice(kObjectId.toString());
		} catch (Exception any) {
			// Value and OID errors keep their kind when rewrapped; any other exception becomes a
			// CommunicationException.
			if (any instanceof InvalidValueException) {
				throw new InvalidValueException(any);
			} else if (any instanceof InvalidObjectIdException) {
				throw new InvalidObjectIdException(any);
			} else {
				throw new CommunicationException(any);
			}
		}
		// Returns the device's raw Integer rather than the cached flag string; null or any other
		// type is rejected.
		if (new_value instanceof Integer) {
			result.setValue(new_value);
			return result;
		}
		DEBUG.Trace("ExtendedSleep invalid type " + new_value);
		throw new InvalidValueException();
	}

	/**
	 * Does not read a value from the device. Extended sleep is reported as
	 * supported (1) when the maximum of the DelayBeforeReboot range reaches
	 * kExtendedSleepHours in seconds, otherwise as not supported (0).
	 */
	public Vector updateData() throws InvalidValueException {
		Vector changes = null;
		Integer ext_sleep_support = new Integer(kNotSupported);
		Integer[] sleep_val = null;
		
		// Look for the DelayBeforeReboot OID for the range.
		try {
			sleep_val = 
				(Integer[]) theDeviceTranslator.queryRange(kSleepOid.toString());
		} catch (Exception anyException) {
			// No range available; extended sleep stays unsupported.
		}
		
		// For example, a maximum of 1,296,000 gives "1", while 86,400 stays "0"; a maximum of zero
		// or less is skipped outright.
		if (sleep_val != null && sleep_val[1].intValue() > 0) {
			 if (sleep_val[1].floatValue() >= (kExtendedSleepHours)
					* kHoursToSeconds) {
				 ext_sleep_support = new Integer(kIsSupported);
			 }
		}
		
		// The cache and DataChange are refreshed on every call, even when the flag is unchanged,
		// so each call returns exactly one change.
		theCachedValue = ext_sleep_support.toString();
		changes = new Vector();
		changes.addElement(new DataChange(kObjectId, theCachedValue));
		
		// Send event to say we are initialized.
		Event xsleep_initd = new Event(XSleepInitialized.kOid, true);
		// Sent on every call, and only after theCachedValue has been assigned.
		thePowerSource.sendEvent(xsleep_initd);
		// Report the initialization on OEM builds.
		if (OEMDebug.OEM)
			OEMDebug.log("ExtendedSleep object initialized. (" + kDataObjectName + ")");
		return changes;
	}
}
