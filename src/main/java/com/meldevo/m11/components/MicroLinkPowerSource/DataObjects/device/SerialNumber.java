/*
 * Exposes the device's serial number as a read-only string. updateData fetches it through
 * getNonCachedData, which queries the device translator, checks that data is present and passes it
 * through a StringValidator. The cached value is replaced only when the new reading differs.
 * getData then answers from that cache or hands out a formatter. There is no write path.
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
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.SimpleFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IValidator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.StringValidator;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.debug.M11Debug;

import java.util.Vector;

/**
 * Presents the serial number of the ups.
 *
 *
 */
public class SerialNumber extends BaseDataObject implements IReadableDataObject,IUpdatableDataObject
{
	private IDeviceTranslator 		theDeviceTranslator;
	private	String				theCachedValue;
	private IValidator			theValidator;
	private static final String kDataObjectName = "SerialNumber";
	private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.identification.SerialNumber.kOid;
	
	public SerialNumber(IDeviceTranslator aDeviceTranslator)
	{
		// Tell the base class our data object name
		theDeviceTranslator = aDeviceTranslator;
		setDataObjectName(kDataObjectName);

		// Tell the base class we support this value
		setDynamic( true );
		addSupportedOid( kObjectId );

		// Every serial number read from the device must pass this validator before it is returned
		// or cached.
		theValidator = new StringValidator( 1, 16, 8 , null );
	}


	public GetResult getData(ObjectId aOid,int aGetType)
		throws InvalidObjectIdException,NotInitializedException
		{

			// Reject unsupported oids
			if( !supportsOid( aOid ) ) {
				DEBUG.Trace("SerialNumber invalid oid exception");
				throw new InvalidObjectIdException();
			}
			GetResult result = new GetResult();
			// Only codes 0 (cached value), 1 (presence) and 3 (formatter) are handled. Code 2,
			// allowed values, falls to the default branch and gets an error result.
			switch( aGetType )
			{
				case 0 : // cached value
					// The cache stays null until updateData has succeeded once.
					if( null == theCachedValue )
						throw new NotInitializedException();
					result.setValue( theCachedValue );
					break;
				case 1 : // presence
					result.setValue(null == theCachedValue ? kNotAvailable : kAvailable);
					break;
				case 3 : // formatter
					result.setValue(new SimpleFormatter(this));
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
		 * Retrieves ups data and returns as a string value.
		 *
		 * @param aObjectId - the oid of the data value to retrieve
		 *
		 * @returns GetResult holding the string value
		 */
		@Override
		public GetResult getNonCachedData(ObjectId aObjectId) throws InvalidObjectIdException, CommunicationException, InvalidValueException
		{
			if (!supportsOid(aObjectId)) {
				DEBUG.Trace("SerialNumber invalid oid exception");
				throw new InvalidObjectIdException();
			}
			GetResult result = new GetResult();

			//************ Attempt to read new value from device ***************
                  IUsageData newValue = null;
				  // Translator failures are rewrapped into the declared exception types; anything
				  // unrecognised becomes a CommunicationException.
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
                                                                     
				// A null reading, a reading marked absent, or one whose text form is null is
				// treated as an invalid value.
				if (newValue == null||!newValue.isDataPresent()||newValue.toString()==null) {
					if( M11Debug.Development ) M11Debug.log("SerialNumber not present "+newValue);
					throw new InvalidValueException();
				}
				// The same text that passed validation is placed in the result; a failed check
				// throws instead.
				if (theValidator.validateValue(newValue.toString())) {
					result.setValue(newValue.toString());
				}
				else {
					if( M11Debug.Development ) M11Debug.log("SerialNumber validate failed "+newValue);
					throw new InvalidValueException();
				}
			return result;
		}
	


	/**
	 * updateData()
	 *
	 *
	           Reads the ups value and returns the changes to the cached value, or null if there are none.
	 */
	public Vector updateData() throws InvalidValueException, CommunicationException
	{
		GetResult result = null;
		Vector changes = null;
		try {
				result = getNonCachedData(kObjectId);
				if( result.hasError() )
					throw new InvalidValueException();
		} catch( InvalidObjectIdException wontHappen ) {;}
		String newValue = (String) result.getValue();
		// The first successful update always counts as a change, because the cache starts null.
		// Unlike Sensitivity, this method returns null rather than an empty vector when nothing
		// changed, so callers must handle null.
		if( null == theCachedValue || !theCachedValue.equals( newValue ) ) {
			theCachedValue = newValue;
			changes = new Vector<>();
			changes.addElement( new DataChange( kObjectId, theCachedValue ) );
		}	
		return changes;	
	}
}
