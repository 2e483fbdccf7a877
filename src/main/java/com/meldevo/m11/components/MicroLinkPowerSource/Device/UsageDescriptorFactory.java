package com.meldevo.m11.components.MicroLinkPowerSource.Device;

import com.obmenix.microlink.fwtool.microlinkengine.Usage;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects.MicroLinkBinaryPointIntegerDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects.MicroLinkBitFieldDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects.MicroLinkEnumRange;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects.MicroLinkEnumerationDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects.MicroLinkStringDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects.MicroLinkUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IBinaryPointIntegerDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IBitFieldDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IEnumRange;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IEnumerationDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IStringDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageDescriptorFactory;
import com.meldevo.m11.debug.M11Debug;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * The purpose of this class is to abstract away the UsageDescriptors as they are used by the MicroLink I/O component.
 * 
 * This class requires a map (theMasterUsageMap) that houses usage descriptor templates. The templates are like usage descriptors minus
 * the Access and Usage Name values.
 * 
 * An external entity other than how the I/O component performs the filling in of this Map. It is up to the user of the I/O component to provide this
 * information. It is assumed that the caller of the constructor or user of the I/O component know of the usages to use against this I/O component. 
 */
public class UsageDescriptorFactory implements IUsageDescriptorFactory
{


   /**
    * Bits per byte. Turns a usage size in bytes into a bit width when enumeration bounds are
    * derived.
    */
   private static final int kSizeOfByte = 8;
   
   // /////////////////////////////////////
   //
   // Member Data
   //
   // /////////////////////////////////////

   private Map<String, Serializable> theMasterUsageMap;

   // /////////////////////////////////////
   //
   // CTORs / DTORS
   //
   // /////////////////////////////////////

   /**
    * Basic Constructor that defaults to new Map.
    */
   public UsageDescriptorFactory()
   {
      theMasterUsageMap = new HashMap<String, Serializable>();
   }

   /**
    * Constructor that initializes usage map 
    * @param aMasterUsageMap
    */
   public UsageDescriptorFactory(Map<String, Serializable> aMasterUsageMap)
   {
      // The map is stored by reference, so templates added through addUsageTemplate go into the
      // caller's map, and changes the caller makes are seen here. A null map is kept as is; only
      // getUsageNamemap checks for null.
      theMasterUsageMap = aMasterUsageMap;
   }
   
   
   // /////////////////////////////////////
   //
   // Public Methods
   //
   // /////////////////////////////////////
   
   /**
    * Method to add usage template into the factory
    * @param aUsage
    * @param aTemplate
    *            CANNOT be null.
    */
   public void addUsageTemplate(String aUsage, Serializable aTemplate)
   {
      // Replaces any template already stored under the same key. Keys must have the form built by
      // createNamespaceUsageIDPair, such as "02:0A:U", or lookups will not find them.
      theMasterUsageMap.put(aUsage, aTemplate);
   }

   /**
    * Method to retrieve the full map that this factory is using
    * @return
    * Returns generic map<String,Serializable>, the caller needs to cast accordingly.
    * This method CAN return null.
    */
   public Map<String, Serializable> getMasterUsageMap()
   {
      return theMasterUsageMap;
   }

   /**
    * This method looks up a Usage Descriptor in the Master Usage Dictionary
    * @param aFQUsageName
    *            Must be fully qualified.
    * @return UsageDescriptor, this method can return null if an invalid usage
    *         is specified.
    */
   private IUsageDescriptor getUsageDescriptor(String aFQUsageName)
   {
      IUsageDescriptor result = null;

      // Catch general error.
      if (aFQUsageName == null)
      {
         //TODO: we need to throw a known exception here
         return result;
      }

      // Is this going to be a namespace usage id. pair?
      String aNamespaceUsagePair = createNamespaceUsageIDPair(aFQUsageName);
      
      
      // The map is keyed by the derived pair, not by the FQUN itself. A FQUN that fails to parse
      // is looked up under the empty string.
      Serializable descriptor = theMasterUsageMap.get(aNamespaceUsagePair);
      // An entry that is not a usage descriptor gives null rather than a ClassCastException.
      if (descriptor instanceof IUsageDescriptor)
      {
         result = (IUsageDescriptor)descriptor;
      }

      // Only a missing key is logged. An entry of another type returns null without a log.
      if (descriptor == null && M11Debug.Development)
      {
         M11Debug.log("Could not retrieve descriptor for NamespaceUsagePair: " + aNamespaceUsagePair);
      }



      
      return result;
   }
   
