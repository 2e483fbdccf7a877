package com.meldevo.m11.components.MicroLinkPowerSource.Device;

import com.obmenix.microlink.fwtool.microlinkengine.TimeoutException;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IDataQueryHandler;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.MicroLinkWriteException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.m11.debug.M11Debug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataQueryHandler implements IDataQueryHandler
{
    // The properties file mapping M11OIDs to Xpaths. 
    private static final String OID_TO_XPATH_PROPS = "oid2xpath.properties";
    private final Map<String, Set<String>> theOidToXPath = new LinkedHashMap<String, Set<String>>();
    private final IMicroLinkSlave           theMicroLinkClient;
        
    public DataQueryHandler(IMicroLinkSlave aMicroLinkClient)
    {        
        this.theMicroLinkClient = aMicroLinkClient;
        
        // Load oid2xpath property file from the JAR resources
        try
        {
            // The name is relative, so it resolves against this class's package inside the JAR. A
            // missing resource aborts construction.
            InputStream stream = this.getClass().getResourceAsStream(OID_TO_XPATH_PROPS);
            if (stream == null)
            {
                M11Debug.log(M11Debug.kSeverityCritical, 
                    "Resource was not found, can not create M11OID to Xpath map: " + OID_TO_XPATH_PROPS);
                throw new RuntimeException(
                    "Resource was not found, can not create M11OID to Xpath map: " + OID_TO_XPATH_PROPS);
            }
            
            if (M11Debug.Development)
            {
                M11Debug.log(OID_TO_XPATH_PROPS + " Loaded.");
            }
    
            // Each entry splits at the first '=', so an XPath may itself contain '='. Lines
            // starting with '#' or lacking '=' are skipped. An OID listed on several lines
            // collects all its XPaths in file order, and a repeated XPath for the same OID is kept
            // once.
            BufferedReader br = new BufferedReader(new InputStreamReader(stream));
            String line;
            while ((line = br.readLine()) != null)
            {
                line = line.trim();
                if (line.startsWith("#")) continue;
                if (!line.contains("=")) continue;
                int seperator = line.indexOf("=");
                String oid = line.substring(0, seperator).trim();
                
                // Disallow IDs not conforming to data model
                // Happens when someone screws up oid2xpath.properties
                if (oid.contains("[") || oid.contains("]") || oid.contains("/") |oid.contains("'") || oid.contains("\"")) {
                    // A bad OID aborts construction, so no partially loaded map is ever left
                    // behind.
                    throw new RuntimeException("Illegal character in OID: " + oid);
                }
                
                String xpath = line.substring(seperator + 1).trim();
                if (!this.theOidToXPath.containsKey(oid))
                    this.theOidToXPath.put(oid, new LinkedHashSet<String>());    
                this.theOidToXPath.get(oid).add(xpath);
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException(
                "Error reading oid2xpath.properties resource.", e);
        }
        if (M11Debug.Development) M11Debug.log("DataQueryHandler constructed");
    }

    /**
     * Returns one entry per FQUN, in the order oidToFqun yields them. The first failed read
     * discards all results and wraps the cause, naming the failing FQUN.
     */
    public IUsageData[] getData(String anOID) throws InvalidObjectIdException, CommunicationException
    {
        String[]        FQUNs = this.oidToFqun(anOID);
        IUsageData[]    usageDataObjects = new IUsageData[FQUNs.length];
        int             i = 0;
        
        for (i = 0; i < FQUNs.length; i++)
        {
            try
            {
                 usageDataObjects[i] = this.theMicroLinkClient.getData(FQUNs[i]);
            }
            catch (Exception e)
            {
                throw new CommunicationException(
                        "Error retrieving data with with OID: " + anOID + " FQUN: " + FQUNs[i], e);
            }
        }
        return usageDataObjects;
    }
    
    /**
     * Checks whether or not ANY objects are mapped to an OID.
     */
    public boolean isOidMappedToFQUNInDOM(String anOID) throws InvalidObjectIdException, CommunicationException {
        // An OID absent from the properties still throws InvalidObjectIdException. False means the
        // OID is known but none of its XPaths resolved to an FQUN.
        return this.oidToFqunReturningNull(anOID) != null;
    }
    
    public IUsageDescriptor[] getUsageDescriptors(String anOID) throws InvalidObjectIdException, CommunicationException
    {
        String[]  FQUNs = this.oidToFqun(anOID);
        IUsageDescriptor[] usageDescriptorObjects = new  IUsageDescriptor[FQUNs.length];
        int i = 0;
        for (i = 0; i < FQUNs.length; i++)
        {
            try
            {
                 usageDescriptorObjects[i] = this.theMicroLinkClient.getUsageDescriptor(FQUNs[i]);            
            }
            catch (Exception e)
            {
                throw new CommunicationException(
                        "Error retrieving descriptor with with OID: " + anOID, e);
            }
        }
        return usageDescriptorObjects;
    }
        
    public void set(String anOID, Object writeValue)
        throws InvalidObjectIdException, CommunicationException,
            TimeoutException, 
            MicroLinkWriteException
    {
        // FQUNs are written one at a time in order. If one fails, earlier writes are not undone.
        String[] FQUNs = this.oidToFqun(anOID);
        try
        {
            for (int i = 0; i < FQUNs.length; i++)
            {
                this.theMicroLinkClient.setData(FQUNs[i], writeValue);
            }
        }
        catch (MicroLinkWriteException e)
        {
            // Rethrown unchanged so callers see the write failure itself; the generic catch below
            // would otherwise wrap it in a CommunicationException.
            throw e;
        } 
        catch (Exception e)
        {
            throw new CommunicationException(
                        "Error writing value with OID:" + anOID, e);
        }
    }
    
    /**
    * Convert xpath to FQUN
    */
    public String[] xpathToFQUN(String xpath)
    {
        String[] fqunsFound = null;
        
        // Find the FQUNs for this XPath.
        try
        {
            // A CommunicationException here is only logged. The XPath then counts as having no
            // FQUNs, the same as an empty result.
            fqunsFound = theMicroLinkClient.getFQUN(xpath);
        }
        catch (CommunicationException e)
        {
            if (M11Debug.Development) M11Debug.log("failed to get FQUN using query: " + xpath + " due to :" + e);
        }        
        
        // Null and empty results both come back as null, so callers need only one check.
        if (fqunsFound == null || fqunsFound.length == 0)
            return null;

        return fqunsFound;
    }
    
    /**
     * Returns the 1..m FQUNs that exists in the AUM registry for data model object identified by anOID
     */
    public String[] oidToFqun(String anOID)
        throws InvalidObjectIdException, CommunicationException
    {
        // Fetch all XPaths (1..m) that we have registered for the incoming M11OID.
        Set<String> xpaths = this.theOidToXPath.get(anOID);
        
        if (xpaths == null || xpaths.isEmpty())
        {
            throw new InvalidObjectIdException(
                "Can not translate OID to XPATH: " + anOID);
        }

        String[] FQUNs = null;

        // Let's get all FQUNs of all the xpaths, and add them to a single string array
        List<String> allFQUNs = new ArrayList<String>();

        // XPaths are visited in file order. FQUNs are appended without removing duplicates, so two
        // XPaths resolving to the same FQUN yield it twice. Null and empty FQUNs are dropped.
        for (String xpath : xpaths)
        {
            // Find the FQUNs (1..m) in the AUM registry that exists for a given XPath.
            FQUNs = this.xpathToFQUN(xpath);

            // Check if the array was null (no objects found in AUM registry)
            if (null != FQUNs)
            {
                for (String fqun : FQUNs)
                {
                    // Add any found fqun to our array list of all FQUNs
                    if (fqun != null && !fqun.equals(""))
                    {
                        allFQUNs.add(fqun);
                    }
                }
            }
        }

        // No FQUNs found, abort with exception
        if (allFQUNs.size() == 0)
        {
            String exception_message = "Can not map any of XPaths to FQUN: " + xpaths.toString();
            M11Debug.log(exception_message);
            // Unlike oidToFqunReturningNull, an OID whose XPaths all fail to resolve is an error
            // here.
            throw new CommunicationException(exception_message);
        }

        FQUNs = allFQUNs.toArray(new String[0]);

        return FQUNs;
    }

    /**
     * Returns the 1..m FQUNs that exists in the AUM registry for data model object identified by anOID,
     * or null if none exist
     */
    public String[] oidToFqunReturningNull(String anOID)
        throws InvalidObjectIdException, CommunicationException
    {
        // Fetch all XPaths (1..m) that we have registered for the incoming M11OID.
        Set<String> xpaths = this.theOidToXPath.get(anOID);
        
        // An unknown OID still throws; only the no-FQUN case becomes null below.
        if (xpaths == null || xpaths.isEmpty())
        {
            throw new InvalidObjectIdException(
                "Can not translate OID to XPATH: " + anOID);
        }

        String[] FQUNs = null;

        // Let's get all FQUNs of all the xpaths, and add them to a single string array
        List<String> allFQUNs = new ArrayList<String>();

        for (String xpath : xpaths)
        {
            // Find the FQUNs (1..m) in the AUM registry that exists for a given XPath.
            FQUNs = this.xpathToFQUN(xpath);

            // Check if the array was null (no objects found in AUM registry)
            if (null != FQUNs)
            {
                for (String fqun : FQUNs)
                {
                    // Add any found fqun to our array list of all FQUNs
                    if (fqun != null && !fqun.equals(""))
                    {
                        allFQUNs.add(fqun);
                    }
                }
            }
        }

        // No FQUNs found
        if (allFQUNs.size() == 0)
        {
            String exception_message = "Can not map any of XPaths to FQUN: " + xpaths.toString();
            M11Debug.log(exception_message);
            FQUNs = null;
        }
        else
        {
            FQUNs = allFQUNs.toArray(new String[0]);
        }

        return FQUNs;
    }
}
