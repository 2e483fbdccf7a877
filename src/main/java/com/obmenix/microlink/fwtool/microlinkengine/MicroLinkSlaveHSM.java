/*
 * Keeps all machine state on the tick thread: step runs inside the object's monitor, and whatever
 * reaches the client, updates and write completions alike, waits in an outbox that dispatch
 * empties after leaving it. Other threads only add messages to a concurrent queue or raise the
 * volatile stop flag. Tick work is paced by a countdown, and parsing hands its result back as a
 * posted event.
 */
package com.obmenix.microlink.fwtool.microlinkengine;

import com.obmenix.microlink.fwtool.codingknights.qf.QActive;
import com.obmenix.microlink.fwtool.codingknights.qf.QEvent;
import com.obmenix.microlink.fwtool.codingknights.qf.QFJService;
import com.obmenix.microlink.fwtool.microlinkengine.interfaces.IDeviceTranslator;
import com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicroLinkSlaveClient;
import com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicrolinkUpdate;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommParameters;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolResourceLoader;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;
import org.dom4j.DocumentHelper;

/**
 * The slave state machine, run on the QF service's tick thread. It opens the device (a USB UPS for
 * protocol 4, else the port "SerialPort" of the comm parameters) and reads row 0, then the other
 * rows one a tick into the blob, and reads the descriptor into usages. Communicating, it writes
 * each queued message, and about once a second reads the rows of the described data again; each
 * time it hands the client an update, once it has left its monitor. After three failed exchanges in a row, or when the device cannot be opened, it
 * closes the device, hands the client an update without communication and tries again two
 * seconds later.
 */
public class MicroLinkSlaveHSM extends QActive {

	private static final Logger logger = Logger.getLogger(MicroLinkSlaveHSM.class);

	/** Percentage of the blob that the latest engine has read; 0 while no device answers, and once it is stopped. */
	public static int progressValue = 0;

	/** The translator the engine talks through. */
	public IDeviceTranslator up;

	/** The component's protocol id of USB (ProtocolId 4); every other id is serial. */
	private static final int kProtocolUSB = 4;
	private static final int kOpening = 0;
	private static final int kReadingBlob = 1;
	private static final int kParsing = 2;
	private static final int kCommunicating = 3;
	/**
	 * Both delays become tick counts by integer division: at 100 ms a tick, polling waits 10 ticks
	 * and a retry 20; a tick longer than the delay gives 0, so the work runs on the next tick.
	 */
	private static final int kPollMillis = 1000;
	private static final int kRetryMillis = 2000;
	private static final int kMaxErrors = 3;

	private final QFJService theService;
	private final int theMillisPerTick;
	private final IMicroLinkSlaveClient theClient;
	private final MicroLinkTranslator theMicroLinkTranslator;
	private final Queue<MicroLinkSetMessage> theMessages = new ConcurrentLinkedQueue<MicroLinkSetMessage>();
	/** What the client is handed once dispatch has left the monitor, which the client's stop waits for. */
	private final Queue<Runnable> theOutbox = new ConcurrentLinkedQueue<Runnable>();
	/**
	 * Volatile so a stop from another thread is seen by the next step without taking the monitor.
	 */
	private volatile boolean theStopFlag = false;
	private int theState = kOpening;
	/**
	 * Counts down once a tick; work runs when it reaches zero or below, and stays due every tick
	 * until a delay is set again.
	 */
	private int theTicksToWait = 0;
	private int theErrorCount = 0;
	private int theNextRow;
	private Blob theBlob;
	private Map<String, Usage> theUsages;

	public MicroLinkSlaveHSM(QFJService aService, int aMillisPerTick, IMicroLinkSlaveClient aClient,
			ICommParameters aCommParameters, IPermanentStorage aPS, ComponentID aCID,
			IProtocolResourceLoader aResourceLoader) {
		theService = aService;
		theMillisPerTick = aMillisPerTick;
		theClient = aClient;
		up = aCommParameters.getProtocolId() == kProtocolUSB
				? new USBTranslator(aCommParameters, aPS, aCID, aResourceLoader)
				: new SerialTranslator(aCommParameters.getCommProperty("SerialPort"));
		theMicroLinkTranslator = new MicroLinkTranslator(up);
	}

	/**
	 * Adds this machine to its service; false if the service has no room for it.
	 */
	public boolean waitForAdd() {
		return theService.add(this);
	}

	public MicroLinkTranslator getTheMicroLinkTranslator() {
		return theMicroLinkTranslator;
	}

