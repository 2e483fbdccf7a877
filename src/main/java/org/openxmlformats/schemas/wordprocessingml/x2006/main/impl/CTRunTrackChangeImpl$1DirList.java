/*
 * Exposes the owner's Dir elements as a modifiable java.util.List view whose size, reads and edits
 * all go straight to the owner's Dir array by index.
 */
package org.openxmlformats.schemas.wordprocessingml.x2006.main.impl;

import java.util.AbstractList;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDirContentRun;

final class CTRunTrackChangeImpl$1DirList extends AbstractList<CTDirContentRun>
{
  final CTRunTrackChangeImpl owner;

  CTRunTrackChangeImpl$1DirList(CTRunTrackChangeImpl owner)
  {
    super();
    this.owner = owner;
  }

@Override
  public CTDirContentRun get(int i)
  { return owner.getDirArray(i); }

@Override
  public CTDirContentRun set(int i, CTDirContentRun o)
  {
    CTDirContentRun old = owner.getDirArray(i);
    owner.setDirArray(i,o);
    return old;
  }

/**
 * Adding creates a new element at index i through the owner and passes o to that element's set,
 * rather than inserting o directly.
 */
@Override
  public void add(int i, CTDirContentRun o)
  { owner.insertNewDir(i).set(o); }

@Override
  public CTDirContentRun remove(int i)
  {
    CTDirContentRun old = owner.getDirArray(i);
    owner.removeDir(i);
    return old;
  }

@Override
  public int size()
  { return owner.sizeOfDirArray(); }

}
