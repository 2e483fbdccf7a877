package com.meldevo.m11.components.MicroLinkPowerSource.Device.modules;

import com.obmenix.microlink.fwtool.microlinkengine.TimeoutException;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IModule;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects.MicroLinkBinaryPointIntegerUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.DelegationNotSupportedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.MicroLinkWriteException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IBinaryPointIntegerDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.configuration.MinimumReturnCapacity;

import java.util.Vector;

/**
 * Presents the device's MinimumReturnRuntimeSetting, which is in seconds, as a return capacity
 * percentage under the MinimumReturnCapacity oid. Reads map seconds to 0, 15 or 90 percent, and
 * writes map the percentage back to seconds.
 */
public class MinimumReturnCapacityFilterModule implements IModule
{

    /**
     * An indexing variable for the minimum return capacity descriptor in the
     * descriptor native format array.
     */
    private static final int kIndexForMinimumReturnCapacityDescriptor = 0;

    /**
     * An indexing variable for the return runtime setting.
     */
    private static final int kIndexForMinimumReturnCapacityUsage = 0;

    /**
     * The amount of time in seconds that the minimum return capacity for 15%
     * will use.
     */
    private static final double kDefault15PercentInSeconds = 120.00;

    /**
     * The amount of time that the minimum return capacity for 90% will use.
     */
    private static final double kDefault90PercentInSeconds = 3240.00;

    /**
     * On a Lynx DSP whose series identifier is below this value, the shorter
     * kLynx90PercentInSeconds maximum is used.
     */
    private static final int kUnionSeriesIdentifierBoundary = 15;

    /**
     * The runtime written for a capacity from 16 to 100 on those Lynx devices; all other devices
     * use the descriptor maximum.
     */
    private static final double kLynx90PercentInSeconds = 240.00;

    /**
     * The supported oids for this module.
     */
    private Vector<String> theSupportedOids = new Vector<String>();

    /**
     * The kOid for the minimum return capacity object.
     */
    private static final String kMinimumReturnCapacity = MinimumReturnCapacity.kOid.toString();

    private IMicroLinkSlave theMicroLinkSlave;

    /**
     * Creates and initializes the MinimumReturnCapacityFilterModule object.
     * 
     * @param aMicroLinkSlave
     *            the MicroLink slave to delegate to.
     */
    public MinimumReturnCapacityFilterModule(IMicroLinkSlave aMicroLinkSlave)
    {
        theMicroLinkSlave = aMicroLinkSlave;
        theSupportedOids.add(kMinimumReturnCapacity);
    }

