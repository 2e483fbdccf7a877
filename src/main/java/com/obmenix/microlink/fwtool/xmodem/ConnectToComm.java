/*
 * Opens the link to the UPS for an XModem firmware upload and reports its progress to registered
 * observers. The constructor picks the transport from the shared adapter: for USB it waits,
 * re-initialises the device and builds an XModemPort without streams; otherwise it opens the named
 * serial port and wraps its streams. put starts the send and blocks on this object's monitor until
 * the XModemPort's transferDone callback notifies it. It then turns any transfer exception into
 * either a thrown ConnectionException or a false result. The transferBegin, transferData and
 * transferDone callbacks turn byte counts into percentages for the observers.
 */
package com.obmenix.microlink.fwtool.xmodem;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.FileTransferObject;
import com.obmenix.microlink.fwtool.common.Observable;
import com.obmenix.microlink.fwtool.common.Observer;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.common.USBConnection;
import com.obmenix.microlink.fwtool.common.USBMonitorThread;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.util.Enumeration;
import java.util.Vector;

public class ConnectToComm implements XModemListener,Observable 
{
	private Vector<Observer> observersList = new Vector<Observer>();
    protected XModemPort theXModemPort ;
    protected SerialPort theSerialPort ;
    CommPortIdentifier thePortId ;
    private long theFileSize;
    UPSConnection up = AdapterFactory.getSerialAdapter();
    
    
    //---constructor---//
    public ConnectToComm(String DevName, int bitRate)
    {
        if( up instanceof USBConnection )
        {
	        
	        // Gives the UPS 1.8 seconds before the USB device is re-initialised. An interrupt cuts
	        // the wait short and restores the thread's interrupt flag.
	        int waitForUpsDelay = 1800;
	        try
			{
				Thread.sleep( waitForUpsDelay );
			}
			catch (InterruptedException ex)
			{
			    Thread.currentThread().interrupt();
			}
	
	        ((USBConnection)up).reInitUSBDevice();
	        // No streams are passed on the USB path. This object is still registered as listener
	        // so the transfer callbacks reach it.
	        this.theXModemPort = new XModemPort(null, null, this);
	    	theXModemPort.addXModemListener(this);
        }
        else
        {
        	try
	        {
		      Enumeration<?> port_list = null;
			  CommPortIdentifier port_id;
	          port_list = CommPortIdentifier.getPortIdentifiers();

	          if(port_list != null)
	          {
		          while(port_list.hasMoreElements())
		          {
		          	    port_id = (CommPortIdentifier) port_list.nextElement();
		          	    if (port_id.getPortType() == CommPortIdentifier.PORT_SERIAL)
		          	    {
		          	    	// Only a serial port whose name equals DevName is picked. If none
		          	    	// matches, thePortId stays null, the open below throws into the catch,
		          	    	// and theXModemPort is left unset.
		          	    	if (port_id.getName().equals(DevName))
		          		    {
		          	    		FWToolApp.theLogger.debugMsg( "Serial port: " + port_id.getName() );
		          			    thePortId = CommPortIdentifier.getPortIdentifier( DevName );
		          			    break;
		          		    }
		          	     }
		          }
	          }
		          // Opens the port under the owner name "ConnectToComm", waiting up to 4000 ms if
		          // another owner holds it.
		          theSerialPort = (SerialPort) thePortId.open("ConnectToComm", 4000);
		          // Set serial object parameters.
		          theSerialPort.setSerialPortParams(bitRate,
		                             SerialPort.DATABITS_8,
		                             SerialPort.STOPBITS_1,
		                             SerialPort.PARITY_NONE);
		          theSerialPort.setDTR(true);
		          
		          this.theXModemPort = new XModemPort(theSerialPort.getOutputStream(),
		        		  theSerialPort.getInputStream(), this);
		
		        	  FWToolApp.theLogger.debugMsg( "XmodemPort with baud rate of: "+ bitRate );
		        	  this.theXModemPort.addXModemListener(this);
          }
    	catch (Exception ex)
		{
		   // Failures are only printed, which leaves theXModemPort null; the serial branch of put
		   // checks for that and returns false.
		   ex.printStackTrace();
		}
    }
    }

