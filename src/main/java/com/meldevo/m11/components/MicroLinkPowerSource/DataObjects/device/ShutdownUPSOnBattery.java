/*
 * Sends the configured ShutdownDelay to the device as the ShutdownUPSOnBattery control command.
 * setData first checks the object id and the SetResult. It then makes up to three attempts. Each
 * attempt reads ShutdownDelay from the power-source data source, parses it as an integer and
 * writes it through the device translator under this object's own id. The outcome is reported only
 * through the SetResult: attempt failures are logged and swallowed, and the method returns null.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.util.OEMDebug.OEMDebug;

public class ShutdownUPSOnBattery extends BaseDataObject implements IWritableDataObject
{
    private IDeviceTranslator theDeviceTranslator;
    private IPowerSourceDataSource thePowerSource;
    private static final String kDataObjectName = "ShutdownUPSOnBattery";
    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.control.ShutdownUPSOnBattery.kOid;
    private static final ObjectId kShutdownDelay = com.meldevo.m11.ds.powersource.configuration.ShutdownDelay.kOid;
    
    public ShutdownUPSOnBattery(IDeviceTranslator aDeviceTranslator, IPowerSourceDataSource aPowerSource)
    {
        theDeviceTranslator = aDeviceTranslator;
        thePowerSource = aPowerSource;
        setDataObjectName(kDataObjectName);
        addSupportedOid(kObjectId);
    }

    public DataChange setData(ObjectId anObjectId, Object aValue,
    		SetResult aResult) throws InvalidObjectIdException,
    		CommunicationException, InvalidValueException
    {
        if (supportsOid(anObjectId) == false)
        {
            if(M11Debug.Development)
                M11Debug.log("ShutdownUPSOnBattery invalid oid exception");
            throw new InvalidObjectIdException();
        }
        
        // A null SetResult is rejected before any device traffic, because every outcome is
        // recorded through it.
        if (null == aResult)
        {
            throw new InvalidValueException();
        }

        Integer shutdownDelay = null;
        Integer powerSleepDelay = null;
        int turnOnDelay = 0;
		GetResult getResult = null;
		// Any exception inside an attempt is caught and retried, including a non-String delay
		// value (ClassCastException) or a non-numeric string (NumberFormatException). For example,
		// if the first read throws and the second write succeeds, the loop breaks with the result
		// marked successful.
		for( int i = 0; i < 3; ++i )
		{
			try
			{
		        // get ShutdownDelay from control model for turn off ups
				getResult = thePowerSource.get(kShutdownDelay);
				shutdownDelay = new Integer((String)getResult.getValue());				
		
                if(OEMDebug.OEM)
			    	OEMDebug.log("turn off ups " + shutdownDelay.toString());
				if(M11Debug.Development)
			    	M11Debug.log("turn off ups " + shutdownDelay.toString());
				// send turn off command
				theDeviceTranslator.writeToDevice(kObjectId.toString(), shutdownDelay);
				aResult.setSuccessful(true);
				break;
			}
			catch( Exception any )
			{
				if(M11Debug.Critical)
	                M11Debug.log(any);
				if(OEMDebug.OEM)
	                OEMDebug.log(any);
				
				try
				{
					// A 50 ms pause separates attempts. An interrupt during the pause is ignored
					// and the loop carries on.
					Thread.sleep(50);
				}
				catch(Exception e)
				{}
	            
				// exception. retry
				if ( i == 2 )
				{
					if(OEMDebug.OEM)
	                    OEMDebug.log("Failed to set ShutdownUPSOnBattery. retry over.");
				}
				// Each failed attempt marks the result unsuccessful, and a later success
				// overwrites that. After three failures it stays false.
				aResult.setSuccessful(false);
			}
		}    	
    	
    	// No DataChange is produced, so callers learn the outcome only from aResult.
    	return null;
    }

}
