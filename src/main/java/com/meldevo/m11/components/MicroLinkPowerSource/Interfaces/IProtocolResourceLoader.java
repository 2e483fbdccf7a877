package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

/**
 * Loads the resources a protocol translator needs. No member is used; every caller passes null.
 */
public interface IProtocolResourceLoader
{
}
