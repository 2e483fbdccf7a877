package com.meldevo.m11.components.MicroLinkPowerSource.DataModels;

import com.meldevo.datamodel.IUPSCapabilities;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IBitFieldDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.m11.debug.M11Debug;

/**
 * Answers feature queries from the usage descriptors of the MicroLink slave. Every query returns
 * false when there is no slave or the lookup fails. The public queries are synchronized on this
 * instance.
 */
public class UPSCapabilities implements IUPSCapabilities {
    // Microlink Power Source interface that is needed to get access to the
    // HidUsages so that we can decide what features are present in this UPS.
    private IMicroLinkSlave theMicroLinkSlave  = null;

    /**
     * Creates the capabilities query on top of the given MicroLink slave.
     * @param aMicroLinkSlave - the slave used to look up usage descriptors.
     */
    public UPSCapabilities(IMicroLinkSlave aMicroLinkSlave) {
        theMicroLinkSlave = aMicroLinkSlave;
    }

    /**
     * Method isGreenModeSupported tells whether the UPS supports green mode.
     * It checks if the green mode bit is present in the "2:4.A" bit field mask.
     * @return true if the green mode is supported.
     */
    @Override
    public synchronized boolean isGreenModeSupported() {
        // True only if bit value 0x2000 is set in the mask reported for "2:4.A".
        return isBitPresentInBF("2:4.A", 0x2000);
    }

    /**
     * A method that returns a boolean value indicating
     * whether or not this UPS supports Site Wiring Fault
     * @return true if Site Wiring Fault is supported.
     */
    @Override
    public synchronized boolean isSiteWiringFaultSupported() {
        return isBitPresentInBF("2:4.38", 0x1);
    }

    /**
     * A method that indicates whether the external battery pack usage, used to set the number of the battery packs
     * that are connected, is present.
     */
    @Override
    public synchronized boolean isSetNumOfBatteryPacksSupported() {
        boolean result = false;

        if (theMicroLinkSlave == null) {
            return result;
        }

        try {
            // Only the presence of the descriptor is tested; its value is never read.
            IUsageDescriptor usage_descriptor = theMicroLinkSlave.getUsageDescriptor("2:4.5.1F");

            if (usage_descriptor != null) {
                if (M11Debug.Development)
                    M11Debug.log("isSetNumOfBatteryPacksSupported() - External battery pack usage is present");

                result = true;
            }
            else {
                if (M11Debug.Development)
                    M11Debug.log("isSetNumOfBatteryPacksSupported() - External battery pack usage is NOT present");
            }
        }
        catch (CommunicationException e) {
            // A communication failure is reported as not supported.
            M11Debug.log("isSetNumOfBatteryPacksSupported() - failed to retrieve External battery pack usage descriptor");
        }

        return result;
    }

    /**
     * A method that tells whether or not the UPS supports bypass
     */
    @Override
    public synchronized boolean isBypassSupported() {
        return isBitPresentInBF("2:4.A", 0x8);
    }

    /**
     * A method that tells whether or not in case of a failure, UPS could go into Bypass mode
     */
    @Override
    public synchronized boolean isFailureBypassSupported() {
        return isBitPresentInBF("2:4.A", 0x8000);
    }

    /**
     * Private helper method to check for bit presence in the given bf.
     * @param aFQUN -- the bf name which contains the bit field value to check.
     * @param aBitIndexValue -- index value of the bit field that is to be checked in the given bit field.
     * @return - true if the bi tfiled is present in the given bit field
     */
    private boolean isBitPresentInBF(String aFQUN, int aBitIndexValue) {
        boolean result = false;

        if (theMicroLinkSlave == null) {
            return result;
        }

        try {
            IUsageDescriptor usage_descriptor = theMicroLinkSlave.getUsageDescriptor(aFQUN);

            // A null descriptor also fails instanceof, so an absent usage and a descriptor that is
            // not a bit field both yield false.
            if (usage_descriptor instanceof IBitFieldDescriptor) {
                long mask = ((IBitFieldDescriptor) usage_descriptor).getMask();

                // Every bit in aBitIndexValue must be set in the mask. The argument is a bit
                // value, not an index: for example, 0x8 tests bit 3.
                result = (mask & aBitIndexValue) == aBitIndexValue;

                if (M11Debug.Development)
                    M11Debug.log(String.format("isBitPresentInBF(BF: %s, bitvalue: %d) - mask reoprted is: %d result = %b",
                        aFQUN, aBitIndexValue, mask,  result));
            }
            else {
                M11Debug.log(String.format("isBitPresentInBF(%s) - could not retrieve the BF descriptor", aFQUN));
            }
        }
        catch (CommunicationException e) {
            M11Debug.log(String.format("isBitPresentInBF(%s) - could not retrieve the BF descriptor",aFQUN));
        }

        return result;
    }
}
