/*
 * Searches for a USB UPS on a background thread and, once one answers, registers it with the power
 * source. start waits for any previous detector thread to finish, stores the power source and data
 * source, builds the identification readers and launches run. run enumerates devices with the last
 * configured one first and probes each with detectDevice. It retries every five seconds until a
 * probe succeeds or stop clears theContinueFlag. internalStop clears thisThread and wakes start,
 * so a new search begins only after the old thread has let go.
 */
package com.meldevo.m11.components.USBPowerSource;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.EnvFWRev;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb.FirmwareRevision;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDataObjectCreator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceDetector;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IIndependentPowerSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.ds.environment.EnvironmentFirmwareRevision;
import com.meldevo.m11.ds.powersource.device.DeviceURL;
import com.meldevo.m11.ds.powersource.identification.DecimalFirmwareRevision;
import com.meldevo.m11.ds.powersource.identification.Manufacturer;
import com.meldevo.m11.ds.powersource.identification.USBFirmwareRevision;
import com.meldevo.util.OEMDebug.OEMDebug;

import java.util.Vector;

public class USBDeviceDetector implements Runnable, IDeviceDetector
{

    /**
     * Non-null while a detector thread owns this object; start blocks until internalStop sets it
     * back to null.
     */
    private Thread                       thisThread;
    private IDeviceTranslator            theDeviceTranslator;
    private IDataObjectCreator           theDataObjectCreator;
    /**
     * Readers rebuilt on each start over the shared translator; theFirmwareRev answers both the
     * decimal and the USB firmware object ids.
     */
    private IReadableDataObject          theFirmwareRev;
    private IReadableDataObject          theManufacturer;
    private IReadableDataObject          theEnvFWRev;
    /**
     * Checked between probe steps and on every loop turn; stop sets it false so the search ends at
     * the next check.
     */
    private boolean                      theContinueFlag = true;

    private IIndependentPowerSource      theIPowerSource;
    private IPowerSourceDataSource       thePowerSourceDS;

    final static private ObjectId        kMfgId          = Manufacturer.kOid;
    final static private ObjectId        kUpsFwId        = DecimalFirmwareRevision.kOid;
    final static private ObjectId        kDevUrlId       = DeviceURL.kOid;
    final static private ObjectId        kUsbFwId        = USBFirmwareRevision.kOid;
    final static private ObjectId        kEnvFwId        = EnvironmentFirmwareRevision.kOid;

    public USBDeviceDetector( IDeviceTranslator aDeviceTranslator, IDataObjectCreator aDataObjectCreator )
    {
        theDeviceTranslator = aDeviceTranslator;
        theDataObjectCreator = aDataObjectCreator;
    }

    public void start( IIndependentPowerSource anIPowerSource, IPowerSourceDataSource aPowerSourceDS )
    {
        // Wait for current thread (if present) to stop before starting a new
        // one.
        synchronized ( this )
        {
            try
            {
                // An interrupt while waiting abandons this start without launching a thread.
                while ( thisThread != null )
                    wait();
            }
            catch ( InterruptedException ix )
            {
                return;
            }
        }

        theIPowerSource = anIPowerSource;
        thePowerSourceDS = aPowerSourceDS;

        // Reset after the wait because the previous run's stop left it false.
        theContinueFlag = true;

        theFirmwareRev = new FirmwareRevision(theDeviceTranslator);
        theManufacturer = new com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb.Manufacturer(
                theDeviceTranslator );
        theEnvFWRev = new EnvFWRev(theDeviceTranslator);

        // The thread name is the class's toString, e.g. "class
        // com.meldevo.m11.components.USBPowerSource.USBDeviceDetector".
        thisThread = new Thread( this, this.getClass().toString() );
        thisThread.start();
    }

    /**
     * Clears the flag and interrupts the thread, so a sleep in run ends early instead of waiting
     * out the five seconds.
     */
    public synchronized void stop()
    {
        theContinueFlag = false;
        if ( thisThread != null )
            thisThread.interrupt();
    }

    /**
     * Called only from run on its way out: besides stopping, it releases thisThread and notifies
     * any start waiting for it.
     */
    private synchronized void internalStop()
    {
        stop();
        thisThread = null;
        notifyAll();
    }

    public void run()
    {
        if ( OEMDebug.OEM )
            OEMDebug.log( "enter" );

        boolean exit_flag = false;

        while ( !exit_flag )
        {
            String curr_dev = null;
            try
            {
                // A failed read leaves curr_dev null, which only means no device is moved to the
                // front of the list.
                GetResult url_result = thePowerSourceDS.getNonCached( kDevUrlId );
                curr_dev = (String) url_result.getValue();
            }
            catch ( Exception any )
            {
                if ( OEMDebug.OEM )
                    OEMDebug.log( any.toString() );
            }
            Vector dev_list = setupDeviceList( curr_dev );
            boolean detect_flag = false;

            if ( dev_list != null )
            {
                int next_elem = 0;
                // Stops at the first device that answers, or as soon as stop is requested.
                while ( theContinueFlag && !detect_flag && next_elem < dev_list.size() )
                {
                    UsbUps dev_rec = (UsbUps) dev_list.elementAt( next_elem++ );
                    curr_dev = "USB://localhost:" + dev_rec.getSerialNumber();
                    detect_flag = detectDevice( curr_dev );
                }
            }
            else
            if ( OEMDebug.OEM )
                OEMDebug.log( "dev_list null" );

            if ( theContinueFlag )
            {
                if ( detect_flag )
                {
                    if ( OEMDebug.OEM )
                        OEMDebug.log( "USBPowerSource Dev detect succeeded" );
                    // thisThread is cleared before deviceDetected is called, so a start made
                    // during that callback does not wait on this thread.
                    internalStop();
                    theIPowerSource.deviceDetected();
                    exit_flag = true;
                }
                else
                    try
                    {
                        // No device answered, so wait five seconds before enumerating again; an
                        // interrupt from stop ends the sleep and the loop then sees the cleared
                        // flag.
                        Thread.sleep( 5000 );
                    }
                    catch ( Exception any )
                    {
                    }
            }
            else
            {
                if ( OEMDebug.OEM )
                    OEMDebug.log( "not requested continue" );
                internalStop();
                exit_flag = true;
            }
        }
        if ( OEMDebug.OEM )
            OEMDebug.log( " exit" );
    }

