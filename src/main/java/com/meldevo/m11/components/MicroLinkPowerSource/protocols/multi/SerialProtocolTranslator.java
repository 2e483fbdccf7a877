package com.meldevo.m11.components.MicroLinkPowerSource.protocols.multi;

import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommParametersAllowedValues;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolTranslatorClient;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.CommParametersAllowedValues;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.microlink.MicroLinkProtocolTranslator;
import com.meldevo.m11.debug.M11Debug;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gnu.io.CommPortIdentifier;

/**
 * Serial variant: offers one comm parameter, "SerialPort", whose allowed values are the serial
 * ports the javax.comm library reports. Only the MicroLink slot can be filled.
 */
public final class SerialProtocolTranslator extends BaseMultiProtocolTranslator
{
	public static final String kWindows = "Windows";

	/**
	 * Constructor for SerialProtocolTranslator which intantiates all of the supported protocol
	 * translators, and sets the instance of the one that will be used currently.
	 * @param aClient The client that will listen to model updates
	 * @param aPS The permanent storage instance
	 * @param aCID The component id used for reading from permanent storage
	 * @param aMutex The mutex used for syncronization events e.g. start/stopMonitoring
	 */
	public SerialProtocolTranslator(IProtocolTranslatorClient aClient, IPermanentStorage aPS, ComponentID aCID, Object aMutex)
	{
		super(aClient, aPS, aCID, aMutex);
	}


	/**
	 * Runs from the base constructor, before this constructor's body.
	 */
	protected ISubprotocolTranslator[] initSupportedPTs()
	{
		ISubprotocolTranslator[] spts = super.initSupportedPTs();
		//Instiate Supported Plugin PT tokens
		ISubprotocolTranslator spt = new MicroLinkProtocolTranslator(this, thePermanentStorage, theComponentId, theMutex, null);
		if(spt.isSupported())
		{
			spts[kProtocolMicroLink] = spt;
		}
		return spts;
	}


	/**
	 * @see com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolTranslator#getCommParameterList()
	 */
	public String[] getCommParameterList()
	{
		// This name must match the map key used in getCommParameterAllowedValues.
		return new String[] {"SerialPort"};
	}

	/**
	 * @see com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolTranslator#getCommParameterAllowedValues()
	 */
	public ICommParametersAllowedValues getCommParameterAllowedValues()
	{
		// Ports are enumerated again on every call, so the allowed values follow ports appearing
		// or vanishing.
		Map ret_map = new HashMap();

		ret_map.put("SerialPort", detectAvailableSerialPorts());

		return new CommParametersAllowedValues(getCommParameterList(), ret_map);
	}

	/**
	 * @return <code>String[]</code>
	 * @see javax.comm.CommPortIdentifier
	 *
	 * Lists the names of all serial ports found on this computer.
	 */
	public static String[] detectAvailableSerialPorts()
	{
		// find all the serial ports that exist on this computer.
		Enumeration com_ports = CommPortIdentifier.getPortIdentifiers();
		List serial_ports = new ArrayList();
		
		while (com_ports.hasMoreElements())
		{
			CommPortIdentifier cpi = (CommPortIdentifier)com_ports.nextElement();

			if(M11Debug.Development)
			{
				M11Debug.log("Port found - " + cpi.getName());
			}
			// Non-serial ports, such as parallel ones, are enumerated but left out.
			if(cpi.getPortType() == CommPortIdentifier.PORT_SERIAL)
			{
				serial_ports.add(cpi.getName());
			}
		}
		
		// Returns an empty array when no serial port exists.
		return (String[])serial_ports.toArray(new String[serial_ports.size()]);
	}
}
