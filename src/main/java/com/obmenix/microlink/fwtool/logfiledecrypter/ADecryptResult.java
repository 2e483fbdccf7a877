/*
 * Declares an empty abstract base class with no fields or methods.
 */
package com.obmenix.microlink.fwtool.logfiledecrypter;

public abstract class ADecryptResult {
}
