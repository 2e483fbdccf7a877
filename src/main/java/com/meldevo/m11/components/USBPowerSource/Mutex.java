/*
 * Reentrant lock built on the object monitor: the owner may lock again, each extra hold counted,
 * and must unlock as often; other threads wait until it releases.
 */
package com.meldevo.m11.components.USBPowerSource;

public class Mutex {

    private Thread	theOwner = null;
    private int		theCount = 0;

    public synchronized void lock() {
	boolean lock_interrupted = false;

	if ( theOwner == null ) {
	    theOwner = Thread.currentThread();
	} else if ( theOwner.equals( Thread.currentThread() ) ) {
		theCount++;
	} else {
	    while( ( !lock_interrupted ) && ( theOwner != null ) ) {
		try {
		    wait();
		} catch( InterruptedException e ) {
		    lock_interrupted = true;
		}
	    }
	}

	if ( theOwner == null ) {
	    theOwner = Thread.currentThread();
	}

	// An interrupt ends the wait; the thread takes the lock only if it is free, otherwise
	// returning without it, with its interrupt status restored.
	if ( lock_interrupted ) {
	    Thread.currentThread().interrupt();
	}
    }

    public synchronized void unlock() {
	if ( Thread.currentThread() == theOwner ) {
        	if ( theCount > 0 )	theCount--;
		else {
		        theOwner = null;
		       	notifyAll();
		}
	}
    }

    public boolean checkCurrentOwner(Thread aThread) {
    boolean ret_val = false;


    if ( ( aThread!=null ) && ( aThread.equals( theOwner ) ) ) {
        ret_val = true;
    }

    return(ret_val);
    }


}
