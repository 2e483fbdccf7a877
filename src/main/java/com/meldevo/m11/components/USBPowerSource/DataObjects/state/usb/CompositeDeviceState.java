package com.meldevo.m11.components.USBPowerSource.DataObjects.state.usb;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.USBPowerSource.BaseStateDataObject;
import com.meldevo.m11.components.USBPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IStateDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.powersource.bypass.BypassState;
import com.meldevo.m11.ds.powersource.state.StatusRegister;
import com.meldevo.m11.ds.powersource.state.StatusRegisterData;

import java.util.Vector;

/**
 * this data object's job is to create a CompositeDeviceState from the device.  
 */
public class CompositeDeviceState extends BaseStateDataObject implements IReadableDataObject, IStateDataObject
{
    // define
    private IPowerSourceDataSource thePowerSource;
	/**
	 * Replaced on every Integer status register notification. While its register data is null,
	 * getData throws not initialized for the value and reports not available.
	 */
	private StatusRegisterData theCachedStatusRegister = new StatusRegisterData();
	private int theCachedMode;
	/**
	 * Starts at 2 rather than kBypassFault (3), so no bypass fault state is listed before a bypass
	 * notification arrives.
	 */
	private int theCachedBypassState = 2;
	
    // data objects that are used
	private static final String kDataObjectName = "DeviceState";

    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.state.DeviceState.kOid;

    /**
     * Notifications only update these caches and always return null, never events. A null value or
     * a non-Integer value is ignored.
     */
    private static final ObjectId kStatusRegisterId = StatusRegister.kOid;

    private static final ObjectId kBypassId = BypassState.kOid;

    // constructor
    public CompositeDeviceState( IPowerSourceDataSource aPowerSource )
    {
        // set the values
        thePowerSource = aPowerSource;

        // set the dataObject name from the constant and add the supported oid
        // related to it
        setDataObjectName(kDataObjectName);
        addSupportedOid( kObjectId );
    }

    // get data
    public GetResult getData( ObjectId anObjectId, int aGetType ) 
    throws InvalidObjectIdException, NotInitializedException
    {
        // test to see if the ID is supported make sure to hold true for
        // interface and translation also
        if( !supportsOid( anObjectId ) )
        {
            DEBUG.Trace( "DeviceState invalid oid exception" );
            throw new InvalidObjectIdException();
        }

        // Define
        GetResult result = new GetResult();

        // switch on the getType value
        switch( aGetType )
        {
        // current value returns the vector of states
        case 0:
            // local values
            Object ret_value = null;

            // test the objectID is valid for the currentValue and if so get the
            // state vector for the object
            if( kObjectId.equals( anObjectId ) )
            {
                ret_value = getStateVector();
            }

            // test to make sure it didn't return null if it did throw not
            // initialized
            if( ret_value == null )
            {
                throw new NotInitializedException();
            }
            else
            {
                // set the result to be the vector of states
                result.setValue( ret_value );
            }
            break;

        // availability is based on the current value
        case 1:
            Object state_value = null;

            // same algorithm as above for the id
            if( kObjectId.equals( anObjectId ) )
            {
                state_value = getStateVector();
            }

            // result is not available if the vector is null
            if( state_value == null )
            {
                result.setValue( kNotAvailable );
            }
            else
            {
                result.setValue( kAvailable );
            }
            break;

        // interface returns a translator
        case 3:
            // Only the device state oid gets a formatter; any other supported oid gets an error.
            if( kObjectId.equals( anObjectId ) )
            {
                // the result is a translating formatter
                result.setValue( new TranslatingFormatter(this) );
            }
            else
            {
                // cannot have an interface to translate if it is another one
                result.setError();
            }
            break;

        // other 
        default:
            result.setError();
            break;
        }
        return( result );
    }

    // cache the status register and bypass state, no events are returned
    public Vector dataChangeNotify( ObjectId anObjectId, Object aValue )
    {        
        // create the returnEvents
        Vector ret_events = null;
       
        // test to see what the source was
        if( aValue != null )
        {
            // test to see if the statusRegister changed
            if( anObjectId.equals( kStatusRegisterId ) && ( aValue instanceof Integer ) )
            {
                // create the new status register
                StatusRegisterData new_reg = new StatusRegisterData( (Integer) aValue );
                
                // save off the new state
                theCachedStatusRegister = new_reg;           
            }
            else if( anObjectId.equals( kBypassId ) && ( aValue instanceof Integer ) )
            {
                // save off the bypass value
                theCachedBypassState = ( (Integer)aValue ).intValue();                
            }
        }
        
        // return the event vector
        return( ret_events );
    }
    
