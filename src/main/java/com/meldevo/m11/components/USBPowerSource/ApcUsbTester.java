/*
 * A command-line tool that enumerates USB power devices, fetches the first one listed by its
 * serial number, opens it and runs one action chosen by the first argument. The actions are a full
 * read of every mapped OID, a fixed sequence of writes to configuration or test OIDs, or an
 * endless poll of a fixed set of OIDs. Each read or write looks up the OID's USBRecord in the
 * table that OIDTableLoader builds through the inner TesterDeviceTranslator. It then calls UsbUps
 * get or set with the record's path and type, applying the record's converter when there is one.
 * getDevice also leaves each value it reads in the shared field theCurrValue, which pollDevice
 * collects for pollEvaluate, and pollEvaluate reads the action code from theTestType.
 */
package com.meldevo.m11.components.USBPowerSource;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.VariableBinding;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.DeviceDoesNotExistException;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConverter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.ds.environment.contacts.ContactPosition1;
import com.meldevo.m11.ds.environment.contacts.ContactPosition2;
import com.meldevo.m11.ds.environment.contacts.ContactPosition3;
import com.meldevo.m11.ds.environment.contacts.ContactPosition4;
import com.meldevo.m11.ds.environment.humidity.HumidityProbe1;
import com.meldevo.m11.ds.environment.humidity.HumidityProbe2;
import com.meldevo.m11.ds.environment.temperature.TempProbe1;
import com.meldevo.m11.ds.environment.temperature.TempProbe2;
import com.meldevo.m11.ds.powersource.battery.InternalBatteryTemp;
import com.meldevo.m11.ds.powersource.configuration.DelayBeforeReboot;
import com.meldevo.m11.ds.powersource.configuration.DelayBeforeShutdown;
import com.meldevo.m11.ds.powersource.configuration.DelayBeforeStartup;
import com.meldevo.m11.ds.powersource.device.DeviceID1;
import com.meldevo.m11.ds.powersource.device.DeviceID2;
import com.meldevo.m11.ds.powersource.diagnostics.TestState;
import com.meldevo.m11.ds.powersource.identification.DeviceID;
import com.meldevo.m11.ds.powersource.input.InputLineFailCause;
import com.meldevo.m11.ds.powersource.output.OutputLineLoad;
import com.meldevo.m11.ds.powersource.state.ACPresent;
import com.meldevo.m11.ds.powersource.state.BatteryNeedsReplacing;
import com.meldevo.m11.ds.powersource.state.BatteryPresent;
import com.meldevo.m11.ds.powersource.state.Discharging;
import com.meldevo.m11.ds.powersource.state.LowRuntime;
import com.meldevo.m11.ds.powersource.state.VoltageNotRegulated;
import com.meldevo.m11.ds.powersource.state.usb.Overload;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class ApcUsbTester {
    
   private static void output(String aMsg) {
      System.out.println(aMsg);
   }
    
   /**
    * Runs on a fresh instance, because the action code and the self-test counter are instance
    * fields shared by the helper methods.
    */
   public static void main(String[] args) {
		
      ApcUsbTester aut = new ApcUsbTester();
      aut.main_app(args);
   }
    
   /**
    * Holds the action code from 0 to 15 that main_app chose; pollEvaluate does its work only when
    * the code is 14.
    */
   private int theTestType = 0;
        
   /**
    * Only args[0] is examined, and it is matched case-insensitively against the bare letters,
    * without a leading dash. The branches only pick a code; the switch further down binds each
    * code to an action.
    */
   public void main_app(String[] args) {
        
      ApcUsb usb_obj = new ApcUsb();
      int test_type = 0;
        
      // With no argument the usage text is printed and test_type stays 0, so the full read runs.
      if (args.length == 0) {
         output("No Test Argument - performing read");
         output("Arguments are: r-read, s-selftest, c-calibration, -st-turnoff -ss-sleep -sp sleep on battery -cs cancel shutdown -cc cancel calibration -h poll humidity -t poll temperature -n1 dev name JohnSmth -n2 dev name MaryL -mc poll contacts -ol poll load -ts poll TestState -ps PresentStatus");
      }
      else if (args[0].equalsIgnoreCase("ps")) {
         test_type = 15;
      }
      else if (args[0].equalsIgnoreCase("ts")) {
         test_type = 14;
      }
      else if (args[0].equalsIgnoreCase("ol")) {
         test_type = 13;
      }
      else if (args[0].equalsIgnoreCase("mc")) {
         test_type = 12;
      }
      else if (args[0].equalsIgnoreCase("n2")) {
         test_type = 11;
      }
      else if (args[0].equalsIgnoreCase("n1")) {
         test_type = 10;
      }
      else if (args[0].equalsIgnoreCase("t")) {
         test_type = 9;
      }
      else if (args[0].equalsIgnoreCase("h")) {
         test_type = 8;
      }
      else if (args[0].equalsIgnoreCase("st")) {
         test_type = 3;
      }
      else if (args[0].equalsIgnoreCase("sp")) {
         test_type = 7;
      }
      else if (args[0].equalsIgnoreCase("ss")) {
         test_type = 6;
      }
      else if (args[0].equalsIgnoreCase("cs")) {
         test_type = 4;
      }
      else if (args[0].equalsIgnoreCase("cc")) {
         test_type = 5;
      }
      else if (args[0].equalsIgnoreCase("s")) {
         test_type = 1;
      }
      else if (args[0].equalsIgnoreCase("c")) {
         test_type = 2;
      }
      else if (args[0].equalsIgnoreCase("r")) {
         test_type = 0;
      }
      else {
         // An unmatched argument also leaves test_type at 0, so it falls back to the full read.
         output("Bad Test Argument - performing read");
         output("Arguments are: r-read, s-selftest, c-calibration, -st-turnoff -ss-sleep -sp sleep on battery -cs cancel shutdown -cc cancel calibration -h poll humidity -t poll temperature -n1 dev name JohnSmth -n2 dev name MaryL -mc poll contacts -ol poll load -ts poll TestState -ps PresentStatus");
      }
      // Stored in the field so that pollEvaluate, called from deep inside pollDevice, can tell
      // which poll is running.
      theTestType = test_type;

      // The device list is reset both before enumeration and again at the end of main_app, after
      // every outcome that the catch below handles.
      usb_obj.resetPowerDeviceList();
      output("device count=" + usb_obj.enumPowerDevices());
        
      // Only the first device's serial number is used, and that device is fetched again by that
      // number. If the list is empty or getPowerDevice throws DeviceDoesNotExistException, ups_obj
      // stays null and "NOT found" is printed.
      Vector ret_list = usb_obj.getAllDevices();
      UsbUps ups_obj = null;
        
      if (ret_list.size() > 0) {
         String prime_sn = ((UsbUps)ret_list.firstElement()).getSerialNumber();
         output("retrieving " + prime_sn);
            
         try {
            ups_obj = usb_obj.getPowerDevice(prime_sn); 
         }
         catch (DeviceDoesNotExistException e1) {
         }
      }
        
      try {
            
         if (ups_obj != null) {
            output("found");
            output("dev path=" + ups_obj.getDevicePath());
                
            // Nothing is read or written unless the open succeeds. An exception from an action
            // jumps to the outer catch, which skips closePowerDevice.
            if (ups_obj.openPowerDevice()) {
               output("open");
                    
               switch (test_type) {
               // Cases 8, 9 and 12 to 15 poll in a loop that ends only when an exception inside
               // pollDevice stops it; after that, pollDevice returns and the device is closed.
               case 0:
                  walkDevice(ups_obj);
                  break;

               case 1: 
                  selfTest(ups_obj);
                  break;
                                
               case 2: 
                  batteryCalibration(ups_obj);
                  break;
                        
               case 3: 
                  turnOff(ups_obj);
                  break;
                            
               case 4: 
                  cancelShutdown(ups_obj);
                  break;
                        
               case 5: 
                  cancelCalibration(ups_obj);
                  break;

               case 6: 
                  sleep(ups_obj);
                  break;
                
               case 7: 
                  powerReturn(ups_obj);
                  break;
                
               case 8: {
                  String[] hum = new String[2];
                  hum[0] = HumidityProbe1.kOid.toString();
                  hum[1] = HumidityProbe2.kOid.toString();
                  pollDevice(ups_obj, hum);
                  }
                  break;
            
               case 9: {
                  String[] tmp = new String[2];
                  tmp[0] = TempProbe1.kOid.toString();
                  tmp[1] = TempProbe2.kOid.toString();
                  pollDevice(ups_obj, tmp);
                  }
                  break;
            
               // writeName splits the name into two four-character halves, so it needs at least
               // eight characters; the second name is padded with spaces to reach eight.
               case 10:
                  writeName(ups_obj, "JohnSmth");
                  break;
            
               case 11:
                  writeName(ups_obj, "MaryL   ");
                  break;
            
               case 12: {
                  String[] pos = new String[4];
                  pos[0] = ContactPosition1.kOid.toString();
                  pos[1] = ContactPosition2.kOid.toString();
                  pos[2] = ContactPosition3.kOid.toString();
                  pos[3] = ContactPosition4.kOid.toString();
                  pollDevice(ups_obj, pos);
                  }
                  break;
            
               case 13: {
                  String[] thres = new String[2];
                  thres[0] = OutputLineLoad.kOid.toString();
                  thres[1] = InternalBatteryTemp.kOid.toString();
                  pollDevice(ups_obj, thres);
                  }
                  break;
            
               // The order is fixed, because pollEvaluate reads the values by position: index 0 as
               // an Integer, indexes 1 and 2 as Booleans and index 3 as a String.
               case 14: {
                  String[] test = new String[4];
                  test[0] = TestState.kOid.toString();
                  test[1] = Discharging.kOid.toString();
                  test[2] = ACPresent.kOid.toString();
                  test[3] = InputLineFailCause.kOid.toString();
                  pollDevice(ups_obj, test);
                  }
                  break;
            
               // The values are only printed: pollEvaluate does nothing here, because theTestType
               // is 15.
               case 15: {
                  String[] status = new String[7];
                  status[0] = Discharging.kOid.toString();
                  status[1] = ACPresent.kOid.toString();
                  status[2] = Overload.kOid.toString();
                  status[3] = LowRuntime.kOid.toString();
                  status[4] = BatteryNeedsReplacing.kOid.toString();
                  status[5] = BatteryPresent.kOid.toString();
                  status[6] = VoltageNotRegulated.kOid.toString();
                  pollDevice(ups_obj, status);
                  }
                  break;
               
               // Each code set above has its own case, so this branch is reached only if a new
               // code is added without a case.
               default:
                  output("Bad Test Case=" + test_type);
                  break;
               }
                    
               ups_obj.closePowerDevice();
            }
            else {
               output("open failed");
            }
         }
         else {
            output("NOT found");
         }
      }
      catch (Exception e0) {
         output("Unknown Exception:" + e0.toString());
      }
        
      usb_obj.resetPowerDeviceList();
   }
    
   /**
    * Writes characters 0 to 3 to DeviceID1 and characters 4 to 7 to DeviceID2, then reads DeviceID
    * back and prints it. For example, "ABCDEFGH" writes "ABCD" and then "EFGH". A name shorter
    * than eight characters makes substring throw before anything is written, and characters after
    * the eighth are ignored.
    */
   private void writeName(UsbUps ups_obj, String name_str) {
      ObjectId m11_oid = null;
      Object set_obj = null;

      m11_oid = DeviceID1.kOid;
      set_obj = name_str.substring(0, 4);
      setDevice(ups_obj, m11_oid, set_obj);
      m11_oid = DeviceID2.kOid;
      set_obj = name_str.substring(4, 8);
      setDevice(ups_obj, m11_oid, set_obj);
      m11_oid = DeviceID.kOid;
      
      USBRecord req_rec = null;
      // Each helper builds its own translator, so the OID table is loaded again on every call.
      TesterDeviceTranslator tdt = new TesterDeviceTranslator(ups_obj);
      HashMap usb_request_table = tdt.getOIDTable();

      try {
         req_rec = (USBRecord)usb_request_table.get(m11_oid.toString());
            
         if (req_rec == null) {
            output(m11_oid.toString() + "-" + "no USBRecord found!");
         }
         else {
            output(getDevice(ups_obj, m11_oid.toString(), req_rec));
         }
      }
      catch (Exception ge2) {
         output(m11_oid.toString() + "-" + req_rec.getPath() + "-" + "no value available");
      }
   }

   /**
    * Writes 0 and then 1 to TestState as two separate setDevice calls, and each call prints its
    * own result line. batteryCalibration and cancelCalibration follow the same pattern, with 2 and
    * 3 as the second value.
    */
   private void selfTest(UsbUps ups_obj) {
      ObjectId m11_oid = TestState.kOid;
      Object set_obj = new Integer(0);
      setDevice(ups_obj, m11_oid, set_obj);
      set_obj = new Integer(1);
      setDevice(ups_obj, m11_oid, set_obj);
   }
    
   private void batteryCalibration(UsbUps ups_obj) {
      ObjectId m11_oid = TestState.kOid;
      Object set_obj = new Integer(0);
      setDevice(ups_obj, m11_oid, set_obj);
      set_obj = new Integer(2);
      setDevice(ups_obj, m11_oid, set_obj);
   }

   private void cancelCalibration(UsbUps ups_obj) {
      ObjectId m11_oid = TestState.kOid;
      Object set_obj = new Integer(0);
      setDevice(ups_obj, m11_oid, set_obj);
      set_obj = new Integer(3);
      setDevice(ups_obj, m11_oid, set_obj);
   }
        
   /**
    * The only action that makes a single write: 360 to DelayBeforeReboot.
    */
   private void sleep(UsbUps ups_obj) {
      ObjectId m11_oid = DelayBeforeReboot.kOid;
      Object set_obj = new Integer(360);
      setDevice(ups_obj, m11_oid, set_obj);
   }
    
   /**
    * The startup delay (-1) is written before the shutdown delay (0). powerReturn uses the same
    * order, but with a startup delay of 4.
    */
   private void turnOff(UsbUps ups_obj) {
      ObjectId m11_oid = DelayBeforeStartup.kOid;
      Object set_obj = new Integer(-1);
      setDevice(ups_obj, m11_oid, set_obj);
      m11_oid = DelayBeforeShutdown.kOid;
      set_obj = new Integer(0);
      setDevice(ups_obj, m11_oid, set_obj);
        
   }
    
   private void powerReturn(UsbUps ups_obj) {
      ObjectId m11_oid = DelayBeforeStartup.kOid;
      Object set_obj = new Integer(4);
      setDevice(ups_obj, m11_oid, set_obj);
      m11_oid = DelayBeforeShutdown.kOid;
      set_obj = new Integer(0);
      setDevice(ups_obj, m11_oid, set_obj);        
   }
    
   /**
    * The same Integer object, -1, is written to the reboot, startup and shutdown delays, in that
    * order.
    */
   private void cancelShutdown(UsbUps ups_obj) {
      ObjectId m11_oid = DelayBeforeReboot.kOid;
      Object set_obj = new Integer(-1);
      setDevice(ups_obj, m11_oid, set_obj);
      m11_oid = DelayBeforeStartup.kOid;
      setDevice(ups_obj, m11_oid, set_obj);
      m11_oid = DelayBeforeShutdown.kOid;
      setDevice(ups_obj, m11_oid, set_obj);
   }
    
   /**
    * Looks up the record, converts the value with convertToDeviceFormat when the record has a
    * converter (otherwise it uses the value as given), and sends the value's toString form to
    * UsbUps set. For example, Integer 360 with no converter gives "oid=java.lang.Integer (360)-SET
    * SUCCESSFUL" when set returns true.
    */
   private void setDevice(UsbUps ups_obj,
			      ObjectId m11_oid,
			      Object set_obj) {
        
      USBRecord req_rec = null;
      String oid_str = null;
      Object conv_obj = null;
      Vector output_list = new Vector();
      String out_msg = null;
      boolean set_flg = false;
        
      TesterDeviceTranslator tdt = new TesterDeviceTranslator(ups_obj);
      HashMap usb_request_table = tdt.getOIDTable();
      try {
			
         oid_str = m11_oid.toString();
         out_msg = oid_str;
         req_rec = (USBRecord)usb_request_table.get(oid_str);
			
         if (req_rec == null) {
            out_msg += "-" + "no USBRecord found!";
         }
         else {
            out_msg += "=" + set_obj.getClass().getName() +
               " (" + set_obj.toString() + ")";
					
            if (req_rec.getConverter() != null) {
               try {
                  conv_obj = ((IConverter)req_rec.getConverter()).convertToDeviceFormat(set_obj);
                  // A null conversion result, or a converter exception (which leaves conv_obj
                  // null), means no set is attempted; the line then reports only the conversion
                  // outcome.
                  if (conv_obj == null) {
                     out_msg += "=" + "no converted value";
                  }
                  else {
                     out_msg += "=" + conv_obj.getClass().getName() +
                        " (" + conv_obj.toString() + ")";
                  }
               }
               catch (Exception ex) {
                  out_msg += "=" + "conversion error" + ":" + ex.toString();
               }
            }
            else {
               conv_obj = set_obj;
            }
				
            if (conv_obj != null) {
               // The value is always sent as a string, whatever type the converter returned; the
               // record's type is passed along with it.
               set_flg = ups_obj.set(req_rec.getPath(), conv_obj.toString(), req_rec.getType());
               
               if (set_flg) {
                  out_msg += "-" + "SET SUCCESSFUL";
               }
               else {
                  out_msg += "-" + "SET FAILURE";
               }
            }
         }
			
         add_output(output_list, m11_oid, out_msg);
			
      }
      catch (Exception se1) {
         // oid_str is still null only if the exception came from m11_oid.toString(), so this case
         // is printed directly instead of being added to the list.
         if (oid_str == null) {
            output("Bad m11 OID");
         }
         else {
            if (req_rec == null) {
               add_output(output_list, m11_oid, oid_str + "-" + "Bad usb record retrieval");
            }
            else {
               add_output(output_list, m11_oid, oid_str + "-" + req_rec.getPath() + "-" + "SET FAILURE");
            }
         }
      }
        
      oid_str = null;
      m11_oid = null;
      req_rec = null;
      set_obj = null;
      conv_obj = null;
      out_msg = null;
      
      // output_list holds at most one entry here, so the numbering always shows 1.
      for (int i=0; i<output_list.size(); i++) {
         output(Integer.toString(i+1) + ") " + (String)((VariableBinding)output_list.elementAt(i)).getValue());
      }
   }
    
   /**
    * Wraps one OID string into a one-element array for the array version below.
    */
   private void pollDevice(UsbUps ups_obj,
			       String oid_str) {
        
      String[] single_oid = new String[1];
      single_oid[0] = oid_str;
      pollDevice(ups_obj, single_oid);
   }
    
   // Polls the given OIDs every 3 seconds until the process is stopped.
   private void pollDevice(UsbUps ups_obj,
			       String[] oid_str) {
        
      // A first pass resolves every OID to its record and stops at the first one that is missing.
      // In that case the OID is printed and no polling is done at all.
      USBRecord[] req_recs = new USBRecord[oid_str.length];
      ObjectId m11_oid = null;
        
      TesterDeviceTranslator tdt = new TesterDeviceTranslator(ups_obj);
      HashMap usb_request_table = tdt.getOIDTable();
      try {
			
         boolean continue_flag = true;
         for (int j=0; j<oid_str.length && continue_flag; j++) {
            // m11_oid keeps the last OID reached, which the outer catch reports.
            m11_oid = new ObjectId(oid_str[j]);
            req_recs[j] = (USBRecord)usb_request_table.get(oid_str[j]);
            if (req_recs[j] == null) {
               output(oid_str[j] + "-" + "no USBRecord found!");
               continue_flag = false;
            }
         }
			
         if (continue_flag) {
				
            Object[] curr_values = new Object[oid_str.length];
            
            // i counts polling rounds from 0. It labels the line for the first OID, and the lines
            // for the other OIDs are indented under it.
            for (int i=0; ; i++) {
					
               for (int j=0; j<oid_str.length; j++) {
						
                  // Cleared so that a failed read stores null in curr_values[j] instead of the
                  // previous OID's value.
                  theCurrValue = null;
                  try {
                     String output_str = getDevice(ups_obj, oid_str[j], req_recs[j]);
						   
                     if (j == 0) {
                        output(Integer.toString(i) + ") " + output_str);
                     }
                     else {
                        output("     " + output_str);
                     }
                  }
                  catch (Exception ge2) {
                     output(Integer.toString(i) + ") " + oid_str[j] + "-" + req_recs[j].getPath() + "-" + "no value available");
                  }
                  // Picks up the value that getDevice left in theCurrValue: the converted value,
                  // or the raw value when the record has no converter.
                  curr_values[j] = theCurrValue;
                     
               }
                  
               pollEvaluate(curr_values);
               output("");
               // An InterruptedException from the sleep is caught by the outer catch, which ends
               // the loop and returns to main_app.
               Thread.sleep(3000);
                  
            }
         }
			
      }
      catch (Exception ge1) {
         if (m11_oid == null) {
            output("Bad m11 oid list");
         }
         else {
            output(m11_oid.toString() + "-" + "Bad usb record retrieval");
         }
      }
        
   }
    
   /**
    * Holds the value from the most recent getDevice call. It is valid only until the next read, so
    * pollDevice copies it right after each call.
    */
   Object theCurrValue = null;
    
   /**
    * Counts consecutive rounds in which both flags are true, the state is 9 and the cause is "S";
    * any other round resets it to 0.
    */
   private int theSelfTestPollCount = 0;
   /**
    * Classifies one round of the case-14 poll by reading the values by position. A null or
    * mistyped value makes a cast throw, and the exception is swallowed, so that round prints no
    * state line. The counter is reset before the casts, so such a round also clears it.
    */
   private void pollEvaluate(Object[] aPolledValueList) {
        
      try {
         
         if (theTestType == 14) {
					
            int save_count = theSelfTestPollCount; 
            theSelfTestPollCount = 0;
            
            int test_state = ((Integer)aPolledValueList[0]).intValue();
            boolean on_batt = ((Boolean)aPolledValueList[1]).booleanValue();
            boolean on_line = ((Boolean)aPolledValueList[2]).booleanValue();
            boolean test_xfer = ((String)aPolledValueList[3]).equals("S");

            // Both flags true leads to the test-state checks; otherwise the on_batt flag is
            // checked first, then on_line.
            if (on_batt && on_line) {
               if (test_state == 8) {
                  output("   CALIBRATION IN PROGRESS"); 
               }
               else if (test_state == 9 &&
                        test_xfer) {
                  
                  // For example, the first matching round sets the count to 1 and prints "ON LINE
                  // (1)", and the second prints "SELF TEST IN PROGRESS". A round that does not
                  // match returns the count to 0.
                  theSelfTestPollCount = save_count + 1;
                  if (theSelfTestPollCount >= 2) {
                     output("   SELF TEST IN PROGRESS");
                  }
                  else {
                     output("   ON LINE (" + Integer.toString(theSelfTestPollCount) + ")");
                  }
               }
               else {
                  output("   ON LINE (MIXED)");
               }
            }
            else if (on_batt) {
               output("   ON BATTERY");
            }
            else if (on_line) {
               output("   ON LINE");
            }
            else {
               output("   UNKNOWN STATE");
            }
         }
         
      }
      catch (Exception ex) {
      }
   }
    
   /**
    * Reads every OID in the table through getDevice and records a line for each. A failure on one
    * OID is recorded as well and the walk goes on. The lines are sorted through add_output because
    * HashMap iteration order is unspecified, and they are printed numbered from 1.
    */
   private void walkDevice(UsbUps ups_obj) {
        
      USBRecord req_rec = null;
      String oid_str = null;
      ObjectId m11_oid = null;
      Vector output_list = new Vector();
        
      TesterDeviceTranslator tdt = new TesterDeviceTranslator(ups_obj);
      HashMap usb_request_table = tdt.getOIDTable();
      Iterator oid_keys = usb_request_table.keySet().iterator();
        
      while (oid_keys.hasNext()) {
            
         try {
            oid_str = (String)oid_keys.next();
            m11_oid = new ObjectId(oid_str);
            req_rec = (USBRecord)usb_request_table.get(oid_str);
            // A key taken from the key set gives null here only if it maps to a null value.
            if (req_rec == null) {
               add_output(output_list, m11_oid, oid_str + "-" + "no USBRecord found!");
            }
            else {
               add_output(output_list, m11_oid, getDevice(ups_obj, oid_str, req_rec));
            }
         }
         catch (Exception ge1) {
                
            if (oid_str == null) {
               output("Bad m11 iterator retrieval");
            }
            else {
               if (req_rec == null) {
                  add_output(output_list, m11_oid, oid_str + "-" + "Bad usb record retrieval");
               }
               else {
                  add_output(output_list, m11_oid, oid_str + "-" + 
                             req_rec.getPath() + "-" + "no value available");
               }
            }
         }
            
         // Reset on each pass so that the catch in the next pass can tell how far that pass got.
         oid_str = null;
         m11_oid = null;
         req_rec = null;
            
      }
        
      for (int i=0; i<output_list.size(); i++) {
         output(Integer.toString(i+1) + ") " + (String)((VariableBinding)output_list.elementAt(i)).getValue());
      }
		
   }
    
   /**
    * Builds a line of the form "oid-path-Class (raw)", adding "=Class (converted)" when the record
    * has a converter, and sets theCurrValue as a side effect. A failed or null read is reported as
    * "no value available", and a converter exception leaves theCurrValue null. For example, a raw
    * Integer 42 with no converter gives "oid-path-java.lang.Integer (42)" and sets theCurrValue to
    * 42.
    */
   private String getDevice(UsbUps ups_obj,
			        String oid_str,
			        USBRecord req_rec) {
		
      String out_msg = oid_str;
        
      theCurrValue = null;
      try {
         Object get_obj = ups_obj.get(req_rec.getPath(), req_rec.getType());
         if (get_obj != null) {
            out_msg += "-" + req_rec.getPath() + "-" +
               get_obj.getClass().getName() + " (" + get_obj.toString() + ")";
            if (req_rec.getConverter() != null) {
               try {
                  Object conv_obj = ((IConverter)req_rec.getConverter()).convertToComponentFormat(get_obj);
                  theCurrValue = conv_obj;
                  if (conv_obj == null) {
                     out_msg += "=" + "no converted value";
                  }
                  else {
                     out_msg += "=" + conv_obj.getClass().getName() +
                        " (" + conv_obj.toString() + ")";
                  }
               }
               catch (Exception ex) {
                  out_msg += "=" + "conversion error" + ":" + ex.toString();
               }
            }
            else {
               theCurrValue = get_obj;
            }
         }
         else {
            out_msg += "-" + req_rec.getPath() + "-" + "no value available";
         }
      }
      catch (Exception ge1) {
         out_msg += "-" + req_rec.getPath() + "-" + "no value available";
      }
        
      return(out_msg);
   }
    
   /**
    * Keeps the list in ascending OID order by inserting each entry before the first existing entry
    * that its key is less than. An equal key goes after the existing entries with that key. For
    * example, a key less than the second entry but not the first goes in at index 1.
    */
   private void add_output(Vector aList,
			       ObjectId aKey,
			       String aMsg) {
        
      VariableBinding new_rec = new VariableBinding(aKey, aMsg);
      for (int i=0; i<aList.size(); i++) {
         if (aKey.isLessThan(((VariableBinding)aList.elementAt(i)).getObjectId())) {
            aList.insertElementAt(new_rec, i);
            return;
         }
      }
      aList.addElement(new_rec);
   }
    
   /**
    * A minimal translator. Only the OID table, queryDevice and queryRange do real work. It is passed
    * to OIDTableLoader so that the loaded records can refer to it.
    */
   public class TesterDeviceTranslator implements IDeviceTranslator {
    
      /**
       * The empty map is replaced in the constructor by the table the loader returns.
       */
      private HashMap theOIDTable = new HashMap();
      private UsbUps theUps;
        
      /**
       * theUps is assigned before the table is loaded, because the loader is handed this
       * translator and the records may call back into it.
       */
      public TesterDeviceTranslator(UsbUps ups_obj) {
            
         theUps = ups_obj;
         theOIDTable = OIDTableLoader.loadTable(this);
      }
    
      public void setDeviceAddress(String aDeviceAddr) {
      }
    
      public void reset() {
         return;
      }
        
      public HashMap getOIDTable() {
            
         return theOIDTable;
      }
        
      public Vector enumerateDevices() {
		
         return null;
      }
    
      public void openDevice() 
         throws DeviceOpenException {
      }
    
      public void forceDeviceClosed() {
      }
    
      /**
       * Always reports the device as open, and pingDevice always reports success, without touching
       * the device.
       */
      public boolean isDeviceOpen() {
         return true;
      }
    
      public boolean pingDevice() {
         return true;
      }
    
      public void lockDevice() 
         throws DeviceClosedException,
                InterruptException {
      }

      public void unlockDevice() {
      }
    
      public Vector getAllowedValues(String anOID)
         throws InvalidObjectIdException {
            
         return null;
      }
    
      public Object queryDevice(String anOID)
         throws DeviceClosedException,
                DeviceLockException,
                InvalidValueException,
                InvalidObjectIdException {
            
         // Read and converted as getDevice does, for the converters that read other OIDs.
         USBRecord theUSBRecord = (USBRecord)theOIDTable.get(anOID);
         // An unknown OID throws InvalidObjectIdException instead of returning null.
         if (theUSBRecord == null) {
            throw new InvalidObjectIdException();
         }
         Object data = theUps.get(theUSBRecord.getPath(), theUSBRecord.getType());
         IConverter converter = (IConverter)theUSBRecord.getConverter();
         // A null raw value is returned as null without conversion, and a record with no converter
         // returns the raw value.
         return (data == null || converter == null) ? data : converter.convertToComponentFormat(data);
      }
    
      public void writeToDevice(String anOID,
				    Object aWriteValue)
         throws DeviceClosedException,
                DeviceLockException,
                InvalidValueException,
                InvalidObjectIdException {
      }
    
      /**
       * Returns an Integer[2] holding the minimum and maximum, or null unless both come back as
       * Integers.
       */
      public Object queryRange(String anOID)
         throws DeviceClosedException,
                DeviceLockException,
                InvalidObjectIdException {
            
         Object data = null;
         USBRecord theUSBRecord = (USBRecord)theOIDTable.get(anOID);
         if (theUSBRecord == null) {
            throw new InvalidObjectIdException();
         }
			
         // Range index 0 gives the minimum, index 1 the maximum.
         Integer min_max_pair[] = new Integer[2];                
         Object temp_data = theUps.getRange(theUSBRecord.getPath(), 0);
         if (temp_data != null &&
             temp_data instanceof Integer) {
					
            min_max_pair[0] = (Integer)temp_data;
            // The maximum is asked for only after a valid minimum has been read.
            temp_data = theUps.getRange(theUSBRecord.getPath(), 1);
            if (temp_data != null &&
                temp_data instanceof Integer) {
               min_max_pair[1] = (Integer)temp_data;
               data = (Object)min_max_pair;
            }
         }
			
         return data;
      }
    
   }
    
}
