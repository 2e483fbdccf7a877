package com.meldevo.m11.components.MicroLinkPowerSource.protocols.multi;

import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IAllowedValues;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommParameters;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceIdentity;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReasonStateValue;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatablePublicDataCache;
import com.meldevo.m11.ds.powersource.communication.CommunicationState;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.AllowedValuesList;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.ReasonStateValue;

/**
 * Data cache published while no device communicates. Only the CommunicationState OID has a value;
 * every setter is a no-op, and the object also answers as its own device identity.
 */
public class NoCommUpdatablePublicDataCache implements IUpdatablePublicDataCache
{
	//Possible states of the comm (used by client to differentiate detection failure reasons)
	protected static final Integer kDetectionOk = new Integer(0);
	/**
	 * These three values are the whole allowed set reported for CommunicationState.
	 */
	protected static final Integer kDetectionUnknown = new Integer(1);
	protected static final Integer kNoDevice = new Integer(2);
	protected static final Object[] kCommStateAllowedValues =
		new Object[]{kDetectionOk, kDetectionUnknown, kNoDevice};

	//Flag that identifies if the UPS has changed
	private boolean theDeviceChangedFlag = true;
	/**
	 * The device changed flag above stays true for caches built from comm parameters and is set
	 * false for chained caches.
	 */
	private ICommParameters theCommParameters;
	
	private IReasonStateValue theCommStateValue = null;
	private IFormatter theCommStateFormatter = null;

	/**
	 * Constructor initializes the UPSChangedFlag to true and sets the comm state
	 * value from the user specified integer value.
	 *
	 * @param aDetectionFailureCause Describes the reason as to the Device detection failure.
	 */
	public NoCommUpdatablePublicDataCache(ICommParameters aCommParameterBundle, Integer aDetectionFailureCause)
	{
		// This constructor leaves the formatter null, and caches chained from it inherit that
		// null.
		theCommParameters = aCommParameterBundle;

		//Set Comm State Object
		theCommStateValue = new ReasonStateValue(kNoDevice, aDetectionFailureCause);
	}

	/**
	 * Constructor initializes the UPSChangedFlag to true and sets the comm state
	 * value and value formatter to the user specified integer and
	 * formater values.
	 *
	 * @param aDetectionFailureCause Describes the reason as to the Device detection failure.
	 */
	public NoCommUpdatablePublicDataCache(ICommParameters aCommParameterBundle, Integer aDetectionFailureCause, IFormatter aCommStateValueFormatter)
	{
		theCommParameters = aCommParameterBundle;

		//Set Comm State Object
		theCommStateValue = new ReasonStateValue(kNoDevice, aDetectionFailureCause);

		//Set Formatter
		theCommStateFormatter = aCommStateValueFormatter;
	}

	/**
	 * Constructor initializes the UPSChangedFlag to false and sets the comm state
	 * value from the user specified integer value.
	 *
	 * @param anInitCache Model object for used initialization
	 * @param aDetectionFailureCause Describes the reason as to the Device detection failure.
	 */
	public NoCommUpdatablePublicDataCache(NoCommUpdatablePublicDataCache anInitCache, Integer aDetectionFailureCause)
	{
		// A null anInitCache throws NullPointerException on the next line.
		theDeviceChangedFlag = false;

		theCommParameters = anInitCache.theCommParameters;

		//Set Formatter
		theCommStateFormatter = anInitCache.theCommStateFormatter;

		//Set Comm State Object
		theCommStateValue = new ReasonStateValue(kNoDevice, aDetectionFailureCause);
	}

	/**
	 *  @note This method is not suported by the Model and should not be called. It does nothing.
	 */ 
	public void setValue(ObjectId anOid, Object aNewValue)
	{
		//No Values to set on the models
	}

	/**
	 *  @note This method is not suported by the Model and should not be called. It does nothing.
	 */
	public void setAllowedValues(ObjectId anOid, IAllowedValues aNewAllowedValueSet)
	{
		//No Values to set on the models
	}

	/**
	 *  @note This method is not suported by the Model and should not be called. It does nothing.
	 */
	public void setAccessMask(ObjectId anOid, Integer aNewAccessMask)
	{
		//No Values to set on the models
	}

