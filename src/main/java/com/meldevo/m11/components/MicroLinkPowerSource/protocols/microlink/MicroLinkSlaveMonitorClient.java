/*
 * Turns MicroLink updates into a per-device data cache and forwards it to a protocol translator
 * client. The constructor loads the master usage map and wraps it in a UsageDescriptorFactory and
 * a MicroLinkDOM. On the worker thread, processUpdate asks changedIdentity whether the device
 * changed. If it did, the DOM, data objects and cache are rebuilt; if not, a new cache is derived
 * from the previous one. Every data object then writes into the cache, which is handed to the
 * client. theModelDataCacheLock guards that cache between the worker and getData, while setData
 * writes values back through the slave engine using descriptors and usages looked up in the DOM.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.protocols.microlink;

import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IDataUpdateListener;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.MasterDictionaryXmlParser;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageDescriptorFactory;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects.MicroLinkBinaryPointIntegerUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects.MicroLinkBitFieldUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects.MicroLinkEnumerationUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects.MicroLinkStringUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.MicroLinkWriteException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommParameters;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolResourceLoader;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolTranslatorClient;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IBinaryPointIntegerDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IBitFieldDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IEnumerationDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IStringDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.microlink.dataobjects.CommunicationStateDO;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.microlink.dataobjects.MicroLinkDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.SerializationCompressUtil;
import com.meldevo.m11.debug.M11Debug;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * class that drives theXmlInterpreter. That is it creates theXmlInterpreter
 * from the stored master dictionary, builds the DOM and data objects when a
 * device is seen, and passes every MicroLink update on to the protocol
 * translator client.
 */
public class MicroLinkSlaveMonitorClient extends MicroLinkSlaveClient
{
    public MicroLinkSlaveMonitorClient(long anAssociatedExecutionCounter, Object aMutex,
                                       MicroLinkSlaveClient.IMicroLinkSlaveClientRunner aRunner,
                                       IProtocolTranslatorClient aPTClient,
                                       IPermanentStorage aPS, ComponentID aCID,
                                       ICommParameters aCommParameterBundle,
                                       MicroLinkDeviceIdentity anInitialDeviceIdentity,
                                       IProtocolResourceLoader aResourceLoader)
    {
        super(anAssociatedExecutionCounter, aMutex, aRunner, 
            aPS, aCID, aCommParameterBundle, aResourceLoader);

        // SerializationCompressUtil should decompress if it detects
        //that theUsageMapFromConfigFile was considered to be byte[].
        Map<String,Serializable> theUsageMapFromConfigFile=null;
        try
        {
            // Reads the stored master dictionary from the MicroLinkPowerSource component's
            // storage. A byte[] value is decompressed and deserialized, and anything else is cast
            // directly to the usage map.
            Object usageMapObject = 
                aPS.readData(new ComponentID("MicroLinkPowerSource"), 
                        "MasterDictionary");
            if(usageMapObject instanceof byte[])
            {
                theUsageMapFromConfigFile =
                    (Map<String,Serializable>)
                    SerializationCompressUtil.byteArray2object((byte[])
                            usageMapObject);

            }else{
                theUsageMapFromConfigFile = (Map<String,Serializable>)usageMapObject;
            }
        } catch (Exception e){
            // None stored: build it from the master dictionary shipped with the component.
            MasterDictionaryXmlParser parser = new MasterDictionaryXmlParser(MasterDictionaryXmlParser.kMasterXmlResource);
            // Any exception while reading, decompressing or casting leads here. If parsing fails
            // as well, the constructor returns early and leaves theMicroLinkDOM, thePTClient and
            // theDeviceIdentity null; startProcessing then refuses to start, and getFQUN and
            // getUsageDescriptor return empty results.
            if (parser.parse() == null) {
                M11Debug.log(M11Debug.kSeverityCritical, 
                        "Could not retrieve 'MasterDictionary' from Config file. Skipping DOM creation!!.");
                return;
            }
            theUsageMapFromConfigFile = parser.getMasterUsageMap();
        }

        // The factory built from the map replaces the default one created by the base constructor.
        theXmlInterpreter = new UsageDescriptorFactory(theUsageMapFromConfigFile);
        theMicroLinkDOM = new MicroLinkDOM(theXmlInterpreter);
        thePTClient = aPTClient;
        theDeviceIdentity = anInitialDeviceIdentity;
    }

    @Override
    public void startProcessing()
    {
        // Covers the constructor's early return: without a DOM, no worker thread or engine is
        // started.
        if (theMicroLinkDOM == null)
        {
            M11Debug.log(M11Debug.kSeverityCritical, "DOM was not created -> NOT starting MicroLink processing.");
        }
        else
        {
            super.startProcessing();
        }
    }

