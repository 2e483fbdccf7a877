// Stand-in for a UPS on a serial MicroLink link: a simulated device answering on one end of a
// pseudo-terminal pair (socat), written from what the project's engine (microlinkengine) sends and
// expects. It serves row 0 and the blob that DeviceDescriptorParser reads, built from TABLE below,
// and keeps what is written within a writable usage's limits. Its outlet group counts down the
// turn-off, stay-off and turn-on countdowns that an outlet command word or a write sets, and shows
// them in its status word; with the profile lynx it is a Lynx DSP (no outlet command word, the
// countdowns of its OutputSystem and the status register's bits instead, and a bypass command).
//
//   java -cp "target/classes:target/lib/*" com.meldevo.stubs.microlink.MicroLinkUps PTY [SERIES-ID [lynx]]
//
// On stdin it takes FQUN=VALUE (the device's own change, e.g. 2:4.A=0x14 for on battery) and quit.
//
// Firmware upgrade: a write of the transfer command 2:4.8.3C with bit 0x04 makes it receive a file
// with XMODEM-CRC once the host has let the line rest for a second; after the EOT it checks the
// file (2:4.8.3D reads 0x3F00 for a while), and a write of 2:4.8.3C with bit 0x20 installs it: it
// goes quiet for a short restart, then answers with 2:4.2C[0].C4 = 1 when a transfer has ended with
// EOT after at least one good block and was not broken off, else 0. "break" on stdin breaks the
// next transfer off (CAN) at its next block.
package com.meldevo.stubs.microlink;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MicroLinkUps implements Runnable {

	/**
	 * The usages: FQUN, size in bytes, value ("text" or a number), then optionally rw (writable),
	 * min=N max=N (limits, put in the descriptor), mask=N (bit mask, put in the descriptor), and
	 * only=lynx or not=lynx (a usage of the Lynx DSP profile only, or of the other profile only).
	 */
	static final String TABLE = """
			2:4.A 4 0x12 mask=0xFFFFFFF7 not=lynx
			2:4.A 4 0x2 mask=0xFFFF only=lynx
			2:4.16 1 0 rw mask=0x30 only=lynx
			2:4.11 2 0 mask=0x0FFF
			2:4.12 2 0 mask=0x0FFF
			2:4.13 1 0 rw mask=0x3
			2:4.14 1 0 rw mask=0x3
			2:4.15 1 0x4 rw mask=0x3F
			2:4.38 2 0 mask=0x7
			2:4.9.40 14 "SIM0000012345"
			2:4.9.44 32 "Simulated UPS 1500"
			2:4.9.42 16 "SIM1500X"
			2:4.9.45 16 "UPS-ROOM-1" rw
			2:4.9.46 2 8766
			2:4.9.3:10[0].2:4A 8 "14.1"
			2:4.9.3:10[1].2:4A 8 "03.5"
			2:4.9.3:10[2].2:4A 8 "02.1"
			2:4.9.3:10[3].2:4A 8 "01.3"
			2:4.5.1F 1 1 rw min=1 max=10
			2:4.5.21 1 100
			2:4.5.22 4 3600
			2:4.5.23 2 27
			2:4.5.24 2 25 min=0 max=100
			2:4.5.25 2 8400 rw min=0 max=36500
			2:4.5.26 2 0 mask=0x7
			2:4.5.27 2 120 rw min=120 max=1380
			2:4.7.49 2 230
			2:4.7.28 2 50 min=40 max=70
			2:4.7.2B 2 230
			2:4.7.31 2 25 min=0 max=200
			2:4.7.32 2 254 rw min=240 max=280
			2:4.7.33 2 196 rw min=160 max=220
			2:4.7.34 1 1 rw mask=0x7
			2:4.7.35 2 0x1 mask=0x7F
			2:4.7.36 1 8 min=0 max=24
			2:4.7.37 2 0 mask=0xFF
			2:4.7.3B 4 0x20 rw mask=0x70
			2:4.7.39 4 1234 min=0 max=1000000
			2:4.7.3A 2 3 min=0 max=100
			2:4.8.5 8 ""
			2:4.8.6 8 ""
			2:4.8.9 1 1
			2:4.8.3C 2 0 rw mask=0x24
			2:4.8.3D 2 0
			2:4.8.3E 2 0x41 rw mask=0xFF
			2:4.8.3:D1 2 0x14 mask=0xFF
			2:4.2C[0].C4 2 0
			2:4.3:B.20 2 0 rw mask=0xFFFF not=lynx
			2:4.3:C.B6 2 0x1 mask=0xFFFF
			2:4.3:C.B7 4 0 rw min=0 max=1209600
			2:4.3:C.B8 2 0 rw min=0 max=32767
			2:4.3:C.B9 2 0 rw min=0 max=32767
			2:4.3:C.2D 2 0 rw min=0 max=32767
			2:4.3:C.2E 4 -1 rw min=0 max=1209600
			2:4.3:C.AD 2 0 rw min=0 max=32767
			2:4.3:C.30 2 0 rw min=0 max=3600
			2:4.3:C.82 16 "Main outlets" rw
			2:4.3:D.40 2 0x1 rw mask=0xF
			2:4.3:D.41 1 0 rw mask=0x1
			2:4.3:E.2D 2 0 rw only=lynx
			2:4.3:E.2E 4 -1 rw only=lynx
			2:4.3:E.2F 2 0 rw only=lynx
			""";

	/** The outlet command word, and the bypass command (0x10 into bypass, 0x20 out of it) of a Lynx DSP. */
	private static final String kOutletCommand = "2:4.3:B.20", kBypassCommand = "2:4.16";

	private static final int kRowSize = 16;
	private static final int kNAK = 0xFD;
	private static final int kWrite = 0xFC;
	private static final Pattern kPart = Pattern.compile("(?:([0-9A-F]+):)?([0-9A-F]+)(?:\\[(\\d+)\\])?");

	/** A collection (children) or a usage (size, limits, mask, offset) of the descriptor. */
	private static final class Item {
		final int ns, id, index;
		final Map<String, Item> children = new LinkedHashMap<String, Item>();
		int size, offset;
		boolean writable;
		long min = -1, max = -1, mask = -1;

		Item(int aNs, int anId, int anIndex) {
			ns = aNs;
			id = anId;
			index = anIndex;
		}
	}

	private final String theDevicePath;
	private final Map<String, Item> theUsages = new LinkedHashMap<String, Item>();
	private final byte[] theBlob;
	private volatile boolean theRunning = true;
	private static final int kSOH = 0x01, kEOT = 0x04, kACK = 0x06, kXNAK = 0x15, kCAN = 0x18;
	private static final long kCheckMillis = 35000, kRestartMillis = 10000;
	private long theLastCommand, theLastInput, theCheckEnd, theRestartStart, theRestartEnd;
	private volatile boolean theTransferAsked, theBreakOff, theFileReceived;

	/** The outlet group: its status word, then its turn-off, stay-off and turn-on countdowns (-1 never). */
	private final String[] theOutlet;

	/** Its status bits: on, off, pending on, pending off, and the process bits that a command adds. */
	private final long[] theBits;

	private volatile long theLastWrite;

	public MicroLinkUps(String aDevicePath, int aSeriesId) {
		this(aDevicePath, aSeriesId, "");
	}

	/** @param aProfile lynx for a Lynx DSP, else the UPS with an outlet command word */
	public MicroLinkUps(String aDevicePath, int aSeriesId, String aProfile) {
		theDevicePath = aDevicePath;
		boolean lynx = aProfile.equals("lynx");
		theOutlet = lynx ? new String[] { "2:4.A", "2:4.3:E.2D", "2:4.3:E.2E", "2:4.3:E.2F" }
				: new String[] { "2:4.3:C.B6", "2:4.3:C.2D", "2:4.3:C.2E", "2:4.3:C.AD" };
		theBits = lynx ? new long[] { 0x2, 0x10, 0x100, 0x200, 0 } : new long[] { 0x1, 0x2, 0x20, 0x200, 0x1C };
		Item root = new Item(-1, 0, -1);
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (String line : TABLE.strip().split("\n")) {
			List<String> f = fields(line.strip());
			if (f.contains(lynx ? "not=lynx" : "only=lynx")) {
				continue;
			}
			Item usage = place(root, f.get(0));
			usage.size = Integer.parseInt(f.get(1));
			for (String option : f.subList(3, f.size())) {
				usage.writable |= option.equals("rw");
				usage.min = option.startsWith("min=") ? number(option.substring(4)) : usage.min;
				usage.max = option.startsWith("max=") ? number(option.substring(4)) : usage.max;
				usage.mask = option.startsWith("mask=") ? number(option.substring(5)) : usage.mask;
			}
			theUsages.put(f.get(0), usage);
			values.put(f.get(0), f.get(2));
		}
		List<Integer> descriptor = new ArrayList<Integer>();
		List<Item> order = new ArrayList<Item>();
		describe(root, -1, descriptor, order);
		descriptor.add(0x00);

		int data_start = 12 + descriptor.size();
		int size = data_start;
		for (Item usage : order) {
			usage.offset = size;
			size += usage.size;
		}
		int rows = (size + kRowSize - 1) / kRowSize;
		theBlob = new byte[rows * kRowSize];
		byte[] header = { 1, kRowSize, (byte) rows, 0x01, (byte) (aSeriesId >> 8), (byte) aSeriesId, 0, 0, 1, 0,
				(byte) (data_start / kRowSize), (byte) (data_start % kRowSize) };
		System.arraycopy(header, 0, theBlob, 0, header.length);
		for (int i = 0; i < descriptor.size(); i++) {
			theBlob[12 + i] = (byte) (int) descriptor.get(i);
		}
		for (Map.Entry<String, String> value : values.entrySet()) {
			set(value.getKey(), value.getValue());
		}
	}

	/** Splits a table line at blanks, keeping a quoted text whole (without its quotes). */
	private static List<String> fields(String aLine) {
		List<String> f = new ArrayList<String>();
		Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(aLine);
		while (m.find()) {
			f.add(m.group(1) != null ? "\"" + m.group(1) : m.group(2));
		}
		return f;
	}

	private static long number(String aText) {
		return aText.startsWith("0x") ? Long.parseLong(aText.substring(2), 16) : Long.parseLong(aText);
	}

	/** Finds or adds the collections on the FQUN's path, and adds its usage. */
	private static Item place(Item aRoot, String aFqun) {
		Item parent = aRoot;
		int ns = -1;
		for (String part : aFqun.split("\\.")) {
			Matcher m = kPart.matcher(part);
			if (!m.matches()) {
				throw new IllegalArgumentException("bad FQUN " + aFqun);
			}
			ns = m.group(1) != null ? Integer.parseInt(m.group(1), 16) : ns;
			int index = m.group(3) != null ? Integer.parseInt(m.group(3)) : -1;
			Item next = parent.children.get(part);
			if (next == null) {
				next = new Item(ns, Integer.parseInt(m.group(2), 16), index);
				parent.children.put(part, next);
			}
			parent = next;
		}
		return parent;
	}

	/** Writes the descriptor items of a collection's children (see DeviceDescriptorParser). */
	private static void describe(Item aCollection, int aNs, List<Integer> aDescriptor, List<Item> anOrder) {
		for (Item item : aCollection.children.values()) {
			if (item.children.isEmpty()) {
				int flags = (item.min >= 0 ? 0x01 : 0) | (item.mask >= 0 ? 0x02 : 0);
				aDescriptor.addAll(List.of(0x02, item.ns, item.id, item.size, flags));
				if (item.min >= 0) {
					addNumber(aDescriptor, item.min, item.size);
					addNumber(aDescriptor, item.max, item.size);
				}
				if (item.mask >= 0) {
					addNumber(aDescriptor, item.mask, item.size);
				}
				anOrder.add(item);
			} else {
				aDescriptor.addAll(List.of(0x01, item.ns, item.id, item.index < 0 ? 0xFF : item.index));
				describe(item, item.ns, aDescriptor, anOrder);
				aDescriptor.add(0x03);
			}
		}
	}

	private static void addNumber(List<Integer> aList, long aValue, int aSize) {
		for (int i = aSize - 1; i >= 0; i--) {
			aList.add((int) (aValue >> (8 * i)) & 0xFF);
		}
	}

	/** Sets a usage's value: "text" (NUL padded) or a number (decimal or 0x hex). */
	public synchronized void set(String aFqun, String aValue) {
		Item usage = theUsages.get(aFqun);
		if (usage == null) {
			throw new IllegalArgumentException("no usage " + aFqun);
		}
		byte[] bytes = new byte[usage.size];
		if (aValue.startsWith("\"")) {
			byte[] text = aValue.replaceAll("^\"|\"$", "").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
			System.arraycopy(text, 0, bytes, 0, Math.min(text.length, bytes.length));
		} else {
			long n = number(aValue);
			for (int i = 0; i < usage.size; i++) {
				bytes[i] = (byte) (n >> (8 * (usage.size - 1 - i)));
			}
		}
		System.arraycopy(bytes, 0, theBlob, usage.offset, usage.size);
	}

	/** A usage's value as a signed number. */
	private synchronized long signed(String aFqun) {
		int bits = 64 - 8 * theUsages.get(aFqun).size;
		return get(aFqun) << bits >> bits;
	}

	/** A usage's value as an unsigned number. */
	public synchronized long get(String aFqun) {
		Item usage = theUsages.get(aFqun);
		long n = 0;
		for (int i = 0; i < usage.size; i++) {
			n = (n << 8) | (theBlob[usage.offset + i] & 0xFF);
		}
		return n;
	}

	public void stop() {
		theRunning = false;
	}

	/** Answers the host until stopped. */
	public void run() {
		new Thread(this::countDown, "MicroLinkUps countdowns").start();
		try (InputStream in = new FileInputStream(theDevicePath); OutputStream out = new FileOutputStream(theDevicePath)) {
			while (theRunning) {
				int command = read(in, 50);
				if (isRestarting()) {
					continue;
				} else if (isTransferDue(command)) {
					receive(in, out);
				} else if (command == kNAK) {
					out.write(row(0));
				} else if (command == kWrite) {
					write(in);
					transferCommand();
				} else if (command >= 0 && command < theBlob.length / kRowSize) {
					out.write(row(command));
				}
			}
		} catch (IOException e) {
			System.err.println("MicroLinkUps: " + e);
		}
	}

	/** @return the next byte, or -1 if none came within the time or the device stopped */
	private int read(InputStream anIn, int aMillis) throws IOException {
		for (int waited = 0; anIn.available() == 0; waited++) {
			if (!theRunning || waited >= aMillis) {
				return -1;
			}
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				return -1;
			}
		}
		return anIn.read();
	}

	/** A row on the wire: its number, its data and two check bytes making the Fletcher sums 0. */
	private synchronized byte[] row(int aRow) {
		byte[] row = new byte[kRowSize + 3];
		row[0] = (byte) aRow;
		System.arraycopy(theBlob, aRow * kRowSize, row, 1, kRowSize);
		checkBytes(row);
		return row;
	}

	private static void checkBytes(byte[] aMessage) {
		int c1 = 0, c2 = 0;
		for (int i = 0; i < aMessage.length - 2; i++) {
			c1 = (c1 + (aMessage[i] & 0xFF)) % 255;
			c2 = (c2 + c1) % 255;
		}
		int check0 = 255 - (c1 + c2) % 255;
		aMessage[aMessage.length - 2] = (byte) check0;
		aMessage[aMessage.length - 1] = (byte) (255 - (c1 + check0) % 255);
	}

	/** Reads a write message (after its 0xFC) and keeps the value if it fits a writable usage. */
	private void write(InputStream anIn) throws IOException {
		byte[] head = new byte[4];
		head[0] = (byte) kWrite;
		for (int i = 1; i < 4; i++) {
			head[i] = (byte) read(anIn, 100);
		}
		int offset = ((head[1] & 0xFF) << 8) | (head[2] & 0xFF);
		byte[] message = new byte[4 + (head[3] & 0xFF) + 2];
		System.arraycopy(head, 0, message, 0, 4);
		for (int i = 4; i < message.length; i++) {
			message[i] = (byte) read(anIn, 100);
		}
		byte[] check = message.clone();
		checkBytes(check);
		if (check[check.length - 2] != message[message.length - 2] || check[check.length - 1] != message[message.length - 1]) {
			return;
		}
		synchronized (this) {
			for (Item usage : theUsages.values()) {
				if (usage.writable && usage.offset == offset && usage.size == message.length - 6) {
					long value = 0;
					for (int i = 0; i < usage.size; i++) {
						value = (value << 8) | (message[4 + i] & 0xFF);
					}
					if (usage.min < 0 || (value >= usage.min && value <= usage.max)) {
						System.arraycopy(message, 4, theBlob, offset, usage.size);
						written(usage);
					}
				}
			}
		}
	}

	/** What the device does on a write: runs an outlet or a bypass command, and shows the countdowns. */
	private synchronized void written(Item aUsage) {
		theLastWrite = System.currentTimeMillis();
		for (Map.Entry<String, Item> usage : theUsages.entrySet()) {
			if (usage.getValue() == aUsage && usage.getKey().equals(kOutletCommand)) {
				command(get(kOutletCommand));
			} else if (usage.getValue() == aUsage && usage.getKey().equals(kBypassCommand)) {
				long status = get("2:4.A");
				set("2:4.A", Long.toString(get(kBypassCommand) == 0x10 ? status | 0x8 : status & ~0x8));
			}
		}
		pending(get(theOutlet[0]));
	}

	/**
	 * An outlet command word for the main outlet group (bit 0x100): cancel (0x1), on (0x2), off (0x4),
	 * shutdown (0x8) or reboot (0x10), with the on and off delay settings (0x40, 0x80) or without (at
	 * once). Shutdown and reboot stay off for the stay-off setting, a reboot after a stay-off
	 * countdown written before it (a sleep) for that; each marks its process in the status word.
	 */
	private void command(long aWord) {
		if ((aWord & 0x100) == 0) {
			return;
		}
		String off = Long.toString(Math.max(1, (aWord & 0x80) != 0 ? get("2:4.3:C.B8") : 0));
		String on = Long.toString((aWord & 0x40) != 0 ? get("2:4.3:C.B9") : 0);
		boolean output = (get(theOutlet[0]) & theBits[1]) == 0;
		long status = get(theOutlet[0]) & ~theBits[4];
		if ((aWord & 0x1) != 0) {
			set(theOutlet[1], "0");
			set(theOutlet[2], "-1");
		} else if ((aWord & 0x2) != 0 && !output) {
			set(theOutlet[2], "0");
			set(theOutlet[3], on);
		} else if ((aWord & 0x4) != 0) {
			set(theOutlet[1], off);
			set(theOutlet[2], "-1");
		} else if ((aWord & 0x18) != 0) {
			boolean sleep = (aWord & 0x10) != 0 && signed(theOutlet[2]) > 0;
			set(theOutlet[1], off);
			set(theOutlet[2], sleep ? get(theOutlet[2]) + "" : get("2:4.3:C.B7") + "");
			set(theOutlet[3], on);
			status |= sleep ? 0x10 : (aWord & 0x8) != 0 ? 0x8 : 0x4;
		}
		set(theOutlet[0], Long.toString(status));
	}

	/**
	 * One second of the outlet group: while on, its turn-off countdown runs and turns it off at 0;
	 * while off, its stay-off and then its turn-on countdown run and turn it on (unless -1).
	 */
	private synchronized void tick() {
		long status = get(theOutlet[0]);
		boolean output = (status & theBits[1]) == 0;
		long off = signed(theOutlet[1]), stay = signed(theOutlet[2]), on = signed(theOutlet[3]);
		if (output && off > 0) {
			set(theOutlet[1], Long.toString(off - 1));
			status = off > 1 ? status : status & ~theBits[0] | theBits[1];
		} else if (!output && stay > 0 && on >= 0) {
			set(theOutlet[2], Long.toString(stay - 1));
		} else if (!output && stay == 0 && on > 0) {
			set(theOutlet[3], Long.toString(on - 1));
		} else if (!output && stay == 0 && on == 0) {
			set(theOutlet[2], "-1");
			status = status & ~theBits[1] & ~theBits[4] | theBits[0];
		}
		pending(status);
	}

	/** Sets the outlet group's pending bits from its countdowns: off while on, stay-off and on while off. */
	private void pending(long aStatus) {
		boolean output = (aStatus & theBits[1]) == 0;
		long status = aStatus & ~(theBits[2] | theBits[3]);
		if (output ? signed(theOutlet[1]) > 0 : signed(theOutlet[2]) >= 0 && signed(theOutlet[3]) >= 0) {
			status |= theBits[output ? 3 : 2];
		}
		set(theOutlet[0], Long.toString(status));
	}

	/** Runs the countdowns once a second, but not within 0.2 s of a write, which the host reads back. */
	private void countDown() {
		long next = System.currentTimeMillis() + 1000;
		while (theRunning) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
			long now = System.currentTimeMillis();
			if (now >= next && now - theLastWrite >= 200) {
				tick();
				next = now + 1000;
			}
		}
	}

	/** Acts on a new value of the transfer command: 0x04 asks for a file, 0x20 installs it. */
	private synchronized void transferCommand() {
		long command = get("2:4.8.3C");
		if (command != theLastCommand) {
			theLastCommand = command;
			theTransferAsked = (command & 0x04) != 0;
			if ((command & 0x20) != 0) {
				theRestartStart = System.currentTimeMillis() + 1000;
				theRestartEnd = theRestartStart + kRestartMillis;
				System.out.println("installing the firmware: restarting");
			}
		}
	}

	/** @return true while the device restarts to install; ends the file check and the restart */
	private synchronized boolean isRestarting() {
		long now = System.currentTimeMillis();
		if (theCheckEnd != 0 && now >= theCheckEnd) {
			theCheckEnd = 0;
			set("2:4.8.3D", "0");
		}
		if (theRestartEnd != 0 && now >= theRestartEnd) {
			theRestartEnd = 0;
			set("2:4.2C[0].C4", theFileReceived ? "1" : "0");
			set("2:4.8.3C", "0");
			theLastCommand = 0;
			System.out.println(theFileReceived ? "restarted: firmware installed" : "restarted: no firmware received");
			theFileReceived = false;
		}
		return theRestartEnd != 0 && now >= theRestartStart;
	}

	/** @return true once a file is asked for and the host has sent nothing for a second */
	private boolean isTransferDue(int aCommand) {
		if (aCommand >= 0) {
			theLastInput = System.currentTimeMillis();
			return false;
		}
		return theTransferAsked && System.currentTimeMillis() - theLastInput >= 1000;
	}

	/** Breaks the next transfer off at its next block. */
	public void breakOff() {
		theBreakOff = true;
	}

	/**
	 * Receives a file with XMODEM-CRC: 'C' once a second until the first block, then ACK for each
	 * good 128-byte block (again for a repeated one) and for the EOT, NAK for a bad one; CAN CAN
	 * when broken off. After the EOT the file is checked for kCheckMillis.
	 */
	private void receive(InputStream anIn, OutputStream anOut) throws IOException {
		theTransferAsked = false;
		theFileReceived = false;
		int c = -1;
		// This stub asks only with 'C', once a second for up to 60 tries, and never falls back to
		// NAK, unlike the usual XMODEM-CRC receiver, which switches to checksum mode with NAK
		// after a few unanswered 'C's.
		for (int i = 0; i < 60 && c != kSOH && theRunning; i++) {
			anOut.write('C');
			c = read(anIn, 1000);
		}
		int expected = 1;
		long bytes = 0;
		while (c == kSOH) {
			byte[] block = new byte[132];
			boolean good = true;
			for (int i = 0; i < block.length; i++) {
				int b = read(anIn, 1000);
				good &= b >= 0;
				block[i] = (byte) b;
			}
			if (theBreakOff) {
				theBreakOff = false;
				anOut.write(new byte[] { kCAN, kCAN });
				System.out.println("transfer broken off after " + bytes + " bytes");
				break;
			}
			int crc = ((block[130] & 0xFF) << 8) | (block[131] & 0xFF);
			good &= ((block[0] ^ block[1]) & 0xFF) == 0xFF && crc == crc16(block, 2, 128);
			if (good && (block[0] & 0xFF) == (expected & 0xFF)) {
				expected++;
				bytes += 128;
			}
			// A block whose number is neither the expected one nor the one just acknowledged gets
			// a NAK in this stub, and the transfer goes on; XMODEM instead treats such a loss of
			// block order as fatal and cancels the transfer.
			anOut.write(good && (block[0] & 0xFF) == ((expected - 1) & 0xFF) ? kACK : kXNAK);
			c = read(anIn, 10000);
		}
		if (c == kEOT) {
			anOut.write(kACK);
			synchronized (this) {
				set("2:4.8.3D", "0x3F00");
				set("2:4.2C[0].C4", "0");
				theFileReceived = bytes > 0;
				theCheckEnd = System.currentTimeMillis() + kCheckMillis;
			}
			System.out.println("received " + bytes + " bytes of firmware");
		}
		synchronized (this) {
			set("2:4.8.3C", "0");
			theLastCommand = 0;
		}
	}

	/** CRC-16 of XMODEM: polynomial 0x1021, start 0. */
	private static int crc16(byte[] aData, int aStart, int aLength) {
		int crc = 0;
		for (int i = aStart; i < aStart + aLength; i++) {
			crc ^= (aData[i] & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		return crc & 0xFFFF;
	}

	public static void main(String[] args) throws IOException {
		MicroLinkUps ups = new MicroLinkUps(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 3, args.length > 2 ? args[2] : "");
		Thread device = new Thread(ups, "MicroLinkUps");
		device.start();
		System.out.println("MicroLinkUps answering on " + args[0]);
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = stdin.readLine()) != null && !line.strip().equals("quit")) {
			if (line.strip().equals("break")) {
				ups.breakOff();
				continue;
			}
			String[] setting = line.strip().split("=", 2);
			try {
				ups.set(setting[0], setting[1]);
				System.out.println(setting[0] + " = " + ups.get(setting[0]));
			} catch (RuntimeException e) {
				System.out.println("? FQUN=VALUE or quit: " + e.getMessage());
			}
		}
		ups.stop();
	}
}
