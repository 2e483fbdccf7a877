/*
 * Chooses a protocol translator for a MicroLink device, hands data reads and writes to it, and
 * tracks whether a device is present from the data-cache updates the translators send back. The
 * constructor reads the protocol id and serial port from permanent storage. It builds a translator
 * table indexed by protocol id and falls back to the default id, then to the first available
 * translator. startTranslator begins monitoring, and setCommParameters saves new settings before
 * swapping or restarting the translator. Data access throws CommunicationException until
 * updateData sees an established communication state with a non-empty model and serial number;
 * detect callbacks hear about each new identity and each loss.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Device.modules;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IDataUpdateListener;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.MicroLinkWriteException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IAllowedValues;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommParameters;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommParametersAllowedValues;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDetectCallback;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceIdentity;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IMicroLinkUpdatablePublicDataCache;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolTranslatorClient;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPublicDataCache;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReasonStateValue;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.AllowedValuesList;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.CommParameters;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.multi.BaseMultiProtocolTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.multi.SerialProtocolTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.multi.USBProtocolTranslator;
import com.meldevo.m11.debug.M11Debug;

import java.util.Vector;

/**
 * MicroLink slave component implementation of the MicroLinkSlave interface. It
 * simply delegates requests to a protocol translator that has been selected
 */
