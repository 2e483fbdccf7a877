package com.obmenix.microlink.fwtool.logfiledecrypter;

/**
 * this interface serves to simulate a common super classes that can decrypt a
 * log file, doesn't have to be exactly spoken an interface, since there is no
 * need for more than one implementing class
 */
public interface IFileDecrypter {
	/**
	 * decrypts the content of the file this decrypter was created for.
	 * 
	 * @return : the decrypted content of the file
	 */
	public abstract String decryptFile();
}
