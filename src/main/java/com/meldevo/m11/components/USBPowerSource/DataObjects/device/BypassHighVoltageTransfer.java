/*
 * Caches the upper bypass voltage limit, which the device reports and accepts as a String, and
 * lets it be read, polled and written. updateData fills theCachedValue from getNonCachedData and
 * reports a change when the text differs. getData serves from that cache, or asks the translator
 * for the allowed values. setData writes the new String to the device, then refreshes the cache
 * through updateData before building its change, so the change carries what the device reports
 * back rather than the value passed in.
 */
package com.meldevo.m11.components.USBPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.ds.powersource.bypass.UpperBypassLimit;

import java.util.Vector;

public class BypassHighVoltageTransfer extends BaseDataObject implements IReadableDataObject, IUpdatableDataObject, IWritableDataObject
{
	private IDeviceTranslator theDeviceTranslator;
	private IPowerSourceDataSource thePowerSource;
	private static final String kDataObjectName = "Bypass High Voltage Transfer";
	private static final ObjectId kObjectId = UpperBypassLimit.kOid;
	/**
	 * Kept as the device's String and compared with equals; null until the first successful
	 * updateData.
	 */
	private String theCachedValue;
	
	public BypassHighVoltageTransfer(IDeviceTranslator aDeviceTranslator, IPowerSourceDataSource aPowerSource)
	{  
		thePowerSource = aPowerSource;
		theDeviceTranslator = aDeviceTranslator;
		setDataObjectName(kDataObjectName);
		setDynamic(true);
		addSupportedOid(kObjectId);
	}

	public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException, NotInitializedException
	{
		GetResult result = null;

		if (supportsOid(anObjectId) == false)
		{
			com.meldevo.m11.debug.DEBUG.Trace("Bypass High Voltage Transfer invalid oid exception");
			throw new InvalidObjectIdException();
		}

		result = new GetResult();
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

			// Type 2 is answered by the translator on each call rather than from the cache, so it
			// does not depend on any update having run.
			case 2:
				// Get the string of allowable values and send it along
				result.setValue(theDeviceTranslator.getAllowedValues(kObjectId.toString()));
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

	public GetResult getNonCachedData(ObjectId anObjectId) throws InvalidObjectIdException, CommunicationException, InvalidValueException
	{
		GetResult result = null;
		Object newValue = null;
	
		// check if we support the Oid
		if (supportsOid(anObjectId) == false)
		{
			com.meldevo.m11.debug.DEBUG.Trace("Bypass High Voltage Transfer invalid oid exception");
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
		// Only a String reply is accepted; null and other types become InvalidValueException.
		if (newValue instanceof String)
		{
			result.setValue(newValue);
		}
		else
		{
	
			com.meldevo.m11.debug.DEBUG.Trace("Bypass High Voltage Transfer invalid type " + newValue);
			throw new InvalidValueException();
		}

		return result;
	}

	/**
	 * Requires a non-null SetResult and a String value, otherwise throws InvalidValueException
	 * without writing. Failures of the device write are rewrapped the same way as those of a
	 * query.
	 */
	public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult) throws InvalidObjectIdException,	CommunicationException, InvalidValueException
	{
		DataChange aChange = null;

		//First check if we support this Oid
		if (supportsOid(anObjectId) == false)
		{
			com.meldevo.m11.debug.DEBUG.Trace("Bypass High Voltage Transfer invalid oid exception");
			throw new InvalidObjectIdException();
		}

		if ((null != aResult) && (null != aValue) && (aValue instanceof String)) 
		{
			// set the value in device
			try
			{
				theDeviceTranslator.writeToDevice(kObjectId.toString(), aValue);	
			}
			catch (Exception any)
			{
				if (any instanceof InvalidObjectIdException)
				{
					throw new InvalidObjectIdException(any);
				}
				else if (any instanceof InvalidValueException)
				{
					throw new InvalidValueException(any);
				}
				else
				{
					throw new CommunicationException(any);
				}
			}

			// refresh the cached value, retrying a few times on failure
			int maxtries = 3;
			// Up to three refresh attempts with a 50 ms pause after each failure; the first
			// success breaks out. If all three fail, their exceptions are dropped and the change
			// below carries the value cached before the write, or null if there was none.
			for (int attempt=0; (attempt<maxtries); attempt++)
			{
				try
				{
					updateData();
					break;
				}
				catch (Exception ioe)
				{
					final int kExecutionDelay = 50;
					try
					{
						Thread.sleep(kExecutionDelay);
					}
					catch(Exception e)
					{
						// intentionally blank
					}
				}		
			}

			// The write has already succeeded at this point, so success is reported even when
			// every refresh failed.
			aChange = new DataChange(kObjectId, theCachedValue);
			aResult.setSuccessful(true);	
		}
		else
		{
			com.meldevo.m11.debug.DEBUG.Trace("Bypass High Voltage Transfer invalid value exception");
			throw new InvalidValueException();
		}
		return aChange;
	}
	
	/**
	 * Returns one DataChange when the text differs from the cache or the cache is empty, else
	 * null; for example a cached value equal to the new reading returns null.
	 */
	public Vector updateData() throws InvalidValueException, CommunicationException
	{
		GetResult result = null;
		String newValue = null;
		Vector changes = null;

		// get current (non-cached) data from the device
		try
		{
			result = getNonCachedData(kObjectId);
			// An error flag is raised as InvalidValueException so the cache is left unchanged.
			if (result.hasError()) { throw new InvalidValueException(); }
		}
		catch(InvalidObjectIdException wontHappen)
		{
			// kObjectId is always supported
		}
		newValue = (String) result.getValue();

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
