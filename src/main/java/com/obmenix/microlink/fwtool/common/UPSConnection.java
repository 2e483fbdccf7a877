package com.obmenix.microlink.fwtool.common;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.microlinkengine.MicroLinkTranslator;
import com.obmenix.microlink.fwtool.microlinkengine.SlaveEngine;
import com.obmenix.microlink.fwtool.microlinkengine.Usage;
import com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicroLinkSlaveClient;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommParameters;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.CommParameters;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The common connection class for UPS device type.
 *
 */
public class UPSConnection implements ConnectionInterface {

	/**
	 * The SlaveEngine object.
	 */
	public SlaveEngine theSlaveEngine;
	/**
	 * The Callback Slave Update Client.
	 */
	public CallbackSlaveUpdateClient theClient;
	
	/**
	 * The VerifyserialPort object.
	 */
	public VerifySerialPort theSerialPortVerifier ;

	
	/**
	 * The verification flag.
	 */
	public boolean verificationflag = false;
	
	/**
	 * The status of firmware upgrade required or not.
	 */
	private boolean isFirmwareUpgradeRequired = false;

	/**
	 * The flag to check the row number.
	 */
	public boolean isSpecialRow = false;
	/**
	 * The status of authentication required or not.
	 */
	public boolean isAuthenticationRequired = false;
	/**
	 * The status of authentication success or fail.
	 */
	public boolean isAuthenticationSuccessful = false;
	
	/*The manual update of the UPS.*/
	public boolean isManualUpdateRequired = false;
	
	/**
	 * This flag determines whether to send only cadillac one file or xload.
	 */
	public boolean sendCadillaconefile = true;

	/**
	 * To block the input from the console.
	 */
	public boolean blockinput = false;

	/**
	 * The MicroLink device id.
	 */
	public int kMicrolinkId = 0;
	
	/**
	 * The Apparent power rating.
	 */
	public int kApparentPowerRating = 750;
	

	/**
	 * The serial port key.
	 */
	public String kSerialPortKey = "SerialPort";
	
	/**
	 * The protocol id.
	 */
	public String kProtocolID = "1";
	
	/**
	 * The serial port.
	 */
	private String kSerialPort = null;
	
	/**
	 * The automatic mode flag. 
	 */
	public boolean automatic = false;
	
	/**
	 * The communication parameter list.
	 */
	public String[] theCommParametersList ;
	/**
	 * The interface for getting the parameters of the power source.
	 */
	
	public ICommParameters theCommParameters;
	
	/**
	 * The status of device getting initialized or not.
	 */
	
	public boolean is_uLSlave_started = false;

	/**
	 * The current version of the firmware.
	 */
	private String[] currentVersion = new String[4];
	/**
	 * The new version of the firmware.
	 */
	private String[] newVersion = new String[4];
	/**
	 * The map to store the index and its equivalent name used.
	 */
	private Map<Integer, String> indexMap = new TreeMap<Integer, String>();
	
	/**
	 * The firmware file
	 */
	public File firmwareFile;
	
	/**
	 * The microlink Translator.
	 */
	public MicroLinkTranslator theMicroLinkTranslator = null;
	
	/**
	 * The listeners.
	 */
	private Vector<ProgressListener> m_listeners = new Vector<ProgressListener>();
	/**
	 * VerifyFileCompatibility object.
	 */
	private VerifyFileCompatibility fileCompatible = null;

	FileXferMechanism theFileXferMechanism = FileXferMechanism.UNKNOWN;
	private boolean fileSkipEnabled = true;
	
	/* Bit Mask for enabling File Skip */
	private static final int ENABLEDFILESKIPMASK = 0x80;
	
	/* Supported UPS baudrate flag based on the FileTransferSetting bit map */
	private int upsBaudrate = 1;
	
