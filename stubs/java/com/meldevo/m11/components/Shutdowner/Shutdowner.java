// Stand-in for the M11 host's shutdown component: it answers, on the host's bus, the services.shutdownGroup ids
// that the serial component reads and writes. It keeps what is set, starts from the storage file's entries of the
// ids' last names (else 0, and an OS shutdown delay of 120 s), and prints the OS shutdown and the cancels asked of it.
package com.meldevo.m11.components.Shutdowner;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.VariableBinding;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.ds.services.shutdownGroup.CancelAllOSShutdown;
import com.meldevo.m11.ds.services.shutdownGroup.MaximumApplicationShutdownTime;
import com.meldevo.m11.ds.services.shutdownGroup.ShutdownOSOnly;
import com.meldevo.m11.ds.services.shutdownGroup.ShutdownStatus;
import com.meldevo.m11.ds.services.shutdownGroup.shutdownerletGroup.DelayBeforeExecuting;

public class Shutdowner implements IDataSource {

	/** The names of the ids this component answers begin with this. */
	public static final String kPrefix = "services.shutdownGroup.";

	private static final ComponentID kComponentID = new ComponentID("Shutdowner");

	/** ShutdownStatus (0 none, 1 the OS is shutting down), MaximumApplicationShutdownTime and the delay, in s. */
	private final Map<ObjectId, Object> theValues = new HashMap<ObjectId, Object>();

	public Shutdowner(IPermanentStorage aStorage) {
		start(aStorage, ShutdownStatus.kOid, 0);
		start(aStorage, MaximumApplicationShutdownTime.kOid, 0);
		start(aStorage, DelayBeforeExecuting.kOid, 120);
	}

	private void start(IPermanentStorage aStorage, ObjectId anObjectId, int aDefault) {
		String name = anObjectId.toString();
		Object value = aDefault;
		try {
			value = aStorage.readData(kComponentID, name.substring(name.lastIndexOf('.') + 1));
		} catch (StorageEntryException e) {
			// no entry: the default
		}
		theValues.put(anObjectId, value);
	}

	public synchronized GetResult get(ObjectId anObjectId) throws InvalidObjectIdException {
		if (!theValues.containsKey(anObjectId)) {
			throw new InvalidObjectIdException("no value " + anObjectId);
		}
		GetResult result = new GetResult();
		result.setValue(theValues.get(anObjectId));
		return result;
	}

	/** Type 0 is the value; other types are errors. */
	public GetResult get(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException {
		GetResult result = get(anObjectId);
		if (aGetType != 0) {
			result.setError();
		}
		return result;
	}

	/** The qualifier (the OSshutdown capability's binding of the delay) selects nothing else here. */
	public GetResult get(ObjectId anObjectId, Object aQualifier) throws InvalidObjectIdException {
		return get(anObjectId);
	}

	public synchronized SetResult set(ObjectId anObjectId, Object aValue) throws InvalidObjectIdException {
		if (anObjectId.equals(ShutdownOSOnly.kOid)) {
			theValues.put(ShutdownStatus.kOid, 1);
			System.out.println("shutdowner: shutting down the OS");
		} else if (anObjectId.equals(CancelAllOSShutdown.kOid)) {
			theValues.put(ShutdownStatus.kOid, 0);
			System.out.println("shutdowner: OS shutdowns cancelled, event " + aValue);
		} else if (anObjectId.equals(DelayBeforeExecuting.kOid) && aValue instanceof VariableBinding) {
			theValues.put(anObjectId, ((VariableBinding) aValue).getValue());
		} else {
			throw new InvalidObjectIdException("cannot set " + anObjectId);
		}
		SetResult result = new SetResult();
		result.setSuccessful(true);
		return result;
	}

	public synchronized Enumeration getSupportedOids() {
		return Collections.enumeration(theValues.keySet());
	}
}
