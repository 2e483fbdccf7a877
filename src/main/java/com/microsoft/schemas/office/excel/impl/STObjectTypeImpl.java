/*
 * Holds a value of an XMLBeans string-enumeration schema type, with all behaviour inherited from
 * the XMLBeans base holder.
 */
package com.microsoft.schemas.office.excel.impl;

import com.microsoft.schemas.office.excel.STObjectType;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.JavaStringEnumerationHolderEx;

/**
 * An XML string enumeration type.
 */
public class STObjectTypeImpl extends JavaStringEnumerationHolderEx implements STObjectType {
	
	private static final long serialVersionUID = 1L;

	public STObjectTypeImpl(final SchemaType sType) {
		super(sType, false);
  	}
	
  	/**
  	 * Subclasses choose the base constructor's boolean flag; the public constructor always passes
  	 * false.
  	 */
  	protected STObjectTypeImpl(final SchemaType sType, boolean b) {
  		super(sType, b);
  	}
}
