// Stand-in for the M11 host's data dictionary: the id events.flexEvents.powerSource.temperature.InternalTemperatureWarning.
package com.meldevo.m11.ds.events.flexEvents.powerSource.temperature;

import com.meldevo.m11.arch.ObjectId;

public class InternalTemperatureWarning {
	public static final ObjectId kOid = new ObjectId("events.flexEvents.powerSource.temperature.InternalTemperatureWarning");
}
