/*
 * Base for device data objects. It keeps a name, the list of object ids the object answers for,
 * and a dynamic flag; subclasses set all three through the protected setters after the no-argument
 * constructor. Subclasses use getBooleanValue to turn a usage value into a flag by bit mask. After
 * a write, they call isUPSDataCurrent, which polls the device through their own getNonCachedData
 * until it reports the written value. The two Availability constants are shared by all instances
 * for subclasses to return.
 */
package com.meldevo.m11.components.MicroLinkPowerSource;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.Availability;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.debug.M11Debug;

import java.util.Enumeration;
import java.util.Vector;

public class BaseDataObject implements IDataObject
{
    private static final String kDefaultTemplateName = "template"; 
    
    private String baseDataObjectName;
    /**
     * Ids are kept in the order they were added. Duplicates are allowed and don't change the
     * answer from supportsOid.
     */
    private Vector<ObjectId> baseSupportedOids = new Vector<ObjectId>();
    private boolean baseDynamic = false;

    protected static final Availability kAvailable = new Availability(true);

    protected static final Availability kNotAvailable = new Availability(false);
    
    // Constants
    private static final int kNumberOfPollingAttempts = 5;
    private static final int kPollingDelay = 100;
    
    protected BaseDataObject(){}
    
    /**
     * Checks each stored id in turn with ObjectId.equals and stops at the first match. A null id
     * or an empty list gives false.
     */
    protected boolean supportsOid( ObjectId anObjectId ) 
    {
      	boolean ret_flag = false;
	    
	    if( (baseSupportedOids != null) && (anObjectId != null) )
	    {
	    	for( int i=0; i < baseSupportedOids.size(); i++ )
	    	{
	    	    if( anObjectId.equals( baseSupportedOids.elementAt(i) ) )
	    	    {
	    	    	ret_flag = true;
	    	    	
	    	    	break;
	    	    }
	    	}
	    }
    	return ret_flag;
    }
    
    protected void setDynamic( boolean aValue )
    {
    	baseDynamic = aValue;
    }

    public boolean isDynamic()
    {
    	return baseDynamic;
    }
    
    protected void setDataObjectName( String anObjectName )
    {
    	baseDataObjectName = anObjectName;
    }
    
    protected void addSupportedOid( ObjectId anObjectId )
    {
    	baseSupportedOids.addElement( anObjectId );
    }
    
    /**
     * Enumerates the stored ids in the order they were added.
     */
    public Enumeration<ObjectId> getSupportedOids()
    {
    	Enumeration<ObjectId> ret_value = null;
	    
	    if( baseSupportedOids != null )
	    {
	    	ret_value = baseSupportedOids.elements();
	    }
	    
    	return ret_value;
    }
    
    public String getDataObjectName()
    {
        return baseDataObjectName;
    }
    
    /**
     * Gives the same template name for every value, including null.
     */
    public String getTemplateNameForValue( Object aValue )
    {
        return kDefaultTemplateName;
    }
    
    protected boolean getBooleanValue( String aDataObjectName,
    								   IUsageData aNewValue,
    								   long aBitmask )
    		throws InvalidValueException
    {
    	boolean result = false;
	 
    	// True when any bit of aBitmask is set in the value: value 6 (binary 110) with mask 4
    	// gives true, and with mask 1 gives false. A value with no long form is logged in
    	// development builds and rejected with InvalidValueException.
    	Long long_value = aNewValue.toLong();
	
    	if( long_value != null )
    	{
    		if( (long_value.longValue() & aBitmask) != 0 )
    		{
    			result = true;
    		}
    	}
    	else
    	{
    		if( M11Debug.Development )
    		{
    			M11Debug.log( aDataObjectName + " validate failed " + aNewValue );
    		}
    		throw new InvalidValueException();
    	}

    	return result;
    }
    
  /**
   * isUPSDataCurrent 
   * 
   * @param anObjectId		the oid that had setData called on it
   * @param aValue			the new value
   * @return true				if the UPS was able to update with the new value
   * 						    else false was returned
   * 
   * @throws CommunicationException If communication fails.
   * @throws InvalidValueException  If Value has invalid type or is otherwise invalid.
   * 
   * This function is to be used when setData is updating state information on the UPS
   */
    protected boolean isUPSDataCurrent( ObjectId anObjectId,
				    Object aValue )
				throws CommunicationException, InvalidValueException
	{
	boolean wasWritten = false;
		
	// Locks the object so that polls for concurrent writes on the same object don't interleave
	// their reads.
	synchronized( this )
	{	
		// Makes up to five reads spaced 100 ms apart. A value that never matches costs about half
		// a second of sleeping, plus the five reads, before false is returned.
		for ( int i = 0; i < kNumberOfPollingAttempts; i++ )
		{		
			if ( M11Debug.Development )
			{
				M11Debug.log( "Checking UPS has been updated for OID: " + anObjectId.toString() );
			}
				
			GetResult result = null;

			//get that oid from the UPS:
			try
			{
				result = getNonCachedData( anObjectId );

				// See if we got any errors
				if ( result.hasError() )
				{
					// A read that reports an error ends polling at once with InvalidValueException
					// instead of retrying.
					throw new InvalidValueException();
				}
			}
			catch ( InvalidObjectIdException wontHappen )
			{	
			}
				
			//check result
			String UPSValue = result.getValue().toString();
			String incomingValue = aValue.toString();
		    	    	
			if ( M11Debug.Development )
		    	{
		    		M11Debug.log( ">> UPSValue: " + UPSValue + " incomingValue: " + incomingValue );
		    	}
	    	    
			// Compares the string forms, so an Integer 5 and a Long 5 count as the same value.
			if ( UPSValue.equals( incomingValue ) )
			{
				wasWritten = true;
				break;
			}
		    	
			try
			{
				Thread.sleep( kPollingDelay );
			}
			catch ( Exception ignored )
			{
			}
		}//polling loop
	}
	
	return wasWritten;
    }
    
    /**
     * Reads the oid directly from the device. isUPSDataCurrent calls it on every attempt; this
     * base version returns null.
     */
    protected GetResult getNonCachedData( ObjectId anObjectId )
    				throws InvalidObjectIdException,
    	  	         CommunicationException,
    	  	         InvalidValueException
    {
    	return null;
    }
}
