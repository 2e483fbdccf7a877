/*
 * Stores a path, an integer type and two untyped objects, a validator and a converter; all four
 * are set once in the constructor and read only through getters.
 */
package com.meldevo.m11.components.USBPowerSource;

public class USBRecord {
    private String thePath = null;
    private int theType;
    private Object theValidator;
    private Object theConverter;


    public USBRecord(String aPath, int aType, Object aValidator, Object aConverter) {
			thePath = aPath;
			theType = aType;
			theValidator = aValidator;
			theConverter = aConverter;
    }

    public String getPath() { return thePath; }
    public int getType() { return theType; }
    public Object getValidator() { return theValidator; }
    public Object getConverter() { return theConverter; }
}
