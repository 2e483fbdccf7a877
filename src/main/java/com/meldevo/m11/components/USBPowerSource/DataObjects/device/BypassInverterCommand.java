/*
 * Sends bypass commands to the device under two write-only ids: the put-in-bypass id writes 1 and
 * the return-from-bypass id writes 0, whatever value the caller passes. Nothing is cached, and the
 * object is not marked dynamic.
 */
package com.meldevo.m11.components.USBPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.ds.powersource.bypass.PutInBypass;
import com.meldevo.m11.ds.powersource.bypass.ReturnFromBypass;

public class BypassInverterCommand extends BaseDataObject implements IWritableDataObject 
{
	private IDeviceTranslator theDeviceTranslator; 
	private static final String kDataObjectName = "BypassInverterCommand";
	private static final ObjectId kObjectId = PutInBypass.kOid;
	private static final ObjectId kReturnBypass = ReturnFromBypass.kOid;
	
	/**
	 * Command payloads written to the device; the caller's value is never sent.
	 */
	private static final Integer kPutInBypassCMd = new Integer(1);
	private static final Integer kReturnFromBypassCmd = new Integer(0);

	public BypassInverterCommand(IDeviceTranslator aTranslator)
	{
		theDeviceTranslator = aTranslator; 
		setDataObjectName(kDataObjectName);
		setDynamic(false);
		//Add the supported Oid
		addSupportedOid(kObjectId);
		addSupportedOid(kReturnBypass);
	}

	public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult)
       throws InvalidObjectIdException, CommunicationException, InvalidValueException 
    {
		if (supportsOid(anObjectId) == false)
		{
			com.meldevo.m11.debug.DEBUG.Trace("BypassInverterCommand invalid oid exception");
			throw new InvalidObjectIdException();
		}
		// A SetResult is required because the outcome is reported through it.
		if (aResult == null)
		{
			throw new InvalidValueException();
		}
		DataChange value_changes = null;

		try
		{
			if (anObjectId.equals(kObjectId)) 
			{
				theDeviceTranslator.writeToDevice(anObjectId.toString(), kPutInBypassCMd);
			}
			else if (anObjectId.equals(kReturnBypass))
			{
				theDeviceTranslator.writeToDevice(anObjectId.toString(),kReturnFromBypassCmd);
			}
		
			// The returned change is keyed by the put-in-bypass id for both commands and carries
			// the caller's value, not the command that was written.
			value_changes = new DataChange(kObjectId, aValue);
			aResult.setSuccessful(true);
		}
		catch (Exception any)
		{
			// Any write failure is reported only through the SetResult as unsuccessful, with null
			// returned, rather than thrown.
			aResult.setSuccessful(false);
		}	

		return value_changes;
	}
}
