package com.meldevo.m11.components.USBPowerSource;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.components.USBPowerSource.Formatters.EventFormatter;

import java.util.Vector;

/**
 * Adds event helpers for state objects. makeEvent builds an event for an id, and undoLastEvent
 * queues a matching event with the false flag for an earlier event's id. Both use the formatter
 * from EventFormatter.getEventFormatter().
 */
public class BaseStateDataObject extends BaseDataObject {
	
	protected Event theLastEvent = null;
	
	protected Event makeEvent( ObjectId anId ) {
		return new Event( anId, EventFormatter.getEventFormatter() );
	}
	
	protected void undoLastEvent( Vector anEventVector, Event aLastEvent ) {
		// A null last event adds nothing to the vector.
		if ( aLastEvent != null )	{
			anEventVector.addElement(new Event( aLastEvent.getObjectId(), false, EventFormatter.getEventFormatter() ));
		}
	}
	
	public GetResult getNonCachedData(ObjectId anObjectId) throws InvalidObjectIdException, CommunicationException, InvalidValueException
	{
		// Uncached reads are not supported here, so every id is rejected.
		throw new InvalidObjectIdException();
	}

}
