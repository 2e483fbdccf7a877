package com.obmenix.microlink.fwtool.microlinkengine.xml;

import java.io.Serializable;

/**
 * <dl><dt><b>Description:</b></dt><dd>
 * Base interface for various type templates that all
 * specific type templates will implement
 * </dd></dl>
 *
 */

public interface IXmlTypeTemplate extends Serializable
{

    public static final String kUsageUnitsSeconds = "Seconds";


    /**
     * BaseTemplate returns null here until setAccess is called.
     */
    public abstract String getAccess();

    public abstract void setAccess(String anAccessString);

    /**
     * The shown implementations keep the given array as is rather than copying it;
     * NamespaceTemplate returns null.
     */
    public IMicrolinkValue createMicrolinkValue( char[] aValue );

   /**
    *   Set the namespace id and name.
    * @param aNamespaceID
    * @param aNamespaceName
    */
   public void setNamespace(String aNamespaceID, String aNamespaceName);

   /**
    * Set usage ID and name.
    * @param aUsageID
    * @param aUsageName
    */
   public void setUsage(String aUsageID, String aUsageName);

   /**
    * get UsageID
    * @return the usage id
    */
   public String getUsageID();

    /**
     * get UsageName.
     * @return the usage name
     */
    public String getUsagename();

   /**
    * get the namespace id
    * @return the namespace id
    */
   public String getNamespaceID();

   /**
    * get the namespace name
    * @return the namespace name
    */
   public String getNamespaceName();


}
