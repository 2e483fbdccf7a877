package com.obmenix.microlink.fwtool.microlinkengine.xml;

import org.apache.log4j.Logger;

/**
 * Shared storage for namespace, usage and access data of every type template; subclasses only
 * supply createMicrolinkValue.
 */
public abstract class BaseTemplate implements IXmlTypeTemplate
{
    private static final long serialVersionUID = 1L;
    private static final Logger theLogger = Logger.getLogger(BaseTemplate.class);

    /**
     * Protected so subclasses can assign these directly, bypassing the null handling in
     * setNamespace.
     */
    protected String theNamespaceID = ""; // the id of the namespace
    protected String theNamespaceName = ""; // the name of the namespace

    private String theUsageID = "";
    private String theUsageName = "";
    /**
     * Unlike the other fields this has no empty default and stays null until setAccess is called.
     */
    private String theAccessString;

    @Override
    public String getAccess()
    {
        return theAccessString;
    }

    @Override
    public void setAccess(String anAccessString)
    {
        theAccessString = anAccessString;
    }

    @Override
    public abstract IMicrolinkValue createMicrolinkValue(char[] aValue);

    /**
     * Allows setting of  namespace id and name for this template.
     * 
     * @param aNamespaceID is the id of the namespace. Ignored (with an error logged) when null.
     * @param aNamespaceName is the name of the namespace. When null the id is used as the name.
     */
    @Override
    public void setNamespace(String aNamespaceID, String aNamespaceName)
    {
        // A null id leaves both the previous id and name untouched.
        if (aNamespaceID == null)
        {
            theLogger.error("setNamespace() - passed in 'aNamespaceID' is null");
            return;
        }

        theNamespaceID = aNamespaceID;
        theNamespaceName = aNamespaceID;
        if (aNamespaceName != null)
        {
            theNamespaceName = aNamespaceName;

        }

    }

    @Override
    public void setUsage(String aUsageID, String aUsageName)
    {
        // A null usage id is logged and leaves both the id and the name unchanged; a null name
        // falls back to the id.
        if (aUsageID == null)
        {
            theLogger.error("setUsageName() - passed in 'aUsageID' is null");
            return;
        }

        theUsageID = aUsageID;
        theUsageName = aUsageID;
        if (aUsageName != null)
        {
            theUsageName = aUsageName;
        }

    }

    @Override
    public String getUsageID()
    {
        return theUsageID;
    }

    @Override
    public String getUsagename()
    {
        return theUsageName;
    }

    @Override
    public String getNamespaceID()
    {
        return theNamespaceID;
    }

    @Override
    public String getNamespaceName()
    {
        return theNamespaceName;
    }


}
