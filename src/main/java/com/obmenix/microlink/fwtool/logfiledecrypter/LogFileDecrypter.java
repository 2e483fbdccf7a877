/*
 * Runs a command-line tool that picks an encrypted log file and an output file, checks both,
 * decrypts the input through DESLogFileDecrypter and writes the result. main takes the file names
 * from the arguments and calls startDecrypt. startDecrypt must run checkFiles first, because that
 * step may replace either file with a name typed on standard input. Problems it cannot recover
 * from end the process with status 1 instead of returning an error.
 */
package com.obmenix.microlink.fwtool.logfiledecrypter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Scanner;

public class LogFileDecrypter {

	private File encFile;

	private File decFile;

	// =================================================//
	// CONSTANTS //
	// =================================================//

	private final static String kENCFILENAME = "";
	private final static String kDECFILENAME = "decryptedFUW.log";

	// =================================================//
	// MEMBERS //
	// =================================================//

	private IFileDecrypter fileDecrypter;

	// =================================================//
	// CONSTRUCTOR(S) //
	// =================================================//

	/**
	 * creates a decrypter for the given encrypted input file and decrypted
	 * output file
	 */
	public LogFileDecrypter(String encFileName, String decFileName) {
		this.encFile = new File(encFileName);
		this.decFile = new File(decFileName);
	}

	public LogFileDecrypter(String encFileName) {
		// With only an input name, output goes to decryptedFUW.log relative to the working
		// directory.
		this(encFileName, kDECFILENAME);
	}

	public LogFileDecrypter() {
		this(kENCFILENAME, kDECFILENAME);
	}

	private String askForFileName() {
		Scanner sysInScanner = new Scanner(System.in);
		System.out.println("Please enter filename with relative or full path:\n(Enter EXIT to quit).");
		String fileName = sysInScanner.nextLine();
		// Typing EXIT in any letter case ends the process with status 1. A new Scanner on
		// System.in is made for every prompt.
		if (fileName == null || "EXIT".equalsIgnoreCase(fileName)) {
			System.exit(1);
		}
		return fileName;
	}

	private void checkFiles() {
		boolean canReadEnc = false;
		boolean canWriteDec = false;
		int secCount = 0;
		// An input file that exists but cannot be read is not replaced, so the same file is
		// checked again on each pass. secCount caps the attempts: it reaches 11 on the eleventh
		// pass, which exits with status 1 even if that pass succeeded. The output loop below has
		// the same cap.
		while (!canReadEnc) {
			if (this.encFile.exists()) {
				try {
					canReadEnc = this.encFile.canRead();
				}
				catch (SecurityException e) {
					canReadEnc = false;
				}
			}
			else {
				System.out.printf("Unable to find encrypted file %s\n", this.encFile.getAbsolutePath());
				canReadEnc = false;
				this.encFile = new File(this.askForFileName());
			}
			secCount++;
			if (secCount > 10) {
				System.exit(1);
			}
		}

		secCount = 0;

		while (!canWriteDec) {
			if (this.decFile.exists()) {
				try {
					canWriteDec = this.decFile.canWrite();
				}
				catch (SecurityException e) {
					canWriteDec = false;
				}
			}
			else {
				try {
					// A missing output file is created here. createNewFile returns false if the
					// file appeared in the meantime, which counts as a failure and leads to a new
					// prompt.
					canWriteDec = this.decFile.createNewFile();
				}
				catch (SecurityException e) {
					canWriteDec = false;
				}
				catch (IOException e) {
					canWriteDec = false;
				}
			}
			if (!canWriteDec) {
				System.out
					.printf(
						"Unable to create/write to decrypted file%s.\n Please check the file's and directory write permissions.\n",
						this.decFile.getAbsolutePath());
				this.decFile = new File(this.askForFileName());
			}
			secCount++;
			if (secCount > 10) {
				System.exit(1);
			}
		}

	}

	private String getFileDecrypted() {
		// A new decrypter is built for the current encFile, so it sees any name chosen in
		// checkFiles.
		this.fileDecrypter = new DESLogFileDecrypter(this.encFile);
		return this.fileDecrypter.decryptFile();
	}

	private boolean writeFile(String decContent) {
		BufferedWriter bufWriter;
		try {
			// FileWriter replaces any existing content and writes with the platform default
			// charset. On failure the process exits, so the false return is never reached in
			// practice.
			bufWriter = new BufferedWriter(new FileWriter(this.decFile));
			bufWriter.write(decContent);
			bufWriter.close();
			return true;
		}
		catch (IOException e) {
			System.out.println("Critical error occurred while writing decrypted logfile, process aborted.");
			e.printStackTrace();
			System.exit(1);
			return false;
		}
	}

	// =================================================//
	// MAIN //
	// =================================================//

	public static void main(String[] args) {
		System.out.printf("Welcome to the logfile decrypter tool.\n");
		LogFileDecrypter logDecrypter;
		// A second argument sets both names, and a single argument keeps the default output name.
		// With no arguments both constants are used, and checkFiles prompts when the input file is
		// not found.
		if (args.length > 1 && args[1] != null) {
			logDecrypter = new LogFileDecrypter(args[0], args[1]);
		}
		else if (args.length > 0 && args[0] != null) {
			logDecrypter = new LogFileDecrypter(args[0]);
		}
		else {
			logDecrypter = new LogFileDecrypter();
		}
		logDecrypter.startDecrypt();

	}

	private void startDecrypt() {
		boolean successfull;
		String decContent;
		// will exit the program if not sufficient write permissions for
		// decryptFile, or could not find encryptedFile
		this.checkFiles();
		decContent = this.getFileDecrypted();
		// will exit the program if write fails
		successfull = this.writeFile(decContent);
		if (successfull) {
			System.out.printf("Decrypting successfully finished, decrypted logfile: %s\n", this.decFile
				.getAbsolutePath());
		}
	}

}