	/**
	 *  @note This method is not suported by the Model and should not be called. It does nothing.
	 */
	public void setValueFormatter(ObjectId anOid, IFormatter aNewValueFormatter)
	{
		//No Values to set on the models
	}

	/**
	 * @see IDeviceIdentity
	 */
	public IDeviceIdentity getDeviceIdentity()
	{
		// The cache is its own identity, so updateData's identity copy yields this object.
		return this;
	}

	/**
	 * @see com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceIdentity#isUPSChanged()
	 */
	public boolean isUPSChanged()
	{
		return theDeviceChangedFlag;
	}

	/**
	 * @see com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceIdentity#isEMUPSChanged()
	 */
	public boolean isEMUPSChanged()
	{
		return false;
	}

	/**
	 * @see com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceIdentity#isEMUPSSubDeviceChanged()
	 */
	public boolean isEMUPSSubDeviceChanged()
	{
		return false;
	}
	
	/**
	 *  @note This method is not suported by the Model, only CommunicationState is supported.
	 */
	public Object getValue(ObjectId anOid)
	{
		Object ret_value = null;
		// anOid is dereferenced, so a null OID throws NullPointerException here and in the other
		// OID lookups.
		if(anOid.equals(CommunicationState.kOid))
		{
			ret_value = theCommStateValue;
		}
		return ret_value;
	}

	/**
	 *  @note This method is not suported by the Model, only CommunicationState is supported.
	 */
	public IAllowedValues getAllowedValues(ObjectId anOid)
	{
		AllowedValuesList ret_values = null;
		if(anOid.equals(CommunicationState.kOid))
		{
			// A new list is built on every call.
			ret_values = new AllowedValuesList();
			ret_values.setList(kCommStateAllowedValues);
		}
		return ret_values;
	}

	/**
	 *  @note This method is not suported by the Model, only CommunicationState is supported.
	 */
	public Integer getAccessMask(ObjectId anOid)
	{
		Integer ret_mask = null;
		if(anOid.equals(CommunicationState.kOid))
		{
			// CommunicationState is reported as read-only, consistent with the no-op setters.
			ret_mask = IUpdatablePublicDataCache.kAccessReadOnly;
		}
		return ret_mask;
	}

	/**
	 *  @note This method is not suported by the Model, only CommunicationState is supported.
	 */
	public IFormatter getValueFormatter(ObjectId anOid)
	{
		IFormatter ret_fmt = null;
		if(anOid.equals(CommunicationState.kOid))
		{
			ret_fmt = theCommStateFormatter;
		}
		return ret_fmt;
	}

	/**
	 * @see com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceIdentity#isUPSPresent()
	 */
	public boolean isUPSPresent()
	{
		return false;
	}

	/**
	 * @see com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceIdentity#isEMUPSPresent()
	 */
	public boolean isEMUPSPresent()
	{
		return false;
	}

	/**
	 * @see com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceIdentity#isDevicePresent(ObjectId)
	 */
	public boolean isDevicePresent(ObjectId aDeviceTag)
	{
		return false;
	}

	/**
	 * @see com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceIdentity#getCommParameters()
	 */
	public ICommParameters getCommParameters()
	{
		return theCommParameters;
	}

	/**
	 * @see com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceIdentity#getUPSSerialNumber()
	 */
	public String getUPSSerialNumber()
	{
		return null;
	}

	/**
	 * @see com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceIdentity#getUPSModelName()
	 */
	public String getUPSModelName()
	{
		return null;
	}

	/**
	 * @see com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPublicDataCache#isValueSupported(ObjectId)
	 */
	public boolean isValueSupported(ObjectId anOid)
	{
		return anOid.equals(CommunicationState.kOid);
	}

	/**
	 * @see com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceIdentity#getUPSIdentityUID()
	 */
	public long getUPSIdentityUID()
	{
		return 0;
	}

	/**
	 * @see com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceIdentity#getEMUPSIdentityUID()
	 */
	public long getEMUPSIdentityUID()
	{
		return 0;
	}

	/**
	 * Debugging convenience method that print the view of the model
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuffer ret_str = new StringBuffer();

		ret_str.append("NoCommUpdatablePublicDataCache: ");
		ret_str.append("CommStateValue=");
		ret_str.append(theCommStateValue);

		return ret_str.toString();
	}
}