	// The lost connection flag.
	public boolean lostConnection;
	// The file containing the xload revision notes and their corresponding index.
	public File revNoteFile = null;
	// The String containing the SKU and other details.
	public String kSkuStr = "";
	// The SKU and their corresponding encryption keys.
	public Map<String, String> skuEncMap = new HashMap<String, String>();
	// The access control mechanism id to be prompted.
	public int accessControlMechanismId = 0; 
	/**
	 * Constructor for UPSConnection class.
	 */
	protected UPSConnection() {
		theFileXferMechanism = FileXferMechanism.UL_OVER_SERIAL;
		getCallback() ;
	}

	/**
	 * Description: Initializes SlaveEngine object and sets the serial port property,
	 * searching each given port for a device.
	 * 
	 * @param comport
	 * @return boolean
	 */

	public boolean initSlaveEngine(ArrayList<String> comport) {
		
		theCommParametersList = new String[] { kSerialPortKey };

		theCommParameters = new CommParameters(kProtocolID, theCommParametersList);

		FWToolApp.theLogger.debugMsg("Available Serial Ports: " + comport);
		if (comport != null) {
			float progress = 40.0F/comport.size();
			float beginValue = 0;
			for (int i = 0; i < comport.size(); i++) {
				if (comport.get(i) != null) {
					is_uLSlave_started = false;
					this.setkSerialPort(comport.get(i));
					FWToolApp.theLogger.debugMsg("searching for device on the port : "
							+ this.getkSerialPort());
					updateStatus(MessageFormat.format(Messages.getString("UPSConnection.3"),comport.get(i)), beginValue);
					this.theCommParameters.setCommProperty(kSerialPortKey, this.getkSerialPort());
					try {
						// The engine that this one replaces lets go of the port.
						if (theSlaveEngine != null) {
							theSlaveEngine.stopSlaveEngine();
						}
						theSlaveEngine = new SlaveEngine(theClient, null, new ComponentID("FWTool"));
						theSlaveEngine.startSlaveEngine(theCommParameters,null);
						Thread.sleep(3000L);

						FWToolApp.theLogger.debugMsg("Waiting for device detection on "
								+ this.getkSerialPort());
						int count = 0;
						int lostConnCount = 0;
						float increment = progress/FWToolConstants.microlinkClientConnectTimeout;
						while ((!is_uLSlave_started) && (count <= 46) && (lostConnCount<10)) {
								FWToolApp.theLogger.debugMsg(".");
								count++;
								try {
										Thread.sleep(1000L);
								} catch (InterruptedException e) {
										FWToolApp.theLogger.debugMsg("InterruptException "+e.getMessage());
								}
								updateStatus(MessageFormat.format(Messages.getString("UPSConnection.3"),this.getkSerialPort()),((beginValue + (increment * count))));
								if (lostConnection) {
									lostConnCount++;
								}
						}

						if (this.is_uLSlave_started) {
							FWToolApp.theLogger.debugMsg("Found a device on "+ this.getkSerialPort());
							updateStatus(MessageFormat.format(Messages.getString("UPSConnection.11"),this.getkSerialPort()));
							break;
						} else {
							FWToolApp.theLogger.debugMsg("Could not detect device");
							try {
								theSlaveEngine.stopSlaveEngine();
							} catch (Exception e) {
								FWToolApp.theLogger.debugMsg("exception in terminating slave engine");
							}
							 updateStatus(MessageFormat.format(Messages.getString("UPSConnection.9"), this.getkSerialPort()));
						}
					} catch (Exception e) {
						FWToolApp.theLogger.errorMsg("Error starting slave engine");
						if(theSlaveEngine!=null)
							theSlaveEngine.stopSlaveEngine();
						 updateStatus(MessageFormat.format(Messages.getString("UPSConnection.13"),this.getkSerialPort()));
					}
					beginValue+= progress;
				} else {
					FWToolApp.theLogger.errorMsg("The comport value is null ");
				}
			}
			return is_uLSlave_started;
		} else {
			return false;
		}
	}