    /**
     * Probes one device URL by reading the manufacturer and the decimal and USB firmware
     * revisions, each of which must succeed; the environment firmware read is optional. Any
     * failure or a cleared continue flag makes it return false.
     */
    private boolean detectDevice( String aDeviceURL )
    {
        boolean ret_flag = false;
        String dec_fw_rev = "";
        String usb_fw_rev = "";
        String env_fw_rev = "";
        try
        {
            theDeviceTranslator.setDeviceAddress( aDeviceURL );
            GetResult result = theManufacturer.getNonCachedData( kMfgId );
            // The manufacturer value is unused; the read only proves the device answers, since a
            // failure throws and ends the probe.
            result.getValue();

            if ( !theContinueFlag )
                throw new InterruptedException();

            result = theFirmwareRev.getNonCachedData( kUpsFwId );
            dec_fw_rev = (String) result.getValue();

            if ( OEMDebug.OEM )
                OEMDebug.log( "FW :" + dec_fw_rev );

            if ( !theContinueFlag )
                throw new InterruptedException();
            result = theFirmwareRev.getNonCachedData( kUsbFwId );
            usb_fw_rev = (String) result.getValue();

            if ( OEMDebug.OEM )
                OEMDebug.log( "USB FW :" + usb_fw_rev );

            if ( !theContinueFlag )
                throw new InterruptedException();
            // Environment firmware is optional: any failure here leaves env_fw_rev empty and the
            // probe goes on.
            try
            {
                result = theEnvFWRev.getNonCachedData( kEnvFwId );
                env_fw_rev = (String) result.getValue();
                if ( OEMDebug.OEM )
                    OEMDebug.log( "ENV FW:" + env_fw_rev );
            }
            catch ( Exception anyex )
            {
            }

            if ( !theContinueFlag )
                throw new InterruptedException();

            // The URL is stored in the data source only after all required reads succeeded, and
            // data objects are added only if that set is accepted.
            SetResult url_result = thePowerSourceDS.set( kDevUrlId, aDeviceURL );
            if ( url_result.wasSuccessful() )
            {
                theIPowerSource.addDataObjects( theDataObjectCreator.createTransientDataObjects( thePowerSourceDS,
                        usb_fw_rev, dec_fw_rev ) );
                // Environment data objects are created only when an environment firmware revision
                // was actually read.
                if ( !env_fw_rev.equals( "" ) )
                    theIPowerSource.addDataObjects( theDataObjectCreator.createEnvironmentDataObjects( thePowerSourceDS,
                            env_fw_rev ) );

                ret_flag = true;
            }
        }
        catch ( InterruptedException ix )
        {
            if ( OEMDebug.OEM )
                OEMDebug.log( "InterruptedException :" + ix.toString() );
        }
        catch ( Exception any )
        {
            if ( OEMDebug.OEM )
                OEMDebug.log( "Exception :" + any.toString() );
        }
        if ( OEMDebug.OEM )
            OEMDebug.log( "return " + ret_flag );
        return ret_flag;
    }

    /**
     * Lists attached devices and moves the one whose USB id matches aPrimaryDevice to the front,
     * so the previously configured device is tried first. Example: [A, B, C] with primary id B
     * becomes [B, A, C]. With no match, no primary or a null list, the list is returned as
     * enumerated.
     */
    private Vector setupDeviceList( String aPrimaryDevice )
    {
        if ( OEMDebug.OEM )
            OEMDebug.log( aPrimaryDevice );
        // reset rebuilds the translator's enumeration, so the list below reflects the devices
        // attached now.
        theDeviceTranslator.reset();
        Vector ret_list = theDeviceTranslator.enumerateDevices();

        String prime_sn = null;
        if ( aPrimaryDevice != null )
            prime_sn = com.meldevo.m11.components.USBPowerSource.DataObjects.config.DeviceURL.getUSBId( aPrimaryDevice );

        if ( prime_sn != null && ret_list != null )
        {
            UsbUps list_elem = null;
            for ( int i = 0; i < ret_list.size(); i++ )
            {
                list_elem = (UsbUps) ret_list.elementAt( i );
                if ( prime_sn.equals( list_elem.getSerialNumber() ) )
                {
                    ret_list.removeElementAt( i );
                    ret_list.insertElementAt( list_elem, 0 );
                    return ret_list;
                }
            }
        }
        else
            return ret_list;

        return ret_list;
    }
}
