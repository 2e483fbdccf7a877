/*
 * Mirrors one device configuration setting as a letter, "H", "M" or "L", matched to the device
 * codes 1, 2 and 4. A single ValueValidatorConverter both converts and validates between the two
 * forms. updateData reads a fresh value through getNonCachedData, which queries the device
 * translator, converts and validates the reading, then stores it in the cached string. getData
 * answers from that cache. setData converts a letter to its device code, writes it, then re-reads
 * through updateData so the cache and the returned DataChange follow the device. When built with
 * the variable flag off, only "H"/1 is set up, and reads return "H" without querying the device.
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
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConverter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IValidator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.ValueValidatorConverter;
import com.meldevo.m11.debug.M11Debug;

import java.util.Vector;

public class Sensitivity
	extends BaseDataObject
	implements IReadableDataObject,IUpdatableDataObject,IWritableDataObject
{
	private static final String  kDataObjectName  = "Sensitivity";
	private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.configuration.Sensitivity.kOid;

	private IDeviceTranslator			theDeviceTranslator;
	private	String							theCachedValue;
	private IConverter					theConverter;
	private IValidator					theValidator;
	private ValueValidatorConverter		theValidatorConverter;
	/**
	 * When false, only the "H"/kNormal pair is registered, and getNonCachedData returns "H"
	 * without any device traffic.
	 */
	private boolean							theVariableFlag;

	/**
	 * Device-side codes, paired by array position with the letters built in the constructor.
	 */
	private static final int kNormal = 1;
	private static final int kReduced = 2;
	private static final int kLow = 4;

	public Sensitivity(IDeviceTranslator aDeviceTranslator,boolean aVariableFlag)
	{
		// Tell the base class our data object name
		theDeviceTranslator = aDeviceTranslator;
		setDataObjectName(kDataObjectName);

		// Tell the base class we support this value
		setDynamic( true );
		addSupportedOid( kObjectId );
		theVariableFlag = aVariableFlag;

		// Now setup the value conversion and validation
		Object[] microlink_values = null;
		Object[] m11_values = null;
		
		// The two arrays are parallel: index i of microlink_values pairs with index i of
		// m11_values. For example, kReduced (2) at index 1 pairs with "M". Reordering one array
		// without the other changes the mapping.
		if (theVariableFlag)
		{
			microlink_values = new Integer[3];
			microlink_values[0] = new Integer( kNormal);
			microlink_values[1] = new Integer( kReduced);
			microlink_values[2] = new Integer( kLow);

			m11_values = new String[3];
			m11_values[0] = "H";
			m11_values[1] = "M";
			m11_values[2] = "L";
		}
		else
		{
			microlink_values = new Integer[1];
			microlink_values[0] = new Integer( kNormal);

			m11_values = new String[1];
			m11_values[0] = "H";
		}

		// One object serves as both converter and validator, so conversion and validation work
		// from the same two value lists.
		theValidatorConverter = new ValueValidatorConverter(m11_values,microlink_values);
		theValidator = theValidatorConverter;
		theConverter = theValidatorConverter;
	}


	/**
	 * getData()
	 *
	 * Retrieves the cached value or information about it.
	 *
	 *
	 * @param aOid - objectId of value to retrieve
	 * @param aGetType - type of data to be retrieved.
	 *
	 * @returns GetResult class - contains value and error determination;
	 *					throws a NotInitializedException if the cached value is requested before it was updated
	 */
	public GetResult getData(ObjectId aOid,int aGetType)
		throws InvalidObjectIdException,NotInitializedException
	{
		// Reject unsupported oids
		if (!supportsOid(aOid)) {
			if (M11Debug.Development) M11Debug.log("Sensitivity invalid oid exception");
			throw new InvalidObjectIdException();
		}
		GetResult result = new GetResult();
		// Request codes: 0 is the cached value, 1 is presence, 2 is the allowed values and 3 is a
		// formatter. Any other code returns a result with its error flag set rather than throwing.
		switch (aGetType) {
			case 0 : // cached value
				// The cache stays null until updateData has stored a value for the first time.
				if( null == theCachedValue )
					throw new NotInitializedException();
				result.setValue( theCachedValue );
				break;
			case 1 : // presence
				// Presence reflects only whether the cache has been filled; the device is not
				// asked.
				result.setValue( null == theCachedValue ? kNotAvailable : kAvailable );
				break;
			case 2 : // allowed values
				result.setValue(theValidatorConverter.getAllowedValues());
				break;

			case 3 : // formatter
				result.setValue(new TranslatingFormatter(this));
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
		 * Retrieves ups data and returns it in the component format.
		 *
		 * @param aObjectId - the oid of the data value to retrieve
		 *
		 * @returns GetResult holding the converted value
		 */
		@Override
		public GetResult getNonCachedData(ObjectId aObjectId) throws InvalidObjectIdException, CommunicationException, InvalidValueException
		{
			if (!supportsOid(aObjectId)) {
				if (M11Debug.Development) M11Debug.log("Sensitivity invalid oid exception");
				throw new InvalidObjectIdException();
			}
			GetResult result = new GetResult();
			
			// With the variable flag off, the answer is fixed at "H" and the device is never
			// queried.
			if (!theVariableFlag) {
				result.setValue("H");
				return result;
			}
			
			//************ Attempt to read new value from device ***************

			IUsageData newValue = null;

			// Failures from the translator are rewrapped so that callers see only the three
			// declared exception types; anything else becomes a CommunicationException.
			try {
				newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
			}
			catch (Exception any) {
				if (any instanceof InvalidValueException)
					throw new InvalidValueException(any);
				if (any instanceof InvalidObjectIdException)
					throw new InvalidObjectIdException(any);
				throw new CommunicationException(any);
			}
                                                                     
			// Missing data is reported as an invalid value, not as a communication failure.
			if (newValue == null||!newValue.isDataPresent()) {
				if (M11Debug.Development) M11Debug.log("Sensitivity not present "+newValue);
				throw new InvalidValueException();
			}
			
			// The raw reading is converted to its letter first and then checked by the validator;
			// if the check fails, an InvalidValueException is thrown instead of returning the
			// value.
			Object convertedValue = theConverter.convertToComponentFormat(newValue);
			if (!theValidator.validateValue(convertedValue)) {
				if (M11Debug.Development) M11Debug.log("Sensitivity validate failed "+newValue);
					throw new InvalidValueException();
			}
			result.setValue(convertedValue);
			return result;
		}

	public DataChange setData( ObjectId aObjectId, Object aValue, SetResult aResult )
		throws InvalidObjectIdException, CommunicationException, InvalidValueException
	{
		DataChange aChange = null;
		
		if( !supportsOid( aObjectId ) ) {
			if (M11Debug.Development) M11Debug.log("Sensitivity invalid oid exception");
			throw new InvalidObjectIdException();
		}
		
		// aResult must be non-null because it receives the success flag, and the value must be a
		// String letter such as "M".
		if( null == aResult ||  null == aValue || !( aValue instanceof String ) )
			{
				if (M11Debug.Development) M11Debug.log("Sensitivity invalid value exception");
				throw new InvalidValueException();
			}
		
		Object convertedValue = theConverter.convertToDeviceFormat(aValue);
		// writeToDevice takes an Integer, so a conversion that yields any other type is rejected
		// before the write.
		if (! (convertedValue instanceof Integer))
			throw new InvalidValueException("convertToDeviceFormat did not return a Integer");
		try {
			theDeviceTranslator.writeToDevice(kObjectId.toString(),(Integer)convertedValue);
		}
		catch (Exception any) {
			if (any instanceof InvalidObjectIdException)
				throw new InvalidObjectIdException(any);
			if (any instanceof InvalidValueException)
				throw new InvalidValueException(any);
			throw new CommunicationException(any);
		}
		
		// the written value may not be readable right away, so give the update a couple of tries
		if (!isUPSDataCurrent(kObjectId,aValue) &&  M11Debug.Development)  M11Debug.log("Expected value not yet written to UPS: "+aValue.toString());
		// Up to three re-reads, each failure followed by a 50 ms pause; the first success ends the
		// loop. If all three fail, the exceptions are swallowed and the cache keeps its previous
		// value, which then goes into the DataChange.
		for( int aRetry = 0; aRetry < 3; aRetry++ ) {
			try {
				updateData();
				break;
			} catch (Exception any) {
				try {
					Thread.sleep( 50 );
				} catch (Exception anything) {;}
			}
		}
		aChange = new DataChange(kObjectId,theCachedValue);
		
		// Success is reported as soon as the write did not throw, whether or not a re-read
		// succeeded.
		aResult.setSuccessful( true );
		return aChange;
	}




	/**
	 * updateData()
	 *
	 *
	           Reads the ups value and returns the changes to the cached value.
	 */
	public Vector<DataChange> updateData() throws InvalidValueException, CommunicationException
	{
		GetResult result = null;
		Vector<DataChange> changes = new Vector<DataChange>();
		try {
				// kObjectId is the oid registered in the constructor, so the oid check in
				// getNonCachedData passes for it.
				result = getNonCachedData(kObjectId);
				if( result.hasError() )
					throw new InvalidValueException();
		} catch( InvalidObjectIdException wontHappen ) {;}
		String newValue = (String) result.getValue();
		// At most one change is returned, and the vector is empty when the value is unchanged. For
		// example, if the cache is "H" and the device now reports "M", the cache becomes "M" and
		// one DataChange is added.
		if( null == theCachedValue || !theCachedValue.equals( newValue ) ) {
			if (M11Debug.Development) M11Debug.log("New Sensitivity value = " + newValue);
			theCachedValue = newValue;
			changes.addElement(new DataChange(kObjectId,theCachedValue));
		}
		return changes;
	}

}
