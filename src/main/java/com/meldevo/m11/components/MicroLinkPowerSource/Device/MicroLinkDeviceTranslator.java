/*
 * Sits between callers and a MicroLink slave device. The constructor builds the slave component
 * and a data query handler over it, registers the outlet-system and UPS-capability data models,
 * and sets up an ordered list of filter modules. Every descriptor, data or write request for an
 * OID first goes through the filter modules in list order. The first module that supports the OID
 * and does not throw DelegationNotSupportedException answers it; otherwise the data query handler
 * does. Requests need the comms flag, which deviceDetected sets and deviceCommsLost clears, while
 * start and stop only switch the monitoring state and forward to the slave.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Device;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IOutletSystem;
import com.meldevo.datamodel.IUPSCapabilities;
import com.obmenix.microlink.fwtool.microlinkengine.TimeoutException;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.DataModels.MicroLinkOutletSystem;
import com.meldevo.m11.components.MicroLinkPowerSource.DataModels.UPSCapabilities;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IDataQueryHandler;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IModule;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.modules.FirmwareRevisionFilterModule;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.modules.LynxDSPFilterModule;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.modules.MicroLinkSlaveComponent;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.modules.MinimumReturnCapacityFilterModule;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.modules.shutdown.ShutdownModule;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.DelegationNotSupportedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.DeviceClosedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.MicroLinkWriteException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDetectCallback;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IBinaryPointIntegerDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IBitFieldDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IEnumRange;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IEnumerationDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IStringDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Storage.SynchronizedPermanentStorageWrapper;
import com.meldevo.m11.debug.M11Debug;

import java.util.ArrayList;

public class MicroLinkDeviceTranslator
	implements IDeviceTranslator, IDetectCallback
{	
	// Monitoring states
	public static final int kMonitoringNotStarted = 0;
	public static final int kMonitoringActive = 1;
	public static final int kMonitoringStopped = 2;
	
	/**
	 * Created and owned by this translator; the data query handler, the data models and every
	 * filter module share this one slave instance.
	 */
	private IMicroLinkSlave theMicroLinkSlave;
	private IDataQueryHandler theDataQueryHandler;
	private IModule theShutdownModule;
	private IModule theFirmwareRevisionFilterModule;
	private IModule theMinimumReturnCapacityFilterModule;

	private LynxDSPFilterModule theLynxDSPFilterModule;
	
	/**
	 * The list order is the delegation priority for getUsageDescriptor,
	 * getUsageDescriptorWithNullReturn, queryDevice and writeToDevice.
	 */
	private ArrayList<IModule> theFilterModules;
	private IPermanentStorage thePermanentStorage;
	private int theMonitoringState;
	private IDetectCallback theDetectCallbackListener;
	
	/**
	 * Gates nearly every request: set only by a valid deviceDetected, cleared by deviceCommsLost,
	 * and false from construction until the first detection.
	 */
	private boolean theIsCommsEstablished;
	
	public MicroLinkDeviceTranslator(IDetectCallback aDetectCallbackListenerIn, IPermanentStorage aPermanentStorage, ComponentID aComponentID)
	{
		theFilterModules = new ArrayList<IModule>();
		theMonitoringState = kMonitoringNotStarted;
		theIsCommsEstablished = false;
		
		if(M11Debug.Development)
			M11Debug.log("called");
		
		theDetectCallbackListener = aDetectCallbackListenerIn;
		thePermanentStorage = aPermanentStorage;
		
		// This translator is handed to the slave component as its first argument, and the
		// component shares its permanent storage and component ID.
		theMicroLinkSlave = new MicroLinkSlaveComponent(this, thePermanentStorage, aComponentID);
		
		theDataQueryHandler = new DataQueryHandler(theMicroLinkSlave);
		
		//add data models to the registry
		DataModelRegistry.addDataModel(IOutletSystem.class, new MicroLinkOutletSystem(theMicroLinkSlave, new SynchronizedPermanentStorageWrapper(thePermanentStorage), aComponentID));
		M11Debug.log("added MicroLinkOutletSystem data model to DataModelRegistry");
		
		DataModelRegistry.addDataModel(IUPSCapabilities.class, new UPSCapabilities(theMicroLinkSlave));
		M11Debug.log("added UPSCapabilities data model to DataModelRegistry");

		// Unlike the outlet system data model above, the shutdown module receives the unwrapped
		// permanent storage.
		theShutdownModule = new ShutdownModule(theMicroLinkSlave, thePermanentStorage, aComponentID);
		
		theFirmwareRevisionFilterModule = new FirmwareRevisionFilterModule(theDataQueryHandler, theMicroLinkSlave);
		
		theMinimumReturnCapacityFilterModule = new MinimumReturnCapacityFilterModule(theMicroLinkSlave);
		
		theLynxDSPFilterModule = new LynxDSPFilterModule(theMicroLinkSlave, thePermanentStorage, aComponentID, theDataQueryHandler);
		
		// This order fixes precedence: shutdown, then firmware revision, then minimum return
		// capacity, then Lynx DSP.
		theFilterModules.add(theShutdownModule);
		theFilterModules.add(theFirmwareRevisionFilterModule);
		theFilterModules.add(theMinimumReturnCapacityFilterModule);
		theFilterModules.add(theLynxDSPFilterModule);
		
		// Only modules that also implement IDetectCallback are registered with the slave as detect
		// listeners.
		for(IModule module:theFilterModules)
		{
			if(module instanceof IDetectCallback)
				theMicroLinkSlave.addDetectCallbackListener((IDetectCallback) module);
		}
		
		if(M11Debug.Development)
			M11Debug.log("MicroLinkDeviceTranslator construction finished");
	}
	
	public void start()
	{
		// Starting from either NotStarted or Stopped calls startTranslator, and a repeated start
		// while active is a no-op.
		if(theMonitoringState != kMonitoringActive)
		{
			if(M11Debug.Development)
				M11Debug.log("Starting MicroLinkDeviceTranslator");
			
			theMonitoringState = kMonitoringActive;
			theMicroLinkSlave.startTranslator();
		}
	}
	
	public void stop()
	{	
		// Stop before any start, or a second stop, does nothing, so stopTranslator is never called
		// while the state is not active.
		if(theMonitoringState == kMonitoringActive)
		{
			if(M11Debug.Development)
				M11Debug.log("Stopping MicroLinkDeviceTranslator");
			
			theMonitoringState = kMonitoringStopped;
			theMicroLinkSlave.stopTranslator();
		}
	}

	@Override
	public IUsageDescriptor getUsageDescriptor(String anOID) 
			throws DeviceClosedException, InvalidObjectIdException, CommunicationException
	{
		if(!theIsCommsEstablished)
		{
			throw new CommunicationException("MicroLinkDeviceTranslator reports Comms Lost");
		}
		
		IUsageDescriptor result = null;
		IUsageDescriptor[] usageDescriptorObjects;
		
		boolean isFiltered = false;
		
		for(IModule filterModule:theFilterModules)
		{
			// Once a module has answered, isFiltered stops further delegation, although
			// isSupported is still called on every remaining module.
			if((filterModule.isSupported(anOID))&&(!isFiltered))
			{
				if(M11Debug.Development)
					M11Debug.log("getUsageDescriptor(" + anOID + ") - delegating to filter module " + filterModule);
				
				try
				{
					// isFiltered is set even when the module returns null, so a null from a module
					// ends in CommunicationException rather than falling back to the handler.
					result = filterModule.delegateGetDescriptor(anOID);
					isFiltered = true;
				}
				catch (DelegationNotSupportedException e)
				{
					if(M11Debug.Development)
						M11Debug.log("MicroLinkDeviceTranslator.getUsageDescriptor(" + anOID + ") " +
								"- registered module does not support this method, passing on to data query handler");
				}
			}
		}
		
		if((!isFiltered))
		{
			// Only the first descriptor in the handler's array is used, so the handler must return
			// at least one element.
			usageDescriptorObjects = theDataQueryHandler.getUsageDescriptors(anOID);
			
			result = usageDescriptorObjects[0];
		}
		
		if(null == result)
		{
			if(M11Debug.Development)
				M11Debug.log("MicroLinkDeviceTranslator.getUsageDescriptor(" + anOID + ") " +
						"- did not return Object of type IUsageDescriptor");
			throw new CommunicationException();
		}
		
		return result;
	}
	
	/**
	 * Same delegation as getUsageDescriptor, but a missing descriptor yields null instead of a
	 * CommunicationException. A null from a filter module is also passed back unchanged.
	 */
	public IUsageDescriptor getUsageDescriptorWithNullReturn(String anOID) 
			throws DeviceClosedException, InvalidObjectIdException, CommunicationException
	{
		if(!theIsCommsEstablished)
		{
			throw new CommunicationException("MicroLinkDeviceTranslator reports Comms Lost");
		}
		
		IUsageDescriptor result = null;
		IUsageDescriptor[] usageDescriptorObjects;
		
		boolean isFiltered = false;
		
		for(IModule filterModule:theFilterModules)
		{
			if((filterModule.isSupported(anOID))&&(!isFiltered))
			{
				if(M11Debug.Development)
					M11Debug.log("getUsageDescriptor(" + anOID + ") - delegating to filter module " + filterModule);
				
				try
				{
					result = filterModule.delegateGetDescriptor(anOID);
					isFiltered = true;
				}
				catch (DelegationNotSupportedException e)
				{
					if(M11Debug.Development)
						M11Debug.log("MicroLinkDeviceTranslator.getUsageDescriptor(" + anOID + ") " +
								"- registered module does not support this method, passing on to data query handler");
				}
			}
		}
		
		if((!isFiltered))
		{
			// check if we have a FQUN for this OID in the dom
			if(this.theDataQueryHandler.isOidMappedToFQUNInDOM(anOID))
			{
				usageDescriptorObjects = theDataQueryHandler.getUsageDescriptors(anOID);
				
				result = usageDescriptorObjects[0];
			}
			else
			{
				result = null;
			}
		}
		
		if(null == result)
		{
			if(M11Debug.Development)
				M11Debug.log("MicroLinkDeviceTranslator.getUsageDescriptor(" + anOID + ") " +
						"is returning null because the oid is not mapped to a FQUN.");
		}
		
		return result;
	}

	/**
	 * Reads a current value with the same module-first, then handler lookup, using delegateGetData
	 * and the first element of getData's array.
	 */
	@Override
	public IUsageData queryDevice(String anOID) 
			throws DeviceClosedException, InvalidObjectIdException, CommunicationException, InvalidValueException 
	{
		if(!theIsCommsEstablished)
		{
			throw new CommunicationException("MicroLinkDeviceTranslator reports Comms Lost");
		}
		
		IUsageData result = null;
		IUsageData[] usageDataObjects;

		boolean isFiltered = false;
		
		for(IModule filterModule:theFilterModules)
		{
			if((filterModule.isSupported(anOID))&&(!isFiltered))
			{
				if(M11Debug.Development)
					M11Debug.log("queryDevice(" + anOID + ") - delegating to filter module " + filterModule);
				
				try
				{
					// A null value from a module still counts as handled and becomes a
					// CommunicationException below.
					result = filterModule.delegateGetData(anOID);
					isFiltered = true;
				}
				catch (DelegationNotSupportedException e)
				{
					if(M11Debug.Development)
						M11Debug.log("queryDevice(" + anOID + ") " +
								"- registered module does not support this method, passing on to data query handler");
				}
			}
		}

		if(!isFiltered)
		{
			usageDataObjects = theDataQueryHandler.getData(anOID);
			
			result = usageDataObjects[0];
		}
		
		if(null == result)
		{
			if(M11Debug.Development)
				M11Debug.log("MicroLinkDeviceTranslator.queryDevice(" + anOID + ") " +
						"- did not return Object of type IUsageData");
			throw new CommunicationException();
		}
		
		return result;
	}
	
	/**
	 * Writes have no result to check: a module's delegateSet counts as handled when it returns
	 * without throwing DelegationNotSupportedException, and any other exception propagates to the
	 * caller.
	 */
	@Override
	public void writeToDevice(String anOID, Object writeValue)
			throws InvalidObjectIdException, CommunicationException, InvalidValueException, MicroLinkWriteException, TimeoutException
	{
		if(!theIsCommsEstablished)
		{
			throw new CommunicationException("MicroLinkDeviceTranslator reports Comms Lost");
		}
		
		boolean isFiltered = false;
		
		for(IModule filterModule:theFilterModules)
		{
			if((filterModule.isSupported(anOID))&&(!isFiltered))
			{
				if(M11Debug.Development)
					M11Debug.log("writeToDevice(" + anOID + ") - delegating to filter module " + filterModule);
				
				try
				{
					filterModule.delegateSet(anOID, writeValue);
					isFiltered = true;
				}
				catch (DelegationNotSupportedException e)
				{
					if(M11Debug.Development)
						M11Debug.log("writeToDevice(" + anOID.toString() + ") " +
								"- registered module does not support this method, passing on to data query handler");
				}
			}
		}

		if(!isFiltered)
		{
			theDataQueryHandler.set(anOID, writeValue);
		}
	}

	/**
	 * A detection with a null model or serial number is ignored, leaving both the comms flag and
	 * the monitoring state unchanged.
	 */
	@Override
	public void deviceDetected(String aModelName, String aSerialNumber)
	{
		if((aModelName != null)&&(aSerialNumber != null))
		{
			if(M11Debug.Development)
				M11Debug.log(String.format("Device detected!! model: %s, serial num: %s", aModelName, aSerialNumber));
			
			// Marks monitoring active without calling startTranslator, so a later start() call
			// will not call startTranslator either.
			theMonitoringState = kMonitoringActive;
			
			theIsCommsEstablished = true;
			
			if(theDetectCallbackListener != null)
			{
				theDetectCallbackListener.deviceDetected(aModelName, aSerialNumber);
			}
		}
		else
		{
			if(M11Debug.Development)
				M11Debug.log("null passed in as ser. num or model name, not performing callback");
		}
	}

	/**
	 * Returns an Integer pair for enumerations and a Double pair for binary-point integers. It
	 * returns null for an enumeration without a range or for any other descriptor type. Bit-field
	 * and string OIDs throw instead.
	 */
	@Override
	public Object queryRange(String anOID) throws DeviceClosedException,
			InvalidObjectIdException, CommunicationException
	{
		if(!theIsCommsEstablished)
		{
			throw new CommunicationException("MicroLinkDeviceTranslator reports Comms Lost");
		}
		
		Object rangeData = null;
		
		// Goes through the full filter-module lookup, so a missing descriptor surfaces here as a
		// CommunicationException.
		IUsageDescriptor descriptor = this.getUsageDescriptor(anOID);
		
		if(descriptor instanceof IBitFieldDescriptor)
		{
			if(M11Debug.Development)
				M11Debug.log(String.format("queryRange(" + anOID + ") - not currently supported - no requests for allowed values will be made on MicroLink BitField data types"));
			
			throw new InvalidObjectIdException("Range is not currently provided for this MicroLink BitField OID");
		}
		
		else if(descriptor instanceof IEnumerationDescriptor)
		{
			IEnumRange range = ((IEnumerationDescriptor) descriptor).getEnumRange();
			
			if(null != range)
			{
				// For example, an enum range with start index 0 and end index 3 yields {0, 3}.
				Integer[] min_max_pair = new Integer[] {range.getStartIndex(), range.getEndIndex()};
				
				rangeData = min_max_pair;
			}
		}
		
		else if(descriptor instanceof IBinaryPointIntegerDescriptor)
		{
			Double[] min_max_pair = new Double[] {((IBinaryPointIntegerDescriptor) descriptor).getMin(), 
					((IBinaryPointIntegerDescriptor) descriptor).getMax()};
			
			rangeData = min_max_pair;
		}
		
		else if(descriptor instanceof IStringDescriptor)
		{
			if(M11Debug.Development)
				M11Debug.log(String.format("queryRange(" + anOID + ") - not currently supported - no requests for allowed values will be made on MicroLink String data types"));
			
			throw new InvalidObjectIdException("Range is not currently provided for this MicroLink String OID");
		}
		
		return rangeData;
	}

	/**
	 * Only clears the comms flag. The model and serial number are ignored, and the monitoring
	 * state stays as it was, so queries fail until the next valid deviceDetected.
	 */
	@Override
	public synchronized void deviceCommsLost(String modelName, String serialNumber)
	{
		theIsCommsEstablished = false;
	}

	/**
	 * Throws while comms are down; otherwise the slave decides.
	 */
	@Override
	public boolean isLynxDSP() throws CommunicationException {
		if(!theIsCommsEstablished)
		{
			throw new CommunicationException("MicroLinkDeviceTranslator reports Comms Lost");
		}
		
		return theMicroLinkSlave.isLynxDSP();
	}

	/**
	 * Translates an XPath query through the handler and never returns null: a null query or a null
	 * handler result gives an empty array.
	 */
	@Override
	public String[] queryDOM(String anXpathQuery)
	{
		String[] result = new String[0];
		
		if(anXpathQuery != null)
		{
			String[] query_result = theDataQueryHandler.xpathToFQUN(anXpathQuery);
			
			if(query_result != null)
			{
				//We got a good result
				result = query_result;
			}
		}
		
		return result;
	}

	/**
	 * Exposes the same slave instance that the modules and data models share.
	 */
	public IMicroLinkSlave getMicroLinkSlave() {
		return theMicroLinkSlave;
	}
}