	/**
	 * Function to check whether the UPS device is compatible with the tool.
	 * 
	 * @return boolean
	 * @throws DeviceNotSupportedException
	 */
	public boolean isCompatible() {
		boolean ret = true;
		/* Check if the Device is valid */
		try {
			VerifyUPSCompatibility v = new VerifyUPSCompatibility();
			v.isUPSUpdateSupported();
		} catch (DeviceNotSupportedException e) {
			ret = false;
			FWToolApp.theLogger.debugMsg("Device Invalid:"	+ e);
			switch (e.getReasonforexception()) {
				case 1:	 FWToolApp.theLogger.debugMsg(e.getMessage());
							break;
				case 2:	 FWToolApp.theLogger.debugMsg(e.getMessage());
							break;
				case 3:	 FWToolApp.theLogger.debugMsg(e.getMessage());
							break;
				default: FWToolApp.theLogger.debugMsg("some error while proceeding");
			}
			
			throw new DeviceNotSupportedException(Messages.getString("UPSConnection.17"));
		}

		return ret;
		
	}

	/**
	 * Function to check whether the provided file is compatible with the tool.
	 * The check is done by verifying the Image type and compatibility.
	 * 
	 * @param ff
	 *            - the FirmWare File
	 * @return boolean
	 * 
	 * @throws Exception
	 */
	public boolean isFileCompatible(final File ff) throws Exception {
		return isFileCompatible(ff, true);
	}

	/**
	 * Function to check whether the provided file is compatible with the tool.
	 * The check is done by verifying the Image type and compatibility. It is also 
	 * used to get the map containing index and corresponding names of the file.
	 * 
	 * @param ff - the FirmWare File
	 * @param isFileCreationRequired - passed on to the file verification; errors are rethrown only when true.
	 * @return boolean - true if file is compatible else false.
	 * 
	 * @throws Exception
	 */
	public boolean isFileCompatible(final File ff, final boolean isFileCreationRequired) throws Exception {
		/* Check if the file is compatible with the tool */
		boolean ret_Val = true;
		if (ff != null) {
			try {
				if (isFileCreationRequired) {
					this.fileCompatible = new VerifyFileCompatibility(ff, isFileCreationRequired);
				} else {
					this.fileCompatible = new VerifyFileCompatibility(ff);
				}
				//Get the XLOAD encrypt file index with the names used.
				setIndexMap(this.fileCompatible.getMapIndex());
				this.firmwareFile = ff;
			} catch (Exception e) {
				ret_Val = false;
				FWToolApp.theLogger.debugMsg(e.getMessage());
				if (isFileCreationRequired) {
					FWToolApp.theLogger.debugMsg("File Invalid:" + e);
					if (e instanceof InvalidImageFileException) {
						switch (((InvalidImageFileException) e)
								.getReasonforexception()) {
						case 1:
							FWToolApp.theLogger.debugMsg(e
									.getMessage());
						case 2:
							FWToolApp.theLogger.debugMsg(e
									.getMessage());
							break;
						case 3:
							break;
						case 4:
							FWToolApp.theLogger.debugMsg(e
									.getMessage());
						case 5:
							FWToolApp.theLogger.debugMsg(e
									.getMessage());
						case 6:
							FWToolApp.theLogger.debugMsg(e
									.getMessage());
							throw new InvalidImageFileException(
									Messages.getString("UPSConnection.21"));
						default:
							return ret_Val;
						}
						FWToolApp.theLogger.debugMsg(e.getMessage());
						throw new InvalidImageFileException(
								Messages.getString(""));
					} else {
						FWToolApp.theLogger.debugMsg(e.getMessage());
						throw e;
					}
				}
			}
		}
		return ret_Val;
	}

	/**
	 * @return true if the verified file is of version two, else false
	 */
	public boolean isFileVersiontwo() {
		if (fileCompatible != null) {
			return fileCompatible.isVersiontwo();
		}
		return false;
	}

	public boolean connect() throws Exception {
		FWToolApp.theLogger.debugMsg("UPSConnection.connect() ");
		verifySerialPort();
		if (theSerialPortVerifier.getListData() != null) {
			return initSlaveEngine(theSerialPortVerifier.getListData());
		} else {
			FWToolApp.theLogger.debugMsg("UPSCompatibilityPanelDsrc run(): No Ports");
			return false;
		}
	}

