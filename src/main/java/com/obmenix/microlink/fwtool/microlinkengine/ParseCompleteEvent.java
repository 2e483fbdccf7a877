/*
 * An event that pairs a signal number with a raw map; receivers read the map back through
 * getUsageMap.
 */
package com.obmenix.microlink.fwtool.microlinkengine;

import com.obmenix.microlink.fwtool.codingknights.qf.QEvent;

import java.util.Map;

public class ParseCompleteEvent extends QEvent {

	private Map theUsageMap;

	ParseCompleteEvent(int aSignal, Map aUsageMap) {
		super(aSignal);
		theUsageMap = aUsageMap;
	}

	public Map getUsageMap() {
		return theUsageMap;
	}

}
