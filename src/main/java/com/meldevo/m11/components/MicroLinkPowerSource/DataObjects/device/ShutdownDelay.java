/*
 * Holds a numeric device setting as a decimal string. getNonCachedData reads the setting through
 * the device translator and turns its long form into text. updateData caches that text and also
 * raises the PCBE outlet group's turn-off countdown setting to at least 30 through the registered
 * outlet data model. setData parses a string into an Integer, writes it to the device, then
 * re-reads with retries so the cache and the returned DataChange follow the device.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IOutletSystem;
import com.meldevo.datamodel.ISwitchedOutletGroup;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.IndependentPowerSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.debug.M11Debug;

import java.util.Vector;

public class ShutdownDelay
	extends BaseDataObject
	implements IReadableDataObject,IUpdatableDataObject,IWritableDataObject
{
	private IDeviceTranslator			theDeviceTranslator;
	private IndependentPowerSource		thePowerSource;
	private	String								theCachedValue;

	private static final String kDataObjectName = "ShutdownDelay";
	private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.configuration.ShutdownDelay.kOid;

	public ShutdownDelay(IDeviceTranslator aDeviceTranslator,IndependentPowerSource aPowerSource)
	{
		// Tell the base class our data object name
		theDeviceTranslator = aDeviceTranslator;
		thePowerSource = aPowerSource;
		setDataObjectName(kDataObjectName);

		// Tell the base class we support this value
		setDynamic( true );
		addSupportedOid( kObjectId );

	}


	public GetResult getData(ObjectId aOid,int aGetType)
		throws InvalidObjectIdException,NotInitializedException
	{
		// Reject unsupported oids
		if (!supportsOid(aOid)) {
			if (M11Debug.Development) M11Debug.log("ShutdownDelay invalid oid exception");
			throw new InvalidObjectIdException();
		}
		GetResult result = new GetResult();
		switch (aGetType) {
			case 0 : // cached value
				if( null == theCachedValue )
					throw new NotInitializedException();
				result.setValue( theCachedValue );
				break;
			case 1 : // presence
				result.setValue(null == theCachedValue ? kNotAvailable : kAvailable);
				break;
			// This branch only logs: the result goes back with no value and without the error flag
			// set.
			case 2 : // allowed values are not supported
				M11Debug.log("!!!!!!!!!!!!Tried to get allowed values from ShutdownDelay!!!!!!!!");
				break;
			case 3 : // formatter
				result.setValue(new NumberFormatter(this));
				break;
			default :
				result.setError();
				break;
	    }
		return result;
    }


	/**
	 * getNonCachedData()
	 *
	 * Retrieves ups data and returns as a string value. The value is null if the data is not a number.
	 *
	 * @param aObjectId - the oid of the data value to retrieve
	 *
	 * @returns GetResult holding the string value
	 */
	@Override
	public GetResult getNonCachedData(ObjectId aObjectId) throws InvalidObjectIdException, CommunicationException, InvalidValueException
	{
		if (!supportsOid(aObjectId)) {
			if (M11Debug.Development) M11Debug.log("ShutdownDelay invalid oid exception");
			throw new InvalidObjectIdException();
		}
		GetResult result = new GetResult();
		String newValue = null;

		// The whole read sits inside the try, so the InvalidValueException thrown for missing data
		// also passes through the catch and is rewrapped as a new InvalidValueException.
		try {
	                                  IUsageData usageData = theDeviceTranslator.queryDevice(kObjectId.toString());
                                                                                                                                                
                                 if (usageData == null||!usageData.isDataPresent()) {
					if (M11Debug.Critical) M11Debug.log("ShutdownDelay not present ");
							throw new InvalidValueException();
				}
				// A reading with no long form leaves newValue null. In that case the result
				// carries a null value rather than raising an exception, and updateData then
				// caches null.
				if (usageData.toLong()!=null){
					newValue = usageData.toLong().toString();
					if (M11Debug.Development) M11Debug.log("ShutdownDelay received "+usageData.toString());
				}
				else {
					if (M11Debug.Development) M11Debug.log("ShutdownDelay invalid data type "+usageData.toString());
				}
		} catch (Exception any) {
			if (M11Debug.Development) M11Debug.log(any);
			if (any instanceof InvalidValueException)
				throw new InvalidValueException(any);
			if (any instanceof InvalidObjectIdException)
				throw new InvalidObjectIdException(any);
			throw new CommunicationException(any);
		}

	result.setValue(newValue);                                       
	return result;
	}


	public DataChange setData(ObjectId aObjectId, Object aValue, SetResult aResult)
		throws InvalidObjectIdException, CommunicationException, InvalidValueException
	{
		DataChange aChange = null;
		if (!supportsOid(aObjectId)) {
			if (M11Debug.Development) M11Debug.log("ShutdownDelay invalid oid exception");
			throw new InvalidObjectIdException();
		}
		if( null != aResult &&  null != aValue && aValue instanceof String ) {
			try {
			// The Integer is parsed inside the try, so text such as "abc" raises a
			// NumberFormatException. That exception is caught below and reported as a
			// CommunicationException, not an invalid value.
			theDeviceTranslator.writeToDevice(kObjectId.toString(), new Integer(aValue.toString()));
			}
			catch (Exception any) {
				if (any instanceof InvalidObjectIdException)
					throw new InvalidObjectIdException(any);
					if (any instanceof InvalidValueException)
						throw new InvalidValueException(any);
						throw new CommunicationException(any);
				}
				
					// the written value may not be readable right away, so give the update a couple of tries
			for (int aRetry = 0; aRetry < 3; aRetry++) {
				try {
					updateData();
					break;
				}
				catch (Exception any) {
					try {
						Thread.sleep( 50 );
					}
					catch (Exception anything) {;}
				}
			}
			aChange = new DataChange(kObjectId,theCachedValue);
			// Success is reported once the write has not thrown, whatever the re-reads produced.
			aResult.setSuccessful(true);
			return aChange;
		}
		else
		{
			// Reached when aResult or aValue is null or the value is not a String.
			if (M11Debug.Development) M11Debug.log("ShutdownDelay invalid value exception");
			throw new InvalidValueException();
		}
	}




	/**
	 * updateData()
	 *
	 *
	           Reads the ups value and returns the changes to the cached value, or null if there are none.
	           Also keeps the turn-off countdown of the PCBE outlet group at 30 or more.
	 */
	public Vector updateData() throws InvalidValueException, CommunicationException
	{
		GetResult result = null;
		Vector changes = null;

		try {
			result = getNonCachedData(kObjectId);
			if( result.hasError() )
				throw new InvalidValueException();
  	    } catch (InvalidObjectIdException wontHappen) {;}

		String newValue = (String) result.getValue();
		// Returns null, not an empty vector, when the value is unchanged. The first successful
		// read always counts as a change.
		if (null == theCachedValue || !theCachedValue.equals(newValue)) {
			theCachedValue = newValue;
			changes = new Vector<>();
			changes.addElement(new DataChange(kObjectId,theCachedValue));
		}

		// This check runs on every update, changed or not, and is skipped when no outlet system is
		// registered. For example, a countdown setting of 10 is raised to 30, while 45 is left as
		// it is.
		IOutletSystem outletSystem = (IOutletSystem) DataModelRegistry.getDataModel(IOutletSystem.class);
		if (null != outletSystem) {
			ISwitchedOutletGroup pcbeOutlet = outletSystem.getPCBEOutletGroup();
			if (pcbeOutlet.getTurnOffCountdownSetting() < 30) {
				pcbeOutlet.setTurnOffCountdownSetting(30);
			}
		}

		return changes;
	}

}