    /**
     * Ignores both arguments and always returns -11.
     */
    public int setValue( ObjectId anOid, Object aNewValue)
    {
        int ret_result = -11;
        return ret_result;
    }

    public MicroLinkDeviceIdentity getDeviceIdentity()
    {
        return theDeviceIdentity;
    }

    @Override
    protected void processUpdate(com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicrolinkUpdate aSeriesUpdate)
    {
		// Runs on the worker thread with theModelDataCacheLock held for the whole update. Until a
		// DOM has been built, updates without established communication are dropped. When
		// changedIdentity reports no change and a cache exists, a fresh cache is derived from the
		// previous one and the current listener, and the data objects are reused. Any change, or
		// the first established update even if its serial matches the constructor's identity,
		// rebuilds everything because no cache exists yet.
		if (theActiveFlag && aSeriesUpdate != null)
		{
            synchronized(theModelDataCacheLock)
            {
                // Comm state 3 means communication is established
                boolean has_comm = (aSeriesUpdate.getCommState() == com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicrolinkUpdate.kCommStateEstablished);

                int identity_change = changedIdentity(aSeriesUpdate, has_comm);

                if (theIsDOMInited != true && has_comm != true) 
                {
                    if (M11Debug.Development)
                    {
                        M11Debug.log("MicroLinkSlaveMonitorClient.processUpdate() - ignoring update not inited yet.");
                    }
                }
                else
                {
                    if (identity_change == 0 && theModelDataCache != null)
                    {
                        theModelDataCache = new MicroLinkUpdatablePublicDataCache( 
                                theModelDataCache, theDataUpdateListener);
                    }
                    else
                    {
                        // On the rebuild path the identity comes from this update's serial number
                        // and model name, and the new cache is given the change mask.
                        theDeviceIdentity = new MicroLinkDeviceIdentity(theCommParameters,
                            aSeriesUpdate.getSerialNumber(),  aSeriesUpdate.getModelName());

                        theModelDataCache = new MicroLinkUpdatablePublicDataCache(
                                theDeviceIdentity, identity_change);

                        Map<String, IMicroLinkDataObject> supported_fquns = new HashMap<String, IMicroLinkDataObject>();
                        if (theMicroLinkDOM == null)
                        {
                            M11Debug.log(M11Debug.kSeverityCritical, "MicroLinkSlaveMonitorClient.processUpdate - MicroLinkDOM == null!!");
                            return;
                        }
                        // The DOM is filled from this update before its usage names are read, so
                        // the data object list matches the device that sent it.
                        theMicroLinkDOM.populate(aSeriesUpdate);
                        theIsDOMInited = true;

                        // Generate the list of Data Objects based on the DOM (models)...
                        
                        // Add 1 to size to account for adding CommunicationState DataObject
                        String[] all_usages = theMicroLinkDOM.getAllUsageFQUNs();
                        // Slot 0 holds the communication state object, built on the descriptor of
                        // the first usage name, and slot i holds the object for usage i - 1. For
                        // usages u0, u1 and u2 the array has four entries: comm state, u0, u1, u2.
                        theDataObjectList = new IMicroLinkDataObject[all_usages.length + 1];

                        // Create comm state DO and add to list...
                        theDataObjectList[0] = new CommunicationStateDO(false, theMicroLinkDOM.getUsageDescriptor(all_usages[0]));

                        for (int i = 1; i < theDataObjectList.length; i++)
                        {
                            theDataObjectList[i] = new MicroLinkDataObject(all_usages[i - 1], false, theMicroLinkDOM.getUsageDescriptor(all_usages[i - 1]));
                        }
                        // Every object is reset with the shared map, which afterwards becomes
                        // theFqunDataObjectMap. theUpdateList is copied from the map's values, so
                        // only objects placed in the map during reset receive later updates.
                        for (int i = 0; i < theDataObjectList.length; i++)
                        {
                            theDataObjectList[i].reset(supported_fquns, has_comm, aSeriesUpdate, theModelDataCache);
                        }
                        theFqunDataObjectMap = supported_fquns;
                        theUpdateList = new ArrayList<IMicroLinkDataObject>(theFqunDataObjectMap.values());

                        // Series flags from the DOM are set only on a newly built cache.
                        theModelDataCache.setIsLynxDSP(theMicroLinkDOM.getIsLynxDSP());
                        theModelDataCache.setMicrolinkSeriesID(theMicroLinkDOM.getMicrolinkSeriesID());
                    }

                    // Both paths end here: each non-null data object in theUpdateList writes this
                    // update into the current cache.
                    Iterator<IMicroLinkDataObject> do_list = theUpdateList.iterator();
                    while (do_list.hasNext())
                    {
                        IMicroLinkDataObject cur_do = do_list.next();
                        if (cur_do != null)
                        {
                            cur_do.update(aSeriesUpdate, theModelDataCache);
                        }
                    }

                    // Delivery happens under the mutex shared with the owner. The cache is sent
                    // only if the client is still active and the runner still approves this
                    // execution counter, so a client stopped mid-update does not publish its
                    // cache.
                    synchronized(theCommStateTaskMutex)
                    {
                        if (theActiveFlag && theRunner.shouldIRun(theAssociatedExecutionCounter))
                        {
                            thePTClient.updateData(theModelDataCache);
                        }
                        else
                        {
                            if (M11Debug.Development)
                                M11Debug.log(theAssociatedExecutionCounter +
                                    ":Not sending model update because I am stopped.");
                        }
                    }
                }
            }
		}
    } // end processUpdate

