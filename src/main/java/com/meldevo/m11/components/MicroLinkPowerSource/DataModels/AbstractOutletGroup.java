package com.meldevo.m11.components.MicroLinkPowerSource.DataModels;

import com.meldevo.datamodel.ISwitchedOutletGroup;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IMicroLinkConstants;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.debug.M11Debug;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Base class for switched outlet groups on a UPS attached to a PICARD.
 * <p>
 * Provides an implementation of the {@link ISwitchedOutletGroup} interface to all of its derived
 * classes. Methods defined in the interface and declared in this class not currently supported by a
 * derived class should be overridden and implemented as follows:
 * <li>getter methods: throw an UnsupportedOperationException
 * <li>setter methods: log a warning then return without performing any operation
 * <li>support methods: return false.
 */
public abstract class AbstractOutletGroup implements ISwitchedOutletGroup {

    /**
     * Device link through which every usage read and write goes, addressed by the FQUN from
     * getFullFQUN.
     */
    protected IMicroLinkSlave theMicroLinkSlave;

    /**
     * Reference to PermanentStorage.
     */
    protected IPermanentStorage thePermanentStorage;

    /**
     * ID of component that created this instance.
     */
    protected ComponentID theComponentID;

    /**
     * Last status read by getDescribedOutletStatus; only that method updates it.
     */
    protected int theOutletStatus = 0;

    /**
     * Defines group to which outlet with this data model instance belongs.
     */
    protected int theIndex = 0;

    /**
     * Common beginning part of the DataCollection's FQUN that is built up in the constructor, to which
     * the outlet units defined by subsequent data models are appended, when the data is requested.
     */
    protected String theCollectionFQUN = "";

    /**
     * Stays UNKNOWN unless a subclass assigns it; getOutletGroup returns it unchanged.
     */
    protected OutletGroup theOutletGroup = OutletGroup.UNKNOWN;

    /**
     * Minimum settable time before the outlet power is removed.
     */
    protected int theMinTurnOffCountdownSetting = 30;

    /**
     * Maximum settable time before the outlet power is removed.
     */
    protected int theMaxTurnOffCountdownSetting = 1800;

    /**
     * Minimum settable time that the UPS will remain off.
     */
    protected int theMinStayOffCountdownSetting = 4;

    /**
     * Maximum settable time that the UPS will remain off.
     */
    protected int theMaxStayOffCountdownSetting = 300;

    /**
     * Minimum settable time, after a runtime calibration, that power is restored to an outlet.
     */
    protected int theMinTurnOnCountdownSetting = 0;

    /**
     * Maximum settable time, after a runtime calibration, that power is restored to an outlet.
     */
    protected int theMaxTurnOnCountdownSetting = 1800;

    /**
     * Minimum settable time the runtime must be stable enough during calibration before the outlet power
     * is restored.
     */
    protected int theMinMinimumReturnRuntimeSetting = 0;

    /**
     * Maximum settable time the runtime must be stable enough during calibration before the outlet power
     * is restored.
     */
    protected int theMaxMinimumReturnRuntimeSetting = 3600;

    /**
     * Minimum value returned for the remaining turn off countdown.
     */
    protected int theMinTurnOffCountdown = 30;

    /**
     * Maximum value returned for the remaining turn off countdown.
     */
    protected int theMaxTurnOffCountdown = 1800;

    /**
     * Minimum value returned for the remaining time the UPS will remain off.
     */
    protected int theMinStayOffCountdown = 0;

    /**
     * Maximum value returned for the remaining time the UPS will remain off.
     */
    protected int theMaxStayOffCountdown = 1209600;

    /**
     * Minimum value returned for the remaining time, after a runtime calibration, before power is
     * restored to an outlet.
     */
    protected int theMinTurnOnCountdown = 0;

    /**
     * Maximum value returned for the remaining time, after a runtime calibration, before power is
     * restored to an outlet.
     */
    protected int theMaxTurnOnCountdown = 1800;