	/**
	 * The message is completed by the machine; once stopped, at once with code 2.
	 */
	public void queueMessage(MicroLinkSetMessage aMessage) {
		theMessages.add(aMessage);
		// Checked after adding, so a message that races a stop is still failed: step does nothing
		// once stopped and would never take it.
		if (theStopFlag) {
			failQueued(2);
		}
	}

	/**
	 * Stops the machine and fails the queued messages; the device is left open.
	 */
	public void stop() {
		theStopFlag = true;
		progressValue = 0;
		failQueued(2);
	}

	/**
	 * Stops the machine and closes the device, after the step in progress.
	 */
	public void stopAndCleanup() {
		stop();
		// Taking the monitor waits for any step in progress, so the device is not closed under a
		// running exchange.
		synchronized (this) {
			theMicroLinkTranslator.close();
		}
	}

	@Override
	protected void dispatch(QEvent anEvent) {
		synchronized (this) {
			step(anEvent);
		}
		// Run only after the monitor is released, so client callbacks and writers woken by a
		// completion never run while holding it.
		Runnable next;
		while ((next = theOutbox.poll()) != null) {
			next.run();
		}
	}

	private void step(QEvent anEvent) {
		if (theStopFlag) {
			return;
		}
		if (anEvent.sig == MicroLinkHSMSignals.PARSE_COMPLETE_SIG) {
			theUsages = ((ParseCompleteEvent) anEvent).getUsageMap();
			theState = kCommunicating;
			sendUpdate(IMicrolinkUpdate.kCommStateEstablished);
		} else if (anEvent.sig == QEvent.kTickSignal && --theTicksToWait <= 0) {
			if (theState == kOpening) {
				open();
			} else if (theState == kReadingBlob) {
				readNextRow();
			} else if (theState == kCommunicating) {
				communicate();
			}
		}
	}

	private void open() {
		if (theMicroLinkTranslator.open()) {
			try {
				theBlob = new Blob();
				// init rejecting row 0 counts as no device, as does an open that fails.
				if (theBlob.init(theMicroLinkTranslator.readRow0())) {
					theNextRow = 1;
					theErrorCount = 0;
					theState = kReadingBlob;
					return;
				}
			} catch (IOException | TimeoutException e) {
				logger.debug("row 0: " + e);
			}
		}
		noDevice();
	}

	private void readNextRow() {
		int rows = theBlob.getNumberOfRows();
		if (theNextRow < rows) {
			try {
				theBlob.setRow(theMicroLinkTranslator.readRow(theNextRow));
				theNextRow++;
				theErrorCount = 0;
			} catch (IOException | TimeoutException e) {
				// The row number stays, so the same row is asked for again next tick.
				failed(e);
			}
			// Row 0 counts among the rows: after reading row 4 of 20, theNextRow is 5 and progress
			// is 25.
			progressValue = theNextRow * 100 / rows;
			return;
		}
		// Parsing runs here on the tick thread; the result comes back as a posted event, and until
		// it arrives kParsing leaves ticks idle.
		Map usages = new DeviceDescriptorParser().parse(theBlob, new UsageNameDictionary(null),
				DocumentHelper.createDocument());
		theState = kParsing;
		theService.post(this, new ParseCompleteEvent(MicroLinkHSMSignals.PARSE_COMPLETE_SIG, usages));
	}

	private void communicate() {
		MicroLinkSetMessage message = theMessages.poll();
		try {
			if (message != null) {
				write(message);
			} else {
				// Rereads from the row holding the start of the described data to the last row:
				// with 16-byte rows, data at 40 and 10 rows, rows 2 to 9.
				readRows(theBlob.getDescribedDataOffset(), theBlob.getNumberOfRows() * theBlob.getRowSize());
				// The poll delay is set only after a read, so a queued write goes out on the very
				// next tick.
				theTicksToWait = kPollMillis / theMillisPerTick;
			}
			theErrorCount = 0;
			sendUpdate(IMicrolinkUpdate.kCommStateEstablished);
		} catch (IOException | TimeoutException e) {
			if (message != null) {
				// A message already taken off the queue is completed here with code 1, since
				// noDevice only fails those still queued.
				message.setSuccessful(false, Integer.valueOf(1));
			}
			failed(e);
		}
	}

