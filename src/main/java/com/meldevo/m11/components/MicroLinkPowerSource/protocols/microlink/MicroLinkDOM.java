package com.meldevo.m11.components.MicroLinkPowerSource.protocols.microlink;

import com.obmenix.microlink.fwtool.microlinkengine.Blob;
import com.obmenix.microlink.fwtool.microlinkengine.DeviceDescriptorParser;
import com.obmenix.microlink.fwtool.microlinkengine.Usage;
import com.obmenix.microlink.fwtool.microlinkengine.UsageNameDictionary;
import com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicrolinkUpdate;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageDescriptorFactory;
import com.meldevo.m11.debug.M11Debug;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class MicroLinkDOM {
    private Document theMicroLinkDOM;
    private IUsageDescriptorFactory theUsageDescriptorFactory;
    private UsageNameDictionary theUsageNameDictionary;
    private HashMap<String, IUsageDescriptor> theUsageDescriptorMap;
    private Map<String, Usage> theUsages = new LinkedHashMap<String, Usage>(); // key: fqun, value: Usage object
    private boolean theIsLynxDSP = false;
    private int theSeriesID;
    private static final int kOldStyleLynxSeriesID = 6;
    
    MicroLinkDOM(IUsageDescriptorFactory aUsageDescriptorFactory) {
        theUsageDescriptorFactory = aUsageDescriptorFactory;
        if (theUsageDescriptorFactory == null) {
            theUsageNameDictionary = new UsageNameDictionary(null);
        } else {
            theUsageNameDictionary = new UsageNameDictionary(theUsageDescriptorFactory.getUsageNamemap());
        }
        theMicroLinkDOM = DocumentHelper.createDocument();
    }
    
    public synchronized void populate(IMicrolinkUpdate aMicroLinkUpdate) {
        if (aMicroLinkUpdate == null) {
            M11Debug.log("populate() - called with null IMicrolinkUpdate");
            return;
        }
        Blob blob = aMicroLinkUpdate.getBlob();
        if (blob == null) {
            M11Debug.log("populate() - IMicrolinkUpdate contian null Blob");
            return;
        }
        // Set the series id
        theSeriesID = blob.getSeriesID();
        
        // Here we clear the old MiroLinkDOM and populate it with the new information
        // if there had been a MicroLinkDOM before
        if (theMicroLinkDOM.getRootElement() != null) {
            theMicroLinkDOM = DocumentHelper.createDocument();
            theMicroLinkDOM.addElement("Root");
        }

        theUsages = new DeviceDescriptorParser().parse(aMicroLinkUpdate.getBlob(), theUsageNameDictionary, theMicroLinkDOM);

        // Create a list of min/max overrides. The key is the Fqun. The first value in the
        // list is the Min value, and the second value in the list is the Max value.
        // This list is only non-null if *this* UPS is an old-style Lynx based DSP
        HashMap<String, ArrayList<char[]>> min_max_override_list = createMinMaxOverrideList();

        // Initialize the Map
        theUsageDescriptorMap = new HashMap<String, IUsageDescriptor>();

        Collection<Usage> usages = theUsages.values();

        if (M11Debug.Development)
            M11Debug.log("populating theUsageDescriptorMap from the uL MasterDictionary stored in PS");
        for (Usage usage : usages) {
            // Without a factory no descriptors are made, so every descriptor lookup answers null.
            if (usage == null || theUsageDescriptorFactory == null) {
                continue;
            }

            String fqun = usage.getFQUN();

            IUsageDescriptor composite_usage_descriptor = theUsageDescriptorFactory.createUsageDescriptor(usage, min_max_override_list);
            theUsageDescriptorMap.put(fqun, composite_usage_descriptor);
        }
    }
    
    private HashMap<String, ArrayList<char[]>> createMinMaxOverrideList() {
        
        // Check for the presence of Outlet Command usages. If these are present
        // then we are not a Lynx DSP.
        String[] outletcmd_fquns = getFQUN("//collection[@name='UPSSystem']/usage[@name='OutletCommand_BF']/fqun");
        if (outletcmd_fquns.length > 0) {
            if (M11Debug.Development)
                M11Debug.log("Found an OutletCommand_BF, UPS is NOT a Lynx DSP");
            theIsLynxDSP = false;
            return null;
        }

        if (M11Debug.Development)
            M11Debug.log("Did not find OutletCommand_BF, UPS is a Lynx DSP");

        theIsLynxDSP = true;

        /*
         * If the DSP is not the old-style Lynx series, then leave this list empty, i.e., return null
         * so that the default min/max values set by the microlink stack are used.
         */
        if (theSeriesID != kOldStyleLynxSeriesID) {
            if (M11Debug.Development)
                M11Debug.log("This is a 'new' Lynx DSP based unit which does not require the min/max values to be overriden!");
            return null;
        } else {
            if (M11Debug.Development)
                M11Debug.log("This is a Lynx DSP unit, overriding the min/max values");
        }

        // For the old-style Lynx series we need to override the min/max values
        HashMap<String, ArrayList<char[]>> override_map = new HashMap<String, ArrayList<char[]>>();

        ArrayList<char[]> list = new ArrayList<char[]>(2);

        char[] min = new char[] {};
        char[] max = new char[] {};

        list.add(0, min);
        list.add(1, max);
        override_map.put("", list);

        list.clear();
        min = new char[] {};
        max = new char[] {};
        list.add(0, min);
        list.add(1, max);
        override_map.put("", list);

        return override_map;
    }
    
    private void printXML() {
        System.out.println("=============================== START of DOM XML =============================================\n\n");
        try {
            System.out.println("Pretty Print\n\n");
            OutputFormat format = OutputFormat.createPrettyPrint();
            XMLWriter writer = new XMLWriter(System.out , format);

            writer.write(theMicroLinkDOM);
        } catch (IOException ex) {
            System.out.println("printXML() -  write failed: " + ex);
        }
        System.out.println("\n\n=============================== END of DOM XML =============================================");
        
    }

    /**
     * Synchronently Query the DOM model.
     *
     * @param aQuery the query in restricted XPath format
     * @return the result of the query
     */
    public synchronized String[] getFQUN(String aQuery) {
        String[] result;
        if (aQuery != null) {
            List nodes = theMicroLinkDOM.selectNodes(aQuery);
            
            result = new String[nodes.size()];
            
            for (int i = 0; i < nodes.size(); i++) {
                Object o = nodes.get(i);
                if (o instanceof Element) {
                    result[i] = ((Element)o).getText();
                } else {
                    result[i] = "";
                }
            }
        } else {
            result = new String[0];
        }
        return result;
    }

    public synchronized IUsageDescriptor getUsageDescriptor(final String aFqun) {
        if (aFqun == null) {
            if (M11Debug.Development) {
                M11Debug.log("Null passed in, returning null");
            }
            return null;
        }
        if (theUsageDescriptorMap == null) {
            if (M11Debug.Development) {
                M11Debug.log("theUsageDescriptorMap is null, returning null");
            }
            return null;
        }
        return theUsageDescriptorMap.get(aFqun);
    }
    
    public synchronized String[] getAllUsageFQUNs() {
        String[] result = new String[0];
        if (theUsages != null) {
            Set<String> keys = theUsages.keySet();
            if (keys != null) {
                result = keys.toArray(new String[theUsages.size()]);
            }
        }
        return result;
    }
    
    
    public synchronized Usage getUsage(final String aFqun) {
        Usage result = null;
        if (theUsages != null) {
            result = theUsages.get(aFqun);
        }
        return result;
    }

    public boolean getIsLynxDSP() {
        return theIsLynxDSP;
    }
    
    public int getMicrolinkSeriesID() {
        return theSeriesID;
    }
}
