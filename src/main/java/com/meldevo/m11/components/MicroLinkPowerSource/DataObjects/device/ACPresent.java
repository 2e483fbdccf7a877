/*
 * Polls the AC-present flag from the device translator and caches it for reads. updateData calls
 * getNonCachedData, which queries the device by the object id string and turns the usage data into
 * a Boolean through getBooleanValue with kAcceptable. A value that differs from the cache replaces
 * it and is reported as a single DataChange. getData serves only the cache and never queries the
 * device.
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

/**
 * AC-present state polled from the device. The cache starts at null, so reads before the first
 * successful update throw not initialized and report not available.
 */
public class ACPresent extends BaseDataObject implements IReadableDataObject, IUpdatableDataObject {
	private IDeviceTranslator theDeviceTranslator;
	/**
	 * Written only by updateData; getData reads it but never fills it.
	 */
	private Boolean theCachedValue = null;

	private static final String kDataObjectName = "ACPresent";
	private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.state.ACPresent.kOid;

	/**
	 * Passed to getBooleanValue together with the usage data.
	 */
	private static long kAcceptable = 1;

	public ACPresent(IDeviceTranslator aDeviceTranslator) {
		theDeviceTranslator = aDeviceTranslator;
		setDataObjectName(kDataObjectName);
		setDynamic(true);
		addSupportedOid(kObjectId);
	}

	/**
	 * @throws NotInitializedException 
	 */
	public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException, NotInitializedException {
		if (!supportsOid(anObjectId)) {
			if (M11Debug.Development)
				M11Debug.log(kDataObjectName + " invalid oid exception");
			throw new InvalidObjectIdException();
		}
		GetResult result = new GetResult();
		// Code 0 returns the cached Boolean and 1 reports availability. Code 3 returns a formatter
		// bound to this object, and other codes set an error on the result instead of throwing.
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
				result.setValue(new TranslatingFormatter(this));
				break;
			default :
				result.setError();
				break;
		}
		return result;

	}

	@Override
	public GetResult getNonCachedData(ObjectId anObjectId) throws InvalidObjectIdException, CommunicationException, InvalidValueException {
		if (!supportsOid(anObjectId)) {
			if (M11Debug.Development)
				M11Debug.log(kDataObjectName + " invalid oid exception");
			throw new InvalidObjectIdException();
		}
		GetResult result = new GetResult();
		IUsageData newValue = null;

		boolean boolean_result;

		// Translator exceptions are rewrapped by kind. Value and oid problems keep their exception
		// type with the original as cause; anything else becomes a CommunicationException.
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

		// Missing or absent data raises InvalidValueException rather than returning an error
		// result, so updateData never updates the cache from it.
		if (newValue != null && newValue.isDataPresent()) {
			boolean_result = getBooleanValue(kDataObjectName, newValue, kAcceptable);
			result.setValue(boolean_result);
		} else {
			if (M11Debug.Development)
				M11Debug.log(kDataObjectName + " not present " + newValue);
			throw new InvalidValueException();
		}
		return result;
	}

	public Vector updateData() throws InvalidValueException, CommunicationException {
		GetResult result = null;
		Vector changes = null;

		try {
			result = getNonCachedData(kObjectId);
			// Turns an error-flagged result into an exception, so an error result never reaches
			// the cache.
			if (result.hasError()) {
				throw new InvalidValueException();
			}
		} catch (InvalidObjectIdException wontHappen) {
		}

		Boolean newValue = (Boolean) result.getValue();
		// The first successful poll always yields a change because the cache starts null. After
		// that, only a flip such as true to false does.
		if (null == theCachedValue || !theCachedValue.equals(newValue)) {
			theCachedValue = newValue;
			changes = new Vector();
			changes.addElement(new DataChange(kObjectId, theCachedValue));
		}

		// Null when the value did not change, otherwise a Vector holding exactly one DataChange.
		return changes;
	}

}
