/*
 * Keeps one persisted free-text String behind a single object id, cached in memory after its first
 * read from permanent storage. getData answers value, availability and SimpleFormatter requests,
 * filling the cache through getNonCachedData on the first value request. getNonCachedData falls
 * back to the default when the entry is missing, null or longer than 255 characters. setData
 * writes every valid String to storage, updates the cache and returns a DataChange only when the
 * text differs from the previous cached text. A storage failure while writing is raised as a
 * CommunicationException. All public methods are synchronized on the instance.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.config;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.SimpleFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConfiguration;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.debug.DEBUG;

public class Notes    extends      BaseDataObject
                      implements  IReadableDataObject,
                                  IWritableDataObject 
{

    private IPermanentStorage         thePermanentStorage;
    private ComponentID               theComponentId;
    /**
     * Null until loaded or written; while null, availability is reported as not available.
     */
    private String                   theCachedValue;

    private static final String       kDataObjectName   = "Notes";
    private static final ObjectId     kObjectId         = com.meldevo.m11.ds.powersource.identification.Notes.kOid;
    private static final String       kConfigurationKey = "Notes" ;
    private static final String      kDefaultValue     = "";

    public Notes(IConfiguration aConfiguration) 
    {
        thePermanentStorage  =  aConfiguration.getPermanentStorage();
        theComponentId       =  aConfiguration.getComponentId();

        setDataObjectName(kDataObjectName);
        addSupportedOid(kObjectId);
    }


    /**
     * Type 0 gives the text, 1 availability and 3 a SimpleFormatter; any other type, including 2,
     * sets an error.
     */
    public synchronized GetResult getData( ObjectId anObjectId,
                                           int aGetType )
                                                    throws InvalidObjectIdException,
                                                           NotInitializedException
    {
        if (!supportsOid(anObjectId)) 
        {
            DEBUG.Trace("Notes invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult ret_value = new GetResult();

        switch (aGetType) 
        {
            case 0: // value, loaded from storage on first access
              // Storage is read only while the cache is null; later value requests return the
              // cached String.
              if ( theCachedValue == null )
              {
                try
                {
                  // Exceptions from the read are swallowed, so the cache stays null and the next
                  // value request retries.
                  ret_value = getNonCachedData(kObjectId);
                  theCachedValue = (String) ret_value.getValue();
                }
                catch (Exception wontHappen) { }
              }
              ret_value.setValue( theCachedValue );
           break;
          case 1: // availability
              ret_value.setValue(( null == theCachedValue ) ?
                    kNotAvailable :
                    kAvailable);
             break;
            case 3: // formatter
              ret_value.setValue(new SimpleFormatter(this));
              break;
            default:
             ret_value.setError();
             break;
        }
        return ret_value;
    }


    /**
     * Reads storage directly, bypassing the cache. A null stored value fails validateResponse and
     * is replaced by the default, as is a text over 255 characters.
     */
    @Override
    public synchronized GetResult getNonCachedData( ObjectId anObjectId)
                                                      throws InvalidObjectIdException,
                                                             CommunicationException,
                                                             InvalidValueException
    {
        if (!supportsOid(anObjectId)) 
        {
            DEBUG.Trace("Notes invalid oid exception");
            throw new InvalidObjectIdException();
        }
        GetResult result = new GetResult();
        String new_value = kDefaultValue;
        try
        {
            new_value = (String) thePermanentStorage.readData(
                                                             theComponentId,
                                                             kConfigurationKey);

            if (!validateResponse(new_value) )
            {
                new_value = kDefaultValue;
            }
        }
        catch ( StorageEntryException useDefault ) { }
        result.setValue(new_value);
        return result;
    }


    /**
     * Throws InvalidValueException for a null aResult or a value that is not a String of at most
     * 255 characters. The call returns null when the text is unchanged.
     */
    public synchronized DataChange setData( ObjectId anObjectId,
                                       Object aValue,
                                       SetResult aResult)
                                            throws InvalidObjectIdException,
                                                   CommunicationException,
                                                   InvalidValueException
    {
        if (!supportsOid(anObjectId)) 
        {
            DEBUG.Trace("Notes invalid oid exception");
            throw new InvalidObjectIdException();
        }

        if (null != aResult
            && null != aValue
            && (aValue instanceof String)
            && validateResponse((String)aValue) )
        {

            String new_value = (String)aValue;
            DataChange aDataChange = null ;
            // compared before the cache is overwritten below
            boolean changed = (null == theCachedValue)
                              || !new_value.equals(theCachedValue);

            try
            {

                // Written even when the text equals the cache, so setting the same note twice
                // writes twice; the second call returns null.
                thePermanentStorage.writeData(
                                                 theComponentId,
                                                 kConfigurationKey,
                                                 new_value);
                // Assigned only after the write returns, so a failed write leaves the old cached
                // text.
                theCachedValue = new_value;
            }
            catch (StorageEntryException e)
            {
                DEBUG.Trace("Notes Storage Entry Exception");
                aResult.setSuccessful(false);
                // The failure is marked on aResult and then raised, so the caller sees both the
                // unsuccessful result and the exception.
                throw new CommunicationException(e);
            }

            if ( changed ) 
            {
                aDataChange = new DataChange(anObjectId, theCachedValue);
            }
            aResult.setSuccessful(true);

            return aDataChange;
        }
        DEBUG.Trace("Notes Verification failed");
        throw new InvalidValueException();
    }

    /**
     * Accepts null-free strings up to 255 characters inclusive; a 256-character string is refused.
     */
    private boolean validateResponse( String aValue )
    {

        return (    (null != aValue)
                    && (aValue.length() <= 255));
    }
}
