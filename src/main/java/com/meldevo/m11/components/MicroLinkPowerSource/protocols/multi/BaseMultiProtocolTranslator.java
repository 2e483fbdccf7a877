package com.meldevo.m11.components.MicroLinkPowerSource.protocols.multi;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IDataUpdateListener;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.MicroLinkWriteException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommParameters;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceIdentity;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IMicroLinkUpdatablePublicDataCache;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolTranslatorClient;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPublicDataCache;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReasonStateValue;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ITaskRunner;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.BaseProtocolTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.DeviceDetectionException;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.InitializingCommStateTask;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.microlink.MicroLinkProtocolTranslator;
import com.meldevo.m11.debug.M11Debug;

import java.util.Timer;

/**
 * Abstract base that owns a table of sub protocol translators indexed by protocol id and forwards
 * calls to the one in theCurrentPT. It also tracks the comm and monitoring state that gates every
 * forwarded call. Subclasses fill the table by overriding initSupportedPTs.
 */
public abstract class BaseMultiProtocolTranslator extends BaseProtocolTranslator implements
		IProtocolTranslator, IProtocolTranslatorClient, ITaskRunner
{
	protected static final String kMultiProtocolM11CfgSubKeyName = "Multi";
	/**
	 * Stored under theComponentId as "Multi.ProtocolId"; its value is parsed as an int and used
	 * directly as an index into theSupportedPTs.
	 */
	protected static final String kProtocolIdKey = kMultiProtocolM11CfgSubKeyName + ".ProtocolId";
	public static final int kProtocolUnknown = 0;
	public static final int kProtocolUpsLink = 1;
	public static final int kProtocolMicroLink = 2;
	public static final int kProtocolUSBHid = 3;
	/**
	 * Must be a valid index below nProtocols, because it is used as a table index whenever storage
	 * yields it.
	 */
	protected static final int kProtocolIdDefault = kProtocolMicroLink; //must be valid
	/**
	 * Length of theSupportedPTs; every kProtocol id above must stay below it, so adding an id
	 * means raising this.
	 */
	protected static final int nProtocols = 4;
	protected int protocolId;

	protected ISubprotocolTranslator theCurrentPT;
	protected ISubprotocolTranslator[] theSupportedPTs;
	protected ICommParameters theCommParameters;
	protected IDeviceIdentity theDeviceIdentity;
	private Timer theMonitoringThread;
	private InitializingCommStateTask theMonitoringTask;

	// Comm State Variables
	private static final int kDeviceCommEst = 0;
	private static final int kDeviceCommNotEst = 1;
	private static final int kDeviceCommLost = 2;
	/**
	 * Besides the named constants, this is also assigned the literals 0, 2 and 3. The FQUN
	 * accessors accept only 0, and setValue rejects 1 and 2.
	 */
	private int theMonitoringState = kDeviceCommNotEst;
	private int theDeviceCommState = kDeviceCommNotEst;
	protected NoCommUpdatablePublicDataCache theNoCommModelDataCache = null;

	// Monitoring Thread Variables
	protected long theExecutionCounter = 0;
	protected static final long kStartCommDetectInterval = 30000; //30sec
	protected static final long kCommLostDetectInterval = 30000; //30sec

	private static final String kInitializingCommStateTask = "InitializingCommStateTask";

	public BaseMultiProtocolTranslator(IProtocolTranslatorClient aClient,
			IPermanentStorage aPS, ComponentID aCID, Object aMutex)
	{
		super(aClient, aPS, aCID, aMutex, kMultiProtocolM11CfgSubKeyName,
				true);

		theCurrentPT = null;
		// This runs inside the superclass constructor, before any subclass constructor body. An
		// override can therefore rely only on state the BaseProtocolTranslator constructor has
		// already set.
		theSupportedPTs = initSupportedPTs();

		//Read pt value from permanent storage
		protocolId = Integer.parseInt(readValue(kProtocolIdKey,
				Integer.toString(kProtocolIdDefault)));

		//Set the selected PT from supported PTs
		theCurrentPT = theSupportedPTs[protocolId];
		// The stored id is used unchecked as an index just above. A non-numeric value throws
		// NumberFormatException, and an id outside 0..nProtocols-1 throws
		// ArrayIndexOutOfBoundsException. If the stored id's slot is empty, the lowest filled slot
		// is used instead, but protocolId keeps the stored value.
		if (theCurrentPT == null)
		{
			//Get the first Supported PT or null otherwise
			for(int i = 0; i < theSupportedPTs.length; i++)
			{
				ISubprotocolTranslator trans = theSupportedPTs[i];
				if(trans != null)
				{
					theCurrentPT = trans;
					break;
				}
			}
		}

		//Update if PT supported
		if (theCurrentPT == null)
		{
			// No slot was filled, so no sub translator exists and theCurrentPT stays null for the
			// object's lifetime.
			theIsProtocolSupportedFlag = false;
		}
	}

	//////////////// INTERNAL UTILITY METHODS

	/**
	 * Initializes the set of supported PTs. The model maintains this list through
	 * the public access to this interface. There should be no other references to
	 * sub PTs in the base class or the observer. All interactions are done through
	 * this interface and events coming back through getClient(). This interface should get
	 * called only when the set of supported PTs changes.
	 *
	 * Note: the subclass should call its superclasses init method to get back
	 * an array with the superclasses initialization done then add it's own
	 * initializations.
	 */
	protected ISubprotocolTranslator[] initSupportedPTs()
	{
		// One null slot per protocol id, so slot 2 holds the MicroLink translator. A null slot
		// means that protocol is unsupported.
		return new ISubprotocolTranslator[nProtocols];
	}

	/**
	 * Reads a String value from the permanent storage using the specified key. Note that the
	 * componentId member variable is used for all reads/writes.
	 * @param aKey the key for the field in the permanent storage
	 * @param aDefaultValue the default value to be return if one is not found in permanent storage
	 * @return the value found for the specified key or the aDefaultValue passed in
	 */
	protected String readValue(String aKey, String aDefaultValue)
	{
		// The default survives only when readData throws; whatever readData returns, including
		// null, replaces it.
		String ret_str = aDefaultValue;
		try
		{
			ret_str = (String) thePermanentStorage.readData(theComponentId, aKey);
		}
		catch (Exception x)
		{
			if (M11Debug.Development)
			{
				M11Debug.log("Exception while reading " + aKey + " " + x);
			}
		}

		return ret_str;
	}

	/**
	 * Writes a String value in the permanent storage using the specified key. Note that the
	 * componentId field is used for all reads/writes.
	 * @param aKey the key for the field in permanent storage
	 * @param aNewValue the new value to be written for the specified key
	 * @return a boolean representing if the write was successful or not
	 */
	protected boolean writeValue(String aKey, String aNewValue)
	{
		// Any storage exception yields false; it is logged only in development builds.
		boolean ret_flag = false;
		try
		{
			thePermanentStorage.writeData(theComponentId, aKey, aNewValue);
			ret_flag = true;
		}
		catch (Exception x)
		{
			if (M11Debug.Development)
			{
				M11Debug.log("Exception while writing " + aKey + "=" + aNewValue + "exception: " + x);
			}
		}
		return ret_flag;
	}

	/**
	 * @throws NullPointerException
	 * @see com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolTranslator#detectDevice(ICommParameters)
	 */
	public IDeviceIdentity detectDevice(ICommParameters aCommParameterBundle)
	{
		IDeviceIdentity detected_device = null;

		if (M11Debug.Development)
		{
			M11Debug.log("Obtaining Lock");
		}
		// Slots are tried in ascending protocol id and the first non-null identity wins, so later
		// translators are not queried. Returns null when none detects a device. Neither
		// theCurrentPT nor protocolId is changed.
		synchronized (theMutex)
		{
			if (M11Debug.Development)
			{
				M11Debug.log("Lock Obtained");
			}

			for(int i = 0; i < theSupportedPTs.length; i++)
			{
				//Scroll Through each sub PT we support and search for an attached device
				ISubprotocolTranslator trans = theSupportedPTs[i];

				if(trans != null)
				{
					if (M11Debug.Development)
					{
						M11Debug.log("Detect for " + theSupportedPTs[i]);
					}
					detected_device = trans.detectDevice(aCommParameterBundle);
					if(detected_device != null)
					{
						if (M11Debug.Development)
						{
							M11Debug.log("Device found = " + detected_device.getUPSModelName() + " " + detected_device.getUPSSerialNumber());
						}
						break;
					}
				}
			}
		}//synchronized

		if (M11Debug.Development)
		{
			M11Debug.log("Lock Released");
		}
		return detected_device;
	}

	/**
	 * @throws NullPointerException
	 * @note There is no thread syncronization with the thread that is running. It is the
	 * responsibility of the client that calls this method to stop Monitoring before calling setValue.
	 * This is to avoid any setValue & Monitoring threads coflicting in conditions where Monitoring
	 * is switching between different communication state.
	 * @see com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolTranslator#setValue(ObjectId, Object)
	 */
	public int setValue(ObjectId anOid, Object aNewValue)
	{

		// Returned as is when monitoring is in state 1 or 2, comm is not established, or there is
		// no current translator.
		int ret_result = -11;

		if (M11Debug.Development)
		{
			M11Debug.log("Obtaining Lock");
		}
		synchronized (theMutex)
		{
			if (M11Debug.Development)
			{
				M11Debug.log("Lock Obtained");
			}

			if ((theMonitoringState != kDeviceCommNotEst) && (theMonitoringState != kDeviceCommLost))
			{
				if (theDeviceCommState == kDeviceCommEst)
				{
					if(theCurrentPT != null)
					{
						ret_result = theCurrentPT.setValue(anOid, aNewValue);
					}
				}
			}
		}
		if (M11Debug.Development)
		{
			M11Debug.log("Lock Released");
		}
		return ret_result;
	}

	/**
	 * @see com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolTranslator#startMonitoring(ICommParameters, IDeviceIdentity)
	 */
	public void startMonitoring(ICommParameters aCommParameterBundle,
			IDeviceIdentity anInitialDeviceIdentity)
	{
		if (M11Debug.Development)
		{
			M11Debug.log("Obtaining Lock");
		}
		synchronized (theMutex)
		{
			if (M11Debug.Development)
			{
				M11Debug.log("Lock Obtained");
				M11Debug.log(theExecutionCounter + ":" + "Starting Monitoring");
			}
			// Called while already holding theMutex, which the same thread may re-enter. It bumps
			// theExecutionCounter, so tasks from the previous run fail shouldIRun.
			stopMonitoring();

			//Set to ready to monitor(has not scanned yet)
			theMonitoringState = 0;

			//Initialize instance variables with passed in values
			theCommParameters = aCommParameterBundle;
			theDeviceIdentity = anInitialDeviceIdentity;

			//Instantiate the task for initialization
			theMonitoringTask = new InitializingCommStateTask(theExecutionCounter,
					theMutex, this, kStartCommDetectInterval);

			// The task captured theExecutionCounter after the bump in stopMonitoring, so only this
			// run's tasks pass shouldIRun.
			theMonitoringTask.executeTask();

			if (M11Debug.Development)
			{
				M11Debug.log(theExecutionCounter + ":" + "Monitoring Started");
			}
		}
		if (M11Debug.Development)
		{
			M11Debug.log("Lock Released");
		}
	}

	/**
	 * @see com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolTranslator#stopMonitoring()
	 */
	public void stopMonitoring()
	{
		if (M11Debug.Development)
		{
			M11Debug.log("Obtaining Lock");
		}
		synchronized (theMutex)
		{
			if (M11Debug.Development)
			{
				M11Debug.log("Lock Obtained");
			}

			// Wraps to 0 instead of overflowing to a negative value. Any change makes counters
			// held by outstanding tasks stale. The bump happens even when nothing is being
			// monitored.
			if (theExecutionCounter == Long.MAX_VALUE)
			{
				theExecutionCounter = 0;
			}
			else
			{
				theExecutionCounter++;
			}
			if ((theMonitoringState != kDeviceCommNotEst) && (theMonitoringState != kDeviceCommLost))
			{
				if (M11Debug.Development)
				{
					M11Debug.log(theExecutionCounter + ":" + "Stopping Monitoring");
				}
				
				//Set to Stop scanning
				theMonitoringState = 2;
				// Cleared before the task and the timer are cancelled, so updateData stops
				// forwarding model updates from this point.
				theDeviceCommState = kDeviceCommNotEst;

				//Cancel and null last scanner thread if any
				if (theMonitoringTask != null)
				{
					// The task is cancelled before its timer; both references are nulled so a
					// repeated stop does nothing beyond the counter bump.
					theMonitoringTask.cancel();
					theMonitoringTask = null;
				}
				if (theMonitoringThread != null) theMonitoringThread.cancel();
				theMonitoringThread = null;

				// Stop monitoring the current PT
				if (theCurrentPT != null)
				{
					theCurrentPT.stopMonitoring();
				}

				if (M11Debug.Development)
				{
					M11Debug.log(theExecutionCounter + ":" + "Monitoring Stopped");
				}
			}
		}
		if (M11Debug.Development)
		{
			M11Debug.log("Lock Released");
		}
	}

	/**
	 * @param anUpdatedDataCache IMicroLinkUpdatablePublicDataCache
	 * @see com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolTranslatorClient#updateData(IPublicDataCache)
	 */
	public void updateData(IPublicDataCache anUpdatedDataCache)
	{
		// Caches of any other type are dropped silently, and the client never sees them.
		if(!(anUpdatedDataCache instanceof IMicroLinkUpdatablePublicDataCache))
		{
			if (M11Debug.Development)
			{
				M11Debug.log("passed in IPublicDataCache is not an instanceof IMicroLinkUpdatablePublicDataCache");
			}
			return;
		}

		// Updates are forwarded only while comm is established. The identity is replaced before
		// the client is notified, so the client sees the matching identity.
		if (theDeviceCommState == kDeviceCommEst)
		{
			// Update local Device Identity components for this notification
			theDeviceIdentity = anUpdatedDataCache.getDeviceIdentity();
			
			// Notify the Client of the model update
			theClient.updateData(anUpdatedDataCache);
			Integer comm_state = null;
			IReasonStateValue comm_state_val = ((IMicroLinkUpdatablePublicDataCache)anUpdatedDataCache).getCommStateValue();
			if(comm_state_val != null && comm_state_val instanceof IReasonStateValue)
			{
				comm_state = comm_state_val.getStateValue();
			}
		}
		else
		{
			if (M11Debug.Development)
			{
				M11Debug.log(theExecutionCounter + ":" + "Not forwarding model update because not Comm Established");
			}
		}
	}

	//////////////// TASK UTILITY METHODS

	/**
	 * @return the theMonitoringState
	 */
	public int getMonitoringState()
	{
		return theMonitoringState;
	}

	/**
	 * @return true if the given task execution counter matches the current execution counter
	 */
	public boolean shouldIRun(long aTaskExecutionCounter)
	{
		// Equality with the current counter is the only test. Any stopMonitoring or
		// startMonitoring since the task was created makes it return false.
		return aTaskExecutionCounter == theExecutionCounter;
	}

	/**
	 * @throws DeviceDetectionException
	 * @see com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ITaskRunner#taskDetectDevice()
	 */
	public IDeviceIdentity taskDetectDevice()throws DeviceDetectionException
	{
		// Never assigned, so this method always returns null and always passes null as the initial
		// identity to the sub translator.
		IDeviceIdentity discovered_device = null;

		if (theDeviceCommState == kDeviceCommLost)
		{
			// After a loss, the current translator is first asked to resume; a full start is done
			// only if resume returns false.
			theDeviceCommState = kDeviceCommEst;
			if(theCurrentPT != null)
			{
				if(!theCurrentPT.resumeMonitoring())
				{
					theCurrentPT.startMonitoring(theCommParameters, discovered_device);
				}
			}
		}
		else 
		{
			theDeviceCommState = kDeviceCommEst;
			if (theCurrentPT != null)
			{
				theCurrentPT.startMonitoring(theCommParameters, discovered_device);
			}
		}
		return discovered_device;
	}

	/**
	 * @param aDiscoveredDevice
	 * @see com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ITaskRunner#taskCommEstablished(IDeviceIdentity)
	 */
	public void taskCommEstablished(IDeviceIdentity aDiscoveredDevice)
	{
		// Monitoring
		theMonitoringState = 0;
		// Dropping the reference means a later stopMonitoring has no task to cancel, only the
		// timer.
		theMonitoringTask = null; // Last runnable Task for this Monitoring thread
	}

	/**
	 * @param aFirstNotEstablishedFlag
	 * @see com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ITaskRunner#taskCommNotEstablished(boolean, Integer)
	 */
	public void taskCommNotEstablished(boolean aFirstNotEstablishedFlag, Integer aDetectionFailureCause)
	{
		// Acts only while comm was never established; in the established or lost states the call
		// does nothing.
		if (theDeviceCommState == kDeviceCommNotEst)
		{
			// Update iss own data cache and notify client
			if(aFirstNotEstablishedFlag)
			{
				// The first failure builds a fresh cache whose device changed flag is true. Later
				// failures chain from the previous cache, which therefore must already exist.
				theNoCommModelDataCache = new NoCommUpdatablePublicDataCache(theCommParameters, aDetectionFailureCause);
			}
			else
			{
				theNoCommModelDataCache = new NoCommUpdatablePublicDataCache(theNoCommModelDataCache, aDetectionFailureCause);				
			}
			// Monitoring
			theMonitoringState = 3;
			// Sent straight to theClient, bypassing the type and comm-state filter in updateData.
			theClient.updateData(theNoCommModelDataCache);
		}
	}
	
	/**
	 * This interface is ony supported when PT is micro link, otherwise it returns an empty array
	 *
	 * @param aFQUNQuery The ending of a FQUN query which will return a list of FQUNyou can obtain data from.
	 * @return <code>String[]</code> Array of Strings representing the FQUNS of units that reside under the query
	 *
	 * @throws CommunicationException The device is not connected or not being monitored.
	 */
	public String[] getFQUN(String aFQUNQuery) throws CommunicationException
	{
		// Returned empty when the current translator is not MicroLink, once both state checks
		// pass.
		String[] result = new String[0];
		// Comm state is checked before monitoring state, so the first failing condition decides
		// the exception message.
		if(theDeviceCommState != kDeviceCommEst)
		{
			throw new CommunicationException("theDeviceCommState != kDeviceCommEst");
		}
		if(theMonitoringState != 0)
		{
			throw new CommunicationException("theMonitoringState != kMonitoringDevice");
		}
		if((theCurrentPT instanceof MicroLinkProtocolTranslator))
		{
			result = ((MicroLinkProtocolTranslator) theCurrentPT).getFQUN(aFQUNQuery);
		}
		return result;

	}

	/**
	 * This interface is only supported when PT is micro-link, otherwise it returns null
	 * @param aFqun The FQUN for which you want to get a descriptor for.
	 * @return <code>IUsageDescriptor</code> UsageDescriptor interface containing information about a particular FQUN.
	 * @throws CommunicationException The device is not connected or not being monitored.
	 */
	public IUsageDescriptor getUsageDescriptor(String aFqun) throws CommunicationException
	{
		IUsageDescriptor  result = null;
		if(theDeviceCommState != kDeviceCommEst)
		{
			throw new CommunicationException("theDeviceCommState != kDeviceCommEst");
		}
		if(theMonitoringState != 0)
		{
			throw new CommunicationException("theMonitoringState != kMonitoringDevice");
		}
		if((theCurrentPT instanceof MicroLinkProtocolTranslator))
		{
			result = ((MicroLinkProtocolTranslator) theCurrentPT).getUsageDescriptor(aFqun);
		}
		return result;
	}

	/**
	 * This interface is only supported when PT is micro-link, otherwise it returns null
	 * @param  aFqun  The FQUN for which you want to get data.
	 * @return The usage data for the particular FQUN.
	 * @throws CommunicationException The device is not connected or not being monitored.
	 */
	public IUsageData getData(String aFqun) throws CommunicationException
	{
		IUsageData result = null;
		if(theDeviceCommState != kDeviceCommEst)
		{
			throw new CommunicationException("theDeviceCommState != kDeviceCommEst");
		}
		if(theMonitoringState != 0)
		{
			throw new CommunicationException("theMonitoringState != kMonitoringDevice");
		}
		if((theCurrentPT instanceof MicroLinkProtocolTranslator))
		{
			result = ((MicroLinkProtocolTranslator) theCurrentPT).getData(aFqun);
		}
		return result;
	}

	/**
	 * This interface is only supported when PT is micro-link, otherwise it does nothing.
	 * @param  aFqun      		The FQUN to set
	 * @param  aDataObject  	The object to set it to.
	 * @throws CommunicationException       The device is not connected or not being monitored.
	 */
	public void setData(String aFqun, Object aDataObject)
			throws CommunicationException, MicroLinkWriteException,InvalidValueException
	{
		if(theDeviceCommState != kDeviceCommEst)
		{
			throw new CommunicationException("theDeviceCommState != kDeviceCommEst");
		}
		if(theMonitoringState != 0)
		{
			throw new CommunicationException("theMonitoringState != kMonitoringDevice");
		}
		// For any other translator, this is a silent no-op once the state checks pass.
		if((theCurrentPT instanceof MicroLinkProtocolTranslator))
		{
			((MicroLinkProtocolTranslator) theCurrentPT).setData(aFqun, aDataObject);
		}
	}

	/**
	 * This interface is only supported when PT is micro-link, otherwise it does nothing
	 * 
	 * @param aDataUpdateListener The listener to use for the update.
	 */
	public void addDataUpdateListener (IDataUpdateListener aDataUpdateListener)
	{
		// There is no comm or monitoring state check, so a listener can be registered before
		// monitoring starts. It reaches only the translator current at the time of the call.
		if((theCurrentPT instanceof MicroLinkProtocolTranslator))
		{
			((MicroLinkProtocolTranslator) theCurrentPT).addDataUpdateListener(aDataUpdateListener);
		}
	}
}
