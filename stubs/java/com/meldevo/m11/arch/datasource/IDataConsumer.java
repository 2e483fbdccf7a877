// Stand-in for the M11 host API: IDataConsumer.
package com.meldevo.m11.arch.datasource;

public interface IDataConsumer {

	void setDataSource(IDataSource aDataSource);
}