    /**
     * Returns 1 when the device must be treated as new and 0 otherwise. With communication
     * established, the update's serial number is compared with the current UPS serial, which
     * counts as null when there is no identity or no UPS present. Current A and new B gives 1, A
     * and A gives 0, null and null gives 0, and A with a null new serial gives 1. Without
     * communication the result is 1 only when no identity is held, so a lost link keeps the
     * existing identity.
     */
    private int changedIdentity(com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicrolinkUpdate aSeriesUpdate, 
                                boolean aCommEstFlag)
    {
        int identity_change_mask = 0;

        if (aCommEstFlag == true)
        {
            String new_ups_sn = aSeriesUpdate.getSerialNumber();
            boolean change_flag = false;
            if (theDeviceIdentity == null)
            {
                change_flag = (new_ups_sn != null);
                if (M11Debug.Development)
                    M11Debug.log(theAssociatedExecutionCounter +":Comm Established - No current device identity");
            }
            else
            {
               String cur_ups_sn = null;
               if (theDeviceIdentity.isUPSPresent())
               {
                   cur_ups_sn = theDeviceIdentity.getUPSSerialNumber();
               }
               else
               {
                   if (M11Debug.Development)
                       M11Debug.log(theAssociatedExecutionCounter +":Comm Established - No current UPS present");
               }
               if (cur_ups_sn == null)
               {
                   change_flag = (new_ups_sn != null);
               }
               else
               {
                   change_flag = cur_ups_sn.equals(new_ups_sn) == false;
               }
               if (change_flag && M11Debug.Development)
                   M11Debug.log(theAssociatedExecutionCounter +":Comm Established - Current UPS SN="
                                + cur_ups_sn + "  " + "New UPS SN=" + new_ups_sn);
            }

            if (change_flag)
            {
                // Bit 1 flags a device identity change
                identity_change_mask |= 1;
                if (M11Debug.Development)
                    M11Debug.log(theAssociatedExecutionCounter +":Comm Established - UPS identity changed");
            }
        }
        else // (aCommEstFlag == false)
        {
            if (theDeviceIdentity == null)
            {
                if (M11Debug.Development)
                    M11Debug.log(theAssociatedExecutionCounter +":Comm Not Established - full identity change");

                identity_change_mask |= 1;
            }
            else if (M11Debug.Development)
                M11Debug.log(theAssociatedExecutionCounter +":Comm Lost - no identity changed");
        }

        return identity_change_mask;
    }

    @Override
    protected void init()
    {
    }

    @Override
    protected void term()
    {
    }

    @Override
    protected String getThreadName()
    {
        return "MicroLinkSlaveMonitorClient #" + theAssociatedExecutionCounter;
    }

    /**
     * Returns an empty array rather than null when there is no DOM or no query.
     */
    public String[] getFQUN(String aQuery)
    {
        String[] result;
        if (theMicroLinkDOM != null && aQuery != null)
            result = theMicroLinkDOM.getFQUN(aQuery);
        else
            result = new String[0];

        return result;
    }

    public IUsageDescriptor getUsageDescriptor(String aFqun)
    {
        // Null when there is no DOM or no name; otherwise the DOM's answer is returned as is.
        IUsageDescriptor result = null;
        if (theMicroLinkDOM != null && aFqun != null)
            result = theMicroLinkDOM.getUsageDescriptor(aFqun);

        return result;
    }