    /**
     * anObjectId is only logged, because MinimumReturnCapacity is the only oid this module serves.
     * Returns null when no MinimumReturnRuntimeSetting exists on any outlet group.
     */
    public IUsageData delegateGetData(String anObjectId) throws InvalidObjectIdException, CommunicationException
    {
        if (M11Debug.Development)
        {
            M11Debug.log("oid = " + anObjectId);
        }
        IUsageData usageData = null;
        // This stays 90 for a negative runtime, because none of the bands below match it.
        int returnCapacity = 90;
        String minimumReturnRuntimeFQUN = null;

        // Try and get MinimumReturnRuntimeSetting from the Switched Outlet
        // Group
        minimumReturnRuntimeFQUN = getMinimumReturnRuntimeFQUNFromXPATH("//collection[@name='SwitchedOutletGroup' and @index='0']/usage[@name='MinimumReturnRuntimeSetting']/fqun");

        // Try and get MinimumReturnRuntimeSetting from the Unswitched Outlet
        // Group
        if (null == minimumReturnRuntimeFQUN)
        {
            // The order matters: the first switched group (index 0) wins, then the unswitched
            // group, then any matching usage.
            minimumReturnRuntimeFQUN = getMinimumReturnRuntimeFQUNFromXPATH("//collection[@name='UnswitchedOutletGroup']/usage[@name='MinimumReturnRuntimeSetting']/fqun");
        }
        
        //Try and get MinimumReturnRuntimeSetting from the Lynx Calibration outlet 
        if (null == minimumReturnRuntimeFQUN)
        {
            minimumReturnRuntimeFQUN = getMinimumReturnRuntimeFQUNFromXPATH("//usage[@name='MinimumReturnRuntimeSetting']/fqun");
        }

        if (null != minimumReturnRuntimeFQUN)
        {
            if (M11Debug.Development) M11Debug.log("getting return runtime from switched, unswitched or lynx outlet");
            // Get the actual return runtime value.
            usageData = theMicroLinkSlave.getData(minimumReturnRuntimeFQUN);

            // A mismatch is only logged, and conversion goes on with whatever type was returned.
            if (!(usageData instanceof MicroLinkBinaryPointIntegerUsageData))
            {
                if (M11Debug.Development) M11Debug.log("Incorrect type returned from MicroLink Slave: " + usageData.getClass());
            }

            //Map the runtime seconds to a specified capacity.
            float returnRuntimeSeconds = usageData.toFloat();

            // These are the bands: 0 s gives 0%, 0 s < t <= 120 s gives 15%, and above 120 s gives
            // 90%. For example, 120 s reads as 15% and 120.5 s reads as 90%.
            if (returnRuntimeSeconds == 0f)
            {
                returnCapacity = 0;
            }

            if (returnRuntimeSeconds > 0f && returnRuntimeSeconds <= kDefault15PercentInSeconds)
            {
                returnCapacity = 15;
            }

            if (returnRuntimeSeconds > kDefault15PercentInSeconds)
            {
                returnCapacity = 90;
            }

            // Use the descriptor for the return runtime setting to build the
            // return capacity percentage usage object.
            IUsageDescriptor descriptor = theMicroLinkSlave.getUsageDescriptor(minimumReturnRuntimeFQUN);
            if (M11Debug.Development) M11Debug.log("descriptor: " + descriptor + " class: " + descriptor.getClass());
            if (!(descriptor instanceof IBinaryPointIntegerDescriptor))
            {
                if (M11Debug.Development) M11Debug.log("Incorrect type returned from MicroLink Slave: " + descriptor.getClass());
            }
            // The percentage is built on the runtime setting's own descriptor, so it uses that
            // setting's binary point format.
            usageData = new MicroLinkBinaryPointIntegerUsageData(
                    returnCapacity, (IBinaryPointIntegerDescriptor) descriptor);
            if (M11Debug.Development) M11Debug.log("created usage data");
        }

        return usageData;
    }

    /**
     * Try and read the MinimumReturnRuntimeSetting FQUN using the input XPATH
     * query.
     * 
     * @param aXPATHQuery
     *            an XPATH query for the MinimumReturnRuntimeSetting
     * @return the fully qualifed name for the MinimumReturnRuntimeSetting, null
     *         if none is found.
     * @throws CommunicationException
     *             this exception is thrown if there is a loss of communication
     *             with the UPS.
     */
    private String getMinimumReturnRuntimeFQUNFromXPATH(String aXPATHQuery) throws CommunicationException
    {
        // Only the first match is returned, and an empty result gives null, which sends the caller
        // on to the next query.
        String aFQUN = null;

        // Look up the FQUNs matching the query.
        String[] returnRuntimeFQUNs = theMicroLinkSlave.getFQUN(aXPATHQuery);

        if (returnRuntimeFQUNs.length != 0)
        {
            if (M11Debug.Development) M11Debug.log("found FQUN for XPATH: " + aXPATHQuery);
            // If one is found use it and discard the rest (should just be a
            // single FQUN for this search).
            aFQUN = returnRuntimeFQUNs[0];
        }

        return aFQUN;
    }

