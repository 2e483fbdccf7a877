/*
 * Wraps the owner's Bdo array in a java.util.List view, so standard list operations read and edit
 * that array by index without keeping a separate copy.
 */
package org.openxmlformats.schemas.wordprocessingml.x2006.main.impl;

import java.util.AbstractList;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBdoContentRun;

final class CTSdtContentRunImpl$1BdoList extends AbstractList<CTBdoContentRun> {
  final CTSdtContentRunImpl owner;

  CTSdtContentRunImpl$1BdoList(CTSdtContentRunImpl owner) {
    super();
    this.owner = owner;
  }

  @Override
  public CTBdoContentRun get(int i)
  { return owner.getBdoArray(i); }

  @Override
  public CTBdoContentRun set(int i, CTBdoContentRun o) {
    CTBdoContentRun old = owner.getBdoArray(i);
    owner.setBdoArray(i, o);
    return old;
  }

  @Override
  public void add(int i, CTBdoContentRun o)
  { owner.insertNewBdo(i).set(o); }

  @Override
  public CTBdoContentRun remove(int i) {
    // The element is fetched first because the List contract asks remove to return what was at
    // index i.
    CTBdoContentRun old = owner.getBdoArray(i);
    owner.removeBdo(i);
    return old;
  }

  @Override
  public int size()
  { return owner.sizeOfBdoArray(); }
}