    /**
     * Cache of loaded java resource bundles representing the various languages supported.
     * <p>
     * The key of the hash table is the Locale, the value is the ResourceBundle.
     * <p>
     * The purpose of this cache is to avoid reloading the ResourceBundle every time the client wants and
     * outlet name in the desired language.
     */
    private Hashtable<Locale, ResourceBundle> theResourceBundleCache = new Hashtable<Locale, ResourceBundle>();

    /**
     * Locale used to determine which {@code ResourceBundle} to use when loading strings from the
     * language properties files.
     */
    private Locale theLocale = Locale.getDefault();

    /**
     * Name of the Java {@code ResourceBundle} that contains the language resource files.
     */
    private static final String kResourceBundle = "com.meldevo.m11.components.MicroLinkPowerSource.Resources.MicroLinkPowerSourceResources";

    /**
     * @param aMicroSlave The instance of the MicroLinkSlave device
     * @param aPermanentStorage The instance of the permanent storage
     * @param aComponentID ID of component in which the instance of this class is created
     * @param anIndex The index of the outlet group. Defined by the subclasses. A number that uniquely
     *            identifies, from among all of the other outlet groups, the one represented by this
     *            object.
     */
    public AbstractOutletGroup(final IMicroLinkSlave aMicroSlave, final IPermanentStorage aPermanentStorage,
            final ComponentID aComponentID, int anIndex) {
        theMicroLinkSlave = aMicroSlave;
        thePermanentStorage = aPermanentStorage;
        theComponentID = aComponentID;
        theIndex = anIndex;

        // discoverFQUNs runs from the base constructor after the four fields above are set, so an
        // implementation can use the slave, storage, component ID and index. It runs before the
        // subclass's own field initializers and constructor body, so a subclass field that also
        // has an initializer is reset after discoverFQUNs returns.
        discoverFQUNs();
    }

    /**
     * Discover all non-bitfield usages for each DataModel/DataModelGroup and generate FQUNs for each
     * based on familyOfFamilies parent discovered by the PICARD.
     */
    protected abstract void discoverFQUNs();

