/*
 * Turns an Event into text through one shared instance. The event's object id becomes the resource
 * root, and its active flag, as "true" or "false", is the key that is looked up. When the lookup
 * gives an empty string, the object id itself is returned.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Formatters;

import com.meldevo.m11.arch.FormatterException;
import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.UnsupportedLocaleException;
import com.meldevo.m11.arch.event.Event;

import java.util.Locale;

public class EventFormatter extends BaseEventFormatter 
                            implements IFormatter
{
    /**
     * The single instance is created when the class loads; because the constructor is private,
     * getEventFormatter is the only way to obtain it.
     */
    static private IFormatter theOnlyEventFormatter = new EventFormatter();

    private EventFormatter()
    {
        super();
    }

    static public IFormatter getEventFormatter()
    {
        return theOnlyEventFormatter;
    }
    
    public String format(Object aValue) 
        throws FormatterException, UnsupportedLocaleException
    {
        return( format(aValue, Locale.getDefault()) );
    }

    public String format( Object aValue, Locale aLocale) 
         throws FormatterException, UnsupportedLocaleException
    {
        if( aValue instanceof Event            )
        {
            Event tmpEvent = (Event)aValue;
            Boolean eventState = new Boolean(tmpEvent.isActive());

            // The root is reset on every call, so each lookup uses the current event's id and not
            // one left behind by an earlier event.
            setResourceRoot(tmpEvent.getObjectId().toString());

            String result = lookupValue(eventState.toString(), aLocale);

            if (result.equals(""))
            {
                result = tmpEvent.getObjectId().toString();
            }

            return( result );
        }
        else
        {
            // Null and non-Event values are rejected with FormatterException code 1.
            throw new FormatterException( 1 );
        }
    }
}