    //----------Put firmware-----//
    public synchronized boolean put(FileTransferObject name) throws ConnectionException
    {
    	// Stays true unless the transfer fails with something other than a ConnectionException.
    	boolean ret = true;
    
    	if( !(up instanceof USBConnection) )
    	{
	   		if( theXModemPort == null )
	   		{
	   			FWToolApp.theLogger.errorMsg("File transfer failed: serial port not open");
	   			return false;
	   		}
	   		// Binary mode, long packets off and CRC checking are set before each send.
	   		theXModemPort.setTransferMode( 'b' );
	   		theXModemPort.setLongPack( false );
	   		theXModemPort.setMCRCMode(true);
		    try
		    {    
		        this.theXModemPort.send(name);
		        // Blocks until transferDone calls notify(). wait releases this object's lock,
		        // which transferDone needs because it is also synchronized.
		        wait();
		        
		        if( !(up instanceof USBConnection) )
		        {
		        	// The serial port is opened only in the constructor and closed here, so each
		        	// further put needs a new ConnectToComm.
		        	theSerialPort.close();
		        }
		    if ( theXModemPort.getTransferException() != null)
		    {
		       if ( theXModemPort.getTransferException() instanceof ConnectionException )
		       {
		
		          // A ConnectionException reaches the caller. Any other transfer failure becomes
		          // an Exception named after the file, which the catch below turns into a false
		          // result.
		          throw (ConnectionException) theXModemPort.getTransferException();
		       }
		       else
		       {
		          throw new Exception(theXModemPort.getXModemFileName().toString());
		       }
		    }
		    }
		    catch (Exception ex)
		    {
				if( ex instanceof ConnectionException )
				{
				   throw (ConnectionException) ex;
				}
				ret = false;
				FWToolApp.theLogger.errorMsg("File transfer failed:" +ex.getMessage());
			
		    }
    	}
    	else
    	{
    		theXModemPort.setTransferMode( 'b' );
	   		theXModemPort.setLongPack( false );
	   		theXModemPort.setMCRCMode(true);
		    try
		    {   
		        // The USB monitor thread runs only for the length of the send: it starts before it
		        // and ends after the wait returns.
		        USBMonitorThread t = new USBMonitorThread( (USBConnection)up );
	        	FWToolApp.theLogger.debugMsg( "============   Send File   ========================" );
	        	t.start();
		        long st = System.currentTimeMillis();
		        this.theXModemPort.send(name);
		        wait();
		        t.end();
	        	FWToolApp.theLogger.debugMsg( "===================================================" );
		    if ( theXModemPort.getTransferException() != null)
		    {
		       if ( theXModemPort.getTransferException() instanceof ConnectionException )
		       {
		
		          throw (ConnectionException) theXModemPort.getTransferException();
		       }
		       else
		       {
		          throw new Exception(theXModemPort.getXModemFileName().toString());
		       }
		    }
		    }
		    catch (Exception ex)
		    {
				if( ex instanceof ConnectionException )
				{
				   throw (ConnectionException) ex;
				}
				ret = false;
				FWToolApp.theLogger.errorMsg("File transfer failed, Exception: "+ex+" | "+ex.getStackTrace().toString());
		    }
    		
    	}
    	return ret;
    }
	
    //----------Check if file transfer started------//
    public void transferBegin(String fname, long fileSize)
    {
    	FWToolApp.theLogger.debugMsg("Sending "+fname +", of Size: "+ fileSize);
    	theFileSize = fileSize;

    	// Progress -1 marks the start, before any bytes are counted.
    	notifyObservers(-1, "Sending "+fname +", Of Size:"+ fileSize);

    }
    
    //---------Check for if file is being transfered-----//
    public void transferData(long currentBytes)
    {
    	// Gives the percentage of the size recorded by transferBegin; 512 bytes of 2048 give 25.
    	// The multiplication by 100 happens in long before the division, so the result is not
    	// truncated to 0 early.
    	notifyObservers((int) (currentBytes * 100 / theFileSize), "% File Data Sent");
    }
    
    public synchronized void transferDone()
    {
        notifyObservers(100, "% File Data Sent");
        // Wakes the put call waiting on this object.
        notify();
    }
    
    public synchronized void notifyObservers(int progress,String s) 
	{
		FWToolApp.theLogger.infoMsg("Notifying observers : size"+observersList.size());
		// Observers are called in registration order, on the thread reporting progress, while this
		// object's lock is held.
		for (int i = 0; i < observersList.size(); i++) 
		{
			 Observer observer = observersList.elementAt(i);
		     observer.refreshData(this, progress,s);
		 }
	}
    

	public void register(Observer obs) 
	{
		observersList.addElement(obs);
	}
	
	public void unRegister(Observer obs) 
	{
		// Removes only the first registration of obs, so an observer registered twice stays
		// registered once.
		observersList.remove(obs);
	}
}
