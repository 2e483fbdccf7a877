/*
 * Holds a value of an XMLBeans string-enumeration schema type; the base holder supplies all
 * storage and checking.
 */
package com.microsoft.schemas.office.office.impl;

import com.microsoft.schemas.office.office.STInsetMode;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.JavaStringEnumerationHolderEx;

/**
 * An XML string enumeration type.
 */
public class STInsetModeImpl extends JavaStringEnumerationHolderEx implements STInsetMode {
	
	private static final long serialVersionUID = 1L;
	
	public STInsetModeImpl (final SchemaType sType) {
		super(sType, false);
	}

	/**
	 * Lets subclasses set the base constructor's boolean flag, which the public constructor fixes
	 * at false.
	 */
	protected STInsetModeImpl(final SchemaType sType, boolean b) {
		super(sType, b);
	}
}
