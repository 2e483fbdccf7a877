/*
 * Presents the contentPart children of a CTRImpl as a mutable java.util.List with no storage of
 * its own. Every call is forwarded to the parent's indexed accessors, so changes made through the
 * list or through the parent show up at once.
 */
package org.openxmlformats.schemas.wordprocessingml.x2006.main.impl;

import java.util.AbstractList;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRel;

/**
 * Live list view backed by the parent's contentPart elements.
 */
final class ContentPartList extends AbstractList<CTRel> {
    final CTRImpl parent;

    ContentPartList(CTRImpl parent) {
        this.parent = parent;
    }

    public CTRel get(int i) {
        return parent.getContentPartArray(i);
    }

    public CTRel set(int i, CTRel o) {
        CTRel old = parent.getContentPartArray(i);
        parent.setContentPartArray(i, o);
        return old;
    }

    public void add(int i, CTRel o) {
        parent.insertNewContentPart(i).set(o);
    }

    /**
     * The old element is read before removal because index i then refers to the next one.
     */
    public CTRel remove(int i) {
        CTRel old = parent.getContentPartArray(i);
        parent.removeContentPart(i);
        return old;
    }

    public int size() {
        return parent.sizeOfContentPartArray();
    }
}