	/**
	 * Writes the value, reads its rows back and completes the message: code 3 if the device did
	 * not keep the value, 0 if the usage is not one of this device's.
	 */
	private void write(MicroLinkSetMessage aMessage) throws IOException, TimeoutException {
		// The device's own usage is looked up by FQUN, so offset and size come from this device's
		// descriptor, not from the caller's object.
		Usage usage = theUsages.get(aMessage.getUsage().getFQUN());
		if (usage == null) {
			aMessage.setSuccessful(false, Integer.valueOf(0));
			return;
		}
		if (!theMicroLinkTranslator.write(usage, aMessage.getValue())) {
			throw new IOException("write of " + usage + " not sent");
		}
		// Only the rows under the value are read back before comparing: offset 30, size 4 and
		// 16-byte rows give rows 1 and 2.
		readRows(usage.getOffset(), usage.getOffset() + usage.getSize());
		boolean kept = Arrays.equals(aMessage.getValue(),
				theBlob.copyDeviceDescriptorCharArray(usage.getOffset(), usage.getSize()));
		// The client has the rows read back before the writer goes on, so a read after the write sees it.
		sendUpdate(IMicrolinkUpdate.kCommStateEstablished);
		theOutbox.add(() -> aMessage.setSuccessful(kept, Integer.valueOf(kept ? 0 : 3)));
	}

	/**
	 * Reads again the rows that hold the blob's bytes from aStart up to, not including, anEnd.
	 */
	private void readRows(int aStart, int anEnd) throws IOException, TimeoutException {
		int row_size = theBlob.getRowSize();
		// End minus one keeps a value that ends on a row boundary from pulling in the next row:
		// offset 32, size 16 reads row 2 only.
		for (int row = aStart / row_size; row <= (anEnd - 1) / row_size; row++) {
			theBlob.setRow(theMicroLinkTranslator.readRow(row));
		}
	}

	private void failed(Exception anException) {
		logger.debug("exchange failed: " + anException);
		// Only failures with no success between them count, since every success sets the counter
		// back to 0.
		if (++theErrorCount >= kMaxErrors) {
			noDevice();
		}
	}

	private void noDevice() {
		theMicroLinkTranslator.close();
		progressValue = 0;
		theState = kOpening;
		theErrorCount = 0;
		// Code 1 for every message still queued, before the client hears that communication is
		// lost.
		failQueued(1);
		sendUpdate(IMicrolinkUpdate.kCommStateNotEstablished);
		theTicksToWait = kRetryMillis / theMillisPerTick;
	}

	private void failQueued(int aCode) {
		MicroLinkSetMessage message;
		while ((message = theMessages.poll()) != null) {
			message.setSuccessful(false, Integer.valueOf(aCode));
		}
	}

	private void sendUpdate(int aCommState) {
		// An established update carries a copy of the blob, so later row reads do not change what
		// the client holds; a lost link carries no blob and an empty map, so its lookups give
		// null.
		Update update = aCommState == IMicrolinkUpdate.kCommStateEstablished
				? new Update(aCommState, new Blob(theBlob), theUsages)
				: new Update(aCommState, null, Collections.<String, Usage> emptyMap());
		theOutbox.add(() -> {
			try {
				theClient.microlinkUpdate(update);
			} catch (RuntimeException e) {
				// Caught so one failing client call does not stop dispatch from running the rest
				// of the outbox.
				logger.error("client update failed", e);
			}
		});
	}

	/**
	 * One poll's view of the device: values come from a copy of the blob.
	 */
	private static final class Update implements IMicrolinkUpdate {

		private final int theCommState;
		private final Blob theBlobCopy;
		private final Map<String, Usage> theUsageMap;

		Update(int aCommState, Blob aBlob, Map<String, Usage> aUsageMap) {
			theCommState = aCommState;
			theBlobCopy = aBlob;
			theUsageMap = aUsageMap;
		}

		public int getCommState() {
			return theCommState;
		}

		public Blob getBlob() {
			return theBlobCopy;
		}

		public String getSerialNumber() {
			return getString(Usage.kSerialNumberUsageID);
		}

		public String getModelName() {
			return getString(Usage.kModelNameUsageID);
		}

		public Usage getUsage(String aFqun) {
			return theUsageMap.get(aFqun);
		}

		public char[] getSnapshotValue(String aFqun) {
			Usage usage = theUsageMap.get(aFqun);
			// Null for an unknown FQUN, and always for an update without communication, whose map
			// is empty.
			return usage == null ? null : theBlobCopy.copyDeviceDescriptorCharArray(usage.getOffset(), usage.getSize());
		}

		/** The usage's value up to its first NUL, without surrounding blanks; null if absent. */
		private String getString(String aFqun) {
			char[] value = getSnapshotValue(aFqun);
			if (value == null) {
				return null;
			}
			String text = new String(value);
			int nul = text.indexOf('\0');
			// For the chars A, B, space, NUL, X the result is "AB": the text is cut at the first
			// NUL, then trimmed.
			return (nul < 0 ? text : text.substring(0, nul)).trim();
		}
	}
}
