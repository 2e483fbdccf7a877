/*
 * Stores one device URL string per component in permanent storage, caches it in memory, and also
 * exposes it as three derived views: communication type, COM port and USB id. getData loads the
 * cache lazily through getNonCachedData on the first cached read, then splits the URL with the
 * static parsers. setData accepts either a whole URL or just the port or id, rebuilds the full URL
 * from the cached one, validates it with verifyValue, and writes it only when it differs from the
 * cache. Port or id writes depend on the cache already holding a URL of the matching type.
 */
package com.meldevo.m11.components.USBPowerSource.DataObjects.config;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.SimpleFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConfiguration;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.powersource.communication.CommunicationType;
import com.meldevo.m11.ds.powersource.communication.serial.ComPort;
import com.meldevo.m11.ds.powersource.communication.usb.USBId;

/**
* class DeviceURL
* <p>
* This is the representation of the Device URL for UPS.
*/
public class DeviceURL extends BaseDataObject implements IReadableDataObject, IWritableDataObject
{
    /**
     * Both are taken from the configuration at construction and are used together as the component
     * and key pair for every storage read and write.
     */
    private IPermanentStorage   thePermanentStorage;
    private ComponentID         theComponentId;
    /**
     * Null until the first cached getData loads it or a setData write succeeds; every derived OID
     * is computed from this one string.
     */
    private String              theCachedValue;

    private final static String kDataObjectName         = "DeviceURL";
    private final static ObjectId kObjectId             = com.meldevo.m11.ds.powersource.device.DeviceURL.kOid;
    private final static String kConfigurationKey       = "DeviceURL";
    /**
     * Not a USB or RS232 URL, so it fails verifyValue; once cached, ComPort and USBId reads are
     * refused.
     */
    private final static String kDefaultValue           = "";


