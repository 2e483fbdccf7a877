/*
 * Receives the updated public data cache from a protocol translator.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

public interface IProtocolTranslatorClient
{
	void updateData(IPublicDataCache anUpdatedDataCache);
}
