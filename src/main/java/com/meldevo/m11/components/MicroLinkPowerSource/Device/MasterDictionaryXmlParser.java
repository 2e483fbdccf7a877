/*
 * Reads a master dictionary XML with dom4j and turns it into a UsageDescriptorFactory keyed by
 * upper-case hex identifiers. parse() walks each namespace element, registers a name descriptor
 * for the namespace itself, then one for each collection inside it, then a typed descriptor for
 * each usage. A usage's type is chosen by parseUsageType, which hands off to one of four type
 * parsers. All the small text lookups go through getTextValueOfFirstMatchingNode, which turns a
 * missing element into an empty string. The factory is held in a field, so getMasterUsageMap only
 * works after parse() has run and succeeded.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Device;

import com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects.MicroLinkBinaryPointIntegerDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects.MicroLinkBitFieldDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects.MicroLinkEnumRange;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects.MicroLinkEnumerationDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects.MicroLinkStringDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects.MicroLinkValue;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects.UsageNameDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageDescriptorFactory;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IValue;
import com.meldevo.m11.debug.M11Debug;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * This class is responsible for parsing the Master Dictionary XML file and creating its corresponding 
 * Class Factory. 
 * 
 * MasterDictionaryXmlParser does not do any validation of the Xml files.
 * 
 * Constants for the element names that are defined in the master dictionary xml
 **/
public class MasterDictionaryXmlParser
{
    /**
     * Value returned by getTextValueOfFirstMatchingNode when nothing matches; an empty number text
     * later makes Integer.parseInt throw.
     */
    private static String kEmptyString = "";
    /**
     * Paths starting with "//" are absolute and search the whole current document; the paths
     * without it are relative to the node they are applied to.
     */
    private static final String kNameSpace                      = "//namespace";
    private static final String kUsage                          = "//usage";
    private static final String kCollection                     = "//collection";
    private static final String kIdHexAttribute                 = "idHex";
    private static final String klifeCycleAttribute             = "lifeCycle";
    private static final String kAccessAttribute                = "access";
    private static final String kType                           = "type";
    private static final String kBinaryPointIntegerType         = "type/binaryPointInteger";
    private static final String kSizeAttribute                  = "size";
    private static final String kModeAttribute                  = "mode";
    private static final String kBinPointLocationAttribute      = "binPointLocation";
    private static final String kDisplayUnitsAttribute          = "displayUnits";
    private static final String kDisplayDecPointLocationAttribute = "displayDecPointLocation";
    private static final String kEnumerationType                = "type/enumeration";
    private static final String kEnumIndexAttribute             = "enumIndex";
    private static final String kNameAttribute                  = "name";
    private static final String kDescriptionTextAttribute       = "description/text";
    private static final String kEnumValue                      = "enumValue";
    private static final String kEnumRange                      = "enumRange";
    private static final String kEnumEndIndex                   = "enumEndIndex";
    private static final String kEnumStartIndex                 = "enumStartIndex";
    private static final String kStringType                     = "type/string";
    private static final String kMaxSizeAttribute               = "maxSize";
    private static final String kEncodingAttribute              = "encoding";
    private static final String kBitFieldType                   = "type/bitField";
    private static final String kExclusiveAttribute             = "exclusive";
    private static final String kBitFieldValue                  = "bitFieldValue";
    private static final String kBitFieldIndexAttribute         = "bitFieldIndex";
    private static final String kApproved                       = "approved";
    
    /**
     * Suffixes appended to the "NN:XX" pair so that namespace, collection and usage entries with
     * the same hex pair still get distinct keys.
     */
    public static final String  kNamespaceTypeIndicator         = ":NS";
    public static final String  kCollectionTypeIndicator        = ":C";
    public static final String  kUsageTypeIndicator             = ":U";
    public static final String  kUsageMapComponentID            = "MicroLinkPowerSource";
    public static final String  kUsageMapKey                    = "MasterDictionary";
    /** The master dictionary shipped with the component, a resource beside this class. */
    public static final String  kMasterXmlResource              = "MasterDictionary.xml";
    /**
     * Every bit field descriptor is created with this size, whatever the XML says.
     */
    private static final int    kMaxBitfieldSize                = 0x8;
    