	public IMicroLinkSlaveClient getCallback() {

		if(theClient==null) {
			theClient = new CallbackSlaveUpdateClient(this);
			return theClient;
		} else {
			return theClient;
		}

	}
	
	public char[] getData(String usage) {
		return theClient.getData(usage);
	}
	
	public int getUsageData(String usage) {
		int fileTransferSetting = 0;
		char[] usageData = this.getData(usage);
		String usageDataString = "";
		if(usageData!=null)
		{
			usageDataString = new String(usageData);
			FWToolApp.theLogger.debugMsg("resp of command : "+usageDataString);
		} 
		byte [] usageDataBytes = usageDataString.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		if(usageDataBytes.length ==2)
		{
			fileTransferSetting =UtilType.unsignedTwoByteArrayToInt(usageDataBytes);
		}
		else if(usageDataBytes.length ==4)
		{
			fileTransferSetting =UtilType.unsignedBytesToInt(usageDataBytes);
		}
		
		return fileTransferSetting;
	}
	
	public boolean verifySerialPort() throws Exception {

		theSerialPortVerifier = new VerifySerialPort();
		if (theSerialPortVerifier.listData.size() == 0){
			FWToolApp.theLogger.debugMsg("No COM port found");
			throw (new Exception("No COM port found"));
		}
		else {
			return false;
		}
	}
	public int getCommState()
	{
		return theClient.getCommState();
	}
	public Usage getUsage(String usage) {
		return theClient.getUsage(usage);
	}

	public Map<String, Usage> getUsages() {
		return theClient.getUsages();
	}
	public boolean writeData(Usage u, char[] data) {
		return theClient.writeData(u, data);
	}

	public String[] getCurrentVersion() {
		FWToolApp.theLogger.debugMsg("getCurrentVersion()"+currentVersion);
		return currentVersion;
	}

	public void setCurrentVersion(final String[] versionFromDevice) {
		this.currentVersion = versionFromDevice;
	}

	/**
	 * @return the newVersion
	 */
	public String[] getNewVersion() {
		return newVersion;
	}

	/**
	 * @param newversionToDevice
	 *            the newVersion to set
	 */
	public void setNewVersion(final String[] newversionToDevice) {
		this.newVersion = newversionToDevice;
	}

	/**
	 * Checks the status of output state.
	 */
	public boolean isUPSOutputOn() {
		boolean retVal = false;
		int kOutputOffMask = 0x10;
		int kUPSStatus = 0;

		if (is_uLSlave_started) {
			
			kUPSStatus = getUsageData("2:4.A");
			retVal = (kUPSStatus & kOutputOffMask) == 0;
			FWToolApp.theLogger.debugMsg("UPS output On:" + retVal);
		}
		
		return retVal;
	}
	
	public void setAccessControlPromptRequired(int accessId){
		this.accessControlMechanismId = accessId; 
	}
	
	/**
	 * The function to check whether the UPS output is on from battery.
	 * @return true - If the UPS status shows output on from battery else false.
	 */
	public boolean isUPSOutputOnFromBattery() {
		boolean retVal = false;
		int kOnBatteryMask = 0x04;
		int kUPSStatus = 0;
		FWToolApp.theLogger.debugMsg("isUPSOutputOnFromBattery:");
		if (is_uLSlave_started) {
			
			kUPSStatus = getUsageData("2:4.A");
			retVal = (kUPSStatus & kOnBatteryMask) != 0;
			FWToolApp.theLogger.debugMsg("UPS output On From Battery:" + retVal);
		}
		return retVal;
	}

