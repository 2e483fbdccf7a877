package com.meldevo.m11.components.USBPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.environment.contacts.ContactPosition1;
import com.meldevo.m11.ds.environment.contacts.ContactPosition2;
import com.meldevo.m11.ds.environment.contacts.ContactPosition3;
import com.meldevo.m11.ds.environment.contacts.ContactPosition4;
import com.meldevo.m11.ds.environment.contacts.ContactPositionsRegisterData;

import java.util.Vector;

/**
 * The ContactPositions object returns an Integer representing 4 contact
 * digital states as a register. Once updateData is invoked, all
 * contacts are updated from the device.
 */
public class ContactPositions extends BaseDataObject
    implements IReadableDataObject, IUpdatableDataObject {

    /**
     * The PowerSource device object.
     */
    private IDeviceTranslator theDeviceTranslator;

    /**
     * Register value for all four contacts; stays null until the first update.
     */
    private Integer theCachedValue = null;
    /**
     * Per-contact view of the same register; replaced together with theCachedValue so the two
     * always agree.
     */
    private ContactPositionsRegisterData theCachedCPValue = new ContactPositionsRegisterData();

    private final static String kDataObjectName = "ContactPositions";

    // Builtin Oids for the Model
    private final static ObjectId kObjectId =
        com.meldevo.m11.ds.environment.contacts.ContactPositions.kOid;
    /**
     * Index i holds the OID of contact i+1; the same index is passed to getContactPosition,
     * updateContact and isContactChanged.
     */
    private final static ObjectId [] kContactId = new ObjectId[4];
    /**
     * Must equal the length of kContactId.
     */
    private final static int kNumContactIds = 4;

    static {
        kContactId[0] = ContactPosition1.kOid;
        kContactId[1] = ContactPosition2.kOid;
        kContactId[2] = ContactPosition3.kOid;
        kContactId[3] = ContactPosition4.kOid;
    }

    public ContactPositions(IDeviceTranslator aDeviceTranslator) {
        //  assoc. (1 - n) Contact positions
        theDeviceTranslator = aDeviceTranslator;

        setDataObjectName(kDataObjectName);
        setDynamic(true);

        // Add the register OID and each contact OID
        addSupportedOid(kObjectId);
        // Five OIDs in all: the register plus one per contact.
        for(int i = 0; i < kNumContactIds; i++) {
            addSupportedOid(kContactId[i]);
        }
    }

    /**
     * Get method returns the requested data, or requested information
     * about the data based on an ObjectId.
     *
     * @param anObjectId The requested OID
     * @param aGetType The get type for the requested data
     * @return The result of the data get
     * @exception InvalidObjectIdException Thrown to notify the caller that the
     * 												requested ObjectId is not supported.
     * @exception NotInitializedException Thrown to notify the caller that the
     * 												data for the requested OID has not been initialized,
     * 												or does not exist.
     */
    public GetResult getData(ObjectId anObjectId, int aGetType)
        throws InvalidObjectIdException, NotInitializedException {
        if (!supportsOid(anObjectId)) {
            DEBUG.Trace("ContactPositions invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        switch (aGetType) {
            case 0: // raw value
                // The register cache guards contact reads too, since the register and the
                // per-contact view are only replaced together.
                if ( theCachedValue == null ) {
                    throw new NotInitializedException();
                }
                if(anObjectId.equals(kObjectId)) {
                    result.setValue(theCachedValue);
                } else {
                    // A contact OID is answered from the decoded register; returning inside the
                    // loop skips the break below.
                    for(int i = 0; i < kNumContactIds; i++) {
                        if(anObjectId.equals(kContactId[i])) {
                            result.setValue(theCachedCPValue.getContactPosition(i));
                            return result;
                        }
                    }
                }
                break;

            case 1: // availability status
                result.setValue( theCachedValue == null ?
                    kNotAvailable : kAvailable );
                break;

            case 3: // formatter
                result.setValue(new TranslatingFormatter( this ));
                break;
            
            default:
                result.setError();
                break;
        }
        return result;
    }

    /** 
     * getNonCachedData method returns OID data from the PowerSource device object.
     *
     * @param anObjectId The requested OID (ContactPositions.kOid)
     * @return The OID data
     * @exception InvalidObjectIdException Thrown to notify the caller that the
     * 												requested ObjectId is not supported.
     * @exception CommunicationException Thrown to notify the caller that
     * 												a communications	error occurred with the PowerSource
     * 												device object for the requested OID
     * @exception InvalidValueException Thrown to notify the caller that
     *  											the value of the OID is not recognized,
     * 												or invalid
     */
    public GetResult getNonCachedData(ObjectId anObjectId)
        throws InvalidObjectIdException, CommunicationException, InvalidValueException {
        if (!supportsOid(anObjectId)) {
            DEBUG.Trace("ContactPositions invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        Object new_value = null;
        try {
            // The register is never read directly: each contact is queried and packed in turn, so
            // one failing contact fails the whole read.
            if(anObjectId.equals(kObjectId)) {
                ContactPositionsRegisterData new_reg = new ContactPositionsRegisterData();
                for(int i = 0; i < 4; i++) {
                    Integer ind_value = (Integer) theDeviceTranslator.queryDevice(kContactId[i].toString());
                    new_reg.updateContact(i, ind_value);
                }
                new_value = new_reg.getRegisterData();
            } else {
                // A single contact OID is queried directly and not cached here.
                new_value = theDeviceTranslator.queryDevice(anObjectId.toString());
            }
        }
        catch (Exception any) {
            //  reformat exceptions.
            if (any instanceof InvalidValueException)
                throw (InvalidValueException) any;
            if (any instanceof InvalidObjectIdException)
                throw (InvalidObjectIdException) any;
            if (any instanceof ClassCastException)
                throw new InvalidValueException(any.toString(), any);
            throw new CommunicationException(any.toString(), any);
        }

        // Both the packed register and a single contact must come back as an Integer.
        if (new_value instanceof Integer) {
            result.setValue(new_value);
        } else {
            //  Something goofy came back from the
            //  real data object.
            throw new InvalidValueException();
        }

        return result;
    }



    /**
     *  setData method is not used, thus unimplemented for this
     * data object.
     */

    /**
     * updateData method is used to update the model with new data from
     * the PowerSource device object. Also acts as factory for
     * "sub-objects"
     *
     * @returns Vector of OID data changes
     * @exception InvalidValueException Thrown to notify the caller that
     *  											the value of the OID is not recognized,
     * 												or invalid
     * @exception CommunicationException Thrown to notify the caller that
     * 												a communications	error occurred with the PowerSource
     * 												device object for the requested OID
     */
    public Vector updateData()
        throws InvalidValueException, CommunicationException {
        GetResult read_result = null;
        Vector value_changes  = null;

        Integer new_value = null;
        ContactPositionsRegisterData new_reg = null;
        // Get the data from the device
        try {
            // Always reads the whole register, so one update refreshes all four contacts.
            read_result = getNonCachedData(kObjectId);
            //
            // Update the local data records
            //
            new_value = (Integer) read_result.getValue();
            new_reg  = new ContactPositionsRegisterData(new_value);
        }
        catch (InvalidObjectIdException oidx) {
            // Should not happen!!!
            throw new CommunicationException(oidx.getMessage(), oidx);
        }
        catch (ClassCastException ccx) {
            // Should not happen!!!
            throw new InvalidValueException(ccx.getMessage(), ccx);
        }
        // Do the compares on the "sub-objects"
        for(int i = 0; i < kNumContactIds; i++) {
            // One change is added for each contact that moved; the register change, if any, is
            // appended last.
            int changed = theCachedCPValue.isContactChanged(new_reg, i);
            if( changed != 0) {
                if( value_changes == null ) {
                    value_changes = new Vector();
                }
                value_changes.addElement(
                    new DataChange(kContactId[i], new_reg.getContactPosition(i)));
            }
        }
        //
        // Update the Parent DataObject
        //
        if(value_changes != null || theCachedValue == null) {
            // The cache is replaced when some contact changed, or on the first update even if
            // isContactChanged reports no change for all four.
            if( value_changes == null ) {
                value_changes = new Vector();
            }
            theCachedValue = new_value;
            theCachedCPValue = new_reg;
            value_changes.addElement(
                new DataChange(kObjectId, theCachedValue));
        }

        return value_changes;
    } // updateData
}