   /**
    * This method creates a zero filled namespaceusage ID pair based off the FQUN value entered. Essentially, this involves
    * parsing the FQUN value and pulling out the namespace and usage values, and then zero filling these values if necessary.
    * 
    * @param aFQUsageName
    *            Must be a valid/existing FQUN from the usage dictionary. Can
    *            NOT be null.
    * @return If this method is able to parse the FQUN correctly, then a
    *         namespaceusageid pair String is returned. Otherwise an empty
    *         string is returned.
    */
   private String createNamespaceUsageIDPair(String aFQUsageName)
   {

      String usage_id = ""; // default to empty string means failure.
      String namespace_id = ""; // defult to empty string means failure.

      if (aFQUsageName == null)
      {
         return "";
      }

      // For example, "Path.2:A" splits at the last ':' into "Path.2" and "A". The usage id is what
      // follows the last '.' in "A", which is all of it. The namespace id is what follows the last
      // '.' in "Path.2". This gives "2" and "A", which are zero filled to "02:0A:U".
      final char kUsagePostSeparator = '.';
      final char kNamespacePostSeparator = ':';
      final String kNamespaceUsageSeparator = ":";
      final String kNamespaceUsageTypeCode = kNamespaceUsageSeparator + "U";
      try
      {
         // Handle case where there are multiple namespace separators.
         int last_namespace_separator = aFQUsageName.lastIndexOf(kNamespacePostSeparator);

         if (last_namespace_separator < 0)
         { // no namespace separator exists.
            return "";
         }
         // Splitting at the last ':' means any earlier ':' stays in the pathway part.
         String before_ns_operator = aFQUsageName.substring(0, last_namespace_separator);
         String after_ns_operator = aFQUsageName.substring(last_namespace_separator + 1);

         // check if we have empty strings.
         if ((before_ns_operator.length() == 0) || (after_ns_operator.length() == 0))
         {
            return "";
         }

         // we could have a FQUN without a pathway
         int last_usage_separator = after_ns_operator.lastIndexOf(kUsagePostSeparator);

         // Handle case where we could have only a namespace and a possible
         // usage.
         if (last_usage_separator == -1)
         { // we have a string like this: <namespace>:<possible usage>  OR <namespace>

            if (after_ns_operator.length() <= 0)
            {
               return "";
            }

            namespace_id = after_ns_operator;
         }
         // With no '.', last_usage_separator is -1, so everything after the ':' becomes the usage
         // id. Otherwise only the segment after the last '.' is used, so "2:A.B" gives usage id
         // "B".
         usage_id = after_ns_operator.substring(last_usage_separator + 1);

         // Handle case where we could have only a pathway
         last_usage_separator = before_ns_operator.lastIndexOf(kUsagePostSeparator);
         if (last_usage_separator == -1)
         { // we have a string like this: <pathway>  OR .?[N]Meg
            if (before_ns_operator.length() <= 0)
            {
               return "";
            }
            namespace_id = before_ns_operator;
         }
         else
         {
            // Only the segment after the last '.' of the pathway becomes the namespace id. Earlier
            // segments are dropped.
            namespace_id = before_ns_operator.substring(last_usage_separator + 1);
         }

         // ZERO FILL!!!! if necessary.
         if (namespace_id.length() == 1)
         {
            // Only single-character ids are padded to two characters. Longer ids pass unchanged.
            // An empty segment, from a '.' right before or after the ':', stays empty.
            namespace_id = "0" + namespace_id;
         }
         if (usage_id.length() == 1)
         {
            usage_id = "0" + usage_id;
         }

      }
      catch (Exception e)
      {
         // TODO build a map ID processor to verify the mapID submitted is valid BEFORE this code is called.
         return "";
      }
      // The ":U" type code is always appended, so every template key in the map must end with it.
      return namespace_id + kNamespaceUsageSeparator + usage_id + kNamespaceUsageTypeCode;

   }

