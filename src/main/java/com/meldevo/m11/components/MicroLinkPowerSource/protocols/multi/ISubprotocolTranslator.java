/*
 * A protocol translator whose monitoring can be paused and resumed, resumeMonitoring returning a
 * boolean.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.protocols.multi;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolTranslator;

public interface ISubprotocolTranslator extends IProtocolTranslator
{
	boolean resumeMonitoring();
	void pauseMonitoring();
}
