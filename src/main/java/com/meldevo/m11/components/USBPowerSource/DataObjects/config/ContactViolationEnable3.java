package com.meldevo.m11.components.USBPowerSource.DataObjects.config;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.Availability;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConfiguration;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;

/** 
 * Implementation of the
 * Contact Violation Enablement data object.
 */
public class ContactViolationEnable3 extends BaseDataObject implements IReadableDataObject, IWritableDataObject

{
	//==============================================

	// 	theCurrentValue - Storage variable for the data requester to store the current value
	//	thePermanentStorage - Storage variable for the permanent storage area used to store settings
	//	theComponentId - ComponentId.
	//==============================================

	private	String				theCurrentValue		=	null;
	private IPermanentStorage 	thePermanentStorage;
	private ComponentID			theComponentId;

	//==============================================
	
	//		kObjectId - DataSource object identifier
	//==============================================

	private static final ObjectId kObjectId = com.meldevo.m11.ds.environment.contacts.ContactViolationEnable3.kOid;
 	/**
 	 * Reads and writes use the same key, so changing it hides any value already stored under the
 	 * old one.
 	 */
 	private static final String kConfigurationKey = "ContactViolationEnable3";
 	private static final String kDataObjectName = "ContactViolationEnable3";
	/**
	 * This value is reported when permanent storage throws StorageEntryException on read.
	 */
	private static final boolean kDefaultValue = false;
	/**
	 * This is null until the first type-0 read loads it from storage or setData stores a value.
	 * Later reads are served from here without touching storage.
	 */
	private Boolean theCachedValue;
	
	//==============================================
	
	//		Constructors
	//==============================================
	//	ContactViolationEnable3
	//==============================================
	public	ContactViolationEnable3(IConfiguration	aConfiguration)
	{
		// Only kObjectId is accepted. getData, getNonCachedData and setData throw
		// InvalidObjectIdException for null or any other OID.
		thePermanentStorage = aConfiguration.getPermanentStorage();
		theComponentId = aConfiguration.getComponentId();
		setDataObjectName(kDataObjectName);
		addSupportedOid(kObjectId);
	}		//	ContactViolationEnable3

	/**
	 * Returns a GetResult object which contains the processed data associated with the <code>anObjectId</code> parameter.
	 * @param anObjectId The Object Id
	 * @return a GetResult object which contains the processed data associated with <code>anObjectId</code>
	 * @throws InvalidObjectIdException The object id passed in does not match the OID of this data object.
	 */
	public GetResult getData(ObjectId anObjectId, int aGetType)
			throws InvalidObjectIdException,
				   NotInitializedException
	{
		//
		//	Only handle Getting this OID
		//
		if ((anObjectId != null) && (anObjectId.equals(kObjectId)))
		{
			GetResult ret_value = new GetResult();
			// Type 0 returns the value, type 1 its availability, and any other type an error
			// result.
			switch (aGetType) {
			default:
				ret_value.setError(); // getData() does not return requested values.
				break;
			case 0:
				if (theCachedValue == null) {
					try {
						// The result from storage replaces the empty GetResult built above.
						ret_value = getNonCachedData(kObjectId);
						theCachedValue = (Boolean)ret_value.getValue();
					} catch (Exception wontHappen) {
						DEBUG.Trace("ContactViolationEnable3 Exception");
					}
				}
				if (theCachedValue == null) {
					ret_value.setError();
				} else {
					ret_value.setValue(new Boolean(theCachedValue.booleanValue()));
				}
				break;
			case 1:
				// This is true only after a type-0 read or a setData has filled the cache. A
				// type-1 read never loads it.
				ret_value.setValue(new Availability(theCachedValue!=null));
				break;
			}
			return ret_value;
		} else {
			throw new InvalidObjectIdException();
		}
	} // end getData

	public GetResult getNonCachedData(ObjectId anObjectId)
			throws InvalidObjectIdException,
				   CommunicationException
	{
		//
		// Only handle this OID
		//
		if ((anObjectId != null) && (anObjectId.equals(kObjectId)))
		{
			GetResult result = new GetResult();
			// Starting from the default means a StorageEntryException leaves false in the result.
			Boolean new_value = new Boolean(kDefaultValue); //Build the actual value
			try {
				new_value=(Boolean)thePermanentStorage.readData(theComponentId,kConfigurationKey);
			} catch (StorageEntryException e) {
				//Value not valid.  Just use default value
			}
			result.setValue(new_value);
			return result;
		} else {
			throw new InvalidObjectIdException();
		}
	} // end getNonCachedData
	
	/** Sets the data value for the object identified by anObjectId and returns a DataChange
	 * describing the change, or null if the value did not change.
	 * @param anObjectId The Object Id
	 * @return a DataChange object which contains the data associated with anObjectId, or null.
	 * @throws InvalidObjectIdException The object id passed in does not match the OID of this data object.
	 */
	public	DataChange setData (ObjectId anObjectId, Object aValue, SetResult aResult)
			throws InvalidObjectIdException,
				   CommunicationException,
				   InvalidValueException
	{

		if ((anObjectId != null) && (anObjectId.equals(kObjectId)))
		{
			//anObjectId is always the OID for this object
			if ((aValue != null) && (aValue instanceof Boolean))
			{
				Boolean tmpValue = (Boolean)aValue;
				DataChange aDataChange=null;
				try {
					// Storage is written only when the cache is empty or the value differs, so the
					// first set always writes. An equal value returns null but still reports
					// success.
					if(null == theCachedValue || !tmpValue.equals(theCachedValue)){
						// Storage is written before the cache, so a failed write leaves the cached
						// value unchanged.
						thePermanentStorage.writeData(theComponentId,kConfigurationKey,aValue);
						theCachedValue = tmpValue;
						aDataChange = new DataChange(anObjectId,theCachedValue);
					}
					aResult.setSuccessful(true);
					return aDataChange;

				} catch (com.meldevo.m11.arch.storage.StorageEntryException e) {
					DEBUG.Trace("ContactViolationEnable3 Storage Entry Exception");
					// The failure is flagged on aResult before being rethrown as
					// CommunicationException.
					aResult.setSuccessful(false);
					throw new CommunicationException(e);
				}
			} else {
				// Null or non-Boolean values are rejected without touching storage or the cache.
				throw new InvalidValueException();
			}
		} else {
			throw new InvalidObjectIdException();
		}
	}
	
} // ContactViolationEnable3
			
// end class ContactViolationEnable3
