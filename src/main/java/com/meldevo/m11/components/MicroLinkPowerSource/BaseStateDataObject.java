/*
 * Adds event support for state values to the base data object. Subclasses build events for an oid
 * with the shared event formatter, and use undoLastEvent to append a cleared event for the oid of
 * an earlier event. theLastEvent is left for subclasses to hold the most recent event they raised.
 */
package com.meldevo.m11.components.MicroLinkPowerSource;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.EventFormatter;

import java.util.Vector;

public class BaseStateDataObject extends BaseDataObject
{
    protected Event theLastEvent = null;

    // Creates an event for the given OID.
    protected Event makeEvent( ObjectId anObjectId )
    {
    	return new Event( anObjectId, EventFormatter.getEventFormatter() );
    }
    
    // Handle undoing an event by adding a cleared event for its OID.
    protected void undoLastEvent( Vector<Event> aVector,
    							  Event aLastEvent )
    {
    	// No previous event means nothing is added to the vector.
    	if( aLastEvent != null )
    	{
    	    aVector.addElement( new Event( aLastEvent.getObjectId(), false,
    									  EventFormatter.getEventFormatter() ) );
    	}
    }
    
    public GetResult getNonCachedData( ObjectId anObjectId )
    			throws InvalidObjectIdException,	         
    			       CommunicationException,
    			       InvalidValueException     
	{
		// Uncached reads are not supported at this level, so every oid is rejected here.
		throw new InvalidObjectIdException();
	}
    
}
