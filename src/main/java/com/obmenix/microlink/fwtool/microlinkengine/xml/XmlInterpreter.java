/*
 * Maps fully qualified usage names to type templates and uses them to build IMicrolinkValue
 * objects. Each lookup first reduces the name to a normalized "namespace:usage" key of padded ids,
 * then fetches the template from the master map; a missing template is logged and yields null. The
 * Integer, Long and Float overloads pick the value class by template type and return null
 * otherwise.
 */
package com.obmenix.microlink.fwtool.microlinkengine.xml;

import com.obmenix.microlink.fwtool.microlinkengine.Usage;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class XmlInterpreter implements IDataInterpreter
{
    private static final Logger theLogger = Logger.getLogger(XmlInterpreter.class);

    /**
     * Raw map keyed by the normalized key; its values must implement IXmlTypeTemplate or the cast
     * in getUsageTemplate throws ClassCastException.
     */
    private Map theMasterUsageMap;

    public XmlInterpreter()
    {
        theMasterUsageMap = new HashMap();
    }
    
    public XmlInterpreter( Map aMasterUsageMap ) {
    	// Keeps the caller's map itself, so entries added here or by the caller are shared both
    	// ways.
    	theMasterUsageMap = aMasterUsageMap;
    }

    public void addUsageTemplate(String aUsage, Serializable aTemplate)    
    {
        // Stores under the key exactly as given; getUsageTemplate only finds it if the key is
        // already in normalized form, such as "03:07".
        theMasterUsageMap.put(aUsage, aTemplate);
    }
    
    public Map getMasterUsageMap() {
    	return theMasterUsageMap;
    }

    @Override
    public IMicrolinkValue interpret(String aFqun, char[] aValue)
    {
        IMicrolinkValue value = null;

        createNamespaceUsageIDPair(aFqun);
        IXmlTypeTemplate template = this.getUsageTemplate(aFqun);

        if (template != null)
        {
            value = template.createMicrolinkValue(aValue);
        }

        return value;
    }
    
    @Override
    public IMicrolinkValue interpret(Usage aUsage, Integer aValue)
    {
        IMicrolinkValue value = null;

        IXmlTypeTemplate template = getUsageTemplate(aUsage.getFQUN());
        
        // A BinaryPointIntegerTemplate gets the Integer widened to Long and packed by
        // BinaryPointInteger; an EnumerationTemplate packs it itself. Any other template, or none,
        // gives null.
        if (template instanceof BinaryPointIntegerTemplate)
        {
        	value = new BinaryPointInteger(Long.valueOf(aValue.longValue()), (BinaryPointIntegerTemplate)template);
        }

        else if (template instanceof EnumerationTemplate)
        {
            value = new MicrolinkEnumeration(aValue, (EnumerationTemplate)template);
        }
        
        return value;
    }

    @Override
    public IMicrolinkValue interpret(Usage aUsage, Long aValue)
    {
        IMicrolinkValue value = null;

        IXmlTypeTemplate template = getUsageTemplate(aUsage.getFQUN());

        if (template instanceof BitFieldTemplate)
        {
            int size = aUsage.getSize();
            char[] char_value = new char[size];

            long long_value = aValue;
            // Packs the least significant size bytes, most significant first, one byte per char;
            // with size 2, 0x0102 gives {0x01, 0x02} and any higher bytes are dropped.
            for (int i = 0; i < size; i++)
            {
                char_value[size - i - 1] = (char) ((long_value >> (i * 8)) & 0xFF);
            }

            value = new MicrolinkBitField(char_value, (BitFieldTemplate)template);

        }

        return value;
    }
    
    @Override
    public IMicrolinkValue interpret(Usage aUsage, Float aValue)
    {
        IMicrolinkValue value = null;

        IXmlTypeTemplate template = getUsageTemplate(aUsage.getFQUN());
        
        if (template instanceof BinaryPointIntegerTemplate)
        {
        	// longValue truncates toward zero, so 2.7f is packed as 2 and -2.7f as -2.
        	value = new BinaryPointInteger(Long.valueOf(aValue.longValue()), (BinaryPointIntegerTemplate)template);
        }
        
        return value;
    }    
    
    @Override
    public IMicrolinkValue interpret(Usage aUsage, String aValue)
    {
        IMicrolinkValue value = null;

        return value;
    }    

    

    @Override
    public IXmlTypeTemplate getUsageTemplate(String aFQUsageName)
    {
        // Every lookup goes through the same normalization, so "a.3:x.7" and "3:7" both resolve to
        // "03:07".
        String key = createNamespaceUsageIDPair(aFQUsageName);

        IXmlTypeTemplate template = (IXmlTypeTemplate) theMasterUsageMap.get(key);

        if (template == null)
        {
            theLogger.error("getUsageTemplate() - could not retrieve Template for usage: " + aFQUsageName);
        }

        return template;
    }
    
  /**
   * Splits at the last ':'; the usage id is the text after the last '.' on the right side and the
   * namespace id the text after the last '.' on the left side, or the whole side when it has no
   * '.'. Returns "" for null input, no ':', an empty side, or any exception.
   */
  private String createNamespaceUsageIDPair( String aFQUsageName )
    {
        String usage_id = "";
        String namespace_id = "";

        if (aFQUsageName == null)
        {
            return "";
        }
        
        try
        {
            int last_namespace_separator = aFQUsageName.lastIndexOf(':');
            if (last_namespace_separator < 0)
            {
                return "";
            }

            String before_ns_operator = aFQUsageName.substring(0, last_namespace_separator );
            String after_ns_operator = aFQUsageName.substring(last_namespace_separator + 1);

            if (before_ns_operator.length() == 0 || after_ns_operator.length() == 0)
            {
                return "";
            }

            // Find a usage organizational operator in after_ns_operator
            int last_usage_separator = after_ns_operator.lastIndexOf('.');
            if (last_usage_separator == -1)
            {
                if (after_ns_operator.length() > 0)
                {
                    namespace_id = after_ns_operator;
                }
                else
                {
                    return "";
                }
            }
            // the usage id is whatever follows the last '.'
            usage_id = after_ns_operator.substring(last_usage_separator + 1);
            
            last_usage_separator = before_ns_operator.lastIndexOf('.');
            if (last_usage_separator == -1)
            {
                if (before_ns_operator.length() > 0)
                {
                    namespace_id = before_ns_operator;
                }
                else
                {
                    return "";
                }
            }
            else
            {
                namespace_id = before_ns_operator.substring(last_usage_separator + 1);

               
            }

            // Pad with leading 0 if necessary
            if (namespace_id.length() == 1) 
            {
                namespace_id = "0" + namespace_id;
            }

            if (usage_id.length() == 1)
            {
                usage_id = "0" + usage_id;
            }
        }
        catch (Exception e)
        {
            return "";
        }

        // Trace: "a.b.3:x.7" splits into "a.b.3" and "x.7", giving usage "7" and namespace "3",
        // padded to "03:07".
        return namespace_id + ":" + usage_id;

    }
    
}
