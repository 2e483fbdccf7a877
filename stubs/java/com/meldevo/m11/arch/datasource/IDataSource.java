// Stand-in for the M11 host API: IDataSource.
package com.meldevo.m11.arch.datasource;

import java.util.Enumeration;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;

public interface IDataSource {

	GetResult get(ObjectId anObjectId) throws InvalidObjectIdException, CommunicationException;

	GetResult get(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException, CommunicationException;

	GetResult get(ObjectId anObjectId, Object aQualifier)
		throws InvalidObjectIdException, CommunicationException, InvalidValueException;

	SetResult set(ObjectId anObjectId, Object aValue)
		throws InvalidValueException, InvalidObjectIdException, CommunicationException;

	Enumeration getSupportedOids();
}