    public DeviceURL( IConfiguration aConfiguration )
    {
        thePermanentStorage = aConfiguration.getPermanentStorage();
        theComponentId      = aConfiguration.getComponentId();

        setDataObjectName(kDataObjectName);
        addSupportedOid( kObjectId );

        // These three OIDs have no storage of their own; they are views of the single stored URL.
        addSupportedOid( CommunicationType.kOid     );
        addSupportedOid( ComPort.kOid               );
        addSupportedOid( USBId.kOid                 );
    }


/****
* getData
* <p>
* The route to all getData.
*
* @param anObjectId An ObjectId of the device value to get.
* @param aGetType The format to be returned.
* @return GetResults containing the return value.
* @throw InvalidObjectIdException when the objectId is not valid.
*/
    public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException,
        NotInitializedException
    {
        // Any of the four registered OIDs passes here; the per-OID checks below can still reject
        // the request.
        if ( !supportsOid( anObjectId ) )
        {
            DEBUG.Trace(kDataObjectName + " invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();

        switch (aGetType)
        {
            case 0: // cached value
                if ( null == theCachedValue)
                {
                    try
                    {
                        // Always loads kObjectId, because getNonCachedData accepts only that OID;
                        // the returned GetResult is reused as this call's result.
                        result = getNonCachedData(kObjectId);
                        theCachedValue = (String)result.getValue();
                    }
                    catch (Exception wontHappen)
                    {
                    }
                }

                if ( anObjectId.equals( kObjectId ))
                {
                    result.setValue( theCachedValue );
                }
                else if ( anObjectId.equals( CommunicationType.kOid ))
                {
                    // Reports 3 for a USB URL and 0 for anything else, including RS232, the empty
                    // default, or a null cache after a failed load.
                    int tmp = 0;
                    if ( isUSB( theCachedValue ) )
                    {
                        tmp = 3;
                    }
                    else if ( isRS232( theCachedValue ) )
                    {
                        // RS232 is reported as no communication type
                    }
                    result.setValue( new Integer(tmp));
                }
                else if ( anObjectId.equals( ComPort.kOid ) && isRS232( theCachedValue ) )
                {
                    // Reached only for an RS232 URL; a ComPort request against a USB or default
                    // URL falls to the else branch and throws.
                    result.setValue( getCOMPort ( theCachedValue ));
                }
                else if ( anObjectId.equals( USBId.kOid ) && isUSB( theCachedValue ) )
                {
                    result.setValue( getUSBId( theCachedValue ));
                }
                else
                {
                    // Also taken for a supported OID whose URL type does not match, so callers can
                    // get an exception here after passing supportsOid.
                    DEBUG.Trace(kDataObjectName + " invalid oid exception");
                    throw new InvalidObjectIdException();
                }
                break;

            case 1: // availability
                // The cache is null only if the lazy load above threw, because getNonCachedData
                // otherwise always returns a value.
                result.setValue( ( null == theCachedValue ) ? kNotAvailable : kAvailable );
                break;

            case 3: // formatter
                result.setValue( new SimpleFormatter( this ));
                break;

            default:
                result.setError();
                break;
        }
        return result;
    }


/****
* getNonCachedData
* <P>
* This route gets non cached data, ie.  System calls, not memory calls. If this is IO
* based, then get non cached should go through the same interfaces that get does.
*
* @param anObjectId ObjectId of the data to be read.
* @return GetResult containing the stored value, or the default if none is valid.
* @throw InvalidObjectIdException (Is the objectId supported.)
*/

    public GetResult getNonCachedData( ObjectId anObjectId ) throws InvalidObjectIdException,
            CommunicationException, InvalidValueException
    {
        GetResult result = new GetResult();
        String new_value = kDefaultValue;

        // Stricter than getData: the derived OIDs are rejected, since only the full URL is kept in
        // storage.
        if ( anObjectId == null || !anObjectId.equals( kObjectId ))
        {
            throw new InvalidObjectIdException();
        }

        try
        {
            new_value = (String)thePermanentStorage.readData( theComponentId, kConfigurationKey );

            // A null or unparseable stored value fails verifyValue and is replaced by the default,
            // so callers never get null from a successful read.
            if (!verifyValue( new_value ))
            {
                new_value = kDefaultValue;
            }
        }
        catch (StorageEntryException e)
        {
            new_value = kDefaultValue;
        }

        result.setValue( new_value );
        return result;
    }




/*---------------------------------------------------------------------*/
/**
* setData
* <p>
* This is the setData coming in from client code.
*
* @param anObjectId The object id of the data to be set.  If this objectId is invalid
*                   to this dataobject, then an exception is thrown
* @param aValue The object that is the value of the data.
* @return The dataChange ( If the value has changed, this is a datachange object, else, null )
* @throw InvalidObjectIdException, CommunicationException, InvalidValueException
*/

    public DataChange setData( ObjectId anObjectId, Object aValue, SetResult aResult )
            throws InvalidObjectIdException, CommunicationException, InvalidValueException
    {

        if ( !supportsOid( anObjectId ) )
        {
            DEBUG.Trace(kDataObjectName + " invalid oid exception");
            throw new InvalidObjectIdException();
        }

        // The null checks come before any branch, so a null value is reported as an invalid value
        // even for an OID that would later be rejected.
        if ( null == aResult || null == aValue )
        {
            DEBUG.Trace(kDataObjectName + " value parameter exception");
            throw new InvalidValueException();        
        }

        String newValue = kDefaultValue;
        DataChange aDataChange = null;
        
        // A full URL is taken as given; it is only checked by verifyValue below.
        if ( anObjectId.equals( kObjectId ))
        {
            if ( !( aValue instanceof String ) )
            {
                DEBUG.Trace(kDataObjectName + " value exception");
                throw new InvalidValueException();
            }
            newValue = (String) aValue;
        }
        else if ( anObjectId.equals( USBId.kOid ) && isUSB( theCachedValue ) )
        {
            if ( !( aValue instanceof String ) )
            {
                DEBUG.Trace(kDataObjectName + " value exception");
                throw new InvalidValueException();
            }
            newValue = makeUSBURL( (String) aValue );
        }
        else if ( anObjectId.equals( ComPort.kOid ) && isRS232( theCachedValue ) )
        {
            if ( !( aValue instanceof String ) )
            {
                DEBUG.Trace(kDataObjectName + " value exception");
                throw new InvalidValueException();
            }
            newValue = makeRS232URL( (String) aValue, getRS232Signaling( theCachedValue ) );
        }
        else
        {
            // CommunicationType is read-only and lands here, as do port or id writes while the
            // cache is null because getData has not loaded it yet.
            DEBUG.Trace(kDataObjectName + " oid exception");
            throw new InvalidObjectIdException();
        }
        
        if ( !verifyValue( newValue ) )
        {
            DEBUG.Trace(kDataObjectName + " Verification failed");
            throw new InvalidValueException();
        }

        try
        {
            // An unchanged value skips the storage write and returns a null DataChange, yet the
            // call still counts as successful.
            if ( null == theCachedValue || !( newValue.equals(theCachedValue) ) )
            {
                thePermanentStorage.writeData( theComponentId, kConfigurationKey, newValue);
                theCachedValue = newValue;
                // The change is tagged with the OID the caller set, but it carries the whole
                // rebuilt URL, not just the port or id.
                aDataChange = new DataChange( anObjectId , theCachedValue );
            }

            aResult.setSuccessful( true );
        }
        catch (StorageEntryException e)
        {
            DEBUG.Trace(kDataObjectName + " Storage Entry Exception");
            // The cache is left unchanged on a failed write, so a later read still returns the
            // last stored URL.
            aResult.setSuccessful( false );
        }

        return aDataChange;
    }


    private boolean verifyValue( final String aValue )
    {
        boolean result = true;

        if ( isUSB( aValue ) )
        {
            if ( getUSBId( aValue ).equals( "" ) )
            {
                result = false;
            }
        }
        else if ( isRS232( aValue ) )
        {
            if ( getCOMPort( aValue ).equals( "" ) )
            {
                result = false;
            }
        }
        else
        {
           result = false;
        }

        return result;
    }


    private String makeUSBURL( String aDeviceId )
    {
        return "USB://localhost:"+aDeviceId;
    }


    /**
     * Signaling 4 adds ":simple" and 1 adds ":smart"; any other value adds no suffix. This mirrors
     * getRS232Signaling.
     */
    private String makeRS232URL( String aComPort, int aProtocol )
    {
        String result = "RS232://localhost:" + aComPort;

        // 4 = simple signaling, 1 = smart signaling
        if ( aProtocol == 4 )
        {
            result += ":" + "simple";
        }
        else if ( aProtocol == 1 )
        {
            result += ":" + "smart";
        }

        return result;
    }
    

    public static boolean isUSB( final String aDeviceURL )
    {
        final String kUSBmatch = "USB";

        return 0 == getCommType( aDeviceURL ).compareToIgnoreCase( kUSBmatch );        
    }


    public static boolean isRS232( final String aDeviceURL )
    {
        final String kRS232match = "RS232";
        
        return 0 == getCommType( aDeviceURL ).compareToIgnoreCase( kRS232match );
    }


    public static String getCommType( final String aDeviceURL )
    {
      String result   = "";

      try
      {
        // A null URL or one with no colon makes substring or indexOf throw, and the result stays
        // empty, so the type checks just return false.
        result = aDeviceURL.substring( 0, aDeviceURL.indexOf( ':' ) );
      }
      catch ( Exception e ) {} // It doesn't matter, just return "".
      
      return result;
    }


    public static String getUSBId( final String aDeviceURL )
    {
        String result = "";

        if ( isUSB( aDeviceURL ) )
        {
            final int kTypeLen = 3;  // strlen( "USB" )
            // The index of the second :
            int firstColon = kTypeLen;  
            int secondColon = aDeviceURL.indexOf( ':', firstColon+1 );
          
            if ( -1 != secondColon )
            {
                result = aDeviceURL.substring( secondColon+1 );
            }
        }
        
        return result;
    }


    public static String getCOMPort( final String aDeviceURL )
    {
        String result = "";
        
        if ( isRS232( aDeviceURL ) )
        {
            final int kTypeLen = 5;  // strlen( "RS232" )
            // The index of the second :
            int firstColon = kTypeLen;  
            int secondColon = aDeviceURL.indexOf( ':', firstColon+1 );
            
            if ( -1 != secondColon )
            {
                result = aDeviceURL.substring( secondColon+1 );
                
                // chop off the simple or smart from the com port name (Com11:simple)
                int thirdColon = result.indexOf( ':' );
                
                if ( -1 != thirdColon )
                {
                    result = result.substring( 0, thirdColon );
                }
            }
        }
      
        return result;
    }


    /**
     * Returns 1 for "smart" and 4 for "simple", ignoring case. It returns 0 when there is no
     * suffix, the suffix is unknown, or the URL is not RS232.
     */
    public static int getRS232Signaling( final String aDeviceURL )
    {
        String protocol = "";
        int    tmp      = 0;
      
        if ( isRS232( aDeviceURL ) ) 
        {
            final int kTypeLen = 5;  // strlen( "RS232" )
            // The index of the second :
            int firstColon = kTypeLen;  
            int secondColon = aDeviceURL.indexOf( ':', firstColon+1 );
            
            if ( -1 != secondColon )
            {
                protocol = aDeviceURL.substring( secondColon+1 );
            
                int thirdColon = protocol.indexOf( ':' );
            
                if ( -1 != thirdColon )
                {
                    protocol = protocol.substring( thirdColon+1 );
                }
                else
                {
                    // A URL with no third colon has no signaling part, so the text after the host
                    // is not compared as a protocol name.
                    protocol = "";
                }
            }
        }

        
        if ( 0 == protocol.compareToIgnoreCase( "smart" ) )
        {
          tmp = 1;
        }
        else if ( 0 == protocol.compareToIgnoreCase( "simple" ) )
        {
          tmp = 4;
        }
        
        return( tmp );
    }    
}
