// Stand-in for the M11 host API: IM11Component.
package com.meldevo.m11.arch.m11component;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentFailureException;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.ITemporaryStorage;

public interface IM11Component {

	Object getInterface(ObjectId anInterfaceID) throws InvalidObjectIdException;

	void init(IPermanentStorage aStorage) throws ComponentFailureException;

	void start(ITemporaryStorage aConfigurator) throws ComponentFailureException;

	void stop(ITemporaryStorage aConfigurator);

	void suspend();

	void resume();
}
