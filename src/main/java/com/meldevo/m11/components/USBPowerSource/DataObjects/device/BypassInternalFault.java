/*
 * Tracks the device's internal fault flag as a cached Boolean. Polling runs from updateData
 * through getNonCachedData to a translator query, and a new or differing reading replaces
 * theCachedValue and is reported as one DataChange. getData reads only the cache, so type 0 needs
 * a prior successful update.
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
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.ds.powersource.bypass.InternalFaultState;

import java.util.Vector;

//Data Object for InternalFault from USB Device 
public class BypassInternalFault extends BaseDataObject implements IReadableDataObject, IUpdatableDataObject 
{

	private IDeviceTranslator theDeviceTranslator;
	/**
	 * Null means no reading yet; while it stays null, getData type 0 throws
	 * NotInitializedException and type 1 reports not available.
	 */
	private Boolean theCachedValue;
	private static final String kDataObjectName = "BypassInternalFaultState";
	private static final ObjectId kObjectId = InternalFaultState.kOid;
	

	/**
	 * Constructor for BypassInternalFault.
	 * @param aDeviceTranslator
	 */
	public BypassInternalFault(IDeviceTranslator aDeviceTranslator)
	{
		// Initialize all class properties
		theDeviceTranslator = aDeviceTranslator;
		setDataObjectName(kDataObjectName);
		setDynamic(true);
		addSupportedOid(kObjectId);
	}

	public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException, NotInitializedException 
	{
		GetResult result = null;

		// check if we support the Oid
		if (supportsOid(anObjectId) == false)
		{
			com.meldevo.m11.debug.DEBUG.Trace("BypassInternalFaultState invalid oid exception");
			throw new InvalidObjectIdException();
		}

		result = new GetResult();
		// Unknown get types, including 2, which this object does not handle, produce an error
		// result rather than an exception.
		switch (aGetType)
		{
			case 0:
				
				// we don't have the initial value, yet
				if (null == theCachedValue)
				{
					throw new NotInitializedException();
				}
				else
				{
					result.setValue(theCachedValue);
				}
			break;

			case 1:
				result.setValue(null == theCachedValue ? kNotAvailable : kAvailable);
			break;

			case 3:
				result.setValue(new NumberFormatter(this));
			break;

			default:
				result.setError();
			break;
		}
		return result;
	}

	public GetResult getNonCachedData(ObjectId anObjectId) throws InvalidObjectIdException, CommunicationException,
	                                                              InvalidValueException 
    {
		GetResult result = null;
		Object newValue = null;

		// check if we support the Oid
		if (supportsOid(anObjectId) == false)
		{
			com.meldevo.m11.debug.DEBUG.Trace("BypassInternalFaultState invalid oid exception");
			throw new InvalidObjectIdException();
		}

		result = new GetResult();

		try
		{
			// The query always uses this object's single id; the argument is only checked for
			// support above.
			newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
		}
		catch (Exception any) 
		{
			// Known exception types keep their type when rewrapped; every other failure from the
			// translator is reported as a CommunicationException.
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

		
		// Null and non-Boolean replies both fail this test and raise InvalidValueException, so a
		// returned result always holds a Boolean.
		if (newValue instanceof Boolean) 
		{
			result.setValue(newValue);
		}
		else
		{
			com.meldevo.m11.debug.DEBUG.Trace("BypassInternalFaultState invalid type " + newValue);
			throw new InvalidValueException();
		}

		return result;
	}

	/**
	 * Returns null when the reading matches the cache. On the first poll the cache is null, so any
	 * reading, for example FALSE, is stored and returned as a single change.
	 */
	public Vector updateData() throws InvalidValueException, CommunicationException 
	{
		// initialize objects
		GetResult result = null;
		Vector changes = null;
		Boolean newValue = null;

		// get current (non-cached) data from the device
		try 
		{
			result = getNonCachedData(kObjectId);
			// A result flagged as error is raised as InvalidValueException before the cache is
			// touched.
			if (result.hasError()) { throw new InvalidValueException(); }
		} 
		catch (InvalidObjectIdException wontHappen) 
		{
			// kObjectId is always supported
		}
		newValue = (Boolean) result.getValue();

		// now update the internal object and signal that we have a change
		if ((null == theCachedValue) ||  (! theCachedValue.equals(newValue)))
		{
			theCachedValue = newValue;
			changes = new Vector();
			changes.addElement(new DataChange(kObjectId, theCachedValue));
		}
		return changes;
	}
}
