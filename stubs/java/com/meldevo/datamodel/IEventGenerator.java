// Stand-in for the M11 host API: the data model IEventGenerator.
package com.meldevo.datamodel;

public interface IEventGenerator {

	void logShutdownSequenceStarting() throws DataModelException;
}
