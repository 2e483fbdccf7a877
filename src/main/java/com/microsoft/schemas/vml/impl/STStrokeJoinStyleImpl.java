/*
 * Holds a value of an XMLBeans string-enumeration schema type; the base holder supplies all
 * storage and checking.
 */
package com.microsoft.schemas.vml.impl;

import com.microsoft.schemas.vml.STStrokeJoinStyle;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.JavaStringEnumerationHolderEx;

/**
 * An XML string enumeration type.
 */
public class STStrokeJoinStyleImpl extends JavaStringEnumerationHolderEx implements STStrokeJoinStyle {

	private static final long serialVersionUID = 1L;

	public STStrokeJoinStyleImpl (final SchemaType sType) {
		super(sType, false);
	}

	/**
	 * Lets subclasses set the base constructor's boolean flag, which the public constructor fixes
	 * at false.
	 */
	protected STStrokeJoinStyleImpl(final SchemaType sType, boolean b) {
		super(sType, b);
	}
}
