// Stand-in for the M11 host API: the data model IOSShutdown.
package com.meldevo.datamodel;

public interface IOSShutdown {

	int getMaxOSShutdownDelay() throws DataModelException;

	int getMinOSShutdownDelay() throws DataModelException;

	int getOSShutdownDelay() throws DataModelException;

	int getRuntimeRemaining() throws DataModelException;

	int getShutdownStatus() throws DataModelException;

	void setOSShutdownDelay(int aShutdownDelay) throws DataModelException;

	void cancelAllOSShutdowns(boolean issueCancelledEvent) throws DataModelException;

	void shutdownOS() throws DataModelException;
}
