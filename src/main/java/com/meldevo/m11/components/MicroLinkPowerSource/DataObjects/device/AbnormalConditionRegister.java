/*
 * Polls a device abnormal-condition value, maps it into a register word built by
 * AbnormalConditionRegisterData, and caches the result as an Integer. updateData calls
 * getNonCachedData, which queries the ".1" child of the object id, masks the returned general
 * error and returns the register data. A value that differs from the cache replaces it and is
 * reported as one DataChange. getData serves only the cache and throws NotInitializedException for
 * value reads before the first successful update.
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
import com.meldevo.m11.ds.powersource.device.AbnormalConditionRegisterData;

import java.util.Vector;

public class AbnormalConditionRegister extends BaseDataObject implements IReadableDataObject, IUpdatableDataObject {
	private IDeviceTranslator theDeviceTranslator;
	/**
	 * Null until updateData succeeds; getData reports not available while it is null.
	 */
	private Integer theCachedValue = null;

	private static final String kDataObjectName = "AbnormalConditionRegister";
	private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.device.AbnormalConditionRegister.kOid;

	private static long kSiteWiringMask = 0x01;
	private static long kEEPROMMask = 0x02;
	private static long kADConverterMask = 0x04;
	/**
	 * Initial value given to the register before any fault bit is applied.
	 */
	private static int kNoError = 0;

	public AbnormalConditionRegister(IDeviceTranslator aDeviceTranslator) {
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

		// Code 0 returns the cached register word and 1 reports availability. Code 3 returns a
		// formatter, and any other code sets an error on the result.
		switch (aGetType) {
			case 0 :
				if (theCachedValue == null) {
					throw new NotInitializedException();
				}
				result.setValue(theCachedValue);
				break;
			case 1 :
				result.setValue((theCachedValue == null ? kNotAvailable : kAvailable));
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
	public GetResult getNonCachedData(ObjectId anObjectId)
		throws InvalidObjectIdException, CommunicationException, InvalidValueException {
		if (!supportsOid(anObjectId)) {
			if (M11Debug.Development)
				M11Debug.log(kDataObjectName + " invalid oid exception");
			throw new InvalidObjectIdException();
		}
		GetResult result = new GetResult();
		IUsageData new_value = null;

		// Queries the ".1" sub-id rather than the object id itself. Value and oid exceptions are
		// rethrown unchanged, and anything else becomes a CommunicationException.
		try {
			new_value = theDeviceTranslator.queryDevice(kObjectId.toString() + ".1");
		} catch (Exception any) {
			if (any instanceof InvalidValueException) {
				throw (InvalidValueException) any;
			}
			if (any instanceof InvalidObjectIdException) {
				throw (InvalidObjectIdException) any;
			}
			throw new CommunicationException(any);
		}

		// Absent data, or a value that cannot be read as a Long, is treated as invalid, so the
		// cache is never updated from it.
		if (new_value == null || !new_value.isDataPresent() || new_value.toLong() == null) {
			throw new InvalidValueException();
		}

		Long general_error = new_value.toLong();

		AbnormalConditionRegisterData new_reg = new AbnormalConditionRegisterData(kNoError);

		//Map the general error and transfer to the correct register field
		if ((general_error.longValue() & kSiteWiringMask) != 0) {
			// Bit 0x01 of the general error marks a site wiring fault; for example, 0x03 has that
			// bit set and records the fault.
			new_reg.updateSiteWiringFault(true);
		}

		// updateData casts this to Integer, so any other type returned by getRegisterData surfaces
		// there as InvalidValueException.
		result.setValue(new_reg.getRegisterData());

		return result;

	}

	public Vector updateData() throws InvalidValueException, CommunicationException {
		GetResult read_result = null;
		Vector value_changes = null;
		Integer new_value = null;

		// Remaps errors so callers see only the two declared exceptions: an oid failure becomes a
		// CommunicationException and a wrongly typed value an InvalidValueException.
		try {
			read_result = getNonCachedData(kObjectId);
			new_value = (Integer) read_result.getValue();
		} catch (InvalidObjectIdException oidx) {
			throw new CommunicationException(oidx.getMessage(), oidx);
		} catch (ClassCastException ccx) {
			throw new InvalidValueException(ccx.getMessage(), ccx);
		}

		// The first successful poll always yields a change. Later polls report one only when the
		// register word changes, and null is returned otherwise.
		if (theCachedValue == null || !theCachedValue.equals(new_value)) {
			theCachedValue = new_value;
			value_changes = new Vector();
			value_changes.addElement(new DataChange(kObjectId, theCachedValue));
		}

		return value_changes;
	}

}
