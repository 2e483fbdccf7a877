/*
 * Checked exception holding an optional message; the no-argument constructor leaves the message
 * null.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Exceptions;

public class DelegationNotSupportedException extends Exception {
    private static final long serialVersionUID = -6802014871426814903L;

    public DelegationNotSupportedException(String aMessageString) {
        super(aMessageString);
    }

    public DelegationNotSupportedException() {
        super();
    }
}
