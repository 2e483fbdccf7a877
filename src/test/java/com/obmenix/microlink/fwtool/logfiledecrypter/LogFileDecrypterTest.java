/*
 * Runs LogFileDecrypter's main in a separate JVM on the current class path with an input file that
 * does not exist, answers its file name prompt with EXIT on standard input, and checks exit status
 * 1 and both messages in the combined output.
 */
package com.obmenix.microlink.fwtool.logfiledecrypter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogFileDecrypterTest {

	@Test
	void missingInputAsksForANameAndExitEndsIt(@TempDir Path dir) throws Exception {
		// The java binary of the JVM running the test.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
			LogFileDecrypter.class.getName(), dir.resolve("absent.log").toString(),
			dir.resolve("out.log").toString()).redirectErrorStream(true).start();
		// Closing standard input after EXIT means any further read by the child sees end of input
		// instead of waiting.
		try (OutputStream in = p.getOutputStream()) {
			in.write("EXIT\n".getBytes(StandardCharsets.US_ASCII));
		}
		// The 30 s bound makes the test fail rather than hang if the child never exits; stderr is
		// merged, so error messages appear in out.
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
		assertEquals(1, p.exitValue());
		assertTrue(out.contains("Unable to find encrypted file"), out);
		assertTrue(out.contains("Please enter filename"), out);
	}
}
