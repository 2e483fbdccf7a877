package com.meldevo.m11.components.MicroLinkPowerSource.DataModels;

import com.meldevo.datamodel.IMainOutletGroup;
import com.meldevo.datamodel.ISwitchedOutletGroup;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects.MicroLinkEnumerationUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IBinaryPointIntegerDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IEnumerationDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.debug.M11Debug;

/**
 * Outlet group for the main outlets of a MicroLink UPS. The countdown settings are held in this
 * object and persisted, while live countdowns and the outlet status are read from the device on
 * each call.
 */
public class LynxMainOutletGroup extends AbstractOutletGroup implements IMainOutletGroup, IMicroLinkOutletSupport
{
	private static final String kMOGFQUNTemplate = "%s.%s";

	private int theTurnOffCountdownSetting = 30;
	private int theStayOffCountdownSetting = 8;
	private int theTurnOnCountdownSetting = 0;
	private int theStayOffCountdown = 0;
	
	private String theUPSStatusFQUN;

	/**
	 * Constructor for firmware based microlink M11 class.  Uses a reference to the underlying microlink slave interface to talk to the box.
	 * 
	 *
	 * @param aMicroLinkSlave	Reference to the M11 Microlink enabled Slave interface
	 * @param aPermanentStorage	Reference to the M11 Permanent storage interface
	 * @param aComponentID		Component ID for this component
	 */
	public LynxMainOutletGroup(IMicroLinkSlave aMicroLinkSlave, IPermanentStorage aPermanentStorage, ComponentID aComponentID ) 
	{
		// Index 0 is passed to the base class and returned by getOutletGroupIndex. The group type
		// is assigned after super returns, so it is not yet set while the base constructor runs.
		super(aMicroLinkSlave, aPermanentStorage, aComponentID, 0); 
		theOutletGroup = ISwitchedOutletGroup.OutletGroup.MOG;
		Object readValue;
		
		// The defaults above (30, 8 and 0) stay in force for any stored value that is absent or is
		// not an Integer. The range limits are refreshed only after all three reads.
		readValue = readData( 	"TurnOff");
		if( readValue != null && readValue instanceof Integer)
			theTurnOffCountdownSetting = ((Integer) readValue).intValue();

		readValue = readData( 	"StayOff" );
		if( readValue != null && readValue instanceof Integer)
			theStayOffCountdownSetting = ((Integer) readValue).intValue();

		readValue = readData( 	"TurnOn" );
		if( readValue != null && readValue instanceof Integer)
			theTurnOnCountdownSetting = ((Integer) readValue).intValue();
		
		// Make sure min/max values are correct
		updateMinMaxValues();
	} 
	
	public synchronized int getOutletGroupIndex() 
	{
		return theIndex;
	}
	
	public String getOutletLabel()
	{
		return super.getOutletLabel( "MainOutletGroupLabel");
	}
	
	public synchronized String getOutletName() 
	{
		return "";
	}

	public synchronized int getOutletStatus() 
	{
		// The UPS status is fetched from the device on every call. theOutletStatus just keeps the
		// last translated result.
		int upsStatusBF = getData(theUPSStatusFQUN).toInteger();
		theOutletStatus = translateUPSStatusToOutletStatus( upsStatusBF);
		return theOutletStatus;
	}
		 
	public synchronized int getStayOffCountdownSetting() 
	{
		return theStayOffCountdownSetting;
	}

	public synchronized  int getTurnOffCountdownSetting() 
	{
		return theTurnOffCountdownSetting;
	}

	public synchronized  int getTurnOnCountdown() 
	{

		// This returns the live countdown held by the device, not the cached turn-on setting.
		int usageValToConvert = getData( "2F").toInteger();
		return usageValToConvert;
	}

	public synchronized  int getTurnOnCountdownSetting() 
	{
		return theTurnOnCountdownSetting;
	}
	
	//	 false in liteUps this is not supported
	public boolean isLoadShedding_supported()
	{
		return false;
	}

	//	false in liteUps this is not supported
	public boolean isOutletNameSupported()
	{
		return false;
	}

	public synchronized boolean isMainOutlet()
	{
		return true;
	}

	public synchronized boolean ispcbeOutlet()
	{
		return true;
	}

	/**
	 * This is a no-op, matching isOutletNameSupported returning false. getOutletName always
	 * returns an empty string.
	 */
	public synchronized void setOutletName(String outletName) {}
	 