   /**
    * This method runs through the usage dictionary and returns a map of the
    * usage names. The key for each pair consists of the namespace and usage ids
    * which are concatenated together with a ':' separator in between.
    * 
    * @return will return empty map if theMasterUsageMap is null, else will
    *         return populated map. This method should NOT return a null value.
    */
   public Map<String, String> getUsageNamemap()
   {
      // Keys are copied exactly as stored in the master map. Entries that are not usage
      // descriptors, or that have a null name, are left out. A null master map gives an empty map,
      // never null.
      Map<String, String> result = new HashMap<String, String>();

      if (theMasterUsageMap == null)
      {
         return result;
      }
      Iterator keys = theMasterUsageMap.keySet().iterator();
      while (keys.hasNext())
      {
         String key = (String)keys.next();
         Serializable o = theMasterUsageMap.get(key);
         if (o instanceof IUsageDescriptor)
         {
            IUsageDescriptor usage = (IUsageDescriptor)o;
            String name = usage.getName();
            if (name != null)
            {
               result.put(key, name);
            }
         }
      }

      return result;
   }

   
   /**
    * This method uses a usage template (from the Usage dictionary) and the parsed usage from the blob.
    * This method will look up the Usage dictionary and find a matching usage template for the aBlobDescriptotData.
    * If it is found, then this method will clone that template, and add the correct usage size and bounds information.
    * 
    * @param aUsageDataFromBlob
    * @param anOverrideMinMaxValues 
    *     This parameter's key represents a full qualifed usage name, and the value represents an array list of chararray. The char array
    *     list MUST be of size 2. The first array 0 will represent the Min value, and the arraylist position 1 will represent the max value.
    *     
    * @return
    * Will return null if it was not able to make a proper descriptor.
    */
   public IUsageDescriptor createUsageDescriptor(Usage aUsageDataFromBlob, HashMap<String, ArrayList<char[]>> anOverrideMinMaxValues)
   {
      IUsageDescriptor result = null;
      if (aUsageDataFromBlob == null)
      {
         M11Debug.log("Null aBlobDescriptorData passed in returning null.");
         return result;
      }
      // Find the descriptor that goes with the usage fqun.
      IUsageDescriptor master_dict_descriptor = getUsageDescriptor(aUsageDataFromBlob.getFQUN());

      if (master_dict_descriptor == null)
      {
         M11Debug.log("No master dictionary descriptor returning null.");
         return result;
      }
      
      // Create a new descriptor and put the correct settings into it.
      if ( master_dict_descriptor instanceof IBinaryPointIntegerDescriptor )
      {
         // Type checks run in this order, so a template implementing more than one of these
         // interfaces takes the first matching branch.
         IBinaryPointIntegerDescriptor masterdictionary_data = (IBinaryPointIntegerDescriptor)master_dict_descriptor;
         int usage_size = aUsageDataFromBlob.getSize();
         char[] min = aUsageDataFromBlob.getMinValue();
         char[] max = aUsageDataFromBlob.getMaxValue();
         
         
         // Check OverrideMinMax map
         if (anOverrideMinMaxValues != null)
         {
            // Overrides are keyed by the full FQUN, not by the pair, and apply only to binary
            // point integer usages. A list of any size other than two is ignored, and the blob
            // bounds are kept.
            List<char[]> min_max_overrides = anOverrideMinMaxValues.get(aUsageDataFromBlob.getFQUN());
            if (min_max_overrides != null && min_max_overrides.size() == 2)
            {
               min = min_max_overrides.get(0);
               max = min_max_overrides.get(1);
               
               if (M11Debug.Development )
               {
                  M11Debug.log( "Overriding Min/Max values for: " + aUsageDataFromBlob.getFQUN() );
               }
            }
        
         }
         // Size and bounds come from the blob. Sign, binary point, units and display decimal point
         // come from the template.
         result = new MicroLinkBinaryPointIntegerDescriptor(usage_size, masterdictionary_data.getSignedFlag(), masterdictionary_data.getBinPointLocation(),
               masterdictionary_data.getUnits(), masterdictionary_data.getDisplayDecPointLocation(), min, max);
      }
      else if ( master_dict_descriptor instanceof IBitFieldDescriptor )
      {
         IBitFieldDescriptor masterdictionary_data = (IBitFieldDescriptor)master_dict_descriptor;
         int usage_size = aUsageDataFromBlob.getSize();
         // Size and bit mask come from the blob. Exclusive flag and value list come from the
         // template.
         result = new MicroLinkBitFieldDescriptor(usage_size, masterdictionary_data.getExclusiveFlag(), masterdictionary_data.getValueList(), aUsageDataFromBlob.getBitMask());
      }
      else if ( master_dict_descriptor instanceof IEnumerationDescriptor )
      {
         IEnumerationDescriptor masterdictionary_data = (IEnumerationDescriptor)master_dict_descriptor;
         int usage_size = aUsageDataFromBlob.getSize();
         
         int min_val = 0;
         int max_val = 0;
         
         char[] min = aUsageDataFromBlob.getMinValue();
         char[] max = aUsageDataFromBlob.getMaxValue();
             
         IEnumRange  enum_range = masterdictionary_data.getEnumRange();
         
         // is there a min and max value from the blob?
         if ( min != null && max != null )
         {
            // If a conversion throws, any bound not yet assigned stays 0. A bad min leaves both
            // bounds at 0; a bad max leaves only max at 0.
            try
            {
               // use min and max from the blob
               min_val = charArrayToInt(min);
               max_val = charArrayToInt(max);
            }
            catch (InvalidValueException e)
            {            
               if ( M11Debug.Development )
               {
                   M11Debug.log( "createUsageDescriptor() (IEnumerationDescriptor) - charArrayToInt() failed" );
               }
            }
         }
         else
         {
            // Without both blob bounds, the range is the symmetric signed range for the size: 1
            // byte gives -127..127 and 2 bytes give -32767..32767. At 4 bytes and above the cast
            // clamps to Integer.MAX_VALUE. A size of 0 gives 0..0.
            min_val = -(int)(Math.pow(2,(usage_size * kSizeOfByte - 1)) - 1);
            max_val = (int)(Math.pow(2,(usage_size * kSizeOfByte - 1)) - 1);
         }
         
         // Only the description is taken from the template range. Its bounds are replaced by
         // min_val and max_val.
         result = new MicroLinkEnumerationDescriptor(usage_size,masterdictionary_data.getValueList(), new MicroLinkEnumRange(min_val, max_val, enum_range.getDescription()));
      }
      else if ( master_dict_descriptor instanceof IStringDescriptor )
      {
         IStringDescriptor masterdictionary_data = (IStringDescriptor)master_dict_descriptor;
         int usage_size = aUsageDataFromBlob.getSize();
     
         result = new MicroLinkStringDescriptor(usage_size, masterdictionary_data.getEncoding());
      }
      else
      {
         // A template of any other descriptor type yields null.
         result = null;
      }
      
      if ( result != null )
      {
         // Access and name always come from the template, never from the blob.
         result.setAccess(master_dict_descriptor.getAccess());
         result.setName(master_dict_descriptor.getName());
      }

      return result;
   }
   
  
   
   /**
    * This method converts a char array to an int value. If this method is unable to convert a char array to an int, then an exception will be thrown.
    * This method only works with int values, not floating point or binary point types.
    * @param aCharArray
    * @return
    * @throws InvalidValueException
    */
   private int charArrayToInt(char[] aCharArray) throws InvalidValueException
   {
      // The int cast drops any fraction toward zero and clamps values outside the int range
      // instead of throwing.
      return (int)MicroLinkUsageData.convertToDouble(aCharArray, true, 0);
   }

}
