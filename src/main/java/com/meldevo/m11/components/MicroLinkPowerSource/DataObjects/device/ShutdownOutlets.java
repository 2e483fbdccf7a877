package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IOutletSystem;
import com.meldevo.datamodel.ISwitchedOutletGroup;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObjectParam;
import com.meldevo.m11.debug.DEBUG;

import java.util.ArrayList;

/**
 * Presents the names of the outlet groups targeted by a shutdown.
 *
 *
 */                  
public class ShutdownOutlets
	extends BaseDataObject
	implements IReadableDataObjectParam
{
	private static final String  kDataObjectName  = "ShutdownOutlets";
	private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.microlink.ShutdownOutlets.kOid;

	/**
	 * There is no device translator and no cache. The value is rebuilt from the outlet data model
	 * on every request.
	 */
	public ShutdownOutlets()
	{
		// Tell the base class our data object name
		setDataObjectName(kDataObjectName);

		// Tell the base class we support this value
		setDynamic( true );
		addSupportedOid( kObjectId );
	}


	/**
	 * aGetType is ignored: every type returns the outlet names, so NotInitializedException is
	 * never thrown here.
	 */
	public GetResult getData(ObjectId aOid,int aGetType)
		throws InvalidObjectIdException,NotInitializedException
		{

			// Reject unsupported oids
			if( !supportsOid( aOid ) ) {
				DEBUG.Trace("ShutdownOutlets invalid oid exception");
				throw new InvalidObjectIdException();
			}

			GetResult result = new GetResult();
			result.setValue(getTargetedOutlets());
			return result;
		}
	



	
	/**
	 * Returns the names of the outlet groups currently targeted by a shutdown.
	 *
	 *
	 * @param aOid - objectId of value to retrieve
	 * @param anObject - must be a String; otherwise an InvalidObjectIdException is thrown
	 *
	 */
	public GetResult getData(ObjectId aOid,Object anObject)
		throws InvalidObjectIdException,NotInitializedException
	{
		// Only the type of anObject is checked, not its content. A non-String argument raises
		// InvalidObjectIdException even when the oid is supported.
		if (supportsOid(aOid)&&anObject instanceof String) {
			GetResult result = new GetResult();
			result.setValue(getTargetedOutlets());
			return result;
		}
		DEBUG.Trace("ShutdownOutlets invalid oid exception");
		throw new InvalidObjectIdException();
  	}

	/**
	 * getNonCachedData()
	 *
	 * @param aObjectId -	oid of requested value
	 * @throws InvalidObjectIdException - if the oid is not supported
	 *
	 * @returns GetResult holding the targeted outlet names
	 */
	@Override
	public GetResult getNonCachedData(ObjectId aObjectId) throws InvalidObjectIdException, CommunicationException, InvalidValueException {
		try {
			// Because getData never throws NotInitializedException, the wrapping below does not
			// occur.
			return getData(aObjectId,0	);
		} catch (NotInitializedException e) {
			throw new InvalidObjectIdException(e);
		}
	}

	/**
	 * Joins the group names with ", "; for example, groups named "A" and "B" give "A, B". A group
	 * with a null or empty name falls back to its label. The fallback message remains when no
	 * IOutletSystem is registered or no group is targeted.
	 */
	private String getTargetedOutlets() {
		String targetedOutlets = "Unable to retrieve outlet information";
		IOutletSystem outletSystem = (IOutletSystem) DataModelRegistry.getDataModel(IOutletSystem.class);
		if (null != outletSystem) {
			ArrayList<ISwitchedOutletGroup> targetedGroups = outletSystem.getTargetOutletGroups();
			int count = 0;
			for (ISwitchedOutletGroup targetedOutlet : targetedGroups) {
				if (count == 0) {
					targetedOutlets = "";
				} else {
					targetedOutlets = targetedOutlets + ", ";
				}
				String userNameForOutlet = targetedOutlet.getOutletName();
				if( userNameForOutlet == null || userNameForOutlet.equals("") ) {
					  userNameForOutlet = targetedOutlet.getOutletLabel();
				}
				targetedOutlets += userNameForOutlet;
				count++;
			}
		}
		return targetedOutlets;
	}
}
