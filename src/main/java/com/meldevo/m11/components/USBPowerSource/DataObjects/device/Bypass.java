/*
 * Keeps a three-valued bypass state for a device that reports bypass as a Boolean, and exposes it
 * under two object ids: the state and a derived reason. A poller calls updateData, which reads the
 * device through getNonCachedData, maps true to 3 and false to 2, and stores the code in
 * theCachedValue. getData only reads that cache, so the state id has nothing to return until one
 * update has succeeded. Change notifications are produced only for the state id, never for the
 * reason id.
 */
package com.meldevo.m11.components.USBPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.ds.powersource.bypass.BypassReason;
import com.meldevo.m11.ds.powersource.bypass.BypassState;

import java.util.Vector;

public class Bypass extends BaseDataObject implements IReadableDataObject, IUpdatableDataObject
{
	private IDeviceTranslator theDeviceTranslator;
	/**
	 * Null until the first successful updateData; afterwards it holds 2 or 3, since code 1 is only
	 * a transient seed inside updateData.
	 */
	private Integer theCachedValue;
	private static final String kDataObjectName = "BypassStatus";
	private static final ObjectId kObjectId = BypassState.kOid;
	private static final ObjectId kBpyassReasonId = BypassReason.kOid;
	
	/**
	 * State codes stored in theCachedValue. kStateUnknown differs from both real states, so the
	 * first reading always counts as a transition and is reported as a change.
	 */
	private static final int kStateUnknown = 1;
	private static final int kStateInBypass = 3;
	private static final int kStateNotInBypass = 2;

	/**
	 * Constructor for Bypass.
	 */
	public Bypass(IDeviceTranslator aDeviceTranslator)
	{
		theDeviceTranslator = aDeviceTranslator;
		setDataObjectName(kDataObjectName);
		setDynamic(true);
		addSupportedOid(kObjectId);
		addSupportedOid(kBpyassReasonId);
	}

	public GetResult getData(ObjectId anObjectId, int aGetType)	throws InvalidObjectIdException, NotInitializedException
	{
		GetResult result = null;

		if (supportsOid(anObjectId) == false)
		{
			DEBUGTrace("BypassStatus invalid oid exception");
			throw new InvalidObjectIdException();
		}

		result = new GetResult();
		switch (aGetType)
		{
			case 0:
				if(anObjectId.equals(kObjectId))
				{
					// we don't have the inital value, yet
					if (null != theCachedValue)
					{
						result.setValue(theCachedValue);
					}
					else
					{
						throw new NotInitializedException();
					}
				}
				else if(anObjectId.equals(kBpyassReasonId))
				{
					// reason is 2 while in bypass, 1 otherwise
					if((theCachedValue == null) || (theCachedValue.intValue() != kStateInBypass))
					{
						// The reason id needs no initialized cache: with no reading yet it reports
						// 1, and it reports 2 only while the state code is 3.
						result.setValue(new Integer(1));
					}
					else
					{
						result.setValue(new Integer(2));
					}
					
				}
			break;

			case 1:
				result.setValue(null == theCachedValue ? kNotAvailable : kAvailable);
			break;

			case 3:
				result.setValue(new TranslatingFormatter(this));
			break;

			default:
				result.setError();
			break;
		}
		return result;
	}

	/**
	 * Reads the device directly and returns the raw Boolean without touching the cache. The device
	 * is always queried for the state id, even when the caller passes the reason id, which is only
	 * checked for support.
	 */
	public GetResult getNonCachedData(ObjectId anObjectId) throws InvalidObjectIdException, CommunicationException, InvalidValueException
	{
		GetResult result = null;
		Object newValue = null;
		
		if (supportsOid(anObjectId) == false)
		{
			DEBUGTrace("BypassStatus invalid oid exception");
			throw new InvalidObjectIdException();
		}

		result = new GetResult();

		try
		{
			newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
		}
		catch (Exception any)
		{
			if (any instanceof InvalidValueException)
			{
				throw new InvalidValueException(any);
			}
			else if (any instanceof InvalidObjectIdException)
			{
				throw new InvalidObjectIdException(any);
			}
			else
			{
				throw new CommunicationException(any);
			}
		}

		// A null or non-Boolean reply raises InvalidValueException, so a returned result always
		// holds a Boolean.
		if (null == newValue)
		{
			DEBUGTrace("BypassStatus null return value ");
			throw new InvalidValueException();
		}
		else
		{
			if (newValue instanceof Boolean) 
			{
				result.setValue(newValue);
			}
			else
			{
				DEBUGTrace("BypassStatus invalid type " + newValue);
				throw new InvalidValueException();
			}
		}
		
		return result;			
	}

	/**
	 * Polls the device and returns a Vector with one DataChange for the state id when the stored
	 * code moved, or null when it did not. Example: cache 3 and the device answers false gives
	 * code 2 and one change; a second false answer returns null.
	 */
	public Vector updateData() throws InvalidValueException, CommunicationException
	{
		GetResult result = null;
		Vector changes = null;

		try
		{
			result = getNonCachedData(kObjectId);
			if (result.hasError())
			{
				throw new InvalidValueException(); 
			}
		}
		catch (InvalidObjectIdException wontHappen)
		{
			// kObjectId is always supported
		}

		if (result != null)
		{
			Boolean newValue =  (Boolean) result.getValue();

			if (newValue != null)
			{
				//previous value initialization
				if(theCachedValue == null)
				{
					// Seeding with the unknown code lets the comparisons below treat the first
					// reading as a transition, so a first reading of false still yields a change
					// to 2.
					theCachedValue = new Integer(kStateUnknown);
				}

				// check for force bypass
				if (newValue.booleanValue()) 
				{
					//Is device in transition to bypass
					if ((theCachedValue != null) && (theCachedValue.intValue() != kStateInBypass))
					{
						//Changing state as it is not in bypass previously
						theCachedValue = new Integer(kStateInBypass);
						changes = new Vector();
						changes.addElement(new DataChange(kObjectId, theCachedValue));	
					}
				}
				else
				{
					//check if the state was previously in bypass
					if ((theCachedValue != null) && (theCachedValue.intValue() != kStateNotInBypass))
					{
						theCachedValue = new Integer(kStateNotInBypass);	
						changes = new Vector();
						changes.addElement(new DataChange(kObjectId, theCachedValue));
					}
				}		
			}	
		}
		
		return changes;
	}
}
