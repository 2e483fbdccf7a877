/*
 * Holds a value of an XMLBeans string-enumeration schema type, relying wholly on the base holder.
 */
package com.microsoft.schemas.vml.impl;

import com.microsoft.schemas.vml.STExt;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.JavaStringEnumerationHolderEx;

/**
 * An XML string enumeration type.
 */
public class STExtImpl extends JavaStringEnumerationHolderEx implements STExt {
	private static final long serialVersionUID = 1L;
	public STExtImpl(final SchemaType sType) {
		super(sType, false);
	}

	/**
	 * Subclasses pick the base constructor's boolean flag; the public one passes false.
	 */
	protected STExtImpl(final SchemaType sType, boolean b) {
		super(sType, b);
	}
}
