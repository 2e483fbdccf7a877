// Stand-in for the M11 host API: IResult.
package com.meldevo.m11.arch.datasource;

import com.meldevo.m11.arch.CommunicationException;

public interface IResult {

	boolean wasSuccessful() throws CommunicationException;

	void setSuccessful(boolean aSuccessValue);
}
