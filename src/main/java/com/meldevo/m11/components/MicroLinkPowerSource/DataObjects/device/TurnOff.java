/*
 * Sends the configured ShutdownDelay to the device as the TurnOff control command. setData
 * validates the object id and the SetResult. It then tries up to three times to read ShutdownDelay
 * from the power-source data source, parse it and write it through the device translator under the
 * TurnOff id. The outcome goes only into the SetResult: failures are logged and swallowed, and
 * null is returned.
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

public class TurnOff extends BaseDataObject implements IWritableDataObject
{
    private IDeviceTranslator theDeviceTranslator;
    private IPowerSourceDataSource thePowerSource;
    private static final String kDataObjectName = "TurnOff";
    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.control.TurnOff.kOid;
    private static final ObjectId kShutdownDelay = com.meldevo.m11.ds.powersource.configuration.ShutdownDelay.kOid;
    
    public TurnOff(IDeviceTranslator aDeviceTranslator, IPowerSourceDataSource aPowerSource)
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
                M11Debug.log("TurnOff invalid oid exception");
            throw new InvalidObjectIdException();
        }
        
        // Every outcome is written into aResult, so a null one is refused before the device is
        // touched.
        if (null == aResult)
        {
            throw new InvalidValueException();
        }

        Integer shutdownDelay = null;
		GetResult getResult = null;
		// Any exception in an attempt is caught and retried, including a non-String or non-numeric
		// delay value. For example, a failed first read followed by a successful write on the
		// second attempt leaves the result marked successful and stops the loop.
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
					// Waits 50 ms before the next attempt. An interrupt here is ignored and does
					// not end the retries.
					Thread.sleep(50);
				}
				catch(Exception e)
				{}
	            
				// exception. retry
				if ( i == 2 )
				{
					if(OEMDebug.OEM)
	                    OEMDebug.log("Failed to set TurnOff. retry over.");
				}
				// Each failure sets the result false, and a later success overwrites it. After all
				// three attempts fail it remains false.
				aResult.setSuccessful(false);
			}
		}    	
    	
    	// No DataChange is returned, so aResult is the only record of success.
    	return null;
    }
}