    /**
     * Tried first as a class-relative resource and, if not found there, as a file system path.
     */
    private String                  theMasterXmlPath;
    /**
     * Null until parse() runs, and set back to null if parsing fails.
     */
    private UsageDescriptorFactory  theUsageDescriptorFactory;       

    /**
     * Constructor for the Master dictionary parser
     */
    public MasterDictionaryXmlParser(String aMasterXmlPath)
    {
        if (M11Debug.Development) M11Debug.log("MasterDictionaryXmlParser(" + aMasterXmlPath + ")");
        this.theMasterXmlPath = aMasterXmlPath;
    }

    /**
     * Parse the Master Dictionary Xml file and create the UsageDescriptorFactory
     */        
    public IUsageDescriptorFactory parse() 
    {
        // Any exception inside this block, including parse errors in a single usage, aborts the
        // whole parse and gives a null result; no partial factory is returned.
        try 
        {
        	//create the usage descriptor factory
            this.theUsageDescriptorFactory = new UsageDescriptorFactory();

            //setup the parsing objects
            InputStream     stream = MasterDictionaryXmlParser.class.getResourceAsStream(theMasterXmlPath);
            // getResourceAsStream resolves a relative name against this class's package, so a
            // plain name such as kMasterXmlResource finds the file beside the class; any other
            // path is opened from disk, and a missing file throws and is caught below.
            if (stream == null) stream = new FileInputStream(theMasterXmlPath);
            SAXReader       reader = new SAXReader();
            //do not resolve external entities or DTDs
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Together with the line above and below, these settings stop the reader from fetching
            // external entities or an external DTD while reading the document.
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document        document = reader.read(stream);
            
            //munge the document structure
            document.normalize();
            
            //grab all namespaces
            List name_spaces = document.selectNodes(kNameSpace);
            // The list is built before the loop, so re-rooting the document inside the loop does
            // not change which namespace elements are visited.
            Iterator iter_namespace = name_spaces.iterator();
            while (iter_namespace.hasNext())
            {
                Element     namespace_node = (Element)iter_namespace.next();
                UsageNameDescriptor namespace_descriptor = null;
                // A namespace with no idHex child gets an empty id, which
                // createNamespaceUsageIDPair turns into "__".
                String      namespace_id = this.getTextValueOfFirstMatchingNode(namespace_node, kIdHexAttribute);
                String      namespace_name = this.getTextValueOfFirstMatchingNode(namespace_node, kNameAttribute);
                String      lifecycle = this.getTextValueOfFirstMatchingNode(namespace_node, klifeCycleAttribute);
                
                if (!lifecycle.equals(kApproved))
                {
                    //namespaces that are not approved are still processed
                }
                
                if (M11Debug.Development) M11Debug.log(String.format("Processing Microlink Namespace: %s (\'%s\')",
                                                                   namespace_id, namespace_name));

                //create map entry for the namespace
                namespace_descriptor = new UsageNameDescriptor();
                namespace_descriptor.setName(namespace_name);
                // Namespace keys carry no usage part, e.g. idHex "a" gives "0A:__:NS".
                String key = this.createNamespaceUsageIDPair(namespace_id, null) + kNamespaceTypeIndicator;
                this.theUsageDescriptorFactory.addUsageTemplate(key, namespace_descriptor);
                if (M11Debug.Development) M11Debug.log("Added: (" + key + ", " + UsageNameDescriptor.class.getSimpleName() + ")");

                //enumerate the collections in the namespace
                document.setRootElement(namespace_node);
                // Because the document was just re-rooted at this namespace element, the absolute
                // "//collection" query only finds collections under it.
                List  collections = namespace_node.selectNodes(kCollection);
                Iterator iter = collections.iterator();
                while (iter.hasNext()) 
                {
                    Node node = (Node)iter.next();
                    String collection_id = this.getTextValueOfFirstMatchingNode(node, kIdHexAttribute);
                    // Unlike the helper lookups, this throws if the collection has no name child,
                    // and that failure ends the whole parse.
                    String collection_name = node.selectSingleNode(kNameAttribute).getText();
                
                    //create map entry for the collection
                    namespace_descriptor = new UsageNameDescriptor();
                    namespace_descriptor.setName(collection_name);
                    // Collection keys pair the namespace id with the collection id, e.g. namespace
                    // "1" and collection "2f" give "01:2F:C".
                    key = this.createNamespaceUsageIDPair(namespace_id, collection_id) + kCollectionTypeIndicator;
                    this.theUsageDescriptorFactory.addUsageTemplate(key, namespace_descriptor);
                    if (M11Debug.Development) M11Debug.log("Added: (" + key + ", " + namespace_descriptor.getClass().getSimpleName() + ")");
                }
                
                //enumerate the usages in the namespace
                document.setRootElement(namespace_node);
                // Re-rooting was repeated just above so that this absolute query again only sees
                // the current namespace's usages.
                List usages = namespace_node.selectNodes(kUsage);
                Iterator usageIter = usages.iterator();
                while (usageIter.hasNext()) 
                {
                    Node node = (Node)usageIter.next();
                    String usage_id = this.getTextValueOfFirstMatchingNode(node, kIdHexAttribute);
                    String usage_name = node.selectSingleNode(kNameAttribute).getText();
                    // A missing access child leaves the access as an empty string.
                    String access = this.getTextValueOfFirstMatchingNode(node, kAccessAttribute);
                    
                    //parse the usage type and create the descriptor
                    //parseUsageType should never return null, but if something does occur create a string descriptor
                    IUsageDescriptor descriptor = this.parseUsageType(node);
                    
                    //populate the remaining object properties
                    descriptor.setAccess(access);
                    // The name is set after the type parsers run, so it overrides whatever name
                    // they may have given the descriptor.
                    descriptor.setName(usage_name);
                    
                    //place the usage into the Usage Map collection
                    key = this.createNamespaceUsageIDPair(namespace_id, usage_id) + kUsageTypeIndicator;
                    // A later usage with the same namespace and usage ids produces the same key;
                    // what happens to the earlier entry depends on addUsageTemplate.
                    this.theUsageDescriptorFactory.addUsageTemplate(key, descriptor);
                    if (M11Debug.Development) M11Debug.log("Added: (" + key + ", " + descriptor.getClass().getSimpleName() + ")");
                }                
            }
        } 
        catch (Exception e)
        {
            //error if we end up here
            this.theUsageDescriptorFactory = null;
            e.printStackTrace();
        }

        return this.theUsageDescriptorFactory;
    }
    
