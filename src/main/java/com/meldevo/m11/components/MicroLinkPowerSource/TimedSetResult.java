/*
 * A result that one thread completes while other threads wait for it. setSuccessful records the
 * outcome, marks it done and wakes every waiter under this object's monitor. wasSuccessful blocks
 * until the result is done: with no limit when the timeout is 0, or up to the given milliseconds
 * otherwise. A timeout counts as done and unsuccessful, and interruption while waiting becomes a
 * CommunicationException.
 */
package com.meldevo.m11.components.MicroLinkPowerSource;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.datasource.IResult;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class TimedSetResult implements IResult {
    
    private static final Logger theLogger = Logger.getLogger(TimedSetResult.class);
    private boolean theDoneFlag = false;
    private boolean theSuccessFlag = false;
    private Serializable theExtendedInfo = null;
    
    
    public synchronized boolean wasSuccessful()
    throws CommunicationException {
        return wasSuccessful(0);
    }
    
    public synchronized boolean wasSuccessful(long aTimeOut)
    throws CommunicationException {
        boolean ret_val = false;
        try {
            if (theLogger.isDebugEnabled()) {
                theLogger.debug("Waiting with a timeout of " + aTimeOut + " ms");
            }// end if
            if (aTimeOut == 0) {
                while(!theDoneFlag) {
                    wait();
                }// end while
            } else {
                long end_time = System.currentTimeMillis() + aTimeOut;
                long time_remaining = aTimeOut;
                // The remaining time is recomputed after each wake-up, so early or spurious
                // wake-ups do not shorten the total wait. With aTimeOut 500 and a wake-up at 200
                // ms while not yet done, time_remaining is about 300 and the loop waits again. A
                // negative timeout skips the loop and times out at once.
                while (!theDoneFlag && (time_remaining > 0)) {
                    wait(time_remaining);
                    time_remaining = end_time - System.currentTimeMillis();
                }//end while
                if (!theDoneFlag) {
                    if (theLogger.isDebugEnabled()) {
                        theLogger.debug("Timed out!");
                    }// end if
                    // Once a timeout is recorded, later calls return false without waiting, but a
                    // later setSuccessful can still overwrite both flags.
                    theDoneFlag = true;
                    theSuccessFlag = false;
                }// end if
            }// end if
            if (theLogger.isDebugEnabled()) {
                theLogger.debug("Done waiting with a value of: " + theSuccessFlag);
            }// end if
            ret_val = theSuccessFlag;
            return ret_val;
        } catch (InterruptedException e) {
            throw new CommunicationException(2, e);
        }// end try / catch
    }
    
    
    
    public synchronized void setSuccessful(boolean aSuccessValue) {
        theSuccessFlag = aSuccessValue;
        theDoneFlag = true;
        notifyAll();
    }
    
    public synchronized void setSuccessful(boolean aSuccessValue, Serializable anInfo) {
        theExtendedInfo = anInfo;
        setSuccessful(aSuccessValue);
    }
    
    
    public synchronized boolean isDone() {
        return theDoneFlag;
    }
    
    public synchronized Serializable getExtendedInfo() {
        return theExtendedInfo;
    }
}
