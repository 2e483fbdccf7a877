/*
 * Base for data objects that keeps a name, a dynamic flag and a list of supported object ids.
 * Subclasses fill these through the protected setters and addSupportedOid. supportsOid and
 * getSupportedOids read the same vector, so ids added later are seen by both.
 */
package com.meldevo.m11.components.USBPowerSource;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.Availability;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDataObject;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <b>Description: </b>
 * <br>
 * <br>Base implementation of the IDataObject interface.
 */
public class BaseDataObject implements IDataObject {
	
	private String baseDataObjectName;
	private Vector baseSupportedOids = new Vector();
	private boolean baseDynamic = false;

	private static final String kDefaultTemplateName = "template";
	
	protected BaseDataObject() { }

	/**
	 * Scans the list in order using equals. A null id or an empty list gives false, and an id
	 * added twice still matches.
	 */
	protected boolean supportsOid( ObjectId anObjectId ) {
		boolean ret_flag = false;

		if(( baseSupportedOids != null ) && ( anObjectId != null )) {
			for(int i = 0; i < baseSupportedOids.size() ; i++) {
				if(anObjectId.equals((ObjectId)baseSupportedOids.elementAt( i ))) {
					ret_flag = true;
					break;
				}
			}
		}

		return ret_flag;
	}

	protected void setDynamic( boolean aValue ) {
		baseDynamic = aValue;
	}

	public boolean isDynamic() {
		return baseDynamic;
	}

	protected void setDataObjectName(String anObjectName) {
		baseDataObjectName = anObjectName;
	}

	protected static final Availability kAvailable = new Availability( true );
	protected static final Availability kNotAvailable = new Availability( false );

	protected void DEBUGTrace( String aMsg ) {
	}

	protected void addSupportedOid( ObjectId anObjectId ) {
		baseSupportedOids.addElement( anObjectId );
	}
	
	/**
	 * Enumerates the vector itself, not a copy of it.
	 */
	public Enumeration getSupportedOids() {
		Enumeration ret_value = null;

		if ( baseSupportedOids != null ) {
			ret_value = baseSupportedOids.elements();
		}

		return ret_value;
	}
	
	public String getDataObjectName() {
		return baseDataObjectName;
	}
	
	/**
	 * Returns the same name for every value, including null; a subclass can override this to
	 * choose a template per value.
	 */
	public String getTemplateNameForValue( Object aValue ) {
		return kDefaultTemplateName;
	}

}
