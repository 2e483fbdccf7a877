// Stand-in for the M11 host API: the data model IOutletSystem.
package com.meldevo.datamodel;

import java.util.ArrayList;

public interface IOutletSystem {

	ISwitchedOutletGroup getPCBEOutletGroup();

	ArrayList<ISwitchedOutletGroup> getTargetOutletGroups();

	void rebootTargetOutlets(boolean isTurnOffDelay, boolean isTurnOnDelay, boolean isColdBootAllowed)
		throws DataModelException;

	void shutdownTargetOutlets(boolean isTurnOffDelay, boolean isTurnOnDelay) throws DataModelException;

	void turnOffTargetOutlets(boolean isTurnOffDelay) throws DataModelException;
}
