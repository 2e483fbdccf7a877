// Stand-in for the M11 host API: Event.
package com.meldevo.m11.arch.event;

import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.ObjectId;

/** A notification named by an event id, active unless cleared, with an optional formatter. */
public class Event {

	private final ObjectId theObjectId;
	private final boolean theActiveFlag;
	private final IFormatter theFormatter;

	public Event(ObjectId anObjectId) {
		this(anObjectId, true, null);
	}

	public Event(ObjectId anObjectId, boolean isActive) {
		this(anObjectId, isActive, null);
	}

	public Event(ObjectId anObjectId, IFormatter aFormatter) {
		this(anObjectId, true, aFormatter);
	}

	public Event(ObjectId anObjectId, boolean isActive, IFormatter aFormatter) {
		theObjectId = anObjectId;
		theActiveFlag = isActive;
		theFormatter = aFormatter;
	}

	public ObjectId getObjectId() {
		return theObjectId;
	}

	public boolean isActive() {
		return theActiveFlag;
	}

	public IFormatter getFormatter() {
		return theFormatter;
	}

	@Override
	public String toString() {
		return theObjectId + (theActiveFlag ? "" : " (cleared)");
	}
}
