/*
 * Collects the names of the serial ports the serial library reports at construction, logging every
 * port it sees. It sorts names that start with COM by their number, and callers read or replace
 * the list through the getter and setter.
 */
package com.obmenix.microlink.fwtool.common;

import com.obmenix.microlink.fwtool.FWToolApp;

import gnu.io.CommPortIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;

public class VerifySerialPort 
{
	CommPortIdentifier portId;
	Enumeration<?> en;
	/**
	 * Orders names by the number after "COM", so COM9 sorts before COM10 (9 < 10 gives -1). Any
	 * pair where either name lacks the prefix counts as equal.
	 */
	class MyComparator implements Comparator<String>
	{
		@Override
		public int compare(String str1, String str2) 
		{
			int ret = 0;
			if (str1.startsWith("COM") && str2.startsWith("COM"))
			{
				if (Integer.parseInt(str1.substring(3)) < Integer.parseInt(str2.substring(3)))
				{
					ret = -1;
				}
				else if (Integer.parseInt(str1.substring(3)) > Integer.parseInt(str2.substring(3)))
				{
					ret = 1;
				}
				else
				{
					ret = 0;
				}
			}
			return ret;
		}
	}
	ArrayList<String> listData = new ArrayList<String>();	
	UPSConnection up = AdapterFactory.getSerialAdapter();
	VerifySerialPort()
	{
		enumerateSerialPorts();
	}
	/**
	 * Appends to listData without clearing it, so a second call lists each port again. A
	 * non-numeric COM suffix makes the sort throw; that exception is caught below and logged.
	 */
	public void enumerateSerialPorts()
	{
		try
		{
			en = CommPortIdentifier.getPortIdentifiers();
			while(en.hasMoreElements())
			{
				portId = (CommPortIdentifier) en.nextElement();
				if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL)
				{
					FWToolApp.theLogger.debugMsg("Serial port: " + portId.getName());
					listData.add(portId.getName());					
				}
				else
				{
					FWToolApp.theLogger.debugMsg("Non Serial port: " + portId.getName());
				}
			}
			Collections.sort(listData,new MyComparator());	
		}
		catch(Exception exception)
		{
			FWToolApp.theLogger.debugMsg("Unable to access serial ports on this computer" + exception);
		}
	}
	public ArrayList<String> getListData() 
	{
		return listData;
	}

	public void setListData(ArrayList<String> ltdata) 
	{
		this.listData = ltdata;
	}
}
