/*
 * Presents a HighEfficiency state OID whose value comes only from the object's own cache, which
 * starts as FALSE. Both read methods log a development notice and return theCachedValue without
 * querying any source. updateData then runs that value through a compare-and-report step.
 */
package com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.debug.M11Debug;

import java.util.Vector;

public class HighEfficiency extends BaseDataObject implements
		IReadableDataObject, IUpdatableDataObject
{
	private IPowerSourceDataSource thePowerSource;
	private Boolean theCachedValue = Boolean.FALSE;
	private static final String kDataObjectName = "HighEfficiency";
	
	// Object Id's
	private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.state.HighEfficiency.kOid;
	
	
	public HighEfficiency(IPowerSourceDataSource aPowerSource)
	{
		thePowerSource = aPowerSource;
		setDataObjectName(kDataObjectName);
		setDynamic(true);
		addSupportedOid(kObjectId);
	}
	
	
	/**
	 * aGetType is ignored: every request, including availability and formatter types, receives the
	 * cached Boolean.
	 */
	public GetResult getData(ObjectId anObjectId, int aGetType)
		throws InvalidObjectIdException, NotInitializedException
	{
		if (!supportsOid(anObjectId)) {
			DEBUG.Trace("HighEfficiency invalid oid exception");
			throw new InvalidObjectIdException();
		}
		// The notice is logged only when M11Debug.Development is set.
		if (M11Debug.Development)
		{
			M11Debug.log("com.meldevo.m11.components.PowerSource.DataObjects.HighEfficiency is not implemented. " +
				"Only 5G UPS's currently implement this fumctionality. " +
				"Returning 'Boolean.FALSE'.");
		}
		GetResult result = new GetResult();
		result.setValue(theCachedValue);
		return result;
	}
	
	
	public GetResult getNonCachedData(ObjectId anObjectId)
		throws InvalidObjectIdException, CommunicationException,
		InvalidValueException {
		if (!supportsOid(anObjectId)) {
			DEBUG.Trace("HighEfficiency invalid oid exception");
			throw new InvalidObjectIdException();
		}
		if (M11Debug.Development)
		{
			M11Debug.log("com.meldevo.m11.components.PowerSource.DataObjects.HighEfficiency is not implemented. " +
				"Only 5G UPS's currently implement this fumctionality. " +
				"Returning 'Boolean.FALSE'.");
		}
		// Returns the cache rather than a device reading.
		GetResult result = new GetResult();
		result.setValue(theCachedValue);
		return result;
	}


	public Vector updateData() throws InvalidValueException,
		CommunicationException {
		GetResult read_result = null;
		Vector value_changes = null;
		Boolean new_value = null;
		try {
			read_result = getNonCachedData(kObjectId);
			new_value = (Boolean)read_result.getValue();
		}catch (InvalidObjectIdException oidx) {
			throw new CommunicationException(oidx.getMessage(), oidx);
		}catch (ClassCastException ccx) {
			throw new InvalidValueException(ccx.getMessage());
		}
		// Because new_value is read back from the cache, this branch is taken only when the cache
		// is null. With the initial FALSE, updateData returns null.
		if (theCachedValue == null || !new_value.equals(theCachedValue)) {
			if (M11Debug.Development)
			{
				M11Debug.log("HighEfficiency [Cached Value = " +
					theCachedValue + ", New Value = " + new_value + "]");
			}
			theCachedValue = new_value;
			value_changes = new Vector();
			value_changes.addElement(new DataChange(kObjectId, theCachedValue));
		}
		return value_changes;
	}
}