	public synchronized void setStayOffCountdown(int stayOffCountdown) 
	{
		// A write happens only when the value changes. theStayOffCountdown starts at 0, so a first
		// call with 0 writes nothing.
		if( stayOffCountdown != theStayOffCountdown) 
		{
			theStayOffCountdown = stayOffCountdown;
			writeData( "StayOffCountdown", stayOffCountdown );
		}
	}
	
	public synchronized void setStayOffCountdownSetting( int stayOffCountdownSetting)		
	{
		// The cached field and the stored value are updated together, and only on a change.
		// Repeating the same value causes no write.
		if( stayOffCountdownSetting != theStayOffCountdownSetting) 
		{
			theStayOffCountdownSetting = stayOffCountdownSetting;
			writeData( "StayOff", stayOffCountdownSetting );
		}
	}
		
	public synchronized void setTurnOffCountdownSetting( int turnOffCountdownSetting) 
	{
		if( turnOffCountdownSetting != theTurnOffCountdownSetting) 
		{
			theTurnOffCountdownSetting = turnOffCountdownSetting;
			writeData( "TurnOff", turnOffCountdownSetting );
		}
	}

	public synchronized void setTurnOnCountdownSetting(int turnOnCountdownSetting) 
	{
		if( turnOnCountdownSetting != theTurnOnCountdownSetting) 
		{
			theTurnOnCountdownSetting = turnOnCountdownSetting;
			writeData( "TurnOn", turnOnCountdownSetting );
		}
	}
	
	public synchronized void setTurnOnCountdown(int turnOnCountdown) 
	{
		// Unlike the setting setters, this has no change check and no cache. Every call goes to
		// the device.
		setData( "2F", turnOnCountdown);
	}
	
	public synchronized void setPCBEOutlet(boolean isPCBEOutlet) {}

	/**
	 * Discover FQUNs to get information from MicroLink Device
	 */
	protected void discoverFQUNs()
	{
		try
		{
			// Only the first match of each query is used. On any failure the error is logged and
			// the fields keep their previous values, which may still be null.
			theCollectionFQUN = theMicroLinkSlave.getFQUN("//collection[@name='OutputSystem']/fqun" )[0];
			theUPSStatusFQUN = theMicroLinkSlave.getFQUN("//usage[@name='UPSStatus_BF']/fqun") [0];
		}
		catch (Exception e)
		{
			M11Debug.log("There was an error while querying the device for FQUNs: " + e);
		}
	}

	/**
	 * Method to format the FQUN with the Collection or Usage FQUN Items
	 * 
	 * @param usage
	 * @return
	 */
	protected String getFullFQUN(String usage)
	{
		String fullFQUN = "";
		// Any usage that contains a dot resolves to the UPS status FQUN. Any other usage is
		// appended to the collection FQUN, so with collection C, usage 2D becomes C.2D.
		if (usage.contains("."))
		{
			// the usage is a core usage.  No need to add anything
			fullFQUN = theUPSStatusFQUN;
		}
		else
		{
			// add the form format.
			fullFQUN = String.format(kMOGFQUNTemplate, theCollectionFQUN, usage);
		}
		return fullFQUN;
	}
	
