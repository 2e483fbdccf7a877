package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.powersource.battery.NumberOfBatteriesConfigurable;

/**
 * Represents the UPS object NumberOfBatteryPacks in the M11Object model.
 */
public class NumberOfBatteryPacks extends BaseDataObject
                                  implements IReadableDataObject
{
   //***************************************************************************
   // PRIVATE MEMBERS
   //***************************************************************************

   /**
    * The power source I get my master's data from.
    */
   private IPowerSourceDataSource thePowerSource;

   //***************************************************************************
   // PUBLIC/PROTECTED STATIC MEMBERS
   //***************************************************************************

   /**
    * The name of this data object
    */
   private static final String  kDataObjectName = "NumberOfBatteryPacks";

   /**
    * The ObjectId of this data object.
    */
   private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.battery.NumberOfBatteryPacks.kOid;

   /**
    * The ObjectId of the master on which I depend.
    */
   private static final ObjectId kMasterObjectId = NumberOfBatteriesConfigurable.kOid;

   //***************************************************************************
   // PUBLIC METHODS
   //***************************************************************************
   /**
    * Constructor taking a IPowerSourceDataSource.
    * @param aPowerSource The IPowerSourceDataSource.
    */
   public NumberOfBatteryPacks(IPowerSourceDataSource aPowerSource)
   {
      // This object keeps no value and never talks to the device. Both reads are forwarded to the
      // power source under kMasterObjectId, so what it reports is always the master's value.
      thePowerSource = aPowerSource;
      setDataObjectName(kDataObjectName);
      setDynamic(false);
      addSupportedOid(kObjectId);
   }

   //***************************************************************************
   // IReadableDataObject METHODS
   //***************************************************************************
/**
 * @param anObjectId The ObjectId whose data I am to get.
 * @param aGetType The GetType of the data.
 * @return A GetResult.
 *
 * @exception InvalidObjectIdException When I am asked for an ObjectId that I am not
 *            supposed to support.
 * @exception NotInitializedException When I am requested to produce a strict value
 *            but there is none.
 */
public GetResult getData(ObjectId anObjectId,
                         int aGetType)
                  throws InvalidObjectIdException,
                         NotInitializedException
{

  // Did I receive a null Oid? If so, we can throw an exception
  if ( anObjectId == null )
    {
      DEBUG.Trace(kDataObjectName + " invalid oid exception - null OID" );
      throw new InvalidObjectIdException();
    }

  // Is this an Oid that I am supposed to support?
  if (!supportsOid(anObjectId))
    {
      // The null check above runs first, so the toString() call in this trace cannot hit a null
      // oid.
      DEBUG.Trace(kDataObjectName + " invalid oid exception-" + anObjectId.toString() );
      throw new InvalidObjectIdException();
  }

  GetResult ret_result = null;

  try
    {
      // The get type is passed through unchanged, so its meaning and any error result come from
      // the master. A CommunicationException becomes NotInitializedException, the one checked
      // failure getData may throw, and only its message is kept, not the cause.
      ret_result = thePowerSource.get( kMasterObjectId, aGetType );
      return ret_result;
    }
  catch( CommunicationException cx )
    {
      // Convert to the NotInitializedException indicating that the master MAY not exist
      throw new NotInitializedException( cx.getMessage() );
    }
  }

/**
 * @param anObjectId The ObjectId whose data is to be retrieved.
 * @return A GetResult
 *
 * @exception InvalidObjectIdException If I am passed an invalid ObjectId.
 * @exception CommunicationException If there is a communication error between
 * me and the target device.
 * @exception InvalidValueException If the value retrieved is not valid.
 */
@Override
public GetResult getNonCachedData(ObjectId anObjectId)
throws InvalidObjectIdException,
   CommunicationException,
   InvalidValueException
{
   // Did I receive a null Oid? If so, we can throw an exception
   if ( anObjectId == null )
   {
      // These are the same checks as getData. After them the request goes straight to the master,
      // and its exceptions, CommunicationException included, reach the caller unconverted.
      DEBUG.Trace(kDataObjectName + " invalid oid exception - null OID" );
      throw new InvalidObjectIdException();
   }

   // Is this an Oid that I am supposed to support?
   if (!supportsOid(anObjectId))
   {
      DEBUG.Trace(kDataObjectName + " invalid oid exception-" + anObjectId.toString() );
      throw new InvalidObjectIdException();
   }

   // Ask the power source for a non-cached copy of my master's value.
   return thePowerSource.getNonCached( kMasterObjectId );
}
}
