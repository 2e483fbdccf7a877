package com.meldevo.m11.components.MicroLinkPowerSource.Device.modules;

import com.obmenix.microlink.fwtool.microlinkengine.TimeoutException;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IModule;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.DelegationNotSupportedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.MicroLinkWriteException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.m11.ds.powersource.configuration.AlarmDelay;

import java.util.HashMap;
import java.util.Vector;

/**
 * Handles only the AlarmDelay OID, routing reads and writes through the UserInterfaceSetting_BF
 * and UserInterfaceCommand_BF usages of the UserInterfaceSystem collection.
 */
public class AlarmDelayFilterModule implements IModule
{
    private static final String kAlarmDelay = AlarmDelay.kOid.toString();
    /**
     * Each FQUN lookup uses only its first result; an empty result throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int kIndexForAlarmDelayUsage = 0;
    
    //- Holds supported OIDs.
    private Vector<String> theSupportedOids = new Vector<String>();
    
    /** The MicroLinkSlave object. */
    private IMicroLinkSlave theMicroLinkSlave;
    
    /** Provides mapping between PCBE values and MicroLink values */    
    private HashMap<Integer, Integer> UICommandMap = new HashMap<Integer, Integer>();    
    /**
     * These two values are the only ones delegateSet accepts; each key of UICommandMap is a value
     * a caller may set.
     */
    private static final int kAlarmAudibleNever = 2;
    private static final int kAlarmAudibleOnBattery = 1;
    
	/** Constructor. */
	public AlarmDelayFilterModule(IMicroLinkSlave aMicroLinkSlave)
	{
	    theMicroLinkSlave = aMicroLinkSlave;
	    theSupportedOids.add(kAlarmDelay);

	    // Example: setting 2 writes 4 to UserInterfaceCommand_BF, then 2 to
	    // UserInterfaceSetting_BF.
	    UICommandMap.put(kAlarmAudibleNever, 4);
	    UICommandMap.put(kAlarmAudibleOnBattery, 8);
	}
	
	/** Delegates a get call to the behaviour.
	 * 
     * @param anObjectId
     *              the object id to read the data from.
     *              
     * @return instance of <code>IUsageData</code> with read data.
     *  
     */ 	
	public IUsageData delegateGetData(String anObjectId) throws InvalidObjectIdException,
	        CommunicationException
    {
	    // anObjectId is not consulted; the read always targets UserInterfaceSetting_BF.
	    IUsageData usageData = null;

	    // 'Get' of AlarmDelayObject is not normal.  We retrieve the oid of the value in BF format from the phoenix
	    // collection and then retrieve the value for the oid from the phoenix collection.
        String[] FQUNs = theMicroLinkSlave
                .getFQUN("//collection[@name='UserInterfaceSystem']/usage[@name='UserInterfaceSetting_BF']/fqun");
        // Reads the setting usage, which holds the untranslated value written in step 2 of
        // delegateSet, so a get returns what was set.
        usageData = theMicroLinkSlave.getData(FQUNs[kIndexForAlarmDelayUsage]);
	    
	    return usageData;
    }
	
    //- Delegates a getDescriptor call to the module.
    //- 
    //- @param anObjectId the object id to read the descriptor.
    //- 
    //- @return instance of <code>IUsageDescriptor</code> that was retrieved.
    //- 
	public IUsageDescriptor delegateGetDescriptor(String anObjectId) throws InvalidObjectIdException,
	    CommunicationException, DelegationNotSupportedException
    {
		IUsageDescriptor descriptor = null;

		// 'Get' of AlarmDelayObject is not normal.  We retrieve the oid of the value in BF format from the phoenix
        // collection and then retrieve the descriptor for the oid from the phoenix collection.
        String[] FQUNs = theMicroLinkSlave
                .getFQUN("//collection[@name='UserInterfaceSystem']/usage[@name='UserInterfaceSetting_BF']/fqun");
        descriptor = theMicroLinkSlave.getUsageDescriptor(FQUNs[kIndexForAlarmDelayUsage]);

        return descriptor;
    }

    /** Delegates a set call to the module.
     * 
     * @param anObjectId the object id to write the data.
     *         
     * @param value the value to write.
     *  
    */
    public void delegateSet(String anObjectId, Object value) throws InvalidObjectIdException,
            InvalidValueException, MicroLinkWriteException, CommunicationException,
            TimeoutException, DelegationNotSupportedException
    {
        // 'Set' of AlarmDelayObject is not normal.
        // Step 1: - write the translated value to the UserInterfaceCommand_BF usage
        // Step 2: - write the original value to the UserInterfaceSetting_BF usage
        String[] FQUNs;
        Integer translatedBFAsInteger;

        // The command FQUN is looked up before the value is checked, so this query runs even for
        // values that are then rejected.
        FQUNs = theMicroLinkSlave
                .getFQUN("//collection[@name='UserInterfaceSystem']/usage[@name='UserInterfaceCommand_BF']/fqun");

        if (value instanceof Integer)
        {
            translatedBFAsInteger = UICommandMap.get((Integer) value);

            if (translatedBFAsInteger == null)
            {
                throw new InvalidValueException("Could not translate PCBE value " +
                        value + " into UserInterfaceCommand_BF value");
            }

            // The command is written first; if it throws, the setting usage is left unchanged.
            theMicroLinkSlave.setData(FQUNs[kIndexForAlarmDelayUsage], translatedBFAsInteger);

            FQUNs = theMicroLinkSlave
                    .getFQUN("//collection[@name='UserInterfaceSystem']/usage[@name='UserInterfaceSetting_BF']/fqun");

            // Stores the caller's value, not the translated one, so delegateGetData echoes it.
            theMicroLinkSlave.setData(FQUNs[kIndexForAlarmDelayUsage], value);

        }
        else
        {
            throw new InvalidValueException("Expecting a String, received a " + value.getClass());
        }

    }

    /** Returns list of supported oids.
     * 
     */
	public Vector<String> getSupportedOids()
    {
		// Returns the live vector, not a copy; changes to it also change what isSupported accepts.
		return theSupportedOids;
	}

    /** Checks if the oid is supported.
     * 
     * @param anObjectId
     * 			the id to use.
     * 			
     */ 
	
	public boolean isSupported(String anObjectId)
    {
	    return theSupportedOids.contains(anObjectId);
	}

}
