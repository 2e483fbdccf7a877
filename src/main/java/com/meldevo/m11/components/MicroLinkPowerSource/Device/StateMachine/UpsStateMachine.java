/*
 * Watches two usage pairs, "02:0A" and the replace-battery-test pair "02:11", and prints to
 * standard output which flag bits are set whenever either watched value changes. dataUpdate passes
 * each update to generateEvents, which picks one of two handlers by pair; updates for other pairs
 * are dropped. Each handler keeps its own previous-value field, compares the new Long against it,
 * and on a difference prints the old and new values and then one line per set bit. Both previous
 * values start at -1, so the first Long received counts as a change unless it is -1 itself.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Device.StateMachine;

import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IDataUpdateListener;

import java.util.ArrayList;

public class UpsStateMachine implements IDataUpdateListener, IStateMachineUsages
{
   /**
    * Last Long seen for "02:0A", kept so the next update can be compared against it; the -1 start
    * value is what the first comparison runs against.
    */
   private long thePrevUPSStatus_BFValue = -1;

   /**
    * getUsagesToBeMonitored and generateEvents both use this constant, so the registered pair and
    * the routed pair stay the same.
    */
   private static final String kReplaceBatteryTestStatus_BF = "02:11";

   //status change  occurs whenever any bit changes in this bit field
   @SuppressWarnings({"FieldCanBeLocal"})
   private static final long kRBTPending                  = 1;
   @SuppressWarnings({"FieldCanBeLocal"})
   private static final long kRBTInProgress               = 2;
   @SuppressWarnings({"FieldCanBeLocal"})
   private static final long kRBTPassed                   = 4;
   @SuppressWarnings({"FieldCanBeLocal"})
   private static final long kRBTFailed                   = 8;
   @SuppressWarnings({"FieldCanBeLocal"})
   private static final long kRefused                     = 0x10;
   @SuppressWarnings({"FieldCanBeLocal"})
   private static final long kRBTAborted                  = 0x20;
   @SuppressWarnings({"FieldCanBeLocal"})
   private static final long kRBTProtocol                 = 0x40;
   @SuppressWarnings({"FieldCanBeLocal"})
   private static final long kRBTLocalUI                  = 0x80;
   @SuppressWarnings({"FieldCanBeLocal"})
   private static final long kRBTInternal                 = 0x100;
   @SuppressWarnings({"FieldCanBeLocal"})
   private static final long kRBTInvalidState             = 0x200;
   @SuppressWarnings({"FieldCanBeLocal"})
   private static final long kRBTInternalFault            = 0x400;
   /**
    * Highest mask tested; together with the masks above, each one is a single bit from 0x1 to
    * 0x800, so any set bit above 0x800 changes the stored value but prints no flag line.
    */
   @SuppressWarnings({"FieldCanBeLocal"})
   private static final long kRBTStateOfChargeNotAcceptable = 0x800;

   //status change  occurs whenever any bit in this changes
   private long thePrevRBTStatus_BFValue = -1;

   /**
    * Uses only the pair and new value; change detection runs against this object's stored previous
    * values, so repeated identical updates print nothing.
    */
   @Override
   public void dataUpdate(String aFQUN, String aNameSpaceUsagePair,
                          Object aNewValue, Object anOldValue)
   {
      generateEvents(aFQUN, aNameSpaceUsagePair, aNewValue);
   }

   @Override
   public ArrayList<String> getUsagesToBeMonitored()
   {
      // Both strings returned here must match the comparisons in generateEvents, or a registered
      // pair would reach this object and be ignored.
      ArrayList<String> result = new ArrayList<String>(1);
      result.add("02:0A");
      result.add(kReplaceBatteryTestStatus_BF);      
      return result;
   }

   private void generateEvents(String aFQUN, String aNameSpaceUsagePair, Object aNewValue)
   {
      // The comparison is case-insensitive, so "02:0a" is routed too; a null pair would throw a
      // NullPointerException here.
      if(aNameSpaceUsagePair.equalsIgnoreCase("02:0A"))
      {
         this.generateUPSStatus_BF_Events(aFQUN, aNameSpaceUsagePair, aNewValue);
      }
      else if (aNameSpaceUsagePair.equalsIgnoreCase(kReplaceBatteryTestStatus_BF))
      {
         this.generateReplaceBatteryTestStatus_BF_Events(aFQUN, aNameSpaceUsagePair, aNewValue);
      }
   }

   private void generateUPSStatus_BF_Events(String aFQUN, String aNameSpaceUsagePair, Object aNewValue)
   {
      // A value that is not a Long only prints a message and leaves the stored previous value as
      // it was.
      if (aNewValue instanceof Long) {
         Long new_UPS_Status_value = (Long) aNewValue;

         // The primitive previous value is boxed, so Long.equals compares numerically. For
         // example, previous -1 and new 6 differ, and the checks below print "online" and
         // "onbattery".
         if ( ! aNewValue.equals(thePrevUPSStatus_BFValue))
         {
            System.out.println(String.format("UPSStatus_BF (%s) changed from %s to %s", aFQUN, thePrevUPSStatus_BFValue, new_UPS_Status_value));
            // Each mask is a single bit, so every flag is independent and several lines can print
            // for one update.
            boolean status_change = testBitfieldBit(new_UPS_Status_value, 1);
            boolean online = testBitfieldBit(new_UPS_Status_value, 2);
            boolean onbattery = testBitfieldBit(new_UPS_Status_value, 4);
            boolean bypass = testBitfieldBit(new_UPS_Status_value, 8);
            boolean outputoff = testBitfieldBit(new_UPS_Status_value, 0x10);
            boolean fault = testBitfieldBit(new_UPS_Status_value, 0x20);
            boolean inputbad = testBitfieldBit(new_UPS_Status_value, 0x40);
            boolean test = testBitfieldBit(new_UPS_Status_value, 0x80);
            boolean pendingoutputon = testBitfieldBit(new_UPS_Status_value, 0x100);
            boolean pendingoutputoff = testBitfieldBit(new_UPS_Status_value, 0x200);
            boolean commanded = testBitfieldBit(new_UPS_Status_value, 0x400);
            boolean maintenance = testBitfieldBit(new_UPS_Status_value, 0x800);

            if (status_change)
            {
               System.out.println("status_change");
            }
            if (online)
            {
               System.out.println("online");
            }
            if (onbattery)
            {
               System.out.println("onbattery");
            }
            if (bypass)
            {
               System.out.println("bypass");
            }
            if (outputoff)
            {
               System.out.println("outputoff");
            }
            if (fault)
            {
               System.out.println("fault");
            }
            if (inputbad)
            {
               System.out.println("inputbad");
            }
            if (test)
            {
               System.out.println("test");
            }
            if (pendingoutputon)
            {
               System.out.println("pendingoutputon");
            }
            if (pendingoutputoff)
            {
               System.out.println("pendingoutputoff");
            }
            if (commanded)
            {
               System.out.println("commanded");
            }
            if (maintenance)
            {
               System.out.println("maintenance");
            }
         }
         // Stored after every Long, changed or not, so the next comparison always runs against the
         // latest value.
         thePrevUPSStatus_BFValue = (Long) aNewValue;
      }
      else
      {
         System.out.println("expected a long value for UPSStatus_BF");
      }
   }

   private void generateReplaceBatteryTestStatus_BF_Events(String aFQUN, String aNameSpaceUsagePair, Object aNewValue)
   {
      // Same handling as the "02:0A" handler, but it uses the named kRBT masks and its own
      // previous-value field.
      if (aNewValue instanceof Long) {
         Long new_RBT_Status_value = (Long) aNewValue;

         // With the start value of -1, the first report of 0 counts as a change and prints only
         // the header, since no mask bit is set.
         if ( ! aNewValue.equals(thePrevRBTStatus_BFValue))
         {
            System.out.println(String.format("ReplaceBatteryTestStatus_BF (%s) changed from %s to %s", aFQUN, thePrevRBTStatus_BFValue, new_RBT_Status_value));
            boolean rbt_pending = testBitfieldBit(new_RBT_Status_value, kRBTPending);
            boolean rbt_inprogress = testBitfieldBit(new_RBT_Status_value, kRBTInProgress);
            boolean rbt_passed = testBitfieldBit(new_RBT_Status_value, kRBTPassed);
            boolean rbt_failed = testBitfieldBit(new_RBT_Status_value, kRBTFailed);
            boolean rbt_refused = testBitfieldBit(new_RBT_Status_value, kRefused);
            boolean rbt_fault = testBitfieldBit(new_RBT_Status_value, kRBTAborted);
            boolean rbt_protocol = testBitfieldBit(new_RBT_Status_value, kRBTProtocol);
            boolean rbt_local_ui = testBitfieldBit(new_RBT_Status_value, kRBTLocalUI);
            boolean rbt_internal = testBitfieldBit(new_RBT_Status_value, kRBTInternal);
            boolean rbt_invalid_state = testBitfieldBit(new_RBT_Status_value, kRBTInvalidState);
            boolean rbt_internal_fault = testBitfieldBit(new_RBT_Status_value, kRBTInternalFault);
            boolean rbt_sos_not_acceptable = testBitfieldBit(new_RBT_Status_value, kRBTStateOfChargeNotAcceptable);

            // Flags are printed in ascending mask order, from 0x1 to 0x800.
            if (rbt_pending) {
               System.out.println("rbt_pending");
            }
            if (rbt_inprogress) {
               System.out.println("rbt_inprogress");
            }
            if (rbt_passed) {
               System.out.println("rbt_passed");
            }
            if (rbt_failed) {
               System.out.println("rbt_failed");
            }
            if (rbt_refused) {
               System.out.println("rbt_refused");
            }
            if (rbt_fault) {
               System.out.println("rbt_fault");
            }
            if (rbt_protocol) {
               System.out.println("rbt_protocol");
            }
            if (rbt_local_ui) {
               System.out.println("rbt_local_ui");
            }
            if (rbt_internal) {
               System.out.println("rbt_internal");
            }
            if (rbt_invalid_state) {
               System.out.println("rbt_invalid_state");
            }
            if (rbt_internal_fault) {
               System.out.println("rbt_internal_fault");
            }
            if (rbt_sos_not_acceptable) {
               System.out.println("rbt_sos_not_acceptable");
            }
         }
         // Updated for every Long, as in the other handler, so the two fields move independently
         // of each other.
         thePrevRBTStatus_BFValue = (Long) aNewValue;
      }
      else
      {
         System.out.println("expected a long value for ReplaceBatteryTestStatus_BF");
      }
   }

   /**
    * True only when every bit of aMask is set in the value. For example, value 6 with mask 4 gives
    * 4 == 4, which is true, while mask 1 gives 0 == 1, which is false; a mask of 0 would always
    * return true.
    */
   private boolean testBitfieldBit(long aBitFieldValue, long aMask)
   {
      return ((aBitFieldValue & aMask) == aMask);
   }
}
