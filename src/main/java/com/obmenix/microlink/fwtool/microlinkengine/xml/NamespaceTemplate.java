/*
 * Template entry that stands for a namespace rather than a value, so createMicrolinkValue yields
 * null and the usage and access setters do nothing.
 */
package com.obmenix.microlink.fwtool.microlinkengine.xml;

public class NamespaceTemplate extends BaseTemplate
{
    private static final long serialVersionUID = 1L;

    public NamespaceTemplate(String aNamespaceID, String aNamespaceName)
    {
        // Assigned directly, so unlike setNamespace a null name is kept rather than replaced by
        // the id.
        theNamespaceID = aNamespaceID;
        theNamespaceName = aNamespaceName;
    }

    @Override
    public IMicrolinkValue createMicrolinkValue(char[] aValue)
    {
        return null;
    }
    
    @Override
    public void setUsage( String aUsageID, String aUsageName ) {
    	//Not Applicable for namespace type
    }

	@Override
	public void setAccess(String anAccessString) {
		//Not Applicable for namespace type
	}
}
