/*
 * Reports the battery voltage as a Float behind one object id, substituting zero while the battery
 * is flagged as disconnected. getNonCachedData first asks the power-source data source for the
 * disconnected flag and queries the device translator only when that flag is false, converting the
 * raw usage data through a FloatConverter. updateData caches the reading and reports a DataChange
 * when it differs. getData serves reads from that cache without touching the device.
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
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConverter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.FloatConverter;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.battery.BatteryDisconnected;

import java.util.Vector;

public class BatteryVoltage extends BaseDataObject implements IReadableDataObject, IUpdatableDataObject {

	private IDeviceTranslator theDeviceTranslator;
	/**
	 * Consulted on every uncached read for the disconnected flag before the device is queried.
	 */
	private IPowerSourceDataSource thePowerSource;
	/**
	 * Null until the first successful updateData, so type 0 reads throw NotInitializedException
	 * until then.
	 */
	private Float theCachedValue;
	private IConverter theConverter;
 	
	private static final String kDataObjectName = "BatteryVoltage";
	private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.battery.BatteryVoltage.kOid;	
	private static final ObjectId kBatteryDisconnectOid = BatteryDisconnected.kOid; 
	/**
	 * Reported in place of a device reading while the battery is flagged as disconnected.
	 */
	private static final Float kDisconnectedBatteryDefault = new Float(0); 
	
	public BatteryVoltage(IDeviceTranslator aDeviceTranslator, IPowerSourceDataSource aPowerSource){
		this.thePowerSource = aPowerSource;
		this.theDeviceTranslator = aDeviceTranslator;
		this.setDataObjectName(BatteryVoltage.kDataObjectName);
		this.setDynamic(true);
		addSupportedOid (kObjectId);
		this.theConverter = new FloatConverter(new Integer(-2));
	}
	
	public GetResult getData (ObjectId anObjectId, int aGetType)  throws InvalidObjectIdException, NotInitializedException {
		if (!supportsOid(anObjectId)) {
			DEBUG.Trace ("BatteryVoltage invalid oid exception");
			throw new InvalidObjectIdException ();
		}
		
		GetResult result = new GetResult();
		
		// Type 0 returns the cached Float, 1 reports availability, 3 returns a NumberFormatter for
		// this object, and any other type sets an error.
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
			result.setValue(new NumberFormatter(this));			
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
			DEBUG.Trace ("BatteryVoltage invalid oid exception");
			throw new InvalidObjectIdException ();
		}
		
		// Any exception or error result from the flag lookup leaves this FALSE, so the device is
		// then queried as if the battery were connected.
		Boolean batteryDisconnected = Boolean.FALSE;
		try
        {
            GetResult batteryDisc = thePowerSource.get(BatteryVoltage.kBatteryDisconnectOid);
            if (!batteryDisc.hasError())
            {
                batteryDisconnected = (Boolean) batteryDisc.getValue();
            }
        }
        catch (Exception ignore) {}

        GetResult result = new GetResult();
        IUsageData newValue = null;

        if (!batteryDisconnected)
        {
            try {
                newValue = theDeviceTranslator.queryDevice(BatteryVoltage.kObjectId.toString());
            }
            catch (Exception any) {
                if (any instanceof InvalidValueException) {
                    throw new InvalidValueException (any);
                }
                else if (any instanceof InvalidObjectIdException) {
                    throw new InvalidObjectIdException (any);
                }
                else {
                    throw new CommunicationException(any);
                }
            }
            // Missing data and a converter result that is not a Float both become
            // InvalidValueException, so a returned result never holds another type.
            if (newValue != null && newValue.isDataPresent()) {
            	Object convertedValue = theConverter.convertToComponentFormat (newValue);
				if (convertedValue instanceof Float) {
					result.setValue (convertedValue);
				}
				else {
					if (M11Debug.Development)
                    	M11Debug.log ("BatteryVoltage validate failed " + newValue);
		            	throw new InvalidValueException ();
            	}
            }
            else {
                if (M11Debug.Development)
                    M11Debug.log ("BatteryVoltage not present " + newValue);
                throw new InvalidValueException ();
            }
        }
        else
        {
            // Skips the device entirely; for example, a disconnect after a reading of 13.2 makes
            // the next updateData cache 0.0 and report that as a change.
            result.setValue(BatteryVoltage.kDisconnectedBatteryDefault);
        }
		return result;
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
		
		Float newValue = (Float) result.getValue ();
		// Float.equals compares bit patterns, so a repeat of the same reading returns null while
		// any different value returns a one-element Vector.
		if (null == theCachedValue ||
			!theCachedValue.equals (newValue)) {
			theCachedValue = newValue;
			changes = new Vector ();
			changes.addElement (new DataChange (kObjectId, theCachedValue));
		}
		
		return changes;
	}
 }
