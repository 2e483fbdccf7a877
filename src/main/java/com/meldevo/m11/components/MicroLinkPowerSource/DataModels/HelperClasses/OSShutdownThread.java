package com.meldevo.m11.components.MicroLinkPowerSource.DataModels.HelperClasses;

import com.meldevo.datamodel.DataModelException;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IEventGenerator;
import com.meldevo.datamodel.IOSShutdown;
import com.meldevo.m11.debug.M11Debug;

/**
 * Thread that waits for the configured OS shutdown delay and then either
 * shuts down the OS or cancels all pending OS shutdowns.
 */
public class OSShutdownThread extends Thread {

    //======================================================================
    // Private Members

    private IOSShutdown          theOSShutdown             = null;
    private int                  osShutdownDelay           = 0;
    private volatile boolean     isOSShuttingDown          = false;
    private IEventGenerator     theEventGenerator         ;
	private boolean				 isOSShutdownCancelled     = false;

    
    //======================================================================
    // Constructors

    public OSShutdownThread() throws DataModelException {
        // Throws DataModelException if either the event generator or the OS shutdown data model
        // cannot be found.
        if ( M11Debug.Development ) {
            M11Debug.log( "creating OSShutdownThread" );
        }
        // cache the Event Generator data model
        theEventGenerator = (IEventGenerator)
        DataModelRegistry.getDataModel( IEventGenerator.class );
        if ( theEventGenerator == null ) {
            throw new DataModelException( "Cannot retrieve Event Generator component" );
        }

        if ( theOSShutdown == null ) {
            theOSShutdown = (IOSShutdown) 
            DataModelRegistry.getDataModel( IOSShutdown.class );
        }

        if ( theOSShutdown == null ) {
            throw new DataModelException( "Cannot retrieve OS Shutdown component" );
        }
        // The delay is read once, here. A later change to the configured delay does not affect a
        // thread that has already been created.
        osShutdownDelay = theOSShutdown.getOSShutdownDelay();

        if ( M11Debug.Development ) {
            M11Debug.log( "created OSShutdownThread with delay of " + osShutdownDelay );
        }
    }
    
    @Override
    public void run() {
        try {
            if ( M11Debug.Development ) {
                M11Debug.log( "OSShutdownThread:  starting" );
            }
            // Clears any pending OS shutdowns before this sequence starts. The same call is made
            // with true when the sequence is cancelled.
            theOSShutdown.cancelAllOSShutdowns(false);

            theEventGenerator.logShutdownSequenceStarting();
            // delay is configured in seconds
            osShutdownDelay *= 1000;
            
            // The field itself is scaled, so from here it holds milliseconds: 120 becomes 120000.
            // Interrupting the thread during this wait ends run without shutting down, without
            // cancelling and without setting the shutting-down flag.
            Thread.sleep( osShutdownDelay );

            //flag it, so that we know that shutdown has been initiated
            isOSShuttingDown = true;

			//was the shutdown cancelled
    		if (isOSShutdownCancelled) {
    			// The cancel flag is checked only after the full wait. Cancelling earlier does not
    			// shorten the delay.
    			theOSShutdown.cancelAllOSShutdowns(true);
    		} else {
	            // request OS shutdown
	            theOSShutdown.shutdownOS();	
    		}

            if ( M11Debug.Development ) {
                M11Debug.log( "OSShutdownThread:  finished" );
            }
        } catch ( InterruptedException ie ) {
        } catch ( DataModelException e ) {
            M11Debug.log( "Failed to shut down the OS, original exception: " + e );
        }
    }


    /**
     * @return flag indicating whether the OS shutdown has been initiated.
     */
    public boolean isOSShuttingDown() {
        // Becomes true when the wait ends, before shutdown or cancellation is requested. This
        // happens even when the shutdown was cancelled.
        return isOSShuttingDown;
    }

    /**
     * Takes effect only if called before the wait ends. After that the flag is no longer read.
     */
    public void cancelOSShutdown() {
        isOSShutdownCancelled = true;
    }

}
