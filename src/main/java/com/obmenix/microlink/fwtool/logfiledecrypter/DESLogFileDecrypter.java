/*
 * Reads an encrypted log file as text, passes its plain parts through, and decrypts the
 * hex-encoded segments between a prefix and a suffix marker using DES in ECB mode without padding.
 * decryptFile drives the chain: readFile loads the file into one string, decryptContent splits it
 * into plain and encrypted pieces, doDecrypt deciphers each piece, and cleanContent post-processes
 * the joined text. The input file is fixed at construction and is read again on every call.
 */
package com.obmenix.microlink.fwtool.logfiledecrypter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

class DESLogFileDecrypter implements IFileDecrypter {

	private final File encFile;

	public DESLogFileDecrypter(File encFile) {
		this.encFile = encFile;
	}

	// =================================================//
	// CONSTANTS //
	// =================================================//
	private static final String kEOL = System.getProperty("line.separator");

	private static final int kBLOCKSIZE = 128;
	private static final String kENCPREFIX = "";
	private static final String kENCSUFFIX = "";
	private static final String kKEY = "";

	@Override
	public String decryptFile() {
		String logContent = this.readFile();
		return this.decryptContent(logContent);
	}

	// =================================================//
	// HELPER METHODS //
	// =================================================//

	private String readFile() {
		BufferedReader br;
		StringBuilder logContent;
		try {
			br = new BufferedReader(new FileReader(this.encFile));
			logContent = new StringBuilder();
			char[] readBlock = new char[kBLOCKSIZE];
			int readBytes = 0;
			while ((readBytes = br.read(readBlock)) > -1) {
				// A short read leaves characters from the previous chunk in the tail of the
				// buffer, so those slots are zeroed. The full block is still appended, so a final
				// read of 40 characters adds 40 characters and 88 zero characters.
				if (readBytes < kBLOCKSIZE) {
					// in case of reading a block that isn't complete
					// remove everything after the read content in this block
					for (int i = readBytes; i < kBLOCKSIZE; i++) {
						readBlock[i] = 0;
					}
				}
				logContent.append(readBlock);
			}
			br.close();
		}
		catch (FileNotFoundException e) {
			System.out.printf("Unable to open file %s: %s", this.encFile, e.getMessage());
			return null;
		}
		catch (IOException e) {
			System.out.printf("Error occurred while reading %s: %s", this.encFile, e.getMessage());
			return null;
		}
		return new String(logContent);
	}

	private String decryptContent(String logContent) {
		StringBuilder completeContent = new StringBuilder(logContent);
		StringBuilder decryptedContent = new StringBuilder();
		// add the beginning of the file to the decryptedContent
		while (completeContent.indexOf(kEOL) > -1 && completeContent.indexOf(kENCPREFIX) > completeContent.indexOf(kEOL)) {
			// Leading lines, each with its line separator, move to the output while the first
			// marker lies past the first line break.
			decryptedContent.append(completeContent.substring(0, completeContent.indexOf(kEOL) + kEOL.length()));
			completeContent.delete(0, completeContent.indexOf(kEOL) + kEOL.length());
		}
		// now handle the rest of the file
		// as long as we find another decrypt prefix
		while (completeContent.indexOf(kENCPREFIX) > -1) {
			// get the index of the decrypt prefix and append everything before
			// to the decryptedContent
			if (completeContent.indexOf(kENCPREFIX) > -1) {
				decryptedContent.append(completeContent.substring(0, completeContent.indexOf(kENCPREFIX)));
				completeContent.delete(0, completeContent.indexOf(kENCPREFIX) + kENCPREFIX.length());
			}
			try {
				// Decrypts the text up to the suffix, then drops that text and the suffix. On an
				// exception the trace is printed, the delete is skipped and the loop goes on.
				decryptedContent.append(this.doDecrypt(completeContent
					.substring(0, completeContent.indexOf(kENCSUFFIX))));
				completeContent.delete(0, completeContent.indexOf(kENCSUFFIX) + kENCSUFFIX.length());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			if (completeContent.indexOf(kENCPREFIX) == -1) {
				if (completeContent.length() > 0) {
					// append all the remaining parts to the decryptedContent
					decryptedContent.append(completeContent.substring(completeContent.indexOf(kENCSUFFIX)
						+ kENCSUFFIX.length(), completeContent.length() - 1));
				}
			}
		}
		return this.cleanContent(decryptedContent.toString());
	}

	private String cleanContent(String content) {
		String retVal = content;
		retVal = retVal.replaceAll("", "");
		return retVal;
	}

	/**
	 * Without padding, the hex-decoded input must be whole 8-byte blocks. So 16 or 32 hex digits
	 * decrypt, while 20 digits raise IllegalBlockSizeException, which is printed and gives null.
	 * Errors while setting up the key or cipher propagate to the caller.
	 */
	public String doDecrypt(String encryptedContent) throws Exception {
		byte[] keyBytes = kKEY.getBytes();
		DESKeySpec keySpec = new DESKeySpec(keyBytes);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

		SecretKey key = keyFactory.generateSecret(keySpec);

		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");

		cipher.init(Cipher.DECRYPT_MODE, key);

		byte[] encryptedData = this.hexStringToByteArray(encryptedContent);
		byte[] decryptedData = null;

		try {
			decryptedData = cipher.doFinal(encryptedData);
			return new String(decryptedData);
		}
		catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		}
		catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Turns each pair of hex digits into one byte, high digit first, so "0A1F" gives 0x0A and
	 * 0x1F. An odd length makes charAt(i + 1) throw, and a non-hex character gives -1 from
	 * Character.digit.
	 */
	private byte[] hexStringToByteArray(String hexString) {
		int hexStringLength = hexString.length();
		byte[] byteBlock = new byte[hexStringLength / 2];
		for (int i = 0; i < hexStringLength; i += 2) {
			byteBlock[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character.digit(
				hexString.charAt(i + 1), 16));
		}
		return byteBlock;
	}

}