    /**
     * Appends the supplied Usage to the end of the theCollectionFQUN String to form the full FQUN used
     * with the DataCollection.
     * 
     * @param usage The Usage value to be converted to a FQUN.
     * @return The full FQUN used to access the DataCollection.
     */
    protected abstract String getFullFQUN(String usage);

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getDescribedOutletStatus() */
    @Override
    public synchronized String[] getDescribedOutletStatus() {
        ArrayList<String> status = new ArrayList<String>();
        // Refreshes the cached status as a side effect, so theOutletStatus holds the value from
        // the last call.
        theOutletStatus = getOutletStatus();

        // A status equal to the STATE_NOT_SET bit value is reported as that single name. Any other
        // value is split into the name of each flag it contains.
        if (theOutletStatus != OutletStatusBF_bit.STATE_NOT_SET.getuLBitFieldValue()) {
            for (OutletStatusBF_bit outlet_status_bit : OutletStatusBF_bit.getEnumConstArray(theOutletStatus))
                status.add(outlet_status_bit.toString());
        }
        else {
            status.add(OutletStatusBF_bit.STATE_NOT_SET.toString());
        }

        return status.toArray(new String[] {});
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getMaxMinimumReturnRuntimeSetting() */
    @Override
    public synchronized int getMaxMinimumReturnRuntimeSetting() {
        return theMaxMinimumReturnRuntimeSetting;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getMaxStayOffCountdown() */
    @Override
    public synchronized int getMaxStayOffCountdown() {
        // The reported stay-off countdown range (0 to 1209600) is wider than the settable range (4
        // to 300). A reported value therefore need not lie within the settable limits.
        return theMaxStayOffCountdown;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getMaxStayOffCountdownSetting() */
    @Override
    public synchronized int getMaxStayOffCountdownSetting() {
        return theMaxStayOffCountdownSetting;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getMaxTurnOffCountdown() */
    @Override
    public synchronized int getMaxTurnOffCountdown() {
        return theMaxTurnOffCountdown;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getMaxTurnOffCountdownSetting() */
    @Override
    public synchronized int getMaxTurnOffCountdownSetting() {
        return theMaxTurnOffCountdownSetting;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getMaxTurnOnCountdown() */
    @Override
    public synchronized int getMaxTurnOnCountdown() {
        return theMaxTurnOnCountdown;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getMaxTurnOnCountdownSetting() */
    @Override
    public synchronized int getMaxTurnOnCountdownSetting() {
        return theMaxTurnOnCountdownSetting;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getMinimumReturnRuntimeSetting() */
    @Override
    public synchronized int getMinimumReturnRuntimeSetting() {
        // Read from the device on each call, not from a field. It uses the same usage that
        // setMinimumReturnRuntimeSetting writes.
        return getData("30").toInteger();
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getMinMinimumReturnRuntimeSetting() */
    @Override
    public synchronized int getMinMinimumReturnRuntimeSetting() {
        return theMinMinimumReturnRuntimeSetting;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getMinStayOffCountdown() */
    @Override
    public synchronized int getMinStayOffCountdown() {
        return theMinStayOffCountdown;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getMinStayOffCountdownSetting() */
    @Override
    public synchronized int getMinStayOffCountdownSetting() {
        return theMinStayOffCountdownSetting;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getMinTurnOffCountdown() */
    @Override
    public synchronized int getMinTurnOffCountdown() {
        return theMinTurnOffCountdown;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getMinTurnOffCountdownSetting() */
    @Override
    public synchronized int getMinTurnOffCountdownSetting() {
        return theMinTurnOffCountdownSetting;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getMinTurnOnCountdown() */
    @Override
    public synchronized int getMinTurnOnCountdown() {
        return theMinTurnOnCountdown;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getMinTurnOnCountdownSetting() */
    @Override
    public synchronized int getMinTurnOnCountdownSetting() {
        return theMinTurnOnCountdownSetting;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getOutletGroup() */
    @Override
    public synchronized OutletGroup getOutletGroup() {
        return theOutletGroup;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getOutletStatusAsEnumArrayList() */
    @Override
    public synchronized ArrayList<OutletStatusBF_bit> getOutletStatusAsEnumArrayList() {
        return OutletStatusBF_bit.getEnumConstArray(getOutletStatus());
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getStayOffCountdown() */
    public synchronized int getStayOffCountdown() {
        // The stay-off countdown has no setter here; it is only read.
        return getData("2E").toInteger();
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getTurnOffCountdown() */
    public synchronized int getTurnOffCountdown() {
        // Same usage that setTurnOffCountdown writes.
        return getData("2D").toInteger();
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getTurnOnCountdown() */
    public synchronized int getTurnOnCountdown() {
        // Same usage that setTurnOnCountdown writes.
        return getData("AD").toInteger();
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#isLoadShedding_supported() */
    @Override
    public boolean isLoadShedding_supported() {
        // Returns true without synchronization because it reads no state. The load shed threshold
        // and timing methods below all report unsupported.
        return true;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#isManualTurnOn() */
    public synchronized boolean isManualTurnOn() {
        boolean isManualTurnOn = false;

        // Defaults to a plain shutdown unless the stored type says manual turn on.
        Integer typeOfShutdown = IMicroLinkConstants.kShutdownValue;

        try {
            // The shutdown type is stored under the PICARD component.
            typeOfShutdown = (Integer) thePermanentStorage.readData(new ComponentID("PicardComponent"), "ShutdownType");
        }
        catch (StorageEntryException e) {
            M11Debug.log(M11Debug.kSeverityCritical, "Could not write to the permanent storage: " + e);
        }

        // Any stored value other than kManualTurnOnValue gives false, including the kShutdownValue
        // default kept when the read throws.
        if (IMicroLinkConstants.kManualTurnOnValue.equals(typeOfShutdown))
            isManualTurnOn = true;

        return isManualTurnOn;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#isTargetOutlet() */
    @Override
    public synchronized boolean isTargetOutlet() {
        boolean isTarget = false;
        ArrayList<Integer> outletTargets = getConfigFileArrayList("TargetOutlets");
        // Compares by group index, so the stored list must hold the same index values that
        // setTargetOutlet writes.
        isTarget = outletTargets.contains(Integer.valueOf(getOutletGroupIndex()));

        return isTarget;
    }

    /**
     * Used to set the locale to be used to get the resource bundle with the current language property
     * keys and values.
     * 
     * @param aLocale The new locale to be used by the outlet component for language setting.
     */
    public void setLocale(final Locale aLocale) {
        // Takes effect on the next getOutletLabel call. Bundles already cached for other locales
        // are kept.
        theLocale = aLocale;
    }

    /**
     * The shutdownType configuration is used to determine how the UPS is shutdown. Setting this to true
     * stores the manual turn on shutdown type; otherwise the plain shutdown type is stored.
     * 
     * @param isManualTurnOn Set to true to shutdown using this procedure.
     */
    public synchronized void setManualTurnOn(final boolean isManualTurnOn) {
        Integer typeOfShutdown = IMicroLinkConstants.kShutdownValue;

        if (isManualTurnOn)
            typeOfShutdown = IMicroLinkConstants.kManualTurnOnValue;

        try {
            // The shutdown type is stored under the PICARD component.
            thePermanentStorage.writeData(new ComponentID("PicardComponent"), "ShutdownType", typeOfShutdown);
        }
        catch (StorageEntryException e) {
            M11Debug.log(M11Debug.kSeverityCritical, "Could not write to the permanent storage: " + e);
        }
    }

    /* (non-Javadoc)
     * @see
     * com.meldevo.datamodel.ISwitchedOutletGroup#setMinimumReturnRuntimeSetting(int) */
    @Override
    public synchronized void setMinimumReturnRuntimeSetting(int minimumReturnRuntimeSetting) {
        // The value goes to the device as given. The min and max minimum-return-runtime fields are
        // only reported and are not applied here.
        setData("30", minimumReturnRuntimeSetting);
    }

    /**
     * Saves the selected target outlet to a config file.
     * 
     * @param isTargetOutlet true if an outlet is set as a target outlet or false if it should be removed
     *            as the target outlet.
     */
    @Override
    public synchronized void setTargetOutlet(boolean isTargetOutlet) {
        // Stores membership in the "TargetOutlets" list that isTargetOutlet reads.
        setOutletInConfigFile(isTargetOutlet, "TargetOutlets");
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#setTurnOffCountdown(int) */
    @Override
    public synchronized void setTurnOffCountdown(int turnOffCountdown) {
        // Passed to the device without checking the turn-off countdown setting limits.
        setData("2D", turnOffCountdown);
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#setTurnOnCountdown(int) */
    @Override
    public synchronized void setTurnOnCountdown(int turnOnCountdown) {
        setData("AD", turnOnCountdown);
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getLoadRestartThreshold() */
    @Override
    public synchronized int getLoadRestartThreshold() {
        // Load shed and restart values read 0 here and their setters do nothing. A subclass that
        // supports one of these features must override the getter, the setter and the matching
        // _supported or _enabled method together, or callers still see it as unsupported.
        return 0;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getLoadShedRunTimeRemainingSetting()
     */
    @Override
    public synchronized int getLoadShedRunTimeRemainingSetting() {
        return 0;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getLoadShedThreshold_Pct() */
    @Override
    public synchronized int getLoadShedThreshold_Pct() {
        return 0;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getLoadShedTimeOnBatterySetting()
     */
    @Override
    public synchronized int getLoadShedTimeOnBatterySetting() {
        return 0;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getMaxLoadRestartThreshold_Pct() */
    @Override
    public synchronized int getMaxLoadRestartThreshold_Pct() {
        return 0;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getMaxLoadShedRunTimeRemaining()
     */
    @Override
    public synchronized int getMaxLoadShedRunTimeRemaining() {
        return 0;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getMaxLoadShedThreshold_Pct() */
    @Override
    public synchronized int getMaxLoadShedThreshold_Pct() {
        return 0;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getMaxLoadShedTimeOnBattery() */
    @Override
    public synchronized int getMaxLoadShedTimeOnBattery() {
        return 0;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getMinLoadRestartThreshold_Pct() */
    @Override
    public synchronized int getMinLoadRestartThreshold_Pct() {
        return 0;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getMinLoadShedRunTimeRemaining()
     */
    @Override
    public synchronized int getMinLoadShedRunTimeRemaining() {
        return 0;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getMinLoadShedThreshold_Pct() */
    @Override
    public synchronized int getMinLoadShedThreshold_Pct() {
        return 0;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#getMinLoadShedTimeOnBattery() */
    @Override
    public synchronized int getMinLoadShedTimeOnBattery() {
        return 0;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#isLoadRestartThreshold_supported
     * () */
    @Override
    public synchronized boolean isLoadRestartThreshold_supported() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#isLoadShedThreshold_Pct_supported
     * () */
    @Override
    public synchronized boolean isLoadShedThreshold_Pct_supported() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#
     * isLoadShed_ManRestartRequired_enabled() */
    @Override
    public synchronized boolean isLoadShed_ManRestartRequired_enabled() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#
     * isLoadShed_UseOffDelay_enabled() */
    @Override
    public synchronized boolean isLoadShed_UseOffDelay_enabled() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#isLoadThreshold_enabled() */
    @Override
    public synchronized boolean isLoadThreshold_enabled() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#isLoadThreshold_supported() */
    @Override
    public synchronized boolean isLoadThreshold_supported() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#isManRestartRequired_supported()
     */
    @Override
    public synchronized boolean isManRestartRequired_supported() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#isOutletNameSupported() */
    @Override
    public boolean isOutletNameSupported() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#isRunTimeRemaining_enabled() */
    @Override
    public synchronized boolean isRunTimeRemaining_enabled() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#isRunTimeRemaining_supported() */
    @Override
    public synchronized boolean isRunTimeRemaining_supported() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#isTimeOnBattery_enabled() */
    @Override
    public synchronized boolean isTimeOnBattery_enabled() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#isTimeOnBattery_supported() */
    @Override
    public synchronized boolean isTimeOnBattery_supported() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#isUseOffDelay_supported() */
    @Override
    public synchronized boolean isUseOffDelay_supported() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#setLoadRestartThreshold(int) */
    @Override
    public synchronized void setLoadRestartThreshold(int aLoadRestartThreshold) {
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#setLoadShedConfigSetting_BF(int)
     */
    @Override
    public synchronized void setLoadShedConfigSetting_BF(int bitfieldValue) {
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#setLoadShedRunTimeRemainingSetting
     * (int) */
    @Override
    public synchronized void setLoadShedRunTimeRemainingSetting(int aLoadShedRunTimeRemainingSetting) {
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#setLoadShedThreshold_Pct(int) */
    @Override
    public synchronized void setLoadShedThreshold_Pct(int aLoadShedThresholdPct) {
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#setLoadShedTimeOnBatterySetting
     * (int) */
    @Override
    public synchronized void setLoadShedTimeOnBatterySetting(int aLoadShedTimeOnBatterySetting) {
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#
     * setLoadShed_ManRestartRequired_enabled(boolean) */
    @Override
    public synchronized void setLoadShed_ManRestartRequired_enabled(boolean aIsManRestartRequiredEnabled) {
    }

    /* (non-Javadoc)
     * @see com.meldevo.datamodel.ISwitchedOutletGroup#
     * setLoadShed_UseOffDelay_enabled(boolean) */
    @Override
    public synchronized void setLoadShed_UseOffDelay_enabled(boolean aIsUseOffDelayEnabled) {
    }

    /* (non-Javadoc)
     * @see
     * com.meldevo.datamodel.ISwitchedOutletGroup#setLoadThreshold_enabled(boolean) */
    @Override
    public synchronized void setLoadThreshold_enabled(boolean aIsLoadThresholdEnabled) {
    }

    /* (non-Javadoc)
     * @see
     * com.meldevo.datamodel.ISwitchedOutletGroup#setRunTimeRemaining_enabled(boolean) */
    @Override
    public synchronized void setRunTimeRemaining_enabled(boolean aIsRunTimeRemainingEnabled) {
    }

    /* (non-Javadoc)
     * @see
     * com.meldevo.datamodel.ISwitchedOutletGroup#setTimeOnBattery_enabled(boolean) */
    @Override
    public synchronized void setTimeOnBattery_enabled(boolean aIsTimeOnBatteryEnabled) {
    }

    /**
     * Retrieves and returns data from the Permanent Storage.
     * 
     * @param dataKey Permanent storage key of the data to be fetched.
     * @return the data
     */
    @SuppressWarnings("unchecked")
    // Added because the ArrayList is of type Object, but is really type Integer for the
    // get and set methods.
    protected ArrayList<Integer> getConfigFileArrayList(final String dataKey) {
        // Get a list of the target outlets already in the config file if there is one.
        ArrayList<Integer> arrTargetOutlets = new ArrayList<Integer>();

        try {
            // The cast checks only that the stored object is an ArrayList; its elements are
            // assumed to be Integers. A stored object of another type raises the
            // ClassCastException caught below.
            arrTargetOutlets = (ArrayList<Integer>)thePermanentStorage.readData(theComponentID, dataKey);
        }
        catch (StorageEntryException e) {
            if (M11Debug.Development)
                M11Debug.log("Could not read data from the permanent storage: " + e);
        }
        catch (ClassCastException ce) {
            if (M11Debug.Development)
                M11Debug.log("Did not retrieve target outlets from permanent storage as an Integer: " + ce);
        }

        // When the read throws, the empty list created above is returned, so a caller can add to
        // it and write it back as a new entry.
        return arrTargetOutlets;
    }

    /**
     * Retrieves DataModel units belonging to this DataCollection.
     * 
     * @param usage The Usage of the DataModel unit requested.
     * @return The DataModel unit, or null if it could not be retrieved.
     */
    protected IUsageData getData(final String usage) {
        IUsageData usageData = null;

        if (usage != null) {
            try {
                String fqun = getFullFQUN(usage);
                // A CommunicationException is swallowed. A failed read and a null usage both
                // return null, and the caller cannot tell them apart.
                usageData = theMicroLinkSlave.getData(fqun);
            }
            catch (CommunicationException e) {}
        }
        else {
            if (M11Debug.Development)
                M11Debug.log("getData() - null usage passed in");
        }

        return usageData;
    }

    /**
     * Retrieves the outlet label based on the given resource key value. First, we do a lookup on the
     * language cache for the associated resource. If the resource is not found, we load a new resource
     * based on the desired locale and insert it into the cache. If there is an error loading the outlet
     * label, or the label is empty, we return the default label for the outlet group.
     * 
     * @param aPropertyKey The label key to get the value for.
     * 
     * @return The outlet label for the specified key.
     */
    protected String getOutletLabel(String aPropertyKey) {
        String outletLabel = null;

        // Bundles are cached per Locale. A failed load is not cached, so each later call with that
        // locale tries getBundle again.
        ResourceBundle bundle = theResourceBundleCache.get(theLocale);

        try {
            if (null == bundle) {
                bundle = ResourceBundle.getBundle(kResourceBundle, theLocale);
                theResourceBundleCache.put(theLocale, bundle);
            }

            outletLabel = bundle.getString(aPropertyKey);
        }
        catch (Exception e) {
            // Covers a missing bundle or key as well as a value that is not a string; all of these
            // fall back to the default label.
            outletLabel = getDefaultOutletLabel(aPropertyKey);
        }

        // Assume that this is a bundle providing a translation for a locale that is missing the locale
        // specific outlet group label.
        if (outletLabel == null || outletLabel.equals("")) {
            // Reached only for a null or empty value from the bundle, because the catch above
            // always sets a non-empty default.
            outletLabel = getDefaultOutletLabel(aPropertyKey);
        }

        return outletLabel;
    }

    /**
     * Retrieves the default outlet label if the language resources are not available.
     * 
     * @param aPropertyKey The resource key value.
     * 
     * @return The default outlet label.
     */
    private String getDefaultOutletLabel(String aPropertyKey) {
        // Logs on every fallback with no severity check, so a missing key is logged once per label
        // lookup.
        M11Debug.log("Cannot load a needed resource called: " + aPropertyKey);
        String outletLabel = "Switched Outlet Group";

        // Only "MainOutletGroupLabel" has its own default; any other key gets the switched group
        // label.
        if (aPropertyKey.equals("MainOutletGroupLabel"))
            outletLabel = "Main Outlet Group";

        return outletLabel;
    }

    /**
     * Reads data from the Permanent Storage
     * 
     * @param key Permanent storage key of the data to be fetched.
     * @return the data
     */
    protected Object readData(final String key) {
        Object value = null;

        try {
            // On a StorageEntryException the method returns null.
            value = thePermanentStorage.readData(theComponentID, key);
        }
        catch (StorageEntryException e) {
            if (M11Debug.Development)
                M11Debug.log(M11Debug.kSeverityCritical, "Could not read data from the permanent storage: " + e);
        }

        return value;
    }

    /**
     * Writes the supplied data to the DataCollection.
     * 
     * @param usage The Usage specifying the type of DataModel unit and, in conjunction with the
     *            strategy's instance value, the particular instance to set the data for.
     * @param value The data to be written.
     */
    protected void setData(String usage, Object value) {
        // Initialised so the log line shows an empty FQUN when getFullFQUN itself throws.
        String fqun = "";
        try {
            fqun = getFullFQUN(usage);
            theMicroLinkSlave.setData(fqun, value);
        }
        catch (Exception e) {
            // Every exception is swallowed, including one from getFullFQUN. Callers cannot tell
            // that a write failed, and nothing is logged unless the Critical flag is set.
            if (M11Debug.Critical)
                M11Debug.log(String.format("Exception thrown in setData(%s,%s), fqun: %s Exception: %s", usage, value,
                        fqun, e));
        }
    }

    /**
     * Adds this outlet group's index to, or removes it from, the list stored in permanent storage
     * under the given key. Permanent storage is only written when the list actually changes.
     * 
     * @param isOutletSelected true if an outlet is selected or false if it is to be deselected.
     * @param dataKey Permanent storage key of the outlet list (e.g. "TargetOutlets").
     */
    protected void setOutletInConfigFile(boolean isOutletSelected, final String dataKey) {
        // isUpdated starts true and is cleared when the requested state already holds. Storage is
        // written only when the list changes, and selecting twice never adds a duplicate entry.
        boolean isUpdated = true;
        ArrayList<Integer> selectedOutlets = getConfigFileArrayList(dataKey);

        // Both branches compare by Integer value. Removal goes through indexOf so that remove(int)
        // drops the matching entry, not the entry at the position equal to the group index.
        if (isOutletSelected) {
            if (!selectedOutlets.contains(getOutletGroupIndex())) {
                selectedOutlets.add(getOutletGroupIndex());
            }
            else
                isUpdated = false;
        }
        else {
            // Only write to the permanent storage if the outlet is actually in the list.
            if (selectedOutlets.contains(getOutletGroupIndex()))
                selectedOutlets.remove(selectedOutlets.indexOf(getOutletGroupIndex()));
            else
                isUpdated = false;
        }

        if (isUpdated) {
            try {
                // The whole list goes back under theComponentID, so entries for other groups that
                // were read at the top are kept.
                thePermanentStorage.writeData(theComponentID, dataKey, selectedOutlets);
            }
            catch (StorageEntryException e) {
                M11Debug.log(M11Debug.kSeverityCritical, "Could not write to the permanent storage: " + e);
            }
        }
    }

    /**
     * Save data to Permanent Storage using the key passed.
     * 
     * @param key Permanent storage key to be written.
     * @param value Data to write.
     */
    protected void writeData(final String key, final Object value) {
        try {
            // A null key is skipped without logging.
            if (key != null) {
                thePermanentStorage.writeData(theComponentID, key, value);
            }
        }
        catch (StorageEntryException e) {
            if (M11Debug.Development)
                M11Debug.log(M11Debug.kSeverityCritical, "Could not write to the permanent storage: " + e);
        }
    }
}
