/*
 * Holds a value of an XMLBeans string-enumeration schema type; the base holder supplies all
 * storage and checking.
 */
package com.microsoft.schemas.office.office.impl;

import com.microsoft.schemas.office.office.STConnectType;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.JavaStringEnumerationHolderEx;

/**
 * An XML string enumeration type.
 */
public class STConnectTypeImpl extends JavaStringEnumerationHolderEx implements STConnectType {
	
	private static final long serialVersionUID = 1L;
	
	public STConnectTypeImpl (final SchemaType sType) {
		super(sType, false);
	}

	/**
	 * Lets subclasses set the base constructor's boolean flag, which the public constructor fixes
	 * at false.
	 */
	protected STConnectTypeImpl(final SchemaType sType, boolean b) {
		super(sType, b);
	}
}
