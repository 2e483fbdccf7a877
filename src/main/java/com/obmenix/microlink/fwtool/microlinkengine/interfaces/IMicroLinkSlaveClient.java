/*
 * Callback contract: the engine passes each update object to microlinkUpdate.
 */
package com.obmenix.microlink.fwtool.microlinkengine.interfaces;

/**
 * Receives the engine's updates. Called on the engine's thread once a poll, and whenever the
 * communication state changes.
 */
public interface IMicroLinkSlaveClient {

	void microlinkUpdate(IMicrolinkUpdate anUpdate);
}
