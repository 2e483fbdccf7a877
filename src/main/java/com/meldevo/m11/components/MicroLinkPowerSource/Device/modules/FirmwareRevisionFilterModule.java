package com.meldevo.m11.components.MicroLinkPowerSource.Device.modules;

import com.obmenix.microlink.fwtool.microlinkengine.TimeoutException;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IDataQueryHandler;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IModule;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects.MicroLinkStringUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.DelegationNotSupportedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.MicroLinkWriteException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IStringDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.m11.ds.environment.EnvironmentFirmwareRevision;
import com.meldevo.m11.ds.powersource.identification.FirmwareRevision;
import com.meldevo.m11.ds.powersource.identification.USBFirmwareRevision;

import java.util.Vector;

/**
 * Filter module for the firmware revision OIDs: a get joins up to two revision usages into one " /
 * "-separated string, and a set splits such a string back across the usages.
 */
public class FirmwareRevisionFilterModule implements IModule
{
    private static final String kFirmwareRevision = FirmwareRevision.kOid.toString();
    private static final String kUSBFirmwareRevision = USBFirmwareRevision.kOid.toString();
    private static final String kEnvironmentFirmwareRevision = EnvironmentFirmwareRevision.kOid.toString();
    private static final int kNoOfFWVersionUsages = 4;
    private static final String kFWRevisionsSeparatorString = " / ";
    /**
     * Splits on '/' alone; the spaces of kFWRevisionsSeparatorString are removed by the trim in
     * delegateSet.
     */
    private static final String kFWRevisionsSeparatorRegex = "\\/";
    
    //- Holds supported OIDs.
    private Vector<String> theSupportedOids = new Vector<String>();
    
    /** The MicroLink data query handler. */
    private IDataQueryHandler theDataQueryHandler;
    
    /** The MicroLinkSlave object. */
    private IMicroLinkSlave theMicroLinkSlave;
	
	/** Constructor. */
	public FirmwareRevisionFilterModule(IDataQueryHandler aDataQueryHandler, IMicroLinkSlave aMicroLinkSlave)
	{
	    theDataQueryHandler = aDataQueryHandler;
	    theMicroLinkSlave = aMicroLinkSlave;
	    theSupportedOids.add(kFirmwareRevision);
	    theSupportedOids.add(kUSBFirmwareRevision);
	    theSupportedOids.add(kEnvironmentFirmwareRevision);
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
	    // 1. Retrieve the phoenix collection usage FQUN from OID
	    String[] FQUNs = theDataQueryHandler.oidToFqun(anObjectId);
	    
	    // 2. Retrieve the phoenix collection FW version Usage Data object one by one
	    StringBuffer firmwareRevisionStringBuffer = new StringBuffer();
	    int noOfRequiredVersions = 2; // At most 2 FW versions are concatenated
	    // Caps the number of usages read at two. Example: three FQUNs give two reads, one FQUN
	    // gives a single value with no separator, and none gives an empty string.
	    int max_num_fquns = (FQUNs.length > noOfRequiredVersions) ? noOfRequiredVersions : FQUNs.length;
	    
	    for (int i = 0; FQUNs.length >= max_num_fquns && i < max_num_fquns; i++)
	    {
	        // Each part is trimmed before joining, so surrounding whitespace never reaches the
	        // result.
	        firmwareRevisionStringBuffer.append(theMicroLinkSlave.getData(FQUNs[i]).toString().trim());
	        
	        // The separator goes only between parts: two parts give "A / B", with nothing after
	        // the last.
	        if (i != (max_num_fquns - 1))
	        {
	            firmwareRevisionStringBuffer.append(kFWRevisionsSeparatorString);
	        }
	    }
	    
	    String concatenatedFirmwareRevisionString = firmwareRevisionStringBuffer.toString();
	    
	    // 3. Create usage data object with the concatenated value
	    IUsageDescriptor[] usageDescriptorObjects = theDataQueryHandler.getUsageDescriptors(anObjectId);
	    // Only the first descriptor is used; it must be a string descriptor to wrap the joined
	    // characters.
	    IUsageDescriptor descriptor = usageDescriptorObjects[0];
	    
	    if (!(descriptor instanceof IStringDescriptor))
	    {
	        throw new CommunicationException("Failed to create MicroLinkStringUsageData, "
	                + "descriptor generated is not of type IStringDescriptor");
	    }
	    
	    MicroLinkStringUsageData usageDataFirmwareRevision = new MicroLinkStringUsageData(
	            concatenatedFirmwareRevisionString.toCharArray(), (IStringDescriptor)descriptor);
	    
	    return usageDataFirmwareRevision;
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

		// Descriptor reads are always refused for these OIDs.
		throw new DelegationNotSupportedException();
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
	    // 1. Check values are of the expected type
	    if (!(value instanceof String)) 
	    {
	        throw new InvalidValueException("value passed in is not String: " + value);
	    }
	    
	    // Example: "A / B" gives "A " and " B", trimmed on write. A value without '/' gives one
	    // part, and "" gives one empty part; both write only the first usage.
	    String[] revisionParts = ((String)value).split(kFWRevisionsSeparatorRegex);
	    
	    // 2. Retrieve the phoenix collection usage FQUN from OID
	    String[] FQUNs = theDataQueryHandler.oidToFqun(anObjectId);
	    
	    // 3. Ensure the number of incoming FW versions does not exceed the available usages
	    if (revisionParts.length > FQUNs.length)
	    {
	        throw new InvalidValueException("Mismatch between number of FW versions and available "
	                + "FWRevision usages. Incoming versions: " + revisionParts.length +
	                ", usages available: " + FQUNs.length);
	    }
	    
	    // 4. Scroll through the new fw revisions, updating the usages on the phoenix collection
	    for (int i = 0; i < revisionParts.length; i++)
	    {
	        // Writes go in order with no rollback; a failure part way leaves the earlier usages
	        // updated.
	        theMicroLinkSlave.setData(FQUNs[i], revisionParts[i].trim());
	    }
    }

    /** Returns list of supported oids.
     * 
     */
	public Vector<String> getSupportedOids()
    {
		// Returns the live vector, not a copy.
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