	 public boolean isUpdateWithOutputOnSupported() {
		boolean retWithOutputOnSupported = false;
		
		int fwUploadXmodemMask = 0x04;
		int fwInstallMask = 0x20;
		long updateOutputOn = 0;
		Usage transfertomastercommand =null;
		Integer[] idsHavingWrongBitmap = {1001,1002,1010,1013,1014,1026};
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ids.addAll(Arrays.asList(idsHavingWrongBitmap)); 
		FWToolApp.theLogger.debugMsg("isUpdateWithOutputOnSupported");
		if (is_uLSlave_started && !(ids.contains(kMicrolinkId))) {
			transfertomastercommand = getUsage("2:4.8.3C");
			if(transfertomastercommand!=null)
			{
				updateOutputOn = getUsage("2:4.8.3C").getBitMask();
			}
			else
			{
				FWToolApp.theLogger.debugMsg("Degub3: FileTransferToMasterCommand_BF is NULL. as such assuming Output On supported");
				retWithOutputOnSupported = true;
			
			}
			FWToolApp.theLogger.debugMsg("Degub2: FileTransferToMasterCommand_BF BitMask"+updateOutputOn);
			if (transfertomastercommand != null)
				retWithOutputOnSupported = (updateOutputOn&fwUploadXmodemMask)!=0 && (updateOutputOn&fwInstallMask)!=0; 
			FWToolApp.theLogger.debugMsg("Debug3: UPS upgrade with output on supported:" + retWithOutputOnSupported);
		} 

		return retWithOutputOnSupported;
	}

	 /* Function to check whether the update is installed as soon as it arrives */
	public boolean isUpdateAsArrives(){
		if ( (null != getUsage("2:4.2C.C4")) || (null != getUsage("2:4.2C[0].C4"))){
			return false;
		} else {
			return true;
		}
	}
	
	

	/* Function to check if UPS file system has been updated successfully after the reset */
	public boolean isFileSystemUpdateInstalled(){
		int fwValidMask = 0x01;
		boolean updateSuccess = false;
		updateSuccess = is_uLSlave_started && ((getUsageData("2:4.2C.C4") ^ fwValidMask) == 0
												|| (getUsageData("2:4.2C[0].C4") ^ fwValidMask) == 0
												|| (getUsageData("2:4.2C[1].C4") ^ fwValidMask) == 0);
		FWToolApp.theLogger.debugMsg("FileSystemStatus_BF test returns: " + updateSuccess);
		
		return updateSuccess;
	}
	
	public boolean isOutputOffNeeded() {
		boolean retOutputOff = false;
		// returns true 
		// 1. if UPS output is on and
		// 2. not supporting update with output on,
		// or if the UPS output is on from battery.
		retOutputOff = isUPSOutputOn() && !(isUpdateWithOutputOnSupported());
		
		if (isUPSOutputOnFromBattery()) {
			retOutputOff = true;
		} 
		FWToolApp.theLogger.debugMsg("UPS output off needed:" + retOutputOff);
		
		return retOutputOff;
	}

