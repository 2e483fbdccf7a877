package com.meldevo.m11.components.MicroLinkPowerSource;

/**
 * Small class to hold an UPS command specification.
 *
 * Contains two Objects for validation and conversion.
 * You can define these objects however you would like.
 *
 */

public class MicroLinkRecord {
    
    /**
     * Both parts are plain Objects, and callers cast them to the types they stored. Either one may
     * be null.
     */
    private Object theValidator;
    private Object theConverter;
    
    /**
     * Creates a new instance of MicroLinkRecord
     */
    public MicroLinkRecord (Object aValidator, Object aConverter) {
        
        theValidator = aValidator;
        theConverter = aConverter;
        
    }
    
    public Object getValidator (){
        
        return theValidator;
        
    }
    
    
    public Object getConverter (){
        
        return theConverter;
        
    }
    
}