    /**
     * Return the master usage map of the UsageDescriptorFactory
     */        
    public Map<String, Serializable> getMasterUsageMap() 
    {
        // Relies on parse() having already succeeded; before that, or after a failed parse, the
        // field is null.
        return this.theUsageDescriptorFactory.getMasterUsageMap();
    }
    
    /**
     * Create the Namespace/Usage pair that is used as a key in the usage map
     */
    private String createNamespaceUsageIDPair(String aNamespaceID, String aUsageID)
    {
        // "__" stands for a missing or malformed id: null, empty, or longer than two characters.
        String namespace_id = "__";
        String usage_id = "__";
        
        //ensure that the namespace/usage are padded to 2 characters
        if (aNamespaceID != null)
            namespace_id = aNamespaceID.length() == 1 ? "0" + aNamespaceID: aNamespaceID.length() == 2 ? aNamespaceID : "__";            

        // Example: ("5", null) gives "05:__", ("1f", "a") gives "1F:0A", and ("123", "4") gives
        // "__:04".
        if (aUsageID != null)
            usage_id = aUsageID.length() == 1 ? "0" + aUsageID: aUsageID.length() == 2 ? aUsageID : "__";
        
        // Upper-casing makes keys from "1f" and "1F" identical.
        return (namespace_id + ":" + usage_id).toUpperCase();
    }

