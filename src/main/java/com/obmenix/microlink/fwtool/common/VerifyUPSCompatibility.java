/*
 * Decides whether the connected UPS may take a firmware update, using the shared serial adapter. A
 * device with Microlink id 11 is read for two version strings and rejected for specific versions.
 * Any other id is rejected if it is listed in FWToolConstants.kUPSIdNotSupportUpgrade, or if the
 * three file-transfer usages cannot be found. Each rejection is a DeviceNotSupportedException with
 * code 1, 2 or 3, not a false return.
 */
package com.obmenix.microlink.fwtool.common;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.microlinkengine.Usage;

public class VerifyUPSCompatibility 
{
	UPSConnection up = AdapterFactory.getSerialAdapter();
	public VerifyUPSCompatibility()
	{
		
	}
	/**
	 * Returns true on every path that does not throw, because each place that sets updateSupported
	 * to false throws straight after. For id 11 the version checks run only once the slave engine
	 * has started.
	 */
	public boolean isUPSUpdateSupported()
	{
		boolean updateSupported = true; 
		
		if(up.kMicrolinkId == 11)
		{
			if(up.is_uLSlave_started)
			{
				char [] comData = null;
				char [] cblData = null;
				String com = "";
				String cbl = "";
				int count = 0;
				// Retries up to 10 times with no pause and stops as soon as either read returns
				// data, so one string can stay null. A null read is left as an empty string, which
				// matches none of the versions below.
				do
				{
					comData = up.getData("2:4.9.3:10[1].2:4A");
					cblData = up.getData("2:4.9.3:10[3].2:4A");
					count++;
				}while((comData == null && cblData == null) && count < 10);
				
				if(comData != null)
				{
					com = new String(comData);
				}
				FWToolApp.theLogger.debugMsg("com version:" + com);
				
				if(cblData != null)
				{
					cbl = new String(cblData);
				}
				FWToolApp.theLogger.debugMsg("cbl version:" + cbl);
			
				if(com != null && ( (com.equalsIgnoreCase("COM 02.2")) || (com.equalsIgnoreCase("COM_02.2")) ))
				{
					FWToolApp.theLogger.debugMsg("Found com version 2.2 Need special update for cadillac");
					throw new DeviceNotSupportedException(Messages.getString("VerifyUPSCompatibility.5"),1);
					
				}
				
				if(cbl != null && ( (cbl.equalsIgnoreCase("CBL 01.0")) || (cbl.equalsIgnoreCase("CBL_01.0")) ))
				{
					FWToolApp.theLogger.debugMsg("Found cbl version 1.0 Need special update for cadillac");
					throw new DeviceNotSupportedException(Messages.getString("VerifyUPSCompatibility.5"),1);
					
				}
			}
		}
		else
		{
			if(!isUpgradeSupported(up.kMicrolinkId))  //Checking if UPS is supported
			{
				updateSupported = false;
				throw new DeviceNotSupportedException(Messages.getString("VerifyUPSCompatibility.6"),2);
				
			}
			else	//Checking USAGES present
			{
				if(!isUsagesPresent())
				{
					updateSupported = false;
					throw new DeviceNotSupportedException(Messages.getString("VerifyUPSCompatibility.7"),3);
					
				}
			}
		}	
		
		return updateSupported; 
	}
	/**
	 * Scans the unsupported-id table in order. An id that is not in it, or an empty table, yields
	 * true.
	 */
	private boolean isUpgradeSupported(int microlinkId)
	{
		boolean supported = true;
		for(int i=0; i < FWToolConstants.kUPSIdNotSupportUpgrade.length; i++)
		{
			if(microlinkId == FWToolConstants.kUPSIdNotSupportUpgrade[i])
			{
				supported = false;
				break;
			}
		}
		FWToolApp.theLogger.debugMsg("UPS is supported: " + supported);
		return supported;
	}
	/**
	 * Polls for the usages only when no upgrade is required, the row is not special and the slave
	 * engine has started. With the first two true but no engine running it returns false. If an
	 * upgrade is required or the row is special it returns true without polling.
	 */
	public boolean isUsagesPresent()
	{ 
		boolean result = true;
		// look for firmware upgrade primary usages
		if ( ! up.isFirmwareUpgradeRequired() && ! up.isSpecialRow && up.is_uLSlave_started)
		{	
			Usage usage1 = null;
			Usage usage2 = null;
			Usage usage3 = null;
			int count = 0;
			// Up to 10 tries with a 1 s pause after each, about 10 s in all. The loop stops once
			// all three usages, which are required below, are found.
			do
			{
				usage1 = up.getUsage("2:4.8.3C");
				if (usage1 != null)
				{
					FWToolApp.theLogger.infoMsg("Found Usage FileTransferToMasterCommand");
				}
				usage2 = up.getUsage("2:4.8.3E");
				if (usage2 != null)
				{
					FWToolApp.theLogger.infoMsg("Found Usage FileTransferSetting_BF");
				}
				usage3 = up.getUsage("2:4.8.3D");
				if (usage3 != null)
				{
					FWToolApp.theLogger.infoMsg("Found Usage FileTransferToMasterStatus");
				}
				count ++;
			    
				try 
				{
					Thread.sleep(1000);
				} 
				catch (InterruptedException e) 
				{
					// Do nothing.
				}
			}while((usage1 == null || usage2 == null || usage3 == null) && count < 10);
			
			if (usage1 == null || usage2 == null || usage3 == null)
			{
				result = false;
			}
		}
		else if ( ! up.isFirmwareUpgradeRequired() && ! up.isSpecialRow) 
		{
			result = false;
		}
		else
		{
			result = true;
		}
		
		FWToolApp.theLogger.infoMsg("Found all the required Usages for firmware upgrade:" + result);
		return result;
	}
}
