/*
 * Maps the OS shutdown data model onto an IDataSource supplied at construction: each getter reads
 * one or two OIDs and converts the value, and each setter or command writes one OID. Runtime
 * remaining arrives in minutes and is scaled to seconds. The two delay-limit getters absorb every
 * failure and fall back to defaults, while the other calls turn data-source failures into
 * DataModelException. The minimum delay also looks in the command-object list for a file
 * registered against the shutdown-starting event. Setters and commands are synchronized on the
 * instance; getters are not.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataModels;

import com.meldevo.datamodel.DataModelException;
import com.meldevo.datamodel.IOSShutdown;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.VariableBinding;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.events.flexEvents.shutdown.ShutdownStarting;
import com.meldevo.m11.ds.powersource.battery.RuntimeRemaining;
import com.meldevo.m11.ds.powersource.configuration.ShutdownDelay;
import com.meldevo.m11.ds.services.commandExecution.CommandFile;
import com.meldevo.m11.ds.services.commandExecution.ListOfCommandObjects;
import com.meldevo.m11.ds.services.shutdownGroup.CancelAllOSShutdown;
import com.meldevo.m11.ds.services.shutdownGroup.MaximumApplicationShutdownTime;
import com.meldevo.m11.ds.services.shutdownGroup.ShutdownOSOnly;
import com.meldevo.m11.ds.services.shutdownGroup.ShutdownStatus;
import com.meldevo.m11.ds.services.shutdownGroup.capabilitiesGroup.OSshutdown;
import com.meldevo.m11.ds.services.shutdownGroup.shutdownerletGroup.DelayBeforeExecuting;

import java.util.Hashtable;
import java.util.Vector;

public class M11OSShutdown implements IOSShutdown
{
    /**
     * Value written to ShutdownOSOnly by shutdownOS and shown in the invalid-value messages.
     */
    private static final int FAKE_VALUE = 0;
	/**
	 * All reads and writes go through this source; it is set once and never replaced.
	 */
	private IDataSource theDataSource;
  
    /**
     * Constructor
     * 
     * @param aDataSource
     */
	public M11OSShutdown( IDataSource aDataSource) 
	{
		if( M11Debug.Development) M11Debug.log( "Creating M11OSShutdown and setting Data Source (m11 bus)");
		theDataSource = aDataSource;
	}

	/**
	 * Gets the maximum application shutdown delay in seconds (at least 3600) 
	 * 
	 * @return aMaxOSShutdownDelay
	 * @throws DataModelException
	 */
	public int getMaxOSShutdownDelay() throws DataModelException 
	{
		// Returned unchanged whenever a read, cast or parse fails, so callers always get at least
		// 3600.
		int maxOsShutdownDelay = 3600;  // default 1hr max shutdown delay
	    
	    try
	    {
	        GetResult result = theDataSource.get( RuntimeRemaining.kOid);
	        // Remaining runtime is read in minutes; multiplying by 60 gives seconds, e.g. 90
	        // minutes becomes 5400.
	        int runtimeRemainingSeconds = ((Integer)result.getValue()).intValue() * 60;
			// The configured shutdown delay is stored as a String and parsed here; a non-numeric
			// value throws NumberFormatException, which the general catch absorbs, leaving 3600.
			int osShutdownDuration = new Integer((String)theDataSource.get(ShutdownDelay.kOid).getValue()).intValue();
	        
			runtimeRemainingSeconds -= osShutdownDuration;	// At the point of shutdown, remaining runtime must have at least the configured delay left
	        
	        // Keeps the larger of the two: with 90 minutes left and a 120 s delay, 5400 - 120 =
	        // 5280 replaces 3600; with 50 minutes left, 3000 - 120 = 2880 is too small and 3600
	        // stays.
	        if( runtimeRemainingSeconds > maxOsShutdownDelay) maxOsShutdownDelay = runtimeRemainingSeconds;
	    }
	    catch( InvalidObjectIdException e)
		{
			if( M11Debug.Development) M11Debug.log( "Invalid OID: " + RuntimeRemaining.kOid + " or " + ShutdownDelay.kOid + " original exception: " + e);
		}
		catch( CommunicationException e)
		{
			if( M11Debug.Development) M11Debug.log( "Communication problem, original exception: " + e);
		}
	    catch( Exception e)
		{
			if( M11Debug.Development) M11Debug.log( "Exception getting max os shutdown delay: " + e);
		}
	    
		return( maxOsShutdownDelay);
	}

	/**
	 * Gets the minimum application shutdown delay (or 0 if not supported) 
	 * 
	 * @return aMinOSShutdownDelay
	 * @throws DataModelException
	 */
	public int getMinOSShutdownDelay() throws DataModelException
	{
		int minOsShutdownDelay = 0;
	    
		try
		{
			// Starts from the longest time applications are given to shut down; if this read fails
			// the value stays 0 and only the command file can raise it.
			minOsShutdownDelay = ((Integer)theDataSource.get( MaximumApplicationShutdownTime.kOid).getValue()).intValue();
		}
		catch( InvalidObjectIdException e)
		{
			if( M11Debug.Development) M11Debug.log( "Invalid OID: " + MaximumApplicationShutdownTime.kOid + " original exception: " + e);
		}
		catch( CommunicationException e)
		{
			if( M11Debug.Development) M11Debug.log( "Communication problem, original exception: " + e);
		}
	    catch( Exception e)
		{
			if( M11Debug.Development) M11Debug.log( "Exception getting min os shutdown delay: " + e);
		} 
	    
		int cmdFileTotalTime = 0;
		// A command file tied to the shutdown-starting event must have time to run, so its timings
		// can push the minimum up.
		CommandFile shutdownCmdFile = getShutdownCommandFile();
		if (shutdownCmdFile != null) 
			cmdFileTotalTime = shutdownCmdFile.getInitialDelay() + shutdownCmdFile.getPeriodicInterval();
		
		// calculate the 'total minimum' application shutdown delay
		if (cmdFileTotalTime > minOsShutdownDelay)
			minOsShutdownDelay = cmdFileTotalTime; // the command file needs longer, so it sets the minimum

		return( minOsShutdownDelay);
	}

	/**
	 * Gets the OS shutdown delay number of seconds until shutdown takes place. 
	 * 
	 * @return aShutdownDelay
	 * @throws DataModelException
	 */
	public int getOSShutdownDelay() throws DataModelException
	{
		int shutdownDelay = 0;
	    // The binding names the OSshutdown capability with no value, qualifying which
	    // DelayBeforeExecuting entry is read.
	    VariableBinding get_var_bind = new VariableBinding( OSshutdown.kOid, null);
	    
	    try
	    {
	        GetResult result = theDataSource.get( DelayBeforeExecuting.kOid, get_var_bind);
	        // A non-Integer value is caught below as ClassCastException; any other runtime
	        // exception passes through unwrapped.
	        shutdownDelay = ((Integer)result.getValue()).intValue();
	        
	    }
	    catch( InvalidValueException e)
		{
			// The logged value is always 0 here because the read failed before assignment.
			if( M11Debug.Development) M11Debug.log( "Invalid value: " + shutdownDelay + " original exception: " + e);
			throw new DataModelException( "Invalid value: " + shutdownDelay + " original exception: " + e);
		}
		catch( InvalidObjectIdException e)
		{
			if( M11Debug.Development) M11Debug.log( "Invalid OID: " + DelayBeforeExecuting.kOid + " original exception: " + e);
			throw new DataModelException( "Invalid OID: " + DelayBeforeExecuting.kOid + " original exception: " + e);
		}
		catch( CommunicationException e)
		{
			if( M11Debug.Development) M11Debug.log( "Communication problem, original exception: " + e);
			throw new DataModelException( "Communication problem, original exception: " + e);
		}
	    catch( ClassCastException e)
		{
			if( M11Debug.Development) M11Debug.log( "OS Shutdown delay is not an Integer: " + e);
			throw new DataModelException( "OS Shutdown delay is not an Integer: " + e);
		}
	    
		return( shutdownDelay);
	}

	/**
	 * Gets the remaining runtime of the UPS in seconds.
	 * 
	 * @return aRuntimeRemaining
	 * @throws DataModelException
	 */
	public int getRuntimeRemaining() throws DataModelException
	{
		int runtimeRemainingSeconds = -1;
	    
		try
		{
			GetResult result = theDataSource.get(RuntimeRemaining.kOid);
			// Minutes are converted to seconds, so 12 minutes of runtime yields 720.
			runtimeRemainingSeconds = ((Integer)result.getValue()).intValue() * 60;
			
			if( runtimeRemainingSeconds == -1) throw new DataModelException( "Problem getting run time remaining");
		}
		catch( InvalidObjectIdException e)
		{
			if( M11Debug.Development) M11Debug.log("Invalid OID: " + RuntimeRemaining.kOid + " original exception: " + e);
			throw new DataModelException( "Invalid OID: " + RuntimeRemaining.kOid + " original exception: " + e);
		}
		catch( CommunicationException e)
		{
			if( M11Debug.Development) M11Debug.log("Communication problem, original exception: " + e);
			throw new DataModelException( "Communication problem, original exception: " + e);
		}
		catch( Exception e)
		{
			// This general catch also wraps any unchecked failure, such as a null value or wrong
			// type, into DataModelException.
			if( M11Debug.Development) M11Debug.log("Exception getting run time remaining: " + e);
			throw new DataModelException( "Exception getting run time remaining: " + e);
		}
		return( runtimeRemainingSeconds);
	}
		
	/**
	 * Gets the shutdown status as an int.  A DataModelException is thrown if it fails.
	 * 
	 * @return
	 * @throws DataModelException
	 */
	public int getShutdownStatus() throws DataModelException
	{
        int shutdownStatus = 0;
		try
        {
            GetResult result = theDataSource.get( ShutdownStatus.kOid);
            shutdownStatus = ((Integer)result.getValue()).intValue();
            
            // A status of -1 means the read failed; the exception thrown here is caught by the
            // general handler below and rethrown with its message wrapped.
            if( shutdownStatus == -1) throw new DataModelException( "Problem getting shutdown status");
        }
        catch( InvalidObjectIdException e)
		{
			if( M11Debug.Development) M11Debug.log( "Invalid OID: " + ShutdownStatus.kOid + " original exception: " + e);
			throw new DataModelException( "Invalid OID: " + ShutdownStatus.kOid + " original exception: " + e);
		}
		catch( CommunicationException e)
		{
			if( M11Debug.Development) M11Debug.log( "Communication problem, original exception: " + e);
			throw new DataModelException( "Communication problem, original exception: " + e);
		}
        catch( Exception e)
		{
			if( M11Debug.Development) M11Debug.log( "Exception getting shutdown status: " + e);
			throw new DataModelException( "Exception getting shutdown status: " + e);
		}
        return( shutdownStatus);
	}

	/**
	 * Sets the OS shutdown delay number of seconds until shutdown takes place.
	 * 
	 * @param aShutdownDelay
	 * @throws DataModelException
	 */
	public synchronized void setOSShutdownDelay( int aShutdownDelay) throws DataModelException
	{
	    boolean success = false;
	    // Carries the new delay, bound to the OSshutdown capability, in the same shape that
	    // getOSShutdownDelay uses to read it back.
	    VariableBinding set_var_bind = new VariableBinding( OSshutdown.kOid, Integer.valueOf( aShutdownDelay));
	    
	    try
	    {
    	    SetResult result = theDataSource.set( DelayBeforeExecuting.kOid, set_var_bind);
    	    // The data source can refuse the write without throwing, so its reported result is
    	    // kept and checked after the try block.
    	    success = result.wasSuccessful();
	    }
	    catch( InvalidValueException e)
		{
	        if( M11Debug.Development) M11Debug.log( "Invalid value: " + aShutdownDelay + " original exception: " + e);
	        throw new DataModelException( "Invalid value: " + aShutdownDelay + " original exception: " + e);
		}
		catch( InvalidObjectIdException e)
		{
			if( M11Debug.Development) M11Debug.log( "Invalid OID: " + DelayBeforeExecuting.kOid + " original exception: " + e);
			throw new DataModelException( "Invalid OID: " + DelayBeforeExecuting.kOid + " original exception: " + e);
		}
		catch( CommunicationException e)
		{
			if( M11Debug.Development) M11Debug.log( "Communication problem, original exception: " + e);
			throw new DataModelException( "Communication problem, original exception: " + e);
		}
	    
		// A refused write is reported the same way as a thrown failure, so callers only have to
		// handle DataModelException.
		if( !success)
	    {
	        if( M11Debug.Development) M11Debug.log( "Set failed for OS Shutdown delay.");
	        throw new DataModelException( "Set failed for OS Shutdown delay.");
	    }
	}

	/**
	 * Cancels all OS Shutdowns in progress. This is a fire and forget command.
     * 
     * @param issueCancelledEvent
	 * @throws DataModelException
	 */
	public synchronized void cancelAllOSShutdowns( boolean issueCancelledEvent) throws DataModelException
	{
		try
		{
			// The flag chooses whether cancelling raises a cancelled event; the call returns
			// without waiting for shutdowns to stop.
			theDataSource.set( CancelAllOSShutdown.kOid, issueCancelledEvent);
		}
		catch( InvalidValueException e)
		{
			if( M11Debug.Development) M11Debug.log( "Invalid value: " + FAKE_VALUE + " original exception: " + e);
			throw new DataModelException( "Invalid value: " + FAKE_VALUE + " original exception: " + e);
		}
		catch( InvalidObjectIdException e)
		{
			if( M11Debug.Development) M11Debug.log( "Invalid OID: " + CancelAllOSShutdown.kOid + " original exception: " + e);
			throw new DataModelException( "Invalid OID: " + CancelAllOSShutdown.kOid + " original exception: " + e);
		}
		catch( CommunicationException e)
		{
			if( M11Debug.Development) M11Debug.log( "Communication problem, original exception: " + e);
			throw new DataModelException( "Communication problem, original exception: " + e);
		}
	}

	/**
	 * Sets the datasource object to shutdown the OS immediately. This is a fire and forget command.
	 * 
	 * @throws DataModelException
	 */
	public synchronized void shutdownOS() throws DataModelException
	{
		try
		{
			// The value written carries no meaning; writing to this OID is what starts the OS
			// shutdown.
			theDataSource.set( ShutdownOSOnly.kOid, FAKE_VALUE);
		}
		catch( InvalidValueException e)
		{
			if( M11Debug.Development) M11Debug.log( "Invalid value: " + FAKE_VALUE + " original exception: " + e);
			throw new DataModelException( "Invalid value: " + FAKE_VALUE + " original exception: " + e);
		}
		catch( InvalidObjectIdException e)
		{
			if( M11Debug.Development) M11Debug.log( "Invalid OID: " + ShutdownOSOnly.kOid + " original exception: " + e);
			throw new DataModelException( "Invalid OID: " + ShutdownOSOnly.kOid + " original exception: " + e);
		}
		catch( CommunicationException e)
		{
			if( M11Debug.Development) M11Debug.log( "Communication problem, original exception: " + e);
			throw new DataModelException( "Communication problem, original exception: " + e);
		}
	}
	
	
	/**
	 * Returns the shutdown command file by searching the list of command objects for the onShutdownStarting event OID. 
	 * Could return null if a command file for this event does not exist or the list of command objects is unavailable.
	 * 
	 * @return commandFile
	 */
	private CommandFile getShutdownCommandFile()
	{
		CommandFile command_file = null;
		// get list of command objects first.
	    Hashtable commandFiles = null;
		try
		{
			// The list maps event OID strings to Vectors of CommandFile objects; any failure
			// leaves it null and the method returns null.
			commandFiles = (Hashtable)theDataSource.get(ListOfCommandObjects.kOid).getValue();
		}
		catch( InvalidObjectIdException e)
		{
			if( M11Debug.Development) M11Debug.log( "Invalid OID: " + ListOfCommandObjects.kOid + " original exception: " + e);
		}
		catch( CommunicationException e)
		{
			if( M11Debug.Development) M11Debug.log( "Communication problem, original exception: " + e);
		}
	    catch( Exception e)
		{
			if( M11Debug.Development) M11Debug.log( "Exception getting shutdown command file: " + e);
		}	    
	
		// check for existing shutdown file
		if (null != commandFiles) 
		{
			// Keys are OID strings, so the event OID is converted with toString before the lookup.
			Vector existing_shutdown_files = (Vector)commandFiles.get(ShutdownStarting.kOid.toString());
			if (null != existing_shutdown_files)
				command_file = (CommandFile)existing_shutdown_files.firstElement();
		}
		
		// Only the first file registered for the event is used; an empty Vector would make
		// firstElement throw NoSuchElementException, which is not caught here.
		return(command_file);

	}
}