    /**
     * Parse the usage node into the correct usage descriptor type 
     */
    private IUsageDescriptor parseUsageType(Node aUsageNode)
    {
        // The checks run in a fixed order: binary point integer, bit field, string, enumeration;
        // the first type element found wins, so a usage with several type children uses only the
        // first in that order.
        IUsageDescriptor descriptor = null;
        
    	Node usage_type = aUsageNode.selectSingleNode(kBinaryPointIntegerType);
        if (usage_type != null) { descriptor = parseBinaryPointInteger(usage_type); }
            
        if (descriptor == null) 
        {
        	usage_type = aUsageNode.selectSingleNode(kBitFieldType);
            if (usage_type != null) { descriptor = parseBitField(usage_type); }
        }
        
        if (descriptor == null) 
        {
        	usage_type = aUsageNode.selectSingleNode(kStringType);
            if (usage_type != null) { descriptor = parseString(usage_type); }
        }
        
        if (descriptor == null)
        {
        	usage_type = aUsageNode.selectSingleNode(kEnumerationType);
            if (usage_type != null) { descriptor = parseEnumeration(usage_type); }
        }
        
        if (descriptor == null)
        {
            // Usages with none of the known type elements get a 32-character UTF-8 string
            // descriptor, so this method never returns null.
            descriptor = new MicroLinkStringDescriptor(32, "UTF-8");
        }
        
        return descriptor;
    }

    /**
     * Parse the Binary Point integer node and return the integer descriptor object
     */
    private MicroLinkBinaryPointIntegerDescriptor parseBinaryPointInteger(Node aUsageTypeNode)
    {
        //attributes
        int     size = Integer.parseInt(this.getTextValueOfFirstMatchingNode(aUsageTypeNode, kSizeAttribute));
        // size, binPointLocation and displayDecPointLocation must be present and numeric; a
        // missing one yields "" and Integer.parseInt throws, failing the whole parse.
        String  mode = this.getTextValueOfFirstMatchingNode(aUsageTypeNode, kModeAttribute); 
        int     location = Integer.parseInt(this.getTextValueOfFirstMatchingNode(aUsageTypeNode, kBinPointLocationAttribute));
        String  units = this.getTextValueOfFirstMatchingNode(aUsageTypeNode, kDisplayUnitsAttribute);
        int     display_location = Integer.parseInt(this.getTextValueOfFirstMatchingNode(aUsageTypeNode, kDisplayDecPointLocationAttribute));
                
        // Only the exact text "signed" marks the value as signed; any other mode, including an
        // empty one, gives unsigned.
        boolean signed_flag = mode.equals("signed") ? true : false;
        
        return (new MicroLinkBinaryPointIntegerDescriptor(size, signed_flag, location, units, display_location, null, null));
    }

