/*
 * Turns a shutdown-sequence notification into an event for one consumer.
 * logShutdownSequenceStarting builds an Event with the ShutdownStarting OID and a formatter bound
 * to the shutdown resource bundle, then passes it to the consumer given at construction, which is
 * the only state this class keeps.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataModels;

import com.meldevo.datamodel.DataModelException;
import com.meldevo.datamodel.IEventGenerator;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.event.IEventConsumer;
import com.meldevo.m11.components.Shutdowner.Formatters.ShutdownStartingFormatter;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.events.flexEvents.shutdown.ShutdownStarting;

public class M11EventGenerator implements IEventGenerator 
{
    private IEventConsumer theEventConsumer;
    /**
     * Bundle name given to the formatter so the event text can be looked up per locale.
     */
    private static final String kShutdownResourceBundle = "com.meldevo.m11.components.Shutdowner.I18N.ShutdownFormatters";
    
	/**
	 * Constructor 
	 * 
	 * @param anEventConsumer
	 * @throws DataModelException
	 */
	public M11EventGenerator( IEventConsumer anEventConsumer) throws DataModelException 
	{
	    theEventConsumer = anEventConsumer;
	}
	    
    /**
     * Logs an event of severity information that a Shutdown Sequence is starting.
     * 
     * @throws DataModelException
     */
    public void logShutdownSequenceStarting() throws DataModelException
    {
        // Trace output appears only when the Development flag is set.
        if( M11Debug.Development) M11Debug.log( "M11EventGenerator:  logShutdownSequenceStarting()");
        
        // Notify the event listeners.
        ShutdownStartingFormatter starting_formatter = new ShutdownStartingFormatter( kShutdownResourceBundle);
        Event shutdown_starting = new Event( ShutdownStarting.kOid, starting_formatter);
        // Delivery happens inside this call, so any exception from the consumer reaches the
        // caller.
        theEventConsumer.update( shutdown_starting);
    }    
    		
}
