/*
 * Static factories for the USB translator, data-object creator and device detector. Each method
 * returns its USB object only when DeviceURL.isUSB accepts aDeviceURL and returns null otherwise,
 * so callers must check the result. The detector is built from the translator and creator made by
 * the other two methods.
 */
package com.meldevo.m11.components.USBPowerSource;

import com.meldevo.m11.components.USBPowerSource.DataObjects.config.DeviceURL;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConfiguration;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDataObjectCreator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceDetector;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;

public class USBFactory
{

    /**
     * Private, so the class is used only through its static methods.
     */
    private USBFactory()
    {
    }

    public static IDeviceTranslator createDeviceTranslator( String aDeviceURL, IConfiguration aConfiguration )
    {
        IDeviceTranslator result = null;

        if ( DeviceURL.isUSB( aDeviceURL ) )
            result = new USBDeviceTranslator( aConfiguration );

        return result;
    }

    public static IDataObjectCreator createDataObjectCreator( String aDeviceURL, IConfiguration aConfiguration,
            IDeviceTranslator aDeviceTranslator )
    {
        IDataObjectCreator result = null;

        if ( DeviceURL.isUSB( aDeviceURL ) )
            result = new USBDataObjectCreator( aConfiguration, aDeviceTranslator );

        return result;
    }

    public static IDeviceDetector createDeviceDetector( String aDeviceURL, IDeviceTranslator aDeviceTranslator,
            IDataObjectCreator aDataObjectCreator )
    {
        IDeviceDetector result = null;

        if ( DeviceURL.isUSB( aDeviceURL ) )
            result = new USBDeviceDetector( aDeviceTranslator, aDataObjectCreator );

        return result;
    }
}

// end of USBFactory class
