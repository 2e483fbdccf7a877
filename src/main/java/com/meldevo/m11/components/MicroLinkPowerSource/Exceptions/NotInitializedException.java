/*
 * Checked exception that adds nothing beyond Exception's optional message string.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Exceptions;

public class NotInitializedException extends Exception {

    public NotInitializedException(){
        super();
    }

    public NotInitializedException(String aMessageString){
        super(aMessageString);
    }
}