	/**
	 * Protected Method to update the min and max values for the outlet group 
	 */
	protected void updateMinMaxValues()
	{
		// A CommunicationException stops the remaining lookups. Limits not yet reached keep
		// whatever values they already had.
		try
		{
			// the stay off setting range is 8-300.
			theMinStayOffCountdownSetting = 8;	
			theMaxStayOffCountdownSetting = 300;
			
			String fqun = getFullFQUN("2D");	// turn off countdown
			IEnumerationDescriptor descriptor = (IEnumerationDescriptor) theMicroLinkSlave.getUsageDescriptor(fqun);
			// When the device supplies no descriptor, the limits inherited from the base class are
			// left unchanged.
			if (descriptor != null)
			{
				theMaxTurnOffCountdownSetting = descriptor.getEnumRange().getEndIndex();
				// the setting and the countdown share the same maximum.
				theMaxTurnOffCountdown = descriptor.getEnumRange().getEndIndex();

			}
			
			fqun = getFullFQUN("2E");	// stay off countdown
			descriptor = (IEnumerationDescriptor) theMicroLinkSlave.getUsageDescriptor(fqun);
			if (descriptor != null)
			{
				theMinStayOffCountdown = descriptor.getEnumRange().getStartIndex();
				theMaxStayOffCountdown = descriptor.getEnumRange().getEndIndex();

			}

			fqun = getFullFQUN("AD");	// turn on countdown
			descriptor = (IEnumerationDescriptor) theMicroLinkSlave.getUsageDescriptor(fqun);
			if (descriptor != null)
			{
				theMaxTurnOnCountdownSetting = descriptor.getEnumRange().getEndIndex();
				// the setting and the countdown share the same maximum.
				theMinTurnOnCountdown = descriptor.getEnumRange().getStartIndex();
				theMaxTurnOnCountdown = descriptor.getEnumRange().getEndIndex();

			}

			fqun = getFullFQUN("30");	// minimum return runtime
			IBinaryPointIntegerDescriptor bpiDescriptor = (IBinaryPointIntegerDescriptor) theMicroLinkSlave.getUsageDescriptor(fqun);
			if (bpiDescriptor != null)
			{
				// The binary point limits are truncated to whole numbers by the int cast.
				theMinMinimumReturnRuntimeSetting = (int) bpiDescriptor.getMin();
				theMaxMinimumReturnRuntimeSetting = (int) bpiDescriptor.getMax();
			}
		}
		catch( CommunicationException e)
		{
			M11Debug.log( "Problem retrieving descriptor for min and max values: " + e);
		}
	}
	
	public IUsageData getStayOffDelay()
	{
		return getDelay("2E", theStayOffCountdownSetting);
	}

	public IUsageData getTurnOffDelay()
	{
		return getDelay("2D", theTurnOffCountdownSetting);
	}

	public IUsageData getTurnOnDelay()
	{
		return getDelay("AD", theTurnOnCountdownSetting);
	}
	
	private IUsageData getDelay(String aUsage, int aDelay)
	{
		IUsageData usageData = null;
		
		try
		{
			String fqun = getFullFQUN(aUsage);
			// This wraps the cached setting, not a value read from the device, in the device's
			// enumeration descriptor. It returns null if the descriptor cannot be fetched.
			usageData = new MicroLinkEnumerationUsageData(Integer.valueOf(aDelay), (IEnumerationDescriptor) theMicroLinkSlave.getUsageDescriptor(fqun));
		}
		catch (CommunicationException e)
		{
			// descriptor unavailable, null is returned
		}
		
		return usageData;
	}
	
	private int translateUPSStatusToOutletStatus( int upsStatusBF)
	{
		int translatedOutletStatus = 0;
		
		try
		{
			// Bits 2, 4 and 8 each give STATE_ON, so checking them in this order makes no
			// difference to the result. For example, 0x202 gives STATE_ON plus PENDING_OFF_DELAY,
			// while 0x200 alone gives PENDING_OFF_DELAY only.
			if (( upsStatusBF & 2) == 2)
			{
				translatedOutletStatus = ISwitchedOutletGroup.OutletStatusBF_bit.STATE_ON.getuLBitFieldValue();
			}
	
			else if (( upsStatusBF & 4) == 4)
			{
				translatedOutletStatus = ISwitchedOutletGroup.OutletStatusBF_bit.STATE_ON.getuLBitFieldValue();
			}
	
			else if (( upsStatusBF & 8) == 8)
			{
				translatedOutletStatus = ISwitchedOutletGroup.OutletStatusBF_bit.STATE_ON.getuLBitFieldValue();
			}
			
			if (( upsStatusBF & 0x200) == 512)
			{
				/*
				 * Under normal on-battery operation the status reports this bit together with a fixed
				 * set of other bits; in that case it is ignored. If any other combination is reported,
				 * the pending off delay bit is added to the status.
				 */
				final int normalOnBatteryState = 580; 
				// 580 is 0x244, which has bit 4 set. That status therefore gives STATE_ON without
				// the pending off delay bit being added.
				if (upsStatusBF != normalOnBatteryState)
				{
					translatedOutletStatus += ISwitchedOutletGroup.OutletStatusBF_bit.PENDING_OFF_DELAY.getuLBitFieldValue();
				}
			}
			
		}
		catch( RuntimeException rte)
		{
			M11Debug.log("Error translating UPSStatus_BF to OutletStatus_BF");
			// The failure is logged and then passed on unchanged to the caller.
			throw rte;  // Re-throw exception
		}
		
		return( translatedOutletStatus);
	}

}
