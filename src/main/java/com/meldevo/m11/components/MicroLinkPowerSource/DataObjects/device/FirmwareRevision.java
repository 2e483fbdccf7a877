package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.SimpleFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IValidator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.identification.DecimalFirmwareRevision;
import com.meldevo.m11.ds.powersource.identification.LegacyFirmwareRevision;
import com.meldevo.m11.ds.powersource.identification.USBFirmwareRevision;

import java.util.Vector;

/**
 * The FirmwareRevision class retrieves the firmware revision from the device
 * 
 * 
 */

public class FirmwareRevision extends BaseDataObject implements
		IReadableDataObject, IUpdatableDataObject {

	/**
	 * Only the device queries go through this translator; the legacy revision string is never read
	 * from the device.
	 */
	private IDeviceTranslator theDeviceTranslator;

	private String theCachedDecimalValue;

	private String theCachedUSBValue;

	/**
	 * Value returned for the legacy OID. It starts at the SU string and is re-chosen on every
	 * getNonCachedData call.
	 */
	private String theDummyLegacyFWRev;

	private IValidator theValidator;

	private static final String kDataObjectName = "FirmwareRevision";

	/**
	 * ObjectId for the service data object
	 */
	private static final ObjectId kDecimalFWRevOid = DecimalFirmwareRevision.kOid;

	private static final ObjectId kUSBFWRevOid = USBFirmwareRevision.kOid;

	private static final ObjectId kFirmwareRevOid = com.meldevo.m11.ds.powersource.identification.FirmwareRevision.kOid;

	private static final ObjectId kLegacyFWRevOid = LegacyFirmwareRevision.kOid;

	/**
	 * Fixed reply for the legacy OID when the translator reports a Lynx DSP.
	 */
	private final static String kFakeLegacyOnLineFWRev = "5YX";

	/**
	 * Fixed reply for the legacy OID in every other case, including a failed Lynx check.
	 */
	private final static String kFakeLegacySUFWRev = "4WX";

	/**
	 * Constructor for an Object of class FirmwareRevision
	 * 
	 * @param aDeviceTranslator
	 *            the translator used to communicate with the device.
	 * 
	 */
	public FirmwareRevision(IDeviceTranslator aDeviceTranslator) {
		theDeviceTranslator = aDeviceTranslator;
		setDataObjectName(kDataObjectName);
		setDynamic(false);
		addSupportedOid(kDecimalFWRevOid);
		addSupportedOid(kUSBFWRevOid);
		addSupportedOid(kFirmwareRevOid);
		addSupportedOid(kLegacyFWRevOid);
		// Used until getNonCachedData has run the Lynx check.
		theDummyLegacyFWRev = kFakeLegacySUFWRev; // default to SU
	}

	/**
	 * Acquire the cached data from inside the dataObject
	 * 
	 * @param anObjectId
	 *            the id of the data object requested
	 * @return anGetResult that contains either the value requested, the valid
	 *         validValues, or an error.
	 * @throws InvalidObjectIdException
	 * @throws NotInitializedException
	 */
	public GetResult getData(ObjectId anObjectId, int aGetType)
			throws InvalidObjectIdException, NotInitializedException {
		// throws exceptions only if our validation tells us to.
		// otherwise sets result.setError...
		if (!supportsOid(anObjectId)) {
			if (true == M11Debug.Development)
				M11Debug.log("FirmwareRevision invalid oid exception");
			throw new InvalidObjectIdException();
		}
		GetResult result = new GetResult();

		// Get types: 0 is the cached value, 1 is availability and 3 is a formatter. Every other
		// type, including 2, sets an error instead of throwing.
		switch (aGetType) {
		case 0:
			{
				// The decimal and general firmware OIDs share one cached string.
				if (anObjectId.equals(kDecimalFWRevOid) || anObjectId.equals(kFirmwareRevOid)) {
					if (null == theCachedDecimalValue)
						throw new NotInitializedException();
					result.setValue(theCachedDecimalValue);
				} else {
					// The legacy OID never throws NotInitializedException, because the constructor
					// already gave it a value.
					if (anObjectId.equals(kLegacyFWRevOid)) {
						result.setValue(theDummyLegacyFWRev);
					} else {
						if (null == theCachedUSBValue)
							throw new NotInitializedException();
						result.setValue(theCachedUSBValue);
					}
				}
			}
			break;
		case 1: {
			if (anObjectId.equals(kDecimalFWRevOid) || anObjectId.equals(kFirmwareRevOid)) {
				result.setValue((null != theCachedDecimalValue) ? (kAvailable)
						: (kNotAvailable));
			} else {
				// The legacy OID also lands in this branch, so its availability follows the USB
				// cache rather than its own value.
				result.setValue((null != theCachedUSBValue) ? (kAvailable)
						: kNotAvailable);
			}
			break;
		}
		case 3:
			result.setValue(new SimpleFormatter(this));
			break;
		default:
			result.setError();
			break;
		}
		return result;
	}

	/**
	 * Acquire the FirmwareRevision from the device through the translator.
	 * 
	 * @param anObjectId
	 *            the id of the data object requested
	 * @return anGetResult that contains either the value requested, the valid
	 *         validValues, or an error.
	 * @throws InvalidObjectIdException
	 * @throws CommunicationException
	 * @throws InvalidValueException
	 */
	public GetResult getNonCachedData(ObjectId anObjectId)
			throws InvalidObjectIdException, CommunicationException,
			InvalidValueException {
		if (!supportsOid(anObjectId)) {
			if (true == M11Debug.Development)
				M11Debug.log("FirmwareRevision invalid oid exception");
			throw new InvalidObjectIdException();
		}
		GetResult result = new GetResult();
		IUsageData newValue = null;

		// Query failures are only logged and not rethrown. A null reply also ends up here, because
		// toString on it throws. In both cases the result is returned with no value set.
		try {
			// The decimal and general OIDs are both read with the general firmware OID. The USB
			// and legacy OIDs are read with the USB OID.
			if (anObjectId.equals(kDecimalFWRevOid) || anObjectId.equals(kFirmwareRevOid))
				newValue = theDeviceTranslator.queryDevice(kFirmwareRevOid.toString());
			else
				newValue = theDeviceTranslator.queryDevice(kUSBFWRevOid.toString());
			if (M11Debug.Development)
				M11Debug.log("FW=" + newValue.toString());
		} catch (Exception any) {
			if (M11Debug.Development)
				M11Debug.log(anObjectId.toString() + " e:" + any.toString());
		}
		// This runs even when the query failed, so the legacy string is refreshed on every call.
		if (isLynxDSP())
			theDummyLegacyFWRev = kFakeLegacyOnLineFWRev;
		else
			theDummyLegacyFWRev = kFakeLegacySUFWRev;

		// if there was no data, we dont update anything
		// that way, the data object will be empty
		if (null != newValue && true == newValue.isDataPresent()
				&& null != newValue.toString())
			result.setValue(newValue.toString());

		return result;
	}

	/**
	 * Called to request that the data be updated from the UPS.
	 * 
	 * @return Vector of changes
	 * @throws InvalidValueException
	 * @throws CommunicationException
	 */
	public Vector updateData() throws InvalidValueException,
			CommunicationException {
		String newDecimalValue = null;
		String newUSBValue = null;
		GetResult result = null;
		// An empty vector, never null, means nothing changed.
		Vector changes = new Vector();

		// InvalidObjectIdException cannot occur, because the constructor registers these OIDs.
		try {
			// The USB value is refreshed too, where the device has one; without it the USB cache
			// stays empty.
			newUSBValue = (String) getNonCachedData(kUSBFWRevOid).getValue();
			result = getNonCachedData(kDecimalFWRevOid);
			if (result.hasError())
				throw new InvalidValueException();
		} catch (InvalidObjectIdException wontHappen) {
		}
		if (null != newUSBValue && !newUSBValue.equals(theCachedUSBValue)) {
			theCachedUSBValue = newUSBValue;
			changes.addElement(new DataChange(kUSBFWRevOid, theCachedUSBValue));
		}
		newDecimalValue = (String) result.getValue();
		// Both OIDs that share the decimal cache get a change entry, so listeners on either one
		// are told.
		if (null != newDecimalValue && (null == theCachedDecimalValue
				|| !theCachedDecimalValue.equals(newDecimalValue))) {
			theCachedDecimalValue = newDecimalValue;
			changes.addElement(new DataChange(kDecimalFWRevOid,
					theCachedDecimalValue));
			changes.addElement(new DataChange(kFirmwareRevOid,
					theCachedDecimalValue));
		}

		return changes;
	}

	/**
	 * A CommunicationException counts as "not Lynx", so the SU string is used in that case.
	 */
	private boolean isLynxDSP() {
		boolean result = false;
		try {
			result = theDeviceTranslator.isLynxDSP();
		} catch (CommunicationException e) {
			if (M11Debug.Development) {
				M11Debug.log(e);
			}
		}
		if (M11Debug.Development) {
			M11Debug.log("isLynx :" + result);
		}
		return result;
	}
}