    public IUsageData getData(String aFqun)
    {
        IUsageData result = null;
        // Takes the same lock as processUpdate, so it never reads a cache while an update is being
        // applied to it. Returns null before the first cache exists.
        synchronized (theModelDataCacheLock)
        {
            if (theModelDataCache != null && aFqun != null)
                result = theModelDataCache.getValue(aFqun);
        }

        return result;
    }

    public void setData(String aFqun, Object aDataObject)
                 throws MicroLinkWriteException, InvalidValueException
    {
        // Null arguments, a missing descriptor and a missing engine Usage each throw
        // InvalidValueException. The descriptor's interface picks the wrapper that converts the
        // value: binary point integer, enumeration, bit field or string. The wrapper then writes
        // itself through the current slave engine.
        if (aFqun != null && aDataObject != null)
        {
            IUsageDescriptor descriptor = getUsageDescriptor(aFqun);

            if (descriptor == null)
            {
                if (M11Debug.Development)
                    M11Debug.log("No IUsageDescriptor found for fqun: " + aFqun);

                throw new InvalidValueException("MicroLinkSlaveMonitorClient.setData() - getUsageDescriptor(" + aFqun + ") returned null");
            }

            com.obmenix.microlink.fwtool.microlinkengine.Usage usage = theMicroLinkDOM.getUsage(aFqun);

            if (usage == null)
            {
                if (M11Debug.Development)
                    M11Debug.log("No Usage found for fqun: " + aFqun);

                throw new InvalidValueException("MicroLinkSlaveMonitorClient.setData() - No Usage found for fqun: " + aFqun);
            }

            // Wrap the value in the usage data type matching the descriptor
            IUsageData usage_data;
            if (descriptor instanceof IBinaryPointIntegerDescriptor)
            {
                usage_data = new MicroLinkBinaryPointIntegerUsageData(aDataObject,
                    (IBinaryPointIntegerDescriptor) descriptor);
            }
            else if (descriptor instanceof IEnumerationDescriptor)
            {
                usage_data = new MicroLinkEnumerationUsageData(aDataObject,
                    (IEnumerationDescriptor) descriptor);
            }
            else if (descriptor instanceof IBitFieldDescriptor)
            {
                usage_data = new MicroLinkBitFieldUsageData(aDataObject,
                    (IBitFieldDescriptor) descriptor);
            }
            else if(descriptor instanceof IStringDescriptor)
            {
                usage_data = new MicroLinkStringUsageData(aDataObject,
                   (IStringDescriptor) descriptor);
            }
            else
            {
                usage_data = null;
            }
            char[] microlink_data = null;

            usage_data.writeMicroLinkData(usage, theSlaveEngine);
        }
        else
        {
            if (M11Debug.Development)
                M11Debug.log("null passed in");

            throw new InvalidValueException("MicroLinkSlaveMonitorClient.setData() - null passed in");
        }
    }

    public void addDataUpdateListener(IDataUpdateListener aDataUpdateListener)
    {
        // Keeps a single listener and replaces any earlier one. It is handed to each cache derived
        // on the unchanged-identity path of processUpdate, so a new listener takes effect from the
        // next such update.
        theDataUpdateListener = aDataUpdateListener;
        if (M11Debug.Development)
            M11Debug.log(String.format("addDataUpdateListener(%s) called", aDataUpdateListener.getClass().getName()));
    }

    // ------------------------ Local data members and types -------------------
    private IProtocolTranslatorClient thePTClient;

    /**
     * Replaced on each rebuild by the map that the data objects filled during reset.
     */
    private Map<String, IMicroLinkDataObject> theFqunDataObjectMap;
       
    private IMicroLinkDataObject[] theDataObjectList;
    
    /**
     * Replaced on every processed update; read and written only under theModelDataCacheLock.
     */
    private MicroLinkUpdatablePublicDataCache theModelDataCache = null;
    private Object theModelDataCacheLock  = new Object();
    
    /**
     * Starts as the identity given to the constructor and is replaced on each rebuild.
     */
    private MicroLinkDeviceIdentity theDeviceIdentity = null;
   
    /**
     * Empty until the first rebuild, so no data object updates run before then.
     */
    private List<IMicroLinkDataObject> theUpdateList = new ArrayList<IMicroLinkDataObject>();
    
    private MicroLinkDOM theMicroLinkDOM;
    
    /**
     * Set after the first DOM population and never cleared here, so from then on updates without
     * communication are processed too.
     */
    private boolean theIsDOMInited = false;

    // ------------------------ Listeners ---------------------------------
	private IDataUpdateListener theDataUpdateListener;

} // End Class MicroLinkSlaveMonitorClient