    /**
     * Returns the first runtime setting's descriptor, which is the same kind of descriptor
     * delegateGetData builds its capacity value on.
     */
    public IUsageDescriptor delegateGetDescriptor(String anObjectId)
            throws InvalidObjectIdException, CommunicationException, DelegationNotSupportedException
    {

        // Look up the FQUNs of the return runtime setting.
        String[] FQUNs = theMicroLinkSlave.getFQUN("//usage[@name='MinimumReturnRuntimeSetting']/fqun");
        // Use the descriptor for the return runtime setting to build the return
        // capacity percentage usage descriptor.
        IUsageDescriptor descriptor = theMicroLinkSlave.getUsageDescriptor(FQUNs[0]);

        return descriptor;
    }

    /**
     * A Number is truncated by intValue, so 15.9 becomes 15. Capacity maps to runtime this way: 0
     * gives 0 s, 1 to 15 gives 120 s, and 16 to 100 gives getMaxRuntime().
     */
    public void delegateSet(String anObjectId, Object value) throws InvalidObjectIdException, InvalidValueException, MicroLinkWriteException, CommunicationException,
            TimeoutException, DelegationNotSupportedException
    {
        int returnCapacity = 0;
        // Figure out what value to set based on the data passed in.
        if (value instanceof String)
        {
            // The string is parsed as a decimal integer, and non-numeric text throws
            // NumberFormatException.
            returnCapacity = new Integer((String) value).intValue();
        } else if (value instanceof Number)
        {
            returnCapacity = ((Number) value).intValue();
        } else
        {
            throw new InvalidValueException("Return Capacity value incorrect type: " + value.getClass());
        }

        if (returnCapacity > 100)
        {
            throw new InvalidValueException("Return Capacity can not be greater than 100%");
        }

        //Default to 0 seconds
        double returnRuntime = 0d;
        // For example, 15% writes 120 s and 16% writes the maximum runtime.
        if (returnCapacity != 0)
        {
            if (returnCapacity < 16)
            {
                returnRuntime = kDefault15PercentInSeconds;
            }
            else if (returnCapacity < 101)
            {
                returnRuntime = getMaxRuntime();
            }
        }

        // The same runtime goes to every matching setting, so a later read gives the same result
        // whichever group is found first.
        String[] usageDataFQUNs = theMicroLinkSlave.getFQUN("//usage[@name='MinimumReturnRuntimeSetting']/fqun");

        // Write the runtime to every matching setting.
        for (String fqun : usageDataFQUNs)
        { 
            theMicroLinkSlave.setData(fqun, returnRuntime);
        }
    }

    public Vector<String> getSupportedOids()
    {
        return theSupportedOids;
    }

    public boolean isSupported(String anObjectId)
    {
        return theSupportedOids.contains(anObjectId);
    }

    /**
     * The default constant is used only as a "not overridden" marker. Unless the Lynx override
     * applies, it is always replaced by the descriptor's maximum. If reading the series identifier
     * fails, the descriptor maximum is used as well.
     */
    private double getMaxRuntime() throws CommunicationException
    {
        double maxNumberOfSeconds = kDefault90PercentInSeconds;

        if (theMicroLinkSlave.isLynxDSP())
        {
            try
            {
                int seriesIdentifier = theMicroLinkSlave.getMicrolinkSeriesdID();
                if (seriesIdentifier < kUnionSeriesIdentifierBoundary)
                {
                    maxNumberOfSeconds = kLynx90PercentInSeconds;
                }
            }
            catch (CommunicationException ce)
            {
                // Keep the default maximum runtime.
            }
        }

        if (maxNumberOfSeconds == kDefault90PercentInSeconds)
        {
            String[] descriptorFQUNs = theMicroLinkSlave.getFQUN("//usage[@name='MinimumReturnRuntimeSetting']/fqun");
            IUsageDescriptor descriptor = theMicroLinkSlave.getUsageDescriptor(descriptorFQUNs[0]);
            if (!(descriptor instanceof IBinaryPointIntegerDescriptor))
            {
                // A descriptor of the wrong type is reported as a CommunicationException.
                throw new CommunicationException("Incorrect type returned from MicroLink Slave: " + descriptor.getClass());
            }
            maxNumberOfSeconds = ((IBinaryPointIntegerDescriptor) descriptor).getMax();
        }

        return maxNumberOfSeconds;
    }

}
