/*
 * Holds one snapshot of device data: usage values and access masks keyed by fully qualified usage
 * name, allowed values and formatters keyed by ObjectId, plus the comm state, a series ID and a
 * DSP flag. Identity queries are forwarded to the device identity object. A new snapshot is built
 * from the previous one with the copy constructor, which carries over masks, allowed values and
 * formatters and keeps the previous values map as a baseline. As setValue fills the new snapshot,
 * it checks that baseline and reports monitored usages to the update listener.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.protocols.microlink;

import com.obmenix.microlink.fwtool.microlinkengine.UsageNameDictionary;
import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IDataUpdateListener;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects.MicroLinkBinaryPointIntegerUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects.MicroLinkBitFieldUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects.MicroLinkEnumerationUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IAllowedValues;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommParameters;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceIdentity;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IMicroLinkUpdatablePublicDataCache;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPublicDataCache;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReasonStateValue;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.microlink.dataobjects.CommunicationStateDO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A class for caching returning information from the ulink or public ulink
 * about usage data values, allowed values, their access masks, and
 * identification information about the ups. Also holds the latest communications
 * state.
 */
public class MicroLinkUpdatablePublicDataCache implements IPublicDataCache,
        IMicroLinkUpdatablePublicDataCache {
    /**
     * Bit flags tested against the mask given to the first constructor; kUpsIdentityChanged is bit
     * 0.
     */
    public static final int kNoIdentityChanged    = 0;
    public static final int kUpsIdentityChanged   = 1;

    // For storing the usage data in the format of
    // {key = String: fully qualified usage name,
    //   value = IUsageData}
    private IDeviceIdentity theDeviceIdentity;
    /**
     * Starts empty in every instance and is filled only through setValue.
     */
    private Map<String,IUsageData> theDataValues = new HashMap<String, IUsageData>();
    /**
     * Baseline of the previous snapshot's values for change notification; with the first
     * constructor it stays an empty map, so no old value is ever found.
     */
    private Map<String,IUsageData> theOldDataValues = new HashMap<String, IUsageData>();

    // For storing the usage data in the format of
    // {key = ObjectId,
    //  value = IAllowedValues }
    private Map theAllowedDataValues = new HashMap();

    // For storing the usage data in the format of
    // {key = String: fully qualified usage name,
    //  value = Integer accessMask }
    private Map<String,Integer> theDataAccessValues = new HashMap<String,Integer>();

    // For storing the usage data in the format of
    // {key = ObjectId,
    //  value = IFormatter }
    private Map theDataFormatterValues = new HashMap();

    /**
     * Set only by the first constructor; instances built from another cache keep false.
     */
    private boolean theUPSChangedFlag = false;

    /**
     * Until setCommStateValue is called, the cache reports unknown state with unknown reason.
     */
    private IReasonStateValue theCommStateValue = CommunicationStateDO.kUnknownReasonStateValue;
    // for holding an isLynxDSP data value
    private boolean theIsLynxDSP = false;

    // for holding the microlinkSeriesID value
    private int theMicrolinkSeriesID = 0;
    
    /**
     * Null when built with the first constructor, which turns off notifications in setValue.
     */
    private IDataUpdateListener theDataUpdateListener;
    /**
     * Fetched lazily from the listener by the first setValue call that finds it null, then reused.
     */
    private ArrayList<String> theNotifiableUsagesList;

    //
    //  Constructor.
    //
    public MicroLinkUpdatablePublicDataCache( IDeviceIdentity aDeviceIdentity,
                                              int anIdentityChangeMask )
    {
      theDeviceIdentity = aDeviceIdentity;
      // Tests only the kUpsIdentityChanged bit: a mask of 3 gives 3 & 1 = 1, so true; a mask of 2
      // gives 0, so false.
      theUPSChangedFlag = (anIdentityChangeMask & kUpsIdentityChanged) == kUpsIdentityChanged;
    }

    //
    //  Constructor which copies some data from another PublicDataCache.
    //
    public MicroLinkUpdatablePublicDataCache( MicroLinkUpdatablePublicDataCache anInitCache, IDataUpdateListener aDataChangeListener )
    {
      theDataUpdateListener = aDataChangeListener;
      // The identity object is shared with the source cache, not duplicated.
      theDeviceIdentity = anInitCache.getDeviceIdentity();
      theAllowedDataValues.putAll(anInitCache.theAllowedDataValues);
      theDataAccessValues.putAll(anInitCache.theDataAccessValues);
      theDataFormatterValues.putAll(anInitCache.theDataFormatterValues);
      theIsLynxDSP = anInitCache.isLynxDSP();
      theMicrolinkSeriesID = anInitCache.getMicrolinkSeriesID();
      
      // Takes the source cache's values map object itself rather than a copy, so the previous
      // snapshot's values become the comparison baseline for setValue while this cache's own
      // values map starts empty.
      theOldDataValues = anInitCache.theDataValues;
    }

    public IDeviceIdentity getDeviceIdentity() {return theDeviceIdentity;}
    public boolean isUPSChanged() {return theUPSChangedFlag;}
    public boolean isEMUPSChanged() {return false;}
    public boolean isEMUPSSubDeviceChanged() {return false;}
    /**
     * Value and mask maps are keyed by the string form of the ObjectId; returns null when nothing
     * was stored under it.
     */
    public Object getValue(ObjectId anOid) {return theDataValues.get(anOid.toString());}
    /**
     * Unlike the value and mask maps, allowed values and formatters are keyed by the ObjectId
     * itself, so lookups rely on its equals and hashCode.
     */
    public IAllowedValues getAllowedValues(ObjectId anOid) {return (IAllowedValues)theAllowedDataValues.get(anOid);}
    public Integer getAccessMask(ObjectId anOid) {return theDataAccessValues.get(anOid.toString());}
    public IFormatter getValueFormatter(ObjectId anOid) {return (IFormatter)theDataFormatterValues.get(anOid);}

    /**
     * These forwarding queries need a non-null device identity; toString is the only member that
     * checks for null.
     */
    public boolean isUPSPresent() {return theDeviceIdentity.isUPSPresent();}
    public boolean isEMUPSPresent() {return theDeviceIdentity.isEMUPSPresent();}
    public boolean isDevicePresent(ObjectId aDeviceTag) {return theDeviceIdentity.isDevicePresent(aDeviceTag);}

    public ICommParameters getCommParameters() {return theDeviceIdentity.getCommParameters();}
    public String getUPSSerialNumber() { return theDeviceIdentity.getUPSSerialNumber(); }
    public String getUPSModelName() { return theDeviceIdentity.getUPSModelName(); }

    public boolean isValueSupported(ObjectId anOid) {return theDeviceIdentity.isValueSupported(anOid);}
    public long getUPSIdentityUID() {return theDeviceIdentity.getUPSIdentityUID();}
    public long getEMUPSIdentityUID() {return theDeviceIdentity.getEMUPSIdentityUID();}

    public String toString()
    {
        if( theDeviceIdentity != null )
        {
            return theDeviceIdentity.toString();
        }
        return "no MicroLinkDeviceIdentity";
    }

    // methods only for use by MicroLinkDataOs
    public void setAccessMask(String fqun, Integer newAccessMask) {
        theDataAccessValues.put(fqun, newAccessMask);    
    }
    
    public void setValue(String fqun, IUsageData aNewValue) {
        // The value is stored before any notification, so a listener that reads this cache during
        // dataUpdate already sees the new value.
        theDataValues.put(fqun, aNewValue);
        
        // The namespace/usage pair is what the monitored list holds and what the listener receives
        // alongside the full name.
        String NamespaceUsageIDPair = UsageNameDictionary.createNamespaceUsageIDPairFromFQUN(fqun, null);
        
        // If the listener returns null, the lookup repeats on each later call until it yields a
        // list.
        if (null == theNotifiableUsagesList && theDataUpdateListener != null)
        {
        	theNotifiableUsagesList = theDataUpdateListener.getUsagesToBeMonitored();
        }        
        
        // Notifies only when a baseline map exists, the usage is in the monitored list and the new
        // value is not a binary-point integer.
        if (null != theOldDataValues && null != theNotifiableUsagesList && theNotifiableUsagesList.contains(NamespaceUsageIDPair) && !(aNewValue instanceof MicroLinkBinaryPointIntegerUsageData))
        {
        	IUsageData oldValue = theOldDataValues.get(fqun);

        	// A usage missing from the previous snapshot produces no notification, so a usage's
        	// first appearance is not reported.
        	if (null != oldValue && null != aNewValue)
        	{
        		// values are passed as Strings, except for numeric usage
        		// types, which are passed as Longs
        		Object old_value = oldValue.toString();
        		Object new_value = aNewValue.toString();

        		// Bit fields and enumerations are sent as Long values from toLong; every other
        		// type is sent as its toString text.
        		if ((aNewValue instanceof MicroLinkBitFieldUsageData) ||
        			(aNewValue instanceof MicroLinkBinaryPointIntegerUsageData) ||
        			(aNewValue instanceof MicroLinkEnumerationUsageData))
        		{
        			old_value = new Long(oldValue.toLong());
        			new_value = new Long(aNewValue.toLong());
        		}

                // Old and new values are passed without checking whether they differ, so each
                // monitored update with an old value is reported, changed or not.
                theDataUpdateListener.dataUpdate(fqun, NamespaceUsageIDPair, new_value, old_value);
            }
        }
    }

    /**
     * Same lookup as getAccessMask(ObjectId), but by the fully qualified name directly.
     */
    public Integer getAccessMask(String fqun) {
        return theDataAccessValues.get(fqun);    
    }
  
    public IUsageData getValue(String fqun) {
        return theDataValues.get(fqun);    
    }  
    
    public void setCommStateValue(IReasonStateValue aCommStateValue)
    {
        theCommStateValue = aCommStateValue;
    }
    
    public IReasonStateValue getCommStateValue()
    {
        return theCommStateValue;
    }

    public boolean isLynxDSP()  {
        return theIsLynxDSP;
    }

    public void setIsLynxDSP(boolean anIsLynxDSP) {
        this.theIsLynxDSP = anIsLynxDSP;
    }

    public int getMicrolinkSeriesID() {
        return theMicrolinkSeriesID;
    }

    public void setMicrolinkSeriesID(int aMicrolinkSeriesID){
        this.theMicrolinkSeriesID = aMicrolinkSeriesID;
    }

}
