package com.meldevo.m11.components.MicroLinkPowerSource.DataModels;

import com.meldevo.datamodel.ISwitchedOutletGroup;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IBinaryPointIntegerDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IBitFieldDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IEnumerationDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.m11.debug.M11Debug;

import java.util.ArrayList;

/*
* Class Name:MicroLinkSwitchedOutletGroup
* Description:
* 	Represents a group of outlets which can be switched ON/OFF.
*/
public class MicroLinkSwitchedOutletGroup extends AbstractOutletGroup
												implements ISwitchedOutletGroup, IMicroLinkOutletSupport
{
	//-------------------------[Private Static Constants]-------------------------------
	private final static String kSOGFQUNTemplate = "%s[%d].%s";

	/**
	 * Concatenated with the one-based group index to name an ISwitchedOutletGroup.OutletGroup
	 * constant.
	 */
	private final static String kSOGPrefix = "SOG";

	//-------------------------[Private Fields]--------------------------------------------

	/**
	Lower limit for the load shed time on battery setting.
	*/
	private int theMinLoadShedTimeOnBattery = 0;

	/**
	Upper limit for the load shed time on battery setting.
	*/
	private int theMaxLoadShedTimeOnBattery = 65535;

	/**
	Lower limit for the load shed run time remaining setting.
	*/
	private int theMinLoadShedRunTimeRemaining = 0;
	/**
	Upper limit for the load shed run time remaining setting.
	*/
	private int theMaxLoadShedRunTimeRemaining = 65535;

	/**
	Minimum value for load shed threshold in percent
	*/
	private int theMinLoadShedThreshold_Pct = 0;
	/**
	Maximum value for load shed threshold in percent
	*/
	private int theMaxLoadShedThreshold_Pct = 100;
	/**
	Minimum value for load restart threshold in percent
	*/
	private int theMinLoadRestartThreshold_Pct = 0;

	/**
	Maximum value for load restart threshold in percent
	*/
	private int theMaxLoadRestartThreshold_Pct = 100;

	/**
	Creates a new MicroLinkSwitchedOutletGroup
	@param aMicroLinkSlave: 	The <code>IMicroLinkSlave</code> in which this outlet is connected.
	@param aPermanentStorage:	The <code>IPermanentStorage</code> in which to store persistent data.
	@param aComponentID:		The <code>ComponentID</code> of this <code>MicroLinkSwitchedOutletGroup</code>
	@param anIndex:				The outlet group index.
	*/
	public MicroLinkSwitchedOutletGroup(IMicroLinkSlave aMicroLinkSlave, IPermanentStorage aPermanentStorage,
								ComponentID aComponentID, int anIndex)
	{
		super( aMicroLinkSlave, aPermanentStorage, aComponentID,anIndex);
		try
		{
			// Builds the enum constant name from the prefix and the one-based index. theIndex 0
			// gives "SOG1".
			theOutletGroup = ISwitchedOutletGroup.OutletGroup.valueOf( MicroLinkSwitchedOutletGroup.kSOGPrefix + this.getOutletGroupIndex() );
		}
		catch (Exception e)
		{
			// Construction continues when no constant matches. The failure is only logged.
			M11Debug.log( M11Debug.kSeverityCritical, "Could not initialise 'theOutletGroup' with: " + MicroLinkSwitchedOutletGroup.kSOGPrefix + (this.getOutletGroupIndex () + 1));
		}

		// Runs once at construction. Any limit the device does not describe keeps its field
		// default: 0 to 65535 for the battery and runtime settings, and 0 to 100 for the
		// thresholds.
		updateMinMaxValues();
	}

	/**
	*	Gets the one-based index of this outlet group.
	*/
	synchronized public int getOutletGroupIndex(){
		// theIndex is zero-based. Callers of this method, the config file lookups and the label
		// all use the one-based value.
		return theIndex + 1;
	}
	/**
	*	Gets the value of the "turn off countdown" setting (usage <b>B8</b>)
	*   @return turn-off countdown delay.
	*/
	synchronized public int getTurnOffCountdownSetting()
	{
		return this.getData ("B8").toInteger ();
	}
	/**
	*	Setting used to set the turn-off countdown delay
	*   @param turnOffCountdownSetting sets the countdown delay to the value specified in <i>turnOffCountdownSetting</i>.
	*/
	synchronized public void setTurnOffCountdownSetting(int turnOffCountdownSetting)
	{
		this.setData ("B8", turnOffCountdownSetting);
	}

	/**
	*	Gets the value of the "stay off countdown" setting (usage <b>B7</b>)
	*   @return stay-off countdown delay
	*/
	synchronized public int getStayOffCountdownSetting()
	{
		return this.getData ("B7").toInteger ();
	}

	/**
	*	Sets the "stay off countdown" setting (usage <b>B7</b>).
	*
	*   @param stayOffCountdownSetting sets the countdown delay to the value specified in <i>stayOffCountdownSetting</i>.
	*/
	synchronized public void setStayOffCountdownSetting(int stayOffCountdownSetting)
	{
		this.setData ("B7", stayOffCountdownSetting);
	}


	/**
	* <b>M11 Specific</b>
	*
	*	Method that identifies whether this outlet is the main outlet or not.
	*   A switched outlet group is never the main outlet.
	*
	*   @return Always returns <b>false</b>.
	*/
	synchronized public boolean isMainOutlet() { return false; }

	/**
	* <b>M11 Specific</b>
	*
	*	Method that identifies whether this outlet is a PCBE outlet or not.
	*
	*   @return Returns <b>true</b> if this outlet is a PCBE outlet.
	*			Returns <b>false</b> if this outlet is not a PCBE outlet.
	*/
	synchronized public boolean ispcbeOutlet()
	{
		// Get the configuration entry from the config file
		// Check if this outlet index is in the array list
		boolean isTarget = false;
		ArrayList<Integer> PCBETargets = this.getConfigFileArrayList("PCBEOutlets");

		// The one-based index is autoboxed, so the list must hold one-based group numbers.
		isTarget = PCBETargets.contains(this.getOutletGroupIndex());
		return isTarget;
	}

	/**
	* <b>M11 Specific</b>
	*
	*	Method that sets this outlet as a PCBE outlet or not.
	*
	*   @param isPCBEOutlet If set to <code>true</code> this outlet will be set to PCBE outlet.
	*						If set to <code>false</code> this outlet will not be set as a PCBE outlet.
	*/
	synchronized public void setPCBEOutlet(boolean isPCBEOutlet)
	{
		this.setOutletInConfigFile(isPCBEOutlet, "PCBEOutlets");
		// This must run after the config file is written. updateTurnOffDelay reads ispcbeOutlet to
		// choose the minimum turn-off countdown, so switching PCBE on or off changes that limit.
		updateTurnOffDelay();
	}





	/**
	*	Gets the value of the "turn on countdown" setting (usage <b>B9</b>)
	*   @return turn-on countdown delay.
	*/
	synchronized public int getTurnOnCountdownSetting()
	{
		return this.getData ("B9").toInteger ();
	}
	/**
	*	Setting used to set the "turn on countdown" delay (usage <b>B9</b>)
	*   @param turnOnCountdownSetting sets the countdown delay to the value specified in <i>turnOnCountdownSetting</i>.
	*/
	synchronized public void setTurnOnCountdownSetting(int turnOnCountdownSetting)
	{
		this.setData ("B9", turnOnCountdownSetting);
	}

	/**
	*	Sets the stay-off countdown (usage <b>2E</b>).
	*	@param stayOffCountdown value of stay-off countdown delay.
	*
	*/
	synchronized public void setStayOffCountdown(int stayOffCountdown)
	{
		// Usage 2E is distinct from the B7 stay-off countdown setting. Its limits come from a
		// separate descriptor in updateMinMaxValues.
		this.setData ("2E", stayOffCountdown);
	}

	/**
	* Gets the current status of this outlet.
	* @return Integer value with the outlet status
	*/
	synchronized public int getOutletStatus()
	{
		// Also caches the value read in theOutletStatus.
		theOutletStatus = this.getData ("B6").toInteger ();
		return theOutletStatus;
	}


	/**
	*
	*	Gets the user defined label of this outlet.
	*	@return Returns value of SwitchedOutletGroupLabel followed by the outlet group index
	*/
	public String getOutletLabel()
	{
		String outletLabel = super.getOutletLabel("SwitchedOutletGroupLabel");
		// Adds a space and the one-based index. For theIndex 0 the label ends in " 1".
		outletLabel  += " "+this.getOutletGroupIndex();
		return outletLabel;
	}


	/**
	*	Gets the outlet name (usage <b>82</b>) with surrounding whitespace removed.
	*/
	synchronized public String getOutletName()
	{
		return this.getData ("82").toString().trim();
	}

	/**
	*
	*	Sets the value of the outlet name (usage <b>82</b>)
	*   @param outletName the new outlet name.
	*
	*/
	synchronized public void setOutletName(String outletName)
	{
		this.setData("82", outletName);
	}

	@Override
	synchronized public void setLoadShedConfigSetting_BF(int aBitfieldValue)
	{
		// Writes the whole bitfield in one go, replacing every bit that the single-bit setters
		// below would keep.
		this.setData("3:21", aBitfieldValue);
	}

	@Override
	synchronized public boolean isUseOffDelay_supported()
	{
		// Bit 1 of usage 3:21 is use-off-delay. The _supported methods read the descriptor's mask,
		// while the _enabled methods read the current value.
		return isBitInMask("3:21", 1);
	}

	@Override
	synchronized public boolean isLoadShed_UseOffDelay_enabled()
	{
		return isBitSet("3:21", 1);
	}

	@Override
	synchronized public void setLoadShed_UseOffDelay_enabled(boolean aIsUseOffDelayEnabled)
	{
		changeBitfieldUsageBit("3:21", 1, aIsUseOffDelayEnabled);
	}

	@Override
	synchronized public boolean isManRestartRequired_supported()
	{
		return isBitInMask("3:21", 2);
	}

	@Override
	synchronized public boolean isLoadShed_ManRestartRequired_enabled()
	{
		return isBitSet("3:21", 2);
	}

	@Override
	synchronized public void setLoadShed_ManRestartRequired_enabled(boolean aIsManRestartRequiredEnabled)
	{
		changeBitfieldUsageBit("3:21", 2, aIsManRestartRequiredEnabled);
	}

	@Override
	synchronized public boolean isTimeOnBattery_supported()
	{
		boolean result = isBitInMask("3:21",
										8);
		// Check that we also have the ShedSetting for Time on Battery
		result &= this.getData("3:1F") != null;
		return result;
	}

	@Override
	synchronized public boolean isTimeOnBattery_enabled()
	{
		return isBitSet("3:21", 8);
	}

	@Override
	synchronized public void setTimeOnBattery_enabled(boolean aIsTimeOnBatteryEnabled)
	{
		changeBitfieldUsageBit("3:21", 8, aIsTimeOnBatteryEnabled);
	}

	@Override
	synchronized public void setLoadShedTimeOnBatterySetting(int aLoadShedTimeOnBatterySetting)
	{
		setData ("3:1F", aLoadShedTimeOnBatterySetting);
	}

	@Override
	synchronized public int getLoadShedTimeOnBatterySetting()
	{
		// isTimeOnBattery_supported treats null data here as unsupported, so check that first.
		return this.getData ("3:1F").toInteger();
	}


	@Override
	synchronized public int getMinLoadShedTimeOnBattery()
	{
		// Returns the device limit read during updateMinMaxValues, or 0 if the descriptor was
		// missing.
		return theMinLoadShedTimeOnBattery;
	}

	@Override
	synchronized public int getMaxLoadShedTimeOnBattery()
	{
		// Returns the device limit read during updateMinMaxValues, or 65535 if the descriptor was
		// missing.
		return theMaxLoadShedTimeOnBattery;
	}

	@Override
	synchronized public boolean isRunTimeRemaining_supported()
	{
		boolean result = isBitInMask("3:21",
										16);
		// Check that we also have the ShedSetting for Run Time Remaining
		result &= this.getData("3:20") != null;
		return result;
	}

	@Override
	synchronized public boolean isRunTimeRemaining_enabled()
	{
		return isBitSet("3:21", 16);
	}

	@Override
	synchronized public void setRunTimeRemaining_enabled(boolean aIsRunTimeRemainingEnabled)
	{
		changeBitfieldUsageBit("3:21", 16, aIsRunTimeRemainingEnabled);
	}

	@Override
	synchronized public void setLoadShedRunTimeRemainingSetting(int aLoadShedRunTimeRemainingSetting)
	{
		this.setData("3:20", aLoadShedRunTimeRemainingSetting);
	}

	@Override
	synchronized public int getLoadShedRunTimeRemainingSetting()
	{
		// isRunTimeRemaining_supported treats null data here as unsupported, so check that first.
		return this.getData ("3:20").toInteger();
	}


	@Override
	synchronized public int getMinLoadShedRunTimeRemaining()
	{
		return theMinLoadShedRunTimeRemaining;
	}

	@Override
	synchronized public int getMaxLoadShedRunTimeRemaining()
	{
		return theMaxLoadShedRunTimeRemaining;
	}

	@Override
	synchronized public boolean isLoadThreshold_supported()
	{
		return isBitInMask("3:21", 32);
	}

	@Override
	synchronized public boolean isLoadThreshold_enabled()
	{
		return isBitSet("3:21", 32);
	}

	@Override
	synchronized public void setLoadThreshold_enabled(boolean aIsLoadThresholdEnabled)
	{
		changeBitfieldUsageBit("3:21", 32, aIsLoadThresholdEnabled);
	}

	@Override
	synchronized public boolean isLoadShedThreshold_Pct_supported()
	{
		// Shares bit 32 with isLoadThreshold_supported and also requires usage 3:10 to return
		// data.
		boolean result = isBitInMask("3:21", 32);
		// Check that we also have the ShedSetting for the load threshold
		result &= this.getData("3:10") != null;
		return result;
	}

	@Override
	synchronized public void setLoadShedThreshold_Pct(int aLoadShedThreshold_Pct)
	{
		this.setData("3:10", aLoadShedThreshold_Pct);
	}

	@Override
	synchronized public int getLoadShedThreshold_Pct()
	{
		// isLoadShedThreshold_Pct_supported treats null data here as unsupported, so check that
		// first.
		return this.getData("3:10").toInteger();
	}


	@Override
	synchronized public int getMinLoadShedThreshold_Pct()
	{
		return theMinLoadShedThreshold_Pct;
	}

	@Override
	synchronized public int getMaxLoadShedThreshold_Pct()
	{
		return theMaxLoadShedThreshold_Pct;
	}


	@Override
	synchronized public boolean isLoadRestartThreshold_supported()
	{
		boolean result = isBitInMask("3:21", 32);
		// Check that we also have the setting for the load restart threshold
		result &= this.getData("3:11") != null;
		return result;
	}

	@Override
	synchronized public void setLoadRestartThreshold(int aLoadRestartThreshold)
	{
		this.setData("3:11", aLoadRestartThreshold);
	}

	@Override
	synchronized public int getLoadRestartThreshold()
	{
		return this.getData("3:11").toInteger();
	}


	@Override
	synchronized public int getMinLoadRestartThreshold_Pct()
	{
		return theMinLoadRestartThreshold_Pct;
	}

	@Override
	synchronized public int getMaxLoadRestartThreshold_Pct()
	{
		return theMaxLoadRestartThreshold_Pct;
	}

	/**
	 * Gets the current turn on delay for this <code>ISwitchedOutlet</code>.
	 *
	 * @return the current turn on delay for this <code>ISwitchedOutlet</code>.
	 */
	synchronized public IUsageData getTurnOnDelay()
	{
		// Returns the raw usage data of B9, which getTurnOnCountdownSetting converts to an int.
		return this.getData("B9");
	}

	/**
	 * Gets the current turn off delay for this <code>ISwitchedOutlet</code>.
	 *
	 * @return the current turn off delay for this <code>ISwitchedOutlet</code>.
	 */
	synchronized public IUsageData getTurnOffDelay()
	{
		return this.getData("B8");
	}

	/**
	 * Gets the current stay off delay for this <code>ISwitchedOutlet</code>.
	 *
	 * @return the current stay off delay for this <code>ISwitchedOutlet</code>.
	 */
	synchronized public IUsageData getStayOffDelay()
	{
		return this.getData("B7");
	}

	//===========================[Protected Methods]========================================

	/**
	* Gets the FQUN for this index Component and stores it into <code>theCollectionFQUN</code>
	*/
	@Override
	protected void discoverFQUNs()
	{
		try
		{
			// Retrieve the collection FQUN using the appropriate XPath selector
			String results[] = theMicroLinkSlave.getFQUN(String.format ("//collection[@name='SwitchedOutletGroup'][%d]/fqun",
																		theIndex + 1));
			// Only the first entry is used since we are only searching for one FQUN
			theCollectionFQUN = results[0];
		}
		catch (Exception e)
		{
			M11Debug.log( "There was an error while querying the device for FQUNs: " + e);
		}
	}

	/**
	* Using the provided usage, builds a full FQUN for usage in USB requests,
	* in the form <i>collectionFQUN[index].usage</i>.
	*
	* @param	usage	Partial FQUN string that contains the usage code.
	* @return			Complete FQUN that can be used with USB requests
	*
	*/
	@Override
	protected String getFullFQUN (String usage)
	{
		// The index here is the zero-based theIndex, while discoverFQUNs selects the collection
		// with theIndex + 1. With theIndex 1 and usage B8, this yields the collection FQUN
		// followed by "[1].B8".
		return String.format (MicroLinkSwitchedOutletGroup.kSOGFQUNTemplate,
							  theCollectionFQUN,	// The collection part of the FQUN
							  theIndex,				// Index of this outlet group
							  usage);
	}

	/**
	* Runs through the usages of this SOG and updates the minimum and maximum values for settings.
	*/
	protected void updateMinMaxValues ()
	{
		try
		{

			// Will store the FQUN of the usage being queried
			String fqun = "";
			// Will be used to call getUsageDescriptor on <code>theMicroLinkSlave</code> and
			// store the resulting descriptor object.
			IEnumerationDescriptor descriptor;

			// Update the turn off countdown limits first.
			this.updateTurnOffDelay();

			//---------------------------------------------------------------------------
			fqun = this.getFullFQUN ( "B7" );
			IBinaryPointIntegerDescriptor bpiDescriptor =
					(IBinaryPointIntegerDescriptor) theMicroLinkSlave.getUsageDescriptor ( fqun );

			if ( bpiDescriptor != null )
			{
				theMinStayOffCountdownSetting = (int) bpiDescriptor.getMin ();
				theMaxStayOffCountdownSetting = (int) bpiDescriptor.getMax ();
			}

			//---------------------------------------------------------------------------
			fqun = this.getFullFQUN ( "B9" );
			descriptor = (IEnumerationDescriptor) theMicroLinkSlave.getUsageDescriptor ( fqun );

			if ( descriptor != null )
			{
				// Enumeration usages take their limits from the enum range start and end indices,
				// not from min and max.
				theMinTurnOnCountdownSetting = descriptor.getEnumRange ().getStartIndex ();
				theMaxTurnOnCountdownSetting = descriptor.getEnumRange ().getEndIndex ();
			}

			//---------------------------------------------------------------------------
			fqun = this.getFullFQUN ( "30" );
			bpiDescriptor =
					(IBinaryPointIntegerDescriptor) theMicroLinkSlave.getUsageDescriptor ( fqun );

			if ( bpiDescriptor != null )
			{
				theMinMinimumReturnRuntimeSetting = (int) bpiDescriptor.getMin ();
				theMaxMinimumReturnRuntimeSetting = (int) bpiDescriptor.getMax ();
			}

			//---------------------------------------------------------------------------
			fqun = this.getFullFQUN ( "2D" );

			descriptor = (IEnumerationDescriptor) theMicroLinkSlave.getUsageDescriptor ( fqun );

			if ( descriptor != null )
			{
				// Only the upper limit is taken for 2D. The lower limit stays as already set.
				theMaxTurnOffCountdown = descriptor.getEnumRange ().getEndIndex ();
			}

			//---------------------------------------------------------------------------
			fqun = this.getFullFQUN ( "2E" );
			descriptor = (IEnumerationDescriptor) theMicroLinkSlave.getUsageDescriptor ( fqun );

			if ( descriptor != null )
			{
				theMinStayOffCountdown = descriptor.getEnumRange ().getStartIndex ();
				theMaxStayOffCountdown = descriptor.getEnumRange ().getEndIndex ();
			}

			//---------------------------------------------------------------------------
			fqun = this.getFullFQUN ( "AD" );
			descriptor = (IEnumerationDescriptor) theMicroLinkSlave.getUsageDescriptor ( fqun );

			if ( descriptor != null )
			{
				theMinTurnOnCountdown = descriptor.getEnumRange ().getStartIndex ();
				theMaxTurnOnCountdown = descriptor.getEnumRange ().getEndIndex ();
			}


			//---------------------------------------------------------------------------
			fqun = this.getFullFQUN ( "3:1F" );
			bpiDescriptor =
					(IBinaryPointIntegerDescriptor) theMicroLinkSlave.getUsageDescriptor ( fqun );

			if ( bpiDescriptor != null )
			{
				theMinLoadShedTimeOnBattery = (int) bpiDescriptor.getMin ();
				theMaxLoadShedTimeOnBattery = (int) bpiDescriptor.getMax ();
			}


			//---------------------------------------------------------------------------
			fqun = this.getFullFQUN ( "3:20" );
			bpiDescriptor =
					(IBinaryPointIntegerDescriptor) theMicroLinkSlave.getUsageDescriptor ( fqun );

			if ( bpiDescriptor != null )
			{
				theMinLoadShedRunTimeRemaining = (int) bpiDescriptor.getMin ();
				theMaxLoadShedRunTimeRemaining = (int) bpiDescriptor.getMax ();
			}


			//---------------------------------------------------------------------------
			fqun = this.getFullFQUN ( "3:10" );
			bpiDescriptor = (IBinaryPointIntegerDescriptor)
							theMicroLinkSlave.getUsageDescriptor ( fqun );

			if ( bpiDescriptor != null )
			{
				theMinLoadShedThreshold_Pct = (int) bpiDescriptor.getMin ();
				theMaxLoadShedThreshold_Pct = (int) bpiDescriptor.getMax ();
			}

			//---------------------------------------------------------------------------
			fqun = this.getFullFQUN ( "3:11" );
			bpiDescriptor = (IBinaryPointIntegerDescriptor)
							theMicroLinkSlave.getUsageDescriptor ( fqun );

			if ( bpiDescriptor != null )
			{
				theMinLoadRestartThreshold_Pct = (int) bpiDescriptor.getMin ();
				theMaxLoadRestartThreshold_Pct = (int) bpiDescriptor.getMax ();
			}

		}
		catch ( CommunicationException e )
		{
			M11Debug.log( "Problem retrieving descriptor for min and max values: " + e);
		}
	}

	/**
	* Updates the minimum and maximum turn off countdown settings (usage B8).
	*/
	private void updateTurnOffDelay()
	{
		try
		{
			// Will store the FQUN of the usage being queried
			String fqun = "";
			// Will be used to call getUsageDescriptor on <code>theMicroLinkSlave</code> and
			// store the resulting descriptor object.
			IEnumerationDescriptor descriptor;

			fqun = this.getFullFQUN ( "B8" );
			descriptor = (IEnumerationDescriptor) theMicroLinkSlave.getUsageDescriptor ( fqun );

			if ( descriptor != null )
			{
				// PCBE outlets use a minimum turn off countdown of 30.
				if (this.ispcbeOutlet())
					theMinTurnOffCountdownSetting = 30;
				else
					theMinTurnOffCountdownSetting = descriptor.getEnumRange ().getStartIndex ();
				theMaxTurnOffCountdownSetting = descriptor.getEnumRange ().getEndIndex ();
			}
		}
		catch (CommunicationException e)
		{
			M11Debug.log("Problem retrieving descriptor for min and max values: " + e);
		}
	}

	/**
	* Retrieves the value of the bitfield usage data and then returns the evaluated <code>boolean</code> bit value
	* @param auLBitFieldUsage the unit logical usage of the bitfield
	* @param auLBit the single bit to check as a logical usage                     0, 1, 2, 4, 8, ...
	* @return <code>boolean</code> evaluated bit value, set=true, unset=false
	*/
	private boolean isBitSet( String auLBitFieldUsage, int auLBit )
	{
		IUsageData  usage_data = this.getData( auLBitFieldUsage );

		if ( usage_data == null )
		{
			M11Debug.log( String.format( "isBitSet(%s,%d) - Usage %s not supported, returning false", auLBitFieldUsage, auLBit, auLBitFieldUsage ) );
			return false;
		}

		int  bitfield_value = usage_data.toInteger ();

		// Every bit in auLBit must be set. For a value of 45 (binary 101101), bit 8 gives true and
		// bit 16 gives false.
		return ( bitfield_value & auLBit ) == auLBit;
	}

	/**
	* Checks whether the provided bit is supported within the bitfield
	* @param auLBitFieldUsage the unit logical usage of the bitfield
	* @param auLBit the single bit to check as a logical usage 0, 1, 2, 4, 8, ...
	* @return <code>boolean</code> support of the provided bit within the bitfield. True means supported.
	*/
	private boolean isBitInMask( String auLBitFieldUsage, int auLBit )
	{
		boolean result = false;
		IUsageDescriptor  usage_descriptor = null;
		String fqun = this.getFullFQUN( auLBitFieldUsage );
		try
		{
			usage_descriptor = theMicroLinkSlave.getUsageDescriptor( fqun );

			// A null descriptor also fails this test, so an unknown usage reports unsupported
			// without throwing.
			if(usage_descriptor instanceof IBitFieldDescriptor)
			{
				long mask = ((IBitFieldDescriptor)usage_descriptor).getMask();
				// The int bit widens to long before masking, so only the low 32 bits of the mask
				// can ever match.
				result = ( mask & auLBit ) == auLBit;
			}
			else
			{
				if (M11Debug.Development)
				{
					M11Debug.log( String.format( "isBitInMask(%s,%d) - Usage not supported, returning false", auLBitFieldUsage, auLBit ) );
				}
				result = false;
			}

			return result;
		}
		catch (CommunicationException e)
		{
			M11Debug.log( String.format( "isBitInMask(%s,%d) - Usage not supported, returning false", auLBitFieldUsage, auLBit ) );
			return false;
		}
	}


	/**
	* Sets or clears a single bit of the bitfield usage and writes the value back only if it changed.
	* @param auLBitFieldUsage the unit logical usage of the bitfield
	* @param auLBit the single bit to change
	* @param aSetEnabled <code>true</code> to set the bit, <code>false</code> to clear it
	*/
	private void changeBitfieldUsageBit( String auLBitFieldUsage, int auLBit, boolean aSetEnabled )
	{
		IUsageData  usage_data = this.getData( auLBitFieldUsage );

		// With no current value there is nothing to modify, so nothing is written. Outside
		// development builds this return is silent.
		if ( usage_data == null )
		{
			if ( M11Debug.Development )
			{
				M11Debug.log( String.format( "changeBitfieldUsageBit(%s) - Outlet: %s, getData(%s) returned null", auLBitFieldUsage, theOutletGroup, auLBitFieldUsage ) );
			}
			return;
		}

		int  bitfield_value = usage_data.toInteger ();
		int  original_bf_value = bitfield_value;

		if ( aSetEnabled )
		{
			bitfield_value = bitfield_value | auLBit;
		}
		else
		{
			// Only the requested bit is cleared. A value of 45 with bit 8 becomes 37, and the
			// other bits are kept.
			int mask = ~auLBit;
			bitfield_value = bitfield_value & mask;
		}

		// Writes to the device only on a real change. Setting a bit that is already set causes no
		// write.
		if ( original_bf_value != bitfield_value )
		{
			if ( M11Debug.Development )
			{
				M11Debug.log( String.format( "changeBitfieldUsageBit(%s, %d, %b) - Outlet: %s, writing %d (old value was %d)", auLBitFieldUsage, auLBit, aSetEnabled, theOutletGroup, bitfield_value, original_bf_value ) );
			}
			this.setData( auLBitFieldUsage, bitfield_value );
		}
		else
		{
			if ( M11Debug.Development )
			{
				M11Debug.log( String.format( "changeBitfieldUsageBit(%s, %d, %b) - Outlet: %s, value(%d) has not changed", auLBitFieldUsage, auLBit, aSetEnabled, theOutletGroup, original_bf_value ) );
			}
		}
	}

}
