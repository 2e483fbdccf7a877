/*
 * Builds a multi-protocol translator whose only candidate sub-translator is the micro-link one,
 * created with a resource loader. The base constructor calls initSupportedPTs and then picks the
 * current translator from the stored protocol id; detection, monitoring and FQUN access are
 * inherited.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.protocols.multi;

import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolResourceLoader;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolTranslatorClient;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.microlink.MicroLinkProtocolTranslator;

import org.apache.log4j.Logger;

public final class USBProtocolTranslator extends BaseMultiProtocolTranslator
{

	private static final Logger theLogger = Logger.getLogger(USBProtocolTranslator.class);

	private IProtocolResourceLoader theResourceLoader = null;


	public USBProtocolTranslator(IProtocolTranslatorClient aClient, IPermanentStorage aPS, ComponentID aCID, Object aMutex, IProtocolResourceLoader aResourceLoader)
	{
		super(aClient, aPS, aCID, aMutex);

		//Save the instance of the passed in class for use in loading the libs
        theResourceLoader = aResourceLoader;
	}


	protected ISubprotocolTranslator[] initSupportedPTs()
	{
		// Starts from four empty slots indexed by the protocol id constants.
		ISubprotocolTranslator[] spts = super.initSupportedPTs();
		//Instiate Supported Plugin PT tokens
		ISubprotocolTranslator spt = new MicroLinkProtocolTranslator(this, thePermanentStorage, theComponentId, theMutex, theResourceLoader);
		// An unsupported translator leaves its slot null, so the base constructor falls back to
		// another non-null slot or flags the protocol as unsupported.
		if(spt.isSupported())
		{
			spts[kProtocolMicroLink] = spt;
		}
		return spts;
	}
}
