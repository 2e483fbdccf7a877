/*
 * Renders an event's active state as localized text through one shared instance, returned by
 * getEventFormatter. Each call looks up "true" or "false" beneath the event's object id and
 * returns the object id itself when no text is found.
 */
package com.meldevo.m11.components.USBPowerSource.Formatters;

import com.meldevo.m11.arch.FormatterException;
import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.UnsupportedLocaleException;
import com.meldevo.m11.arch.event.Event;

import java.util.Locale;

public class EventFormatter extends BaseEventFormatter implements IFormatter {
  static private IFormatter theOnlyEventFormatter = new EventFormatter();

  private EventFormatter() {
    super();
  }

  static public IFormatter getEventFormatter() {
    return theOnlyEventFormatter;
  }

  public String format(Object aValue) throws FormatterException, UnsupportedLocaleException {
    return format(aValue, Locale.getDefault());
  }

  public String format(Object aValue, Locale aLocale) throws FormatterException, UnsupportedLocaleException {
    if (!(aValue instanceof Event)) {
      throw new FormatterException(1);
    }

    Event   tmpEvent   = (Event) aValue;
    Boolean eventState = new Boolean(tmpEvent.isActive());

    // The root is reset on every call, before the lookup, because the single instance serves all
    // events.
    setResourceRoot(tmpEvent.getObjectId().toString());

    String result = lookupValue(eventState.toString(), aLocale);

    if (result.equals("")) {
      result = tmpEvent.getObjectId().toString();
    }

    return result;
  }
}
