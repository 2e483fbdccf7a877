package com.meldevo.m11.components.MicroLinkPowerSource.protocols;

import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommParametersAllowedValues;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolTranslatorClient;
import com.meldevo.m11.debug.M11Debug;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for protocol translator
 *
 */
public abstract class
  BaseProtocolTranslator
{
  /** unqualified class name */
  protected String      theClassName = getClass().getName();

  /** handle to the client using this translator */
  protected IProtocolTranslatorClient        theClient;

  protected IPermanentStorage             thePermanentStorage;

  protected ComponentID         theComponentId;

  protected Object              theMutex;

  /** whether protocol is supported */
  protected boolean             theIsProtocolSupportedFlag;

  /** prefix in configuration settings for the protocol */
  protected String              theProtocolSubKeyName;


  /**
   * construct
   */
  protected
    BaseProtocolTranslator
  (
    IProtocolTranslatorClient             aClient,
    IPermanentStorage                     aPS,
    ComponentID                           aCID,
    Object                                aMutex,
    String                                aProtocolSubKeyName,
    boolean                               aLibraryLoadedFlag
  )
  {
    // Keeps only the simple name: "a.b.Foo" becomes "Foo". A name with no dot is left unchanged.
    // Nested-class names keep their "$" part.
    int     pack_pos = theClassName.lastIndexOf(".");
    if (pack_pos >= 0)
    {
      theClassName = theClassName.substring(pack_pos + 1);
    }
    theClient = aClient;
    thePermanentStorage = aPS;
    theComponentId = aCID;
    theMutex = aMutex;
    theProtocolSubKeyName = aProtocolSubKeyName;
    
    // retrieve flag if protocol is supported
    theIsProtocolSupportedFlag = checkIsProtocolSupported(thePermanentStorage,
                                                          theComponentId,
                                                          theProtocolSubKeyName,
                                                          aLibraryLoadedFlag);
  }
  
  /**
   * Return the list of communication parameters for the protocol translator
   *
   * @return list of all communication parameters for the protocol translator
   */
  public String[]
    getCommParameterList
  (
   )
  {
    // Base translators expose no parameters. Subclasses override this to list theirs.
    String[]                      ret_array = new String[0];

    return ret_array;
  }
  
  /**
   * Get the allowedValues for the communication parameters for the protocol
   * translator.
   *
   * @return List of allowed values for the communication parameters for the
   *         protocol translator
   */
  public ICommParametersAllowedValues
    getCommParameterAllowedValues
  (
   )
  {
    // The map is always empty here, so getPropertyValues returns null for every name unless a
    // subclass overrides this.
    Map             ret_map = new HashMap();

    return new CommParametersAllowedValues(getCommParameterList(), ret_map);
  }
  
  /**
   * check whether protocol is supported
   * @param   aPS                   permanent storage
   * @param   aCID                  component id
   * @param   aProtocolSubKeyName   key which is scoped for this protocol (if any)
   * @param   aLibraryLoadedFlag    whether the native library containing the protocol is loaded
   * @return  whether protocol is supported
   */
  protected boolean
    checkIsProtocolSupported
  (
    IPermanentStorage                    aPS,
    ComponentID                          aCID,
    String                               aProtocolSubKeyName,
    boolean                              aLibraryLoadedFlag
  )
  {
    boolean                              ret_flag = false;
    String                               key_name = "IsSupported";
    
    if ( ( aProtocolSubKeyName  != null )
    &&
         ( ! aProtocolSubKeyName.equals("") ) )
    {
      // A sub key "abc" gives the key "abc.IsSupported". A null or empty sub key reads the bare
      // "IsSupported".
      key_name = aProtocolSubKeyName + "." + key_name;
    }
    
    if (M11Debug.Development) M11Debug.log(
      theClassName + ": checking ProtocolSupported key=" + key_name
    );

    try
    {
      // A null result makes key_val.toString() below throw NullPointerException. That falls into
      // the general catch, so the library-loaded flag decides the result.
      Object            key_val = aPS.readData(aCID, key_name);
      
      if (M11Debug.Development) M11Debug.log(
        theClassName + ": ProtocolSupported val=" + key_val.getClass().getName() +
        "(" + key_val + ")" 
      );

      // only the configured 'no' value marks the protocol as unsupported...
      if ( key_val.toString().toLowerCase().equals(IProtocolTranslator.kIsSupportedM11CfgValueNo) )
      {
        ret_flag = false;
      }
      else
      {
        // ...anything else means supported
        ret_flag = true;
      }
      
      if (M11Debug.Development) M11Debug.log(
        theClassName + ": ProtocolSupported=" + ret_flag
      );
    }
    catch (StorageEntryException sx)
    {
      // A missing or unreadable entry counts as supported, whether or not the library is loaded.
      ret_flag = true;
      
      if (M11Debug.Development) M11Debug.log(
        theClassName + ": ProtocolSupported=" + ret_flag + " " + sx
      );
    }
    catch (Exception x)
    {
      // Any other failure, including a null value, defers to whether the native library was
      // loaded.
      ret_flag = aLibraryLoadedFlag;
      
      if (M11Debug.Development) M11Debug.log(
        theClassName + ": ProtocolSupported=" + ret_flag + " " + x
      );
    }
    
    return ret_flag;
  }

  /**
   * return flag as to whether the protocol translator is supported
   * @return  whether the protocol translator is supported
   */
  public boolean
    isSupported
  (
  )
  {
    return theIsProtocolSupportedFlag;
  }
}
