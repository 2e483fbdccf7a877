/*
 * Checked exception that carries a MicroLinkWriteReturnCode, whose text serves as both its string
 * form and its fallback message.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Exceptions;

/**
 * 
 * The MicroLinkWriteException is thrown when data to be written through
 * the microlink interface cannot be written; the reason is given by its
 * MicroLinkWriteReturnCode.
 */
public class MicroLinkWriteException extends Exception {

    private static final long serialVersionUID = -2633630094759905803L;

    public enum MicroLinkWriteReturnCode {
        SUCCESS("success"),
        ERROR_UNKNOWN("unknown"),
        ERROR_READ_ONLY("read only"),
        ERROR_OUT_OFF_RANGE("out of range"),
        ERROR_INVALID_BIT_SET("invalid bit set"),
        ERROR_TOO_MANY_BITS_SET("too many bits set"),
        ERROR_MICROLINK_ENGINE_STOPPED("Microlink engine stopped"),
        ERROR_WRITE_READ_MISMATCH("read after set did not return the set value"),
        ERROR_INVALID_VALUE_TYPE("invalid value type");

        /**
         * The text given here is what toString returns, so ERROR_READ_ONLY prints as "read only"
         * and not as the constant's name.
         */
        private String theString = "";

        MicroLinkWriteReturnCode(String aString) {
            theString = aString;
        }

        public String toString() {
            return theString;
        }
    };

    private MicroLinkWriteReturnCode theErrorCode = MicroLinkWriteReturnCode.ERROR_UNKNOWN;

    /**
     * super() leaves the detail message null, so getMessage returns the code's text.
     */
    public MicroLinkWriteException(MicroLinkWriteReturnCode anErrorCode) {
        super();
        theErrorCode = anErrorCode;
    }

    public MicroLinkWriteReturnCode getReturnCode() {
        return theErrorCode;
    }

    /**
     * Only the code's text is returned, without the class-name prefix that Throwable's toString
     * would add.
     */
    public String toString() {
        return theErrorCode.toString();
    }

    public String getMessage() {
        String message = super.getMessage();
        if (null == message) {
            message = theErrorCode.toString();
        }
        return message;
    }
}
