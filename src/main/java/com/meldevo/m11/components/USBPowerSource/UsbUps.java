package com.meldevo.m11.components.USBPowerSource;

import java.nio.ByteBuffer;

/**
 * A UsbUps forwards all communication actions to the underlying
 * native implementation.
 *
 */

public class UsbUps {

    private String theSerialNumber = null;
		private String theDevicePath = null;
		private long theNativeObjPtr = 0L;
    /**
     * Set once by the static block. If the library failed to load, no native call is ever made:
     * the handle stays 0 and every method returns false or null.
     */
    private static boolean theLibraryIsLoaded = false;

 	static {
		try {
			System.loadLibrary("ApcUsb");
			theLibraryIsLoaded = true;
		}
		catch (UnsatisfiedLinkError e) {
			theLibraryIsLoaded = false;
		}
	}

	public static final int kValTypeStr = 0;
	public static final int kValTypeInt = 1;
	public static final int kValTypeBool = 2;
	public static final int kValTypeMask = 3;
	public static final int kMinRangeVal = 0;
	public static final int kMaxRangeVal = 1;


	/**
	 * Constructor
	 * @param aDevicePath String Path to USB device
	 * @param aSerialNumber String Serial number for UPS
	 */

	public UsbUps(String aDevicePath, String aSerialNumber)
   {
	 	theDevicePath = aDevicePath;
		theSerialNumber = aSerialNumber;

		if (theLibraryIsLoaded == true) {
	  	// Each instance owns one native object, and its handle must be released through destroy().
	  	theNativeObjPtr = create(theDevicePath, theSerialNumber);
    }
	}


	/**
	 * Returns device path for this usb object.
	 *
	 * @return String Device path for UPS
	 */
	public String getDevicePath() { return theDevicePath; }

	/**
	 * Returns serial number for UPS.
	 *
	 * @return String Serial number for UPS
	 */
	public String getSerialNumber() { return theSerialNumber; }


	/**
	 * Destroys the UsbUps object and clears all references.
	 */
	public void destroy() {

		if (theLibraryIsLoaded == true) {
			// A repeated call, such as an explicit destroy followed by finalize, passes 0 to the
			// native destroy.
			destroy(theNativeObjPtr);
			theNativeObjPtr = 0L;
		}
	}

	/**
	 * Opens communication to the UPS.
	 *
	 * @return boolean true if successful, false otherwise
	 */
	public boolean openPowerDevice() {
    // A false return also covers the case where the library is not loaded, so it does not by
    // itself mean the device refused.
    boolean ret_flag = false;

		if (theLibraryIsLoaded == true) {
			ret_flag = openPowerDevice(theNativeObjPtr);
		}

		return ret_flag;
	}


	/**
	 * Close communication to the UPS.
	 *
	 * @return boolean true if successful, false otherwise
	 */
	public boolean closePowerDevice() {
    boolean ret_flag = false;

		if (theLibraryIsLoaded == true) {
			ret_flag = closePowerDevice(theNativeObjPtr);
		}

		return ret_flag;
	}


	/**
	 * Indicates whether communication to the UPS is open.
	 *
	 * @return boolean true if open, false otherwise
	 */
	public boolean isPowerDeviceOpen() {
    boolean ret_flag = false;

		if (theLibraryIsLoaded == true) {
			ret_flag = isPowerDeviceOpen(theNativeObjPtr);
		}

		return ret_flag;
	}


	/**
	 * Gets the value of the specified path.
	 *
	 * @param aPath String path to value we want
	 * @param aType int value type
	 *
	 * @return Object data, or null if the native library is not loaded
	 */
	public Object get(String aPath, int aType) {
    Object ret_data = null;

		if (theLibraryIsLoaded == true) {
			ret_data = get(theNativeObjPtr, aPath, aType);
		}

		return ret_data;
	}


	/**
	 * Sets the value for the specified path.
	 *
	 * @param aPath String path to value we want
	 * @param aData String new value
	 * @param aType int value type
	 *
	 * @return true if set successfully; false, otherwise
	 */
	public boolean set(String aPath, String aData, int aType) {
    boolean ret_flag = false;

		if (theLibraryIsLoaded == true) {
			ret_flag = set(theNativeObjPtr, aPath, aData, aType);
		}

		return ret_flag;
	}


	/**
	 * Gets the specific endpoint value of the range for an object path.
	 *
	 * @param aPath String path to the object range
	 * @param anEndPoint int requested range endpoint
	 */
  public Object getRange(String aPath, int anEndPoint) {
    Object ret_data = null;

    if (theLibraryIsLoaded == true) {
			ret_data = getRange(theNativeObjPtr, aPath, anEndPoint);
		}

		return ret_data;
	}


	/**
	 * Sends a MicroLink message (a write) to the UPS.
	 *
	 * @return boolean true if sent, false otherwise
	 */
	public boolean writeMultiByteMessage(byte[] aMessage) {
    boolean ret_flag = false;

		if (theLibraryIsLoaded == true) {
			ret_flag = writeMultiByteMessage(theNativeObjPtr, aMessage);
		}

		return ret_flag;
	}

	/**
	 * Sends a one-byte MicroLink command (a row request) to the UPS.
	 *
	 * @return boolean true if sent, false otherwise
	 */
	public boolean writeSingleByteCommand(byte aCommand) {
    boolean ret_flag = false;

		if (theLibraryIsLoaded == true) {
			ret_flag = writeSingleByteCommand(theNativeObjPtr, aCommand);
		}

		return ret_flag;
	}

	/**
	 * Reads the MicroLink row that the UPS sends next.
	 *
	 * @return ByteBuffer the row as it came, or null if none came
	 */
	public ByteBuffer readMicrolinkRow() {
    ByteBuffer ret_row = null;

		if (theLibraryIsLoaded == true) {
			ret_row = readMicrolinkRow(theNativeObjPtr);
		}

		return ret_row;
	}

	/**
	 * Reads the next byte that the UPS sends on its MicroLink side, as it comes (an XMODEM answer).
	 *
	 * @param aMillis int milliseconds to wait for it
	 * @return int the byte, or -1 if none came
	 */
	public int readByte(int aMillis) {
    int ret_byte = -1;

		if (theLibraryIsLoaded == true) {
			ret_byte = readByte(theNativeObjPtr, aMillis);
		}

		return ret_byte;
	}



	@Override
	protected void finalize() {
		// Releases the native object if destroy() was never called. Finalization runs at an
		// unpredictable time, or not at all.
		destroy();
	}



  private native long create(String aDevicePath, String aSerialNumber);
  private native void destroy(long aNativeObjPtr);

  private native boolean openPowerDevice(long aNativeObjPtr);
  private native boolean closePowerDevice(long aNativeObjPtr);
  private native boolean isPowerDeviceOpen(long aNativeObjPtr);


  private native Object get(long aNativeObjPtr, String aPath, int aType);
  private native boolean set(long aNativeObjPtr, String aPath, String aData, int aType);
  private native Object getRange(long aNativeObjPtr, String aPath, int anEndPoint);
  private native boolean writeMultiByteMessage(long aNativeObjPtr, byte[] aMessage);
  private native boolean writeSingleByteCommand(long aNativeObjPtr, byte aCommand);
  private native ByteBuffer readMicrolinkRow(long aNativeObjPtr);
  private native int readByte(long aNativeObjPtr, int aMillis);


}
