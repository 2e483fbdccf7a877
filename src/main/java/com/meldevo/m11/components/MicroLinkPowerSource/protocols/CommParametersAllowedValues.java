package com.meldevo.m11.components.MicroLinkPowerSource.protocols;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommParametersAllowedValues;

import java.util.Map;

/**
 * Class to contain a list of all the properties and allowable values for the
 * properties for a communication protocol.
 */
public class
  CommParametersAllowedValues
implements
  ICommParametersAllowedValues
{
  private String[]        theSupportedPropertyList;

  private Map             theAllowedValuesMap;

  /**
   * construct
   *
   * @param aSupportedPropertyList list of supported properties
   * @param anAllowedValuesMap Map of all the allowed values for all the properties
   */
  public
    CommParametersAllowedValues
  (
    String[]        aSupportedPropertyList,
    Map             anAllowedValuesMap
  )
  {
    // The array and map are stored without copying, so later changes by the caller show through
    // the getters. A null map makes getPropertyValues throw NullPointerException.
    theSupportedPropertyList = aSupportedPropertyList;
    theAllowedValuesMap = anAllowedValuesMap;
  }

  /**
   * Return a list of all the supported communication properties supported by the
   * protocol translator.
   *
   * @return list of supported communication properties supported
   */
  public String[]
    getSupportedCommProperties
  (
  )
  {
    return theSupportedPropertyList;
  }

  /**
   * Return the allowed values for the requested property, as stored in the
   * allowed values map under the property name.
   *
   * @param aPropertyName Name of the property for which the allowed values are
   *                      being requested.
   * @return the allowed values for the specified property, or null if the map
   *         has no entry for it.
   */
  public Object
    getPropertyValues
  (
    String                   aPropertyName
  )
  {
    // Returns null when the property has no entry, including names missing from
    // getSupportedCommProperties.
    return theAllowedValuesMap.get(aPropertyName);
  }
}