    /**
     * Parse the enumeration node and return the enumeration descriptor object
     */
    private MicroLinkEnumerationDescriptor parseEnumeration(Node aUsageTypeNode)
    {
        // The enumeration size is required in the same way as the integer attributes.
        int     size = Integer.parseInt(this.getTextValueOfFirstMatchingNode(aUsageTypeNode, kSizeAttribute));
        ArrayList<IValue> enum_value_list = new ArrayList<IValue>();

        //enumerate the enum values
        List list = aUsageTypeNode.selectNodes(kEnumValue);
        Iterator iter = list.iterator();
        while (iter.hasNext())
        {
            Node    en_node = (Node)iter.next();
            // Each enumValue needs a numeric enumIndex; name and description fall back to empty
            // strings when absent.
            int     index = Integer.parseInt(this.getTextValueOfFirstMatchingNode(en_node, kEnumIndexAttribute));
            String  name = this.getTextValueOfFirstMatchingNode(en_node, kNameAttribute);
            String  description = this.getTextValueOfFirstMatchingNode(en_node, kDescriptionTextAttribute);
            MicroLinkValue  enum_value = new MicroLinkValue(index, name, description);
            enum_value_list.add(enum_value);
        }

        //enum range
        Node    er_node = aUsageTypeNode.selectSingleNode(kEnumRange);
        // If there is no enumRange element, er_node is null, the helper returns "", and parseInt
        // throws, so an enumeration without a range fails the whole parse.
        int     start_index = Integer.parseInt(this.getTextValueOfFirstMatchingNode(er_node, kEnumStartIndex));
        int     end_index = Integer.parseInt(this.getTextValueOfFirstMatchingNode(er_node, kEnumEndIndex));
        String  description = this.getTextValueOfFirstMatchingNode(er_node, kDescriptionTextAttribute);
        MicroLinkEnumRange enum_range = new MicroLinkEnumRange(start_index, end_index, description);
        
        return (new MicroLinkEnumerationDescriptor(size, enum_value_list, enum_range));
    }
    
    /**
     * Parse a string and return the string descriptor object
     */
    private MicroLinkStringDescriptor parseString(Node aUsageTypeNode)
    {
        // maxSize is required and numeric; a missing encoding is passed on as an empty string.
        int    max_size = Integer.parseInt(this.getTextValueOfFirstMatchingNode(aUsageTypeNode, kMaxSizeAttribute));
        String encoding = this.getTextValueOfFirstMatchingNode(aUsageTypeNode, kEncodingAttribute);
        
        return (new MicroLinkStringDescriptor(max_size, encoding));
    }
    
    /**
     * Parse a bitfield type and return the bitfield descriptor object
     */
    private MicroLinkBitFieldDescriptor parseBitField(Node aUsageTypeNode)
    {
        // Boolean.valueOf returns true only for "true" in any letter case, so a missing exclusive
        // element means non-exclusive.
        boolean exclusive = Boolean.valueOf(this.getTextValueOfFirstMatchingNode(aUsageTypeNode, kExclusiveAttribute));
        ArrayList<IValue> bfv_list = new ArrayList<IValue>();
        
        //enumerate the Bitfield values
        List list = aUsageTypeNode.selectNodes(kBitFieldValue);
        Iterator iter = list.iterator();
        while (iter.hasNext())
        {
            Node    bfv_node = (Node)iter.next();
            // Each bitFieldValue needs a numeric bitFieldIndex, in the same way as the enumeration
            // entries.
            int     index = Integer.parseInt(this.getTextValueOfFirstMatchingNode(bfv_node, kBitFieldIndexAttribute));
            String  name = this.getTextValueOfFirstMatchingNode(bfv_node, kNameAttribute);
            String  description = this.getTextValueOfFirstMatchingNode(bfv_node, kDescriptionTextAttribute);
            MicroLinkValue  bit_field_value = new MicroLinkValue(index, name, description);
            bfv_list.add(bit_field_value);
        }
        
        // The size is fixed at kMaxBitfieldSize (8) and the final value argument starts at 0.
        return (new MicroLinkBitFieldDescriptor(kMaxBitfieldSize, exclusive, bfv_list, 0L)); 
    }
    
    /**
     * Return the Text value of the the node defined by the path specified
     */
    private String getTextValueOfFirstMatchingNode(Node aNode, String aPath)
    {
        // Returns the text of the first node matching aPath under aNode, or an empty string when
        // either argument is null or nothing matches.
        String result = kEmptyString;
        
        if ((aNode != null) && (aPath != null))
        {
            Node node = aNode.selectSingleNode(aPath);
            if (node != null) result = node.getText();
        }
        
        return result;
    }
}
