package com.meldevo.m11.components.MicroLinkPowerSource.Storage;

import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;

/**
 * This class is designed to forward calls to an IPermanentStorage object.
 * synchronizedReadData and synchronizedWriteData forward their calls while
 * holding this object's lock.
 */
public class
  SynchronizedPermanentStorageWrapper
implements
  IPermanentStorage
{

/**
 * Set once in the constructor. Every call is forwarded here, and this wrapper keeps no state of
 * its own.
 */
private IPermanentStorage theWrappedPermanentStorage;

/**
 * construct
 *
 * @param wrappedPermanentStorage storage to which all calls are forwarded
 */
public 
  SynchronizedPermanentStorageWrapper
(
  IPermanentStorage       wrappedPermanentStorage   
)
{
  theWrappedPermanentStorage = wrappedPermanentStorage;
}

/*
 * Read a data item from the wrapped storage while holding this object's lock.
 */
public synchronized Object 
  synchronizedReadData
(
  ComponentID                            componentID    ,
  String                                 nameOfDataItem
)
throws
  StorageEntryException
{
  return theWrappedPermanentStorage.readData(componentID, nameOfDataItem);
}

/*
 * Write a data item to the wrapped storage while holding this object's lock.
 */
public synchronized void 
  synchronizedWriteData
(
  ComponentID                     componentID    ,
  String                          nameOfDataItem ,
  Object                          data
)
throws
  StorageEntryException
{
  theWrappedPermanentStorage.writeData(componentID, nameOfDataItem, data);
}

/* (non-Javadoc)
 * @see com.meldevo.m11.arch.storage.IPermanentStorage#getObfuscate()
 */
public boolean getObfuscate()

{
  return theWrappedPermanentStorage.getObfuscate();
}

/* (non-Javadoc)
 * @see com.meldevo.m11.arch.storage.IPermanentStorage#readData(com.meldevo.m11.arch.component.ComponentID, java.lang.String)
 */
public Object 
  readData
(
  ComponentID                            componentID    ,
  String                                 nameOfDataItem
)
throws
  StorageEntryException
{
  // Not synchronized. Callers that need to be ordered against synchronizedWriteData must use
  // synchronizedReadData instead.
  return theWrappedPermanentStorage.readData(componentID, nameOfDataItem);
}

/* (non-Javadoc)
 * @see com.meldevo.m11.arch.storage.IPermanentStorage#removeData(com.meldevo.m11.arch.component.ComponentID, java.lang.String)
 */
public void 
  removeData
(
  ComponentID                            componentID    ,
  String                                 nameOfDataItem 
)
throws
  StorageEntryException
{
  theWrappedPermanentStorage.removeData(componentID, nameOfDataItem);
}

public void 
  setObfuscate
(
  boolean                     value
)
throws StorageEntryException
{
  theWrappedPermanentStorage.setObfuscate(value);
}

public void 
  writeData
(
  ComponentID                     componentID    ,
  String                          nameOfDataItem ,
  Object                          data
)
throws StorageEntryException
{
  // Not synchronized. It can run at the same time as synchronizedReadData or
  // synchronizedWriteData.
  theWrappedPermanentStorage.writeData(componentID, nameOfDataItem, data);
}

}
