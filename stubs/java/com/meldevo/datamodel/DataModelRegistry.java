// Stand-in for the M11 host API: DataModelRegistry.
package com.meldevo.datamodel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The host's data models, one implementation per interface; null where none is registered. */
public class DataModelRegistry {

	private static final Map<Class<?>, Object> theDataModels = new ConcurrentHashMap<Class<?>, Object>();

	public static void addDataModel(Class<?> anInterface, Object anImplementation) {
		theDataModels.put(anInterface, anImplementation);
	}

	public static Object getDataModel(Class<?> anInterface) {
		return theDataModels.get(anInterface);
	}
}
