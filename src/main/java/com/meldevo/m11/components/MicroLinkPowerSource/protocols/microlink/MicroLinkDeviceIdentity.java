package com.meldevo.m11.components.MicroLinkPowerSource.protocols.microlink;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommParameters;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceIdentity;

import java.util.List;

/**
 * Simple placeholder class for MicroLink Device Identity data.
 *
 */
public class MicroLinkDeviceIdentity implements IDeviceIdentity {
    
    private ICommParameters theCommParameters = null;
    private String theUPSSerialNumber = null;
    private String theUPSModelName = null;
    private long theUPSIdentityUID = 0;
    private long theEMUPSIdentityUID = 0;
    private List theSupportedOids = null;

    /**
     * Full Constructor.
     *
     * @param aCommParameters the communication parameters used to connect to this device.
     * @param aUPSSerialNumber the UPS serial number.
     * @param aUPSModelName the UPS model name.  All character values of 0x01 are replaced
     * with spaces before assigning it to theUPSModelName.
     */
    public MicroLinkDeviceIdentity(final ICommParameters aCommParameters,
                                   final String aUPSSerialNumber,
                                   final String aUPSModelName) {
        theCommParameters = aCommParameters;
        theUPSSerialNumber = aUPSSerialNumber;
        theUPSModelName = formatModelName(aUPSModelName);
        if (isUPSPresent()) {
            theUPSIdentityUID = System.currentTimeMillis();
        }
    }
    
    private String formatModelName(final String aModelName) {
        // Replace all character values of 0x01 with spaces.
        return aModelName.replace((char) 1, ' ');
    }
    
    /**
     * Sets the list of oids that are supported by this device.
     *
     * @param aSupportedOidList The supported oid list.
     */
    public void setSupportedOids(final List aSupportedOidList) {
        theSupportedOids = aSupportedOidList;
    }
    
    /**
     * @return TRUE if a known UPS is present on the protocol link.
     */
    public boolean isUPSPresent() {
        return (theUPSSerialNumber != null);
    }
    
    /**
     * @return TRUE if a known EMUPS is present on the protocol link.
     */
    public boolean isEMUPSPresent() {
        return false;
    }

    /**
     * @return TRUE if a known device with the given device tag is present.  Will return FALSE for
     *         unknown tags.
     */
    public boolean isDevicePresent(final ObjectId aDeviceTag) {
        boolean ret_flag = false;
        if (kDeviceTypeUPS.equals(aDeviceTag)) {
            ret_flag = isUPSPresent();
        }
        return ret_flag;
    }

    /**
     * @return the communication parameters used to communicate with this device, or null if no 
     *         configuration found.
     */
    public ICommParameters getCommParameters() {
        return theCommParameters;
    }

    /**
     * @return the UPS serial number, or null if it is not available.
     */
    public String getUPSSerialNumber() {
        return theUPSSerialNumber;
    }

    /**
     * @return the UPS Model name, or null if it is not available.
     */
    public String getUPSModelName() {
        return theUPSModelName;
    }
    
    /**
     * @return TRUE if the oid given is supported by the device.
     */
    public boolean isValueSupported(final ObjectId anOid) {
        boolean ret_flag = false;
        if (theSupportedOids != null) {
            ret_flag = theSupportedOids.contains(anOid);
        }
        return ret_flag;
    }

    public long getUPSIdentityUID() {
        return theUPSIdentityUID;
    }

    public long getEMUPSIdentityUID() {
        return theEMUPSIdentityUID;
    }
    
    @Override
    public String toString() {
        return "UPS SerialNumber: " + getUPSSerialNumber() + " UPS ModelName: " + getUPSModelName();
    }

}