	public boolean getrealappCurrent() {
		boolean retVal = true;
		int kApparentPower = 0;
		int kRealpower = 0;

		String apparentPowerString = "0";
		String realPowerString = "0";
		
		if(is_uLSlave_started) {
			char[] apparentPowerData = this.getData("2:4.7.49");
			char[] realPowerData = this.getData("2:4.7.28");
			if(apparentPowerData!=null)
				apparentPowerString = new String(apparentPowerData);
			if(realPowerData!=null)
				realPowerString = new String(realPowerData);
			kApparentPower = UtilType.unsignedTwoByteArrayToInt(apparentPowerString.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
			kRealpower = UtilType.unsignedTwoByteArrayToInt(realPowerString.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));

			if((kApparentPower == 0) && (kRealpower == 0)){
				retVal = false;
			} else {
				retVal = true;
			}			
		}
		FWToolApp.theLogger.debugMsg("OutputLoaded:" + retVal);
		return retVal;
	}
	public int getKApparentPowerRating()
	{
		String ratingString = "750";
			if(is_uLSlave_started) {
				char[] rating = this.getData("2:4.7.2B"); 
				if(rating!=null)
					ratingString = new String(rating);
			 
				byte[] ratingBytes = ratingString.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		
				UtilType.byteArrayToHexString(ratingString.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
		
				this.setKApparentPowerRating(UtilType.unsignedTwoByteArrayToInt(ratingBytes));
				
			}
		return kApparentPowerRating;
	}

	public int getFileTransferSourceSetting(){
		int retVal = 0;
		
		if (is_uLSlave_started) {
			retVal = getUsageData("2:4.8.3:D1");
			FWToolApp.theLogger.debugMsg("The File Transfer Source Setting:"+retVal);
		}
		return retVal;
	}
	
	/**
	 * Function to get the current UPS model.
	 */
	public String getUpsNamePrefix() {
		String upsFamilyName = "SRT";
		if (is_uLSlave_started) {
			char[] skuname = this.getData("2:4.9.42");
			if(skuname!=null)
				upsFamilyName = new String(skuname);
		}
		return upsFamilyName.substring(0, 3);
	}

	/**
	 * Function to set the apparent power rating.
	 * @param setThis
	 */
	public void setKApparentPowerRating(int setThis) {
		if((setThis > 65535) || (setThis < 0)){
			kApparentPowerRating = 750;
		} else {
			kApparentPowerRating = setThis;
		}
	}
	
	public MicroLinkTranslator getTheMicroLinkTranslator() {
		if (theSlaveEngine!=null) {
			theMicroLinkTranslator = theSlaveEngine.getTheMicroLinkTranslator();
		}
		return theMicroLinkTranslator;
	}
	
	
	/**
	 * Description:Mechanism to implement the Listener for Listening the events from the Slave engine
	 */
		
		public void addProgressListener(final ProgressListener listener) {
			m_listeners.addElement(listener);
		}
		
		public void removeProgressListener(final ProgressListener listener) {
			m_listeners.removeElement(listener);
		}
		
		public void updateStatus(final String status) {
			for (int k = 0; k < m_listeners.size(); k++) {
				ProgressListener listener = m_listeners.elementAt(k);
				listener.updateStatus(status);
			}
		}
		
		public void updateStatus(final String status, final float progress) {
			for (int k = 0; k < m_listeners.size(); k++) {
				ProgressListener listener = m_listeners.elementAt(k);
				listener.updateStatus(status, progress);
			}
		}
		public void updateStatus(final String status, final int index, final String filename) {
			for (int k = 0; k < m_listeners.size(); k++) {
				ProgressListener listener = m_listeners.elementAt(k);
				listener.updateStatus(status, index, filename);
			}
		}
		public boolean isFirmwareUpgradeRequired() {
			return isFirmwareUpgradeRequired;
		}
		public void setFirmwareUpgradeReqired(boolean isFirmwareUpgradeRequired) {
			this.isFirmwareUpgradeRequired = isFirmwareUpgradeRequired;
		}
		
		public String getkSerialPort() {
			return kSerialPort;
		}
		public void setkSerialPort(final String kSerialPort) {
			this.kSerialPort = kSerialPort;
		}

		public DeviceType getDeviceType() {
			return DeviceType.UPS;
		}

		public FileXferMechanism getFileXferMechanism(){
			return this.theFileXferMechanism;
		}
		
		public Map<Integer, String> getIndexMap() {
			return indexMap;
		}


		/**
		 * Sets the indexMap to the passed parameter
		 * @param indexMap the indexMap to set
		 */
		public void setIndexMap(final Map<Integer, String> indexMap) {
			this.indexMap = indexMap;
		}
		
		
		public Map<String, String> getSkuEncMap() {
			return skuEncMap;
		}

		public void setSkuEncMap(final Map<String, String> skuEncMap) {
			this.skuEncMap = skuEncMap;
		}
		 
		  public int getFileTransferSetting(){
		    	int fileTransferSetting = 0x1;
		    	fileTransferSetting =  getUsageData("2:4.8.3E");
		    	return fileTransferSetting;
		    }
		  
			public int getSupportedFileTransferSetting(){
				int transferSettingBitMask = 0x1;
				Usage transferSetting = getUsage("2:4.8.3E");
				if (transferSetting == null) {
					return transferSettingBitMask;
				}

				FWToolApp.theLogger.debugMsg("bitmask for FileTransferSetting_BF: " + 
						Long.toBinaryString(transferSetting.getBitMask()) + "(" + Long.toHexString(transferSetting.getBitMask()) + ")");
				
				if (transferSetting.getSize() <= 2) {
					transferSettingBitMask = (int) transferSetting.getBitMask();
				} else {
					FWToolApp.theLogger.errorMsg("bitmask size greater than expected 2 bytes, set default bitmask: " +
							+ transferSettingBitMask);
				} 
				return transferSettingBitMask;
			}
			  
		  public boolean isFileSkipSupported(){
		    	boolean fileSkipSupported = false;
		    	fileSkipSupported = (((getSupportedFileTransferSetting() & ENABLEDFILESKIPMASK) != 0) ? (true) : (false));		    	
		    	return fileSkipSupported;
		    }
		  
		  /**
		   * This function returns the UPS Baudrate which is supported by UPS.
		   * Note: Baudrate returned by this function is used for microlink communication.
		   * @return UPS baudrate
		   */
		  public int getSupportedBaudrateForMicrolink(){
			  return this.upsBaudrate;
		  }
		  
		  /**
		   * This function returns the appropriate UPS Baudrate for xmodem communication.
		   * 9600 is returned when the supported baudrate flag is not mapped.
		   * @return UPS baudrate for XMODEM transfer.
		   */
		  public int getSupportedBaudrateForXMODEM(){
			  int baudrate = 9600;
			  
			  // Create mapping for UPS supported Baudrate.
			  final Map<Integer, Integer> baudMap = new HashMap<Integer, Integer>();
			  baudMap.put(0x01, 9600);
			  baudMap.put(0x02, 2400);
			  baudMap.put(0x04, 4800);
			  baudMap.put(0x08, 19200);
			  baudMap.put(0x10, 38400);
			  baudMap.put(0x20, 57600);
			  baudMap.put(0x40, 115200);
				
			  // If the baudrate is available in mapping.
			  if(baudMap.containsKey(this.upsBaudrate)){
				  baudrate = baudMap.get(this.upsBaudrate); 
			  }
			  
			  return baudrate;
		  }
		  
		  public char[] getFileTransferSettingForUps(){
			  int fileTransferSetting = 0x81;
			  char[] transferSettingData = new char[2];
			  transferSettingData[1] = '\u0001';
			  
			  // Using the supported UPS baudrate as the base setting.
			  fileTransferSetting = this.upsBaudrate;
			  
			  // Setting the Skip Bit for Depending as per the user choice/GUI.
			  if(fileSkipEnabled && isFileSkipSupported()){
				  fileTransferSetting |= ENABLEDFILESKIPMASK;
			  }
			  
			  // Setting Data
			  transferSettingData[1] = (char) fileTransferSetting; 
			  
			  FWToolApp.theLogger.debugMsg("File skip supported by UPS: " + isFileSkipSupported() + ", by FUW: "
					  		+ fileSkipEnabled + ", UPS FileTransferSetting_BF: " + new String (transferSettingData));
			  
			  
			  return transferSettingData;
		  }
		  
		  /**
		   * This function fetches the bitmask of Usage "2:4.8.3E" and based on them sets the baudrate
		   * usage. We don't keep track of File Skip feature and its compatibility here. We just 
		   * communicate the bitmask which is supported by UPS.
		   */
		  public void setSupportedUpsBaudrate(){
			  // Ignoring the Fileskip bit.
			  int invertedFileSkipBit = 0xFFFFFF7F;
			  int baudrateSetting = getSupportedFileTransferSetting() & invertedFileSkipBit; 
			  
			  /**
			   * Keep only the highest supported baudrate flag of the bit map.
			   */
			  this.upsBaudrate = Integer.highestOneBit(baudrateSetting);
			  
			  FWToolApp.theLogger.debugMsg("Set supported UPS baud rate usage to 0x" + Integer.toHexString(this.upsBaudrate));			  
		  }

		/**
		 * Function to get the access control mechanism ID to be prompted.
		 * @return the AccessControl Mechanism Id.
		 */
		public int getAccessControlPromptId() {
			return accessControlMechanismId;
		}

}