public class MicroLinkSlaveComponent implements IMicroLinkSlave,
		IProtocolTranslatorClient {
	/** protocol identifier key */
	public static final String kProtocolIdKey = "ProtocolId";
	/** serial port name key */
	public static final String kSerialPortKey = "SerialPort";
	/**
	 * Comm-state value that updateData treats as communication established; any other state, and a
	 * missing state, is handled as loss of communication.
	 */
	private static final int kDeviceCommEst = 0;
	/** default protocol identifier */
	private static final String kProtocolIdDefault = Integer
			.toString(1);
	/** default serial port name */
	private static final String kSerialPortDefault = "";

	private boolean theIsDOMInitialised = false; // true once a device has been
													// detected; data access
													// throws until then.

	private IProtocolTranslator theCurrentPT;
	/**
	 * Indexed by protocol id, with five slots: slot 1 holds the serial translator and slot 4 the
	 * USB one when supported, and every other slot stays null.
	 */
	private IProtocolTranslator[] theSupportedPTs;
	/**
	 * Lock object handed to both translators; this class never synchronises on it itself.
	 */
	private Object theMutexPT = new Object();
	private IPermanentStorage thePermanentStorage;
	private ComponentID theComponentId;
	/**
	 * The constructor's callback is always first, and addDetectCallbackListener appends more; none
	 * are ever removed.
	 */
	private Vector<IDetectCallback> theDetectCallbackListeners = new Vector<IDetectCallback>(); // handles
																								// detection
																								// callbacks
																								// from
																								// any
																								// registered
																								// user.
	private String theProtocolId;
	/**
	 * Applied through makeCommBundle each time monitoring starts, so changing it has no effect on
	 * a running translator until it is restarted.
	 */
	private String theSerialPort;
	/**
	 * Last reported identity, which updateData compares against to decide whether to notify; it is
	 * reset to empty on loss of communication.
	 */
	private String theUPSSerialNumber = "";
	private String theUPSModelName = "";
	private boolean theIsLynxDSP = false;
	/**
	 * -1 means no series is known; it is set only while communication is established.
	 */
	private int theMicrolinkSeriesID = -1;
	static {
		// No protocols are supported until the translators are initialised
		CommParameters.setSupportedProtocols(new int[] {});
	}

	/**
	 * Constructor
	 * 
	 * @param aDetectCallback
	 * @param aPermanentStorage
	 * @param aComponentId
	 */
	public MicroLinkSlaveComponent(IDetectCallback aDetectCallback,
			IPermanentStorage aPermanentStorage, ComponentID aComponentId) {
		// Storage and component id must be set first, because readValue and the translator
		// constructors in initSupportedPTs both use them.
		thePermanentStorage = aPermanentStorage;
		theComponentId = aComponentId;
		theProtocolId = readValue(kProtocolIdKey, kProtocolIdDefault);
		// Must run before selectTranslator, findTranslator and getDefaultSerialPort, all of which
		// read theSupportedPTs.
		theSupportedPTs = initSupportedPTs();
		theCurrentPT = selectTranslator(Integer.parseInt(theProtocolId));
		// Fallback example: stored id 4 with USB unsupported gives a null slot, so id 1 is tried;
		// if serial is also unsupported, findTranslator returns -1 and theCurrentPT stays null
		// with theProtocolId left at "1".
		if (theCurrentPT == null) {
			theProtocolId = kProtocolIdDefault;
			theCurrentPT = selectTranslator(Integer.parseInt(theProtocolId));
			if (theCurrentPT == null) {
				int prot_id = findTranslator();
				if (prot_id != -1) {
					theProtocolId = Integer.toString(prot_id);
					theCurrentPT = selectTranslator(prot_id);
				}
			}
		}

		// The default port is worked out only now, since it asks the already-built translators
		// which ports they detected.
		theSerialPort = readValue(kSerialPortKey, getDefaultSerialPort());
		if (M11Debug.Development)
			M11Debug.log("MicroLinkSlaveComponent(): theSerialPort = "
					+ theSerialPort);
		theDetectCallbackListeners.add(aDetectCallback); // Add original
															// callback to the
															// list so detection
															// can notify
															// callback
															// listeners
	}

	/**
	 * @return a default serial port. The first one detected
	 */
	private String getDefaultSerialPort() {
		// Stays the empty default when no translator reports any serial port.
		String default_serial_port = kSerialPortDefault;
		for (int i = 0; i < theSupportedPTs.length; i++) {
			if (theSupportedPTs[i] != null) {
				ICommParametersAllowedValues comm_params = theSupportedPTs[i]
						.getCommParameterAllowedValues();
				if (comm_params != null) {
					// The first translator in index order that reports a non-empty port list
					// supplies its first entry.
					String[] detected_serial_ports = (String[]) comm_params
							.getPropertyValues("SerialPort");
					if (detected_serial_ports != null
							&& detected_serial_ports.length > 0) {
						default_serial_port = detected_serial_ports[0];
						break;
					}
				}
			}
		}
		return default_serial_port;
	}

	/**
	 * Starts the protocol translator
	 */
	public void startTranslator() {
		// Without a translator this does nothing, and it never sets theIsDOMInitialised; only
		// updateData does that.
		if (theCurrentPT != null) {
			theCurrentPT.startMonitoring(makeCommBundle(), null);
			sendProtocolIdUpdateEvent();
		}
	}

	/**
	 * Stops the protocol translator
	 */
	public void stopTranslator() {
		if (theCurrentPT != null) {
			theCurrentPT.stopMonitoring();
		}
		// Clearing this makes data access throw until the next detection, but the cached identity
		// is kept, so an unchanged device is not announced again.
		theIsDOMInitialised = false;
	}

	/**
	 * Returns human-friendly communication parameters
	 * 
	 * @return instance of IAllowedValues
	 */
	protected IAllowedValues getCommParametersAllowedValues() {
		// Positions in the list equal protocol ids, with null for unsupported ids, so callers can
		// map an entry back to an id.
		AllowedValuesList allowed_values = new AllowedValuesList();
		for (int i = 0; i < theSupportedPTs.length; i++) {
			if (theSupportedPTs[i] != null) {
				allowed_values.add(i,
						theSupportedPTs[i].getCommParameterAllowedValues());
			} else {
				allowed_values.add(i, null);
			}
		}
		return allowed_values;
	}

	/**
	 * Sets communication parameters
	 * 
	 * @param aCommParameterBundle
	 * @return result code
	 */
	protected int setCommParameters(ICommParameters aCommParameterBundle) {
		// Result codes: 0 means success or nothing to do, -18 means the protocol has no
		// translator, and -19 means a storage write failed.
		int ret_result = 0;
		ICommParameters curr_cb = makeCommBundle();
		int curr_prot = curr_cb.getProtocolId();
		int new_prot = aCommParameterBundle.getProtocolId();
		String new_sp = aCommParameterBundle
				.getCommProperty("SerialPort");
		// Example: current protocol 1 and requested 4 with USB supported saves "4", saves the port
		// if one is given, stops serial and starts USB.
		if ((curr_prot != new_prot) || (theCurrentPT == null)) {
			IProtocolTranslator new_pt = selectTranslator(new_prot);
			// The protocol id is saved before the serial port; if the port write then fails, the
			// write on 211 restores the old id so storage matches the running translator.
			if ((new_pt != null) && writeValue(kProtocolIdKey, Integer.toString(new_prot))) {
				boolean prop_set_ok = false;

				// A null serial port keeps the current theSerialPort and counts as success.
				if ((new_sp == null) || (((new_sp != null) && writeValue(
						kSerialPortKey, new_sp)))) {
					prop_set_ok = true;
					if (new_sp != null) {
						theSerialPort = new_sp;
					}
				}
				if (prop_set_ok) {
					// The prot. ID change must be processed before the serial
					// port change.
					theProtocolId = Integer.toString(new_prot);
					if (theCurrentPT != null) {
						theCurrentPT.stopMonitoring();
					}
					theCurrentPT = new_pt;
					theCurrentPT.startMonitoring(makeCommBundle(), null);
					sendProtocolIdUpdateEvent();
				} else {
					writeValue(kProtocolIdKey, theProtocolId);
					ret_result = -19;
				}
			} else {
				// Distinguishes an unsupported protocol from a supported one whose id could not be
				// saved.
				if (new_pt == null) {
					ret_result = -18;
				} else {
					ret_result = -19;
				}
			}
		} else if ((theCurrentPT != null) && (new_sp != null)) // Only the serial
															// port is selected
		{
			// Same protocol with a port given: the translator restarts only when the port actually
			// changes. With a null port nothing happens and 0 is returned.
			String curr_sp = curr_cb.getCommProperty("SerialPort");
			if (!new_sp.equals(curr_sp)) {
				if (writeValue(kSerialPortKey, new_sp)) {
					theSerialPort = new_sp;
					// Restart the protocol translator
					theCurrentPT.stopMonitoring();
					theCurrentPT.startMonitoring(makeCommBundle(), null);
				} else {
					ret_result = -19;
				}
			} else {
				ret_result = 0;
			}
		}
		return ret_result;
	}

	/*
	 * Placeholder for a protocol change notification; does nothing.
	 */
	private void sendProtocolIdUpdateEvent() {
	}

	/**
	 * Returns the translator for the requested protocol
	 * 
	 * @param aProtocolId
	 * @return the translator if supported, else null
	 */
	protected IProtocolTranslator selectTranslator(int aProtocolId) {
		// Out-of-range ids, including the -1 from findTranslator, give null; an in-range id can
		// still give null for an empty slot.
		IProtocolTranslator ret_pt = null;
		if ((aProtocolId >= 0)
				&& (aProtocolId < theSupportedPTs.length)) {
			ret_pt = theSupportedPTs[aProtocolId];
		}

		return ret_pt;
	}

	/**
	 * 
	 * @return communication bundle
	 */
	protected ICommParameters makeCommBundle() {
		// With no translator, an empty parameter list is used; the serial port property is always
		// set on the bundle.
		String[] comm_params = null;
		if (theCurrentPT != null) {
			comm_params = theCurrentPT.getCommParameterList();
		} else {
			comm_params = new String[] {};
		}
		ICommParameters ret_cb = CommParameters.getInstance(theProtocolId,
				comm_params);
		ret_cb.setCommProperty("SerialPort", theSerialPort);
		return ret_cb;
	}

	/**
	 * Reads value from persistent storage
	 * 
	 * @param aKey
	 * @param aDefaultValue
	 * @return read value, if not found returns the specified default value
	 */
	protected String readValue(String aKey, String aDefaultValue) {
		// A missing key, a value of another type, or any exception leaves the default. An Integer
		// is turned into its decimal string so callers can parseInt it.
		String ret_str = aDefaultValue;
		try {
			Object data = thePermanentStorage.readData(theComponentId, aKey);
			if (data instanceof Integer) {
				ret_str = Integer.toString(((Integer) data).intValue());
			} else if (data instanceof String) {
				ret_str = (String) data;
			}
		} catch (Exception x) {
			if (M11Debug.Development) {
				M11Debug.log("CommParametersModelComponent: exception while reading " + aKey + " " + x);
			}
		}
		return ret_str;
	}

	/**
	 * Writes to persistent storage
	 * 
	 * @param aKey
	 * @param aNewValue
	 * @return indication of success
	 */
	protected boolean writeValue(String aKey, String aNewValue) {
		// Any exception from storage gives false and is logged only in development builds.
		boolean ret_flag = false;
		try {
			thePermanentStorage.writeData(theComponentId, aKey, aNewValue);
			ret_flag = true;
		} catch (Exception x) {
			if (M11Debug.Development) {
				M11Debug.log("CommParametersModelComponent: exception while writing " + aKey + "=" + aNewValue
						+ "Exception: " + x);
			}
		}
		return ret_flag;
	}

	/**
	 * 
	 * @return index of the first non-null supported translator
	 */
	protected int findTranslator() {
		// Returns -1 when every slot is null.
		int ret_index = -1;
		for (int i = 0; i < theSupportedPTs.length; i++) {
			if (theSupportedPTs[i] != null) {
				ret_index = i;
				break;
			}
		}
		return ret_index;
	}

	/**
	 * Instantiates supported translators
	 * 
	 * @return array of supported translators
	 */
	protected IProtocolTranslator[] initSupportedPTs() {
		int supported_cnt = 0;
		// Five slots make ids 0 to 4 valid for selectTranslator. If both are supported, the ids
		// published are {1, 4} in ascending order; if none are, the supported-protocol list is
		// left unchanged.
		IProtocolTranslator[] spts = new IProtocolTranslator[5];
		IProtocolTranslator pt = new SerialProtocolTranslator(this,
				thePermanentStorage, theComponentId, theMutexPT);
		if (pt.isSupported()) {
			spts[1] = pt;
			supported_cnt++;
		}
		pt = new USBProtocolTranslator(this,
				thePermanentStorage, theComponentId, theMutexPT, null);
		if (pt.isSupported()) {
			spts[4] = pt;
			supported_cnt++;
		}

		if (supported_cnt > 0) {
			int[] supported_protocol_ids = new int[supported_cnt];
			for (int i = 0, j = 0; i < spts.length; i++) {
				if (spts[i] != null) {
					supported_protocol_ids[j++] = i;
				}
			}
			CommParameters.setSupportedProtocols(supported_protocol_ids);
		}
		return spts;
	}

	/**
	 * get value
	 * 
	 * @param aFqun
	 * @throws CommunicationException
	 */
	public IUsageData getData(String aFqun) throws CommunicationException {
		// Returns null when the translator is missing or is not a BaseMultiProtocolTranslator.
		IUsageData result = null;

		if (!theIsDOMInitialised) {
			throw new CommunicationException(
					"MicroLink engine has not been inited yet.");
		}
		if (theCurrentPT instanceof BaseMultiProtocolTranslator) {
			result = ((BaseMultiProtocolTranslator) theCurrentPT)
					.getData(aFqun);
		}
		return result;
	}

	/**
	 * Gives an empty array rather than null when there is no multi-protocol translator, and throws
	 * before detection.
	 */
	public String[] getFQUN(String aFQUNQuery) throws CommunicationException {
		String[] result = new String[0];

		if (!theIsDOMInitialised) {
			throw new CommunicationException(
					"MicroLink engine has not been inited yet.");
		}
		if (theCurrentPT instanceof BaseMultiProtocolTranslator) {
			result = ((BaseMultiProtocolTranslator) theCurrentPT)
					.getFQUN(aFQUNQuery);
		}
		return result;
	}

	/**
	 * @see com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IMicroLinkSlave#getUsageDescriptor(java.lang.String)
	 */
	public IUsageDescriptor getUsageDescriptor(String aFqun)
			throws CommunicationException {
		IUsageDescriptor result = null;

		if (!theIsDOMInitialised) {
			throw new CommunicationException(
					"MicroLink engine has not been inited yet.");
		}
		if (theCurrentPT instanceof BaseMultiProtocolTranslator) {
			result = ((BaseMultiProtocolTranslator) theCurrentPT)
					.getUsageDescriptor(aFqun);
		}
		return result;
	}

	/**
	 * Set value
	 * 
	 * @param aFqun
	 * @param aDataObject
	 * @throws MicroLinkWriteException
	 * @throws CommunicationException
	 */
	public void setData(String aFqun, Object aDataObject)
			throws MicroLinkWriteException, CommunicationException {

		// Does nothing and returns normally when the translator is not a
		// BaseMultiProtocolTranslator.
		if (!theIsDOMInitialised) {
			throw new CommunicationException(
					"MicroLink engine has not been inited yet.");
		}
		if (theCurrentPT instanceof BaseMultiProtocolTranslator) {
			try {
				((BaseMultiProtocolTranslator) theCurrentPT).setData(aFqun,
						aDataObject);
			} catch (CommunicationException e) {
				// The new exception takes the inner cause of the caught exception, not the caught
				// exception itself.
				MicroLinkWriteException ee = new MicroLinkWriteException(
						MicroLinkWriteException.MicroLinkWriteReturnCode.ERROR_UNKNOWN);
				ee.initCause(e.getCause());
				throw ee;
			} catch (InvalidValueException e) {
				MicroLinkWriteException ee = new MicroLinkWriteException(
						MicroLinkWriteException.MicroLinkWriteReturnCode.ERROR_INVALID_VALUE_TYPE);
				ee.initCause(e.getCause());
				throw ee;
			}
		}
	}

	/**
	 * Data has been recalculated, do some processing here
	 */
	public void updateData(IPublicDataCache anUpdatedDataCache) {
		// The identity is fetched before the type check, but it is used only in the established
		// branch.
		IDeviceIdentity ups_identity = anUpdatedDataCache.getDeviceIdentity();
		if (anUpdatedDataCache instanceof IMicroLinkUpdatablePublicDataCache) {
			Integer comm_state = null;
			IReasonStateValue comm_state_val = ((IMicroLinkUpdatablePublicDataCache) anUpdatedDataCache)
					.getCommStateValue();
			if (comm_state_val != null) {
				if (comm_state_val instanceof IReasonStateValue) {
					comm_state = comm_state_val
							.getStateValue();
				}
			}
			// Example: the first established update with model "A" and serial "1" marks data as
			// available and notifies every callback; a repeat with the same values notifies none;
			// a change to serial "2" notifies again.
			if ((comm_state != null) && (kDeviceCommEst == comm_state.intValue())) {
				String model = ups_identity.getUPSModelName();
				String sernum = ups_identity.getUPSSerialNumber();
				// These two are refreshed on every established update, even when the model or
				// serial number is empty.
				theIsLynxDSP = ((IMicroLinkUpdatablePublicDataCache) anUpdatedDataCache).isLynxDSP();
				theMicrolinkSeriesID = ((IMicroLinkUpdatablePublicDataCache) anUpdatedDataCache).getMicrolinkSeriesID();
				if (theDetectCallbackListeners != null) {
					// An empty or missing model or serial number neither enables data access nor
					// triggers callbacks.
					if ((model != null) && (model.length() > 0) && (sernum != null)
							&& (sernum.length() > 0)) {
						if (!theIsDOMInitialised) {
							theIsDOMInitialised = true;
						}
						if (!model.equals(theUPSModelName) || !sernum.equals(theUPSSerialNumber)) {
							theUPSModelName = model;
							theUPSSerialNumber = sernum;
							if (M11Debug.Development) M11Debug.log("theIsLynxDSP = " + theIsLynxDSP);
							if (M11Debug.Development) M11Debug.log("theMicrolinkSeriesID = " + theMicrolinkSeriesID);
							for (IDetectCallback callback : theDetectCallbackListeners) {
								callback.deviceDetected(theUPSModelName, theUPSSerialNumber);
							}
							
						}
					}
				}
			} else {
				// This runs on every non-established update, so deviceCommsLost fires each time;
				// after the first loss it receives empty strings, because the identity is cleared
				// below.
				theIsDOMInitialised = false;
				for (IDetectCallback callback : theDetectCallbackListeners) {
					callback.deviceCommsLost(theUPSModelName, theUPSSerialNumber);
				}
				theUPSModelName = "";
				theUPSSerialNumber = "";
				theIsLynxDSP = false;
				theMicrolinkSeriesID = -1;
			}
		}
	}

	/**
	 * Register an ancillary callback listener for this component.
	 * 
	 * @param aDetectCallback
	 */
	public void addDetectCallbackListener(IDetectCallback aDetectCallback) {
		// Vector calls are synchronised; adding the same callback twice makes it get notified
		// twice.
		theDetectCallbackListeners.add(aDetectCallback);
	}

	/**
	 * @return whether the connected UPS is a LYNX DSP or not.
	 * @throws CommunicationException
	 */
	public boolean isLynxDSP() throws CommunicationException {
		if (!theIsDOMInitialised) {
			throw new CommunicationException(
					"MicroLink engine has not been inited yet.");
		}

		// Holds the value from the most recent established update.
		return theIsLynxDSP;
	}

	/**
	 * @return the connected UPS' series ID
	 * @throws CommunicationException
	 */
	public int getMicrolinkSeriesdID() throws CommunicationException {
		if (!theIsDOMInitialised) {
			throw new CommunicationException(
					"MicroLink engine has not been inited yet.");
		}

		return theMicrolinkSeriesID;
	}

	/**
	 * Registers a data update listener with the current translator
	 */
	public void addDataUpdateListener(IDataUpdateListener aDataUpdateListener) {
		// The listener is registered only with the translator current at call time; a later switch
		// in setCommParameters does not carry it over.
		if (theCurrentPT instanceof BaseMultiProtocolTranslator) {
			((BaseMultiProtocolTranslator) theCurrentPT)
					.addDataUpdateListener(aDataUpdateListener);
		}
	}
}
