/*
 * Caches two firmware revision strings read from a device translator, a decimal form and a USB
 * form, and serves them under three OIDs. The generic FirmwareRevision OID mirrors the decimal
 * one. updateData reads both forms through getNonCachedData, then compares each with its cache and
 * emits DataChanges for whichever changed. getData picks the cache by OID and does not query the
 * device.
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
import com.meldevo.m11.ds.powersource.identification.DecimalFirmwareRevision;
import com.meldevo.m11.ds.powersource.identification.USBFirmwareRevision;

import java.util.Vector;

public class FirmwareRevision extends BaseDataObject implements
		IReadableDataObject, IUpdatableDataObject {
	private IDeviceTranslator theDeviceTranslator;
	/**
	 * Backs both kDecimalFWRevOid and kFirmwareRevOid.
	 */
	private String theCachedDecimalValue;
	/**
	 * Backs kUSBFWRevOid only.
	 */
	private String theCachedUSBValue;
	// Data Object name
	private static final String kDataObjectName = "FirmwareRevision";

	// Object Ids
	private static final ObjectId kDecimalFWRevOid = DecimalFirmwareRevision.kOid;
	private static final ObjectId kUSBFWRevOid = USBFirmwareRevision.kOid;
	private static final ObjectId kFirmwareRevOid = com.meldevo.m11.ds.powersource.identification.FirmwareRevision.kOid;

	public FirmwareRevision(IDeviceTranslator aDeviceTranslator) {
		theDeviceTranslator = aDeviceTranslator;
		setDataObjectName(kDataObjectName);
		setDynamic(false);
		addSupportedOid(kDecimalFWRevOid);
		addSupportedOid(kUSBFWRevOid);
		addSupportedOid(kFirmwareRevOid);
	}

	/**
	 * Type 0 returns the cache that matches the OID, or throws NotInitializedException while that
	 * cache is null. Type 1 reports whether that same cache is filled, type 3 returns a
	 * SimpleFormatter, and other types return a setError result.
	 */
	public GetResult getData(ObjectId anObjectId, int aGetType)
			throws InvalidObjectIdException, NotInitializedException {
		if (!supportsOid(anObjectId)) {
			DEBUG.Trace("FirmwareRevision invalid oid exception");
			throw new InvalidObjectIdException();
		}
		GetResult result = new GetResult();
		switch (aGetType) {
		case 0:
			if (anObjectId.equals(kDecimalFWRevOid)
					|| anObjectId.equals(kFirmwareRevOid)) {
				if (null == theCachedDecimalValue) {
					throw new NotInitializedException();
				}
				result.setValue(theCachedDecimalValue);
			} else {
				if (null == theCachedUSBValue) {
					throw new NotInitializedException();
				}
				result.setValue(theCachedUSBValue);
			}
			break;

		case 1:
			if (anObjectId.equals(kDecimalFWRevOid)
					|| anObjectId.equals(kFirmwareRevOid)) {
				result.setValue((null != theCachedDecimalValue) ? kAvailable
						: kNotAvailable);
			} else {
				result.setValue((null != theCachedUSBValue) ? kAvailable
						: kNotAvailable);
			}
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
			DEBUG.Trace("FirmwareRevision invalid oid exception");
			throw new InvalidObjectIdException();
		}
		GetResult result = new GetResult();
		Object new_value = null;
		try {
			// The query uses the caller's OID, so each of the three OIDs is requested under its
			// own string.
			new_value = theDeviceTranslator.queryDevice(anObjectId.toString());
			// Because of this String cast, a non-String reply throws ClassCastException inside the
			// try and surfaces as a CommunicationException. A null reply passes and is stored as
			// null.
			DEBUG.Trace(anObjectId.toString() + " FW=" + ((String) new_value));
		} catch (Exception any) {
			DEBUG.Trace(anObjectId.toString() + " FW=" + any.toString());
			// The three declared exception kinds are rethrown as they are, not wrapped; anything
			// else becomes a CommunicationException carrying its text and cause.
			if (any instanceof InvalidValueException) {
				throw (InvalidValueException) any;
			} else if (any instanceof InvalidObjectIdException) {
				throw (InvalidObjectIdException) any;
			} else if (any instanceof CommunicationException) {
				throw (CommunicationException) any;
			} else {
				throw new CommunicationException(any.toString(), any);
			}
		}
		result.setValue((String) new_value);
		return result;
	}

	public Vector updateData() throws InvalidValueException,
			CommunicationException {
		String new_decimalval = null;
		String new_USBval = null;
		GetResult result = null;
		Vector changes = new Vector();

		try {
			result = getNonCachedData(kDecimalFWRevOid);
			if (result.hasError()) {
				throw new InvalidValueException();
			}
		} catch (InvalidObjectIdException wont_happen) {
			// kDecimalFWRevOid is always supported
		}
		new_decimalval = (String) result.getValue();
		// Both reads must succeed before either cache changes: if the USB read throws, the new
		// decimal value is discarded too.
		try {
			result = getNonCachedData(kUSBFWRevOid);
			if (result.hasError()) {
				throw new InvalidValueException();
			}
		} catch (InvalidObjectIdException wont_happen) {
			// kUSBFWRevOid is always supported
		}
		new_USBval = (String) result.getValue();

		// A decimal change yields two DataChanges with the same string, one for kDecimalFWRevOid
		// and one for kFirmwareRevOid. A first update with both values new therefore returns three
		// changes.
		if (null == theCachedDecimalValue
				|| !theCachedDecimalValue.equals(new_decimalval)) {
			theCachedDecimalValue = new_decimalval;
			changes.addElement(new DataChange(kDecimalFWRevOid,
					theCachedDecimalValue));
			changes.addElement(new DataChange(kFirmwareRevOid,
					theCachedDecimalValue));
		}
		if (null == theCachedUSBValue
				|| !theCachedUSBValue.equals(new_USBval)) {
			theCachedUSBValue = new_USBval;
			changes.addElement(new DataChange(kUSBFWRevOid, theCachedUSBValue));
		}
		// Returns an empty Vector, not null, when neither value changed.
		return changes;
	}
}
