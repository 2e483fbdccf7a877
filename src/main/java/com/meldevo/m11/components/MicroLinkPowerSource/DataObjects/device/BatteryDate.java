/*
 * Keeps the last battery replacement date behind one object id and lets callers read it from
 * cache, refresh it from the device, or write a new one. updateData fetches through
 * getNonCachedData, which queries the device translator and turns the raw usage data into a Date
 * with a DateConverter; the cache changes only in updateData. setData converts a Date to the
 * device's Long form, writes it, then polls updateData so the cache and the returned DataChange
 * follow the write. getData answers from the cache alone and never touches the device.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.DateFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConverter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.DateConverter;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.battery.LastBatteryReplacementDate;

import java.util.Date;
import java.util.Vector;

// 1. write the value to the device
// 2. wait for the change
public class BatteryDate extends BaseDataObject implements IReadableDataObject, IUpdatableDataObject, IWritableDataObject{

	private IDeviceTranslator theDeviceTranslator;
	/**
	 * Null until the first successful updateData, which is how getData tells a date that was never
	 * read from a real one.
	 */
	private Date theCachedValue;
	private IConverter theConverter;
 	
	private static final String kDataObjectName = "BatteryDate";
	private static final ObjectId kObjectId = LastBatteryReplacementDate.kOid;
	
	public BatteryDate(IDeviceTranslator aDeviceTranslator){
		this.theDeviceTranslator = aDeviceTranslator;
		setDataObjectName(BatteryDate.kDataObjectName);
		this.setDynamic(true);
		// Registering the oid here lets every supportsOid check in this class accept kObjectId and
		// reject any other oid.
		addSupportedOid (kObjectId);
		this.theConverter = new DateConverter();		
	}
	
	public GetResult getData (ObjectId anObjectId, int aGetType)  throws InvalidObjectIdException, NotInitializedException {
		if (!supportsOid(anObjectId)) {
			DEBUG.Trace ("BatteryDate invalid oid exception");
			throw new InvalidObjectIdException ();
		}
		
		GetResult result = new GetResult();
		
		// Type 0 returns the cached Date or throws if nothing has been read yet, type 1 only
		// reports whether a value is cached, type 3 returns a formatter bound to this object, and
		// any other type gives an error result rather than an exception.
		switch (aGetType) {
		case 0:
			if (null == theCachedValue) {
				throw new NotInitializedException();
			}
			result.setValue (theCachedValue);
			break;
		case 1:
			result.setValue((null == theCachedValue) ? kNotAvailable :
				kAvailable);
			break;
		case 3:
			result.setValue(new DateFormatter(this));			
			break;
		default:
			result.setError();
			break;
		}
		return result;
	}
	
	public GetResult getNonCachedData (ObjectId anObjectId) throws InvalidObjectIdException, 
		CommunicationException,
		InvalidValueException {
		if (!supportsOid(anObjectId)) {
			DEBUG.Trace ("BatteryDate invalid oid exception");
			throw new InvalidObjectIdException ();
		}
		
		GetResult result = new GetResult();
        IUsageData newValue = null;

		try {
			newValue = theDeviceTranslator.queryDevice(BatteryDate.kObjectId.toString());			
		}
		catch (Exception any) {
			if (any instanceof InvalidValueException) {
				throw new InvalidValueException (any);
			}
			else	if (any instanceof InvalidObjectIdException) {
				throw new InvalidObjectIdException (any);
			}
			else {
				throw new CommunicationException(any);
			}
		}
		// Missing data and data the converter cannot turn into a Date both end in
		// InvalidValueException, so a returned result never holds a non-Date value.
		if (newValue != null && newValue.isDataPresent()) {
			Object convertedValue = theConverter.convertToComponentFormat (newValue);
			if (convertedValue instanceof Date) {
				result.setValue (convertedValue);
			}
			else {
				if (M11Debug.Development)
                    M11Debug.log ("BatteryDate validate failed " + newValue);
		            throw new InvalidValueException ();
            }
		}
		else {
			if (M11Debug.Development)
                M11Debug.log ("BatteryDate not present " + newValue);
		    throw new InvalidValueException ();
        }
		return result;
	}
	
	public DataChange setData (ObjectId anObjectId, Object aValue, SetResult aResult) throws InvalidObjectIdException, 
		CommunicationException,
		InvalidValueException {
		if (!supportsOid(anObjectId)) {
			DEBUG.Trace ("BatteryDate invalid oid exception");
			throw new InvalidObjectIdException ();
		}
		
		// A null result holder, a null value or a non-Date value all reach the
		// InvalidValueException at the bottom before anything is written.
		if (null != aResult && null != aValue && aValue instanceof Date) {
			DataChange aChange = null;
			int retryCount = 0;
			boolean succeeded = false;
			Object deviceValue = theConverter.convertToDeviceFormat(aValue);
			if (!(deviceValue instanceof Long))
            	throw new InvalidValueException("convertToDeviceFormat did not return a java.lang.Long");

			try
        	{
            	theDeviceTranslator.writeToDevice (BatteryDate.kObjectId.toString(),
                									(Long)deviceValue);
        	}
        	catch (Exception any) 
        	{
            	if (any instanceof InvalidObjectIdException)
                	throw new InvalidObjectIdException (any);
            	else	if (any instanceof InvalidValueException)
                	throw new InvalidValueException (any);
            	else
                	throw new CommunicationException(any);
        	}
			// This check only logs, and only in development builds; control moves on to the
			// polling below either way.
			if (!isUPSDataCurrent(BatteryDate.kObjectId, aValue) && M11Debug.Development)
            	M11Debug.log ("Expected value not yet written to UPS: " + aValue.toString());

			// Reads back up to three times, pausing 50 ms after each failed updateData, so three
			// failures cost about 150 ms before the loop ends and the last exception is dropped.
			while (retryCount < 3)
			{                           
  				try
  				{        		         	
        			updateData();
        			succeeded = true;
  				}
  				catch (Exception any)
  				{
        			try {Thread.sleep(50);} catch (Exception ignoreThis) {}
  				}

  				if (succeeded)
        			break;
        		else
        			retryCount++;
        	}    
			// The change carries whatever the cache holds after the loop, which is the previous
			// date if no read succeeded, and the result is marked successful on every path that
			// reaches here.
			aChange = new DataChange (kObjectId, theCachedValue);
			aResult.setSuccessful(true);
			return aChange;
		}
		else {
			DEBUG.Trace ("BatteryDate invalid value exception");
			throw new InvalidValueException ();
		}
			
	}
	
  	public Vector updateData() throws InvalidValueException, CommunicationException {
		GetResult result = null;
		Vector changes = null;
		
		try {
			result = getNonCachedData (kObjectId);
			if (result.hasError ()) {
				throw new InvalidValueException ();
			}
			
		}
		catch (InvalidObjectIdException wontHappen) {			
		}
		
		
		Date newValue = (Date) result.getValue ();
		// Returns null when the date is unchanged and a one-element Vector otherwise; a first read
		// always yields a change, and a repeat read of the same date yields none.
		if (null == theCachedValue ||
			!theCachedValue.equals (newValue)) {
			theCachedValue = newValue;
			changes = new Vector ();
			changes.addElement (new DataChange (kObjectId, theCachedValue));
		}
		
		return changes;
	}
}