    // get state vector
    private Vector getStateVector()
    {
    	// tests
    	if (theCachedStatusRegister.getRegisterData() == null) {
    		// The returned vector lists a bypass fault first, then the mode-specific conditions,
    		// then the base mode state last. For example, mode 1 with bits 2, 4 and 64 set gives
    		// [8, 6, 1]: trim wins over boost, and bit 64 reads as discharged.
    		return( null );
    	}
    	else
    	{
    		// define
    		Vector result = new Vector();
    		
    		// test for bypass Fault
    		if (theCachedBypassState == kBypassFault) {
    			// Checked before the mode, so a bypass fault is listed in every mode.
    			result.addElement(kBypassFaultState);
    		}
    		
    		// check for on battery (mode 2) or calibration (bit 1)
    		if( (theCachedStatusRegister.getUpsMode() == 2) || 
    				theCachedStatusRegister.isBitSet(1))
    		{
    			// it doesn't matter what they are with current controls all possible to be set together
    			if( theCachedStatusRegister.isBitSet(1) )
    			{
    				// The calibration bit (1) takes this branch whatever the mode, so a
    				// calibrating unit also reports on battery (2).
    				result.addElement(kCalibratingState);
    			}
    			
    			// low battery
    			if (theCachedStatusRegister.isBitSet(64))
    			{
    				// On battery, bit 64 means low battery (5); in mode 1 the same bit is reported
    				// as discharged (6).
    				result.addElement(kLowBatteryState);
    			}
    			
    			// on battery should always be there
    			result.addElement(kOnBatteryState);
    		}
    		// test to see if it is on line
    		else if (theCachedStatusRegister.getUpsMode() == 1)
    		{
    			// first overload if overload => set
    			if (theCachedStatusRegister.isBitSet(32)) {
    				result.addElement(kOverloadState);
    			}
    			
    			// next add in the AVR
    			// trim takes precedence over boost
    			if (theCachedStatusRegister.isBitSet(2)) {
    				result.addElement(kSmartTrimState);					
    			}
    			else if (theCachedStatusRegister.isBitSet(4)) {
    				result.addElement(kSmartBoostState);
    			}
    			
    			// now add the bad  battery or discharged states
    			if (theCachedStatusRegister.isBitSet(128)) {
    				result.addElement(kBadBatteryState);
    			}
    			
    			// add in discharged
    			if (theCachedStatusRegister.isBitSet(64)) {
    				result.addElement(kBatteryDischargedState);
    			}
    			
    			// and finally the on line state
    			result.addElement(kOnLineState);
    		}
    		// else it is off, no condition can be stated
    		else if (theCachedStatusRegister.getUpsMode() == 0)
    		{
    			// Mode 0 gives a single 0 entry, which a bypass fault can still precede.
    			result.addElement(kNoState);
    		}
    		// else if initializing
    		else if( theCachedStatusRegister.getUpsMode() == 3 )
    		{
    			result.addElement(kInitializingState);
    		}
    		// else undefined mode so set undefined
    		else
    		{
    			// Any mode outside 0 to 3 yields 23.
    			result.addElement(kUnknownState);
    		}
    		
    		// return the result
    		return(result);
    	}
    }

    // local defs
    private static final Integer kOverloadState = new Integer(3);
    /**
     * State codes placed in the current value vector. The order of the vector comes from
     * getStateVector, not from these numbers.
     */
    private static final Integer kOnLineState = new Integer(1);
    private static final Integer kSmartTrimState = new Integer(8);
    private static final Integer kSmartBoostState = new Integer(7);
    private static final Integer kBadBatteryState = new Integer(4);
    private static final Integer kBatteryDischargedState = new Integer(6);
    private static final Integer kCalibratingState = new Integer(9);
    private static final Integer kOnBatteryState = new Integer(2);
    private static final Integer kLowBatteryState = new Integer(5);
    private static final Integer kNoState = new Integer(0);
    private static final Integer kBypassFaultState = new Integer(19);    
    private static final Integer kInternalFaultState = new Integer( 24 );
    private static final Integer kUnknownState = new Integer(23);
    private static final Integer kInitializingState = new Integer(22);

    // bypass state value for a bypass fault
    private static final int kBypassFault = 3;            
}
