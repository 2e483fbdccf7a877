/*
 * Wraps the webHidden children of a CTParaRPrImpl in a java.util.List view that keeps no copy.
 * Get, set, add, remove and size each map to one parent accessor, and AbstractList builds
 * iteration and appending on them.
 */
package org.openxmlformats.schemas.wordprocessingml.x2006.main.impl;

import java.util.AbstractList;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTOnOff;

/**
 * Live list view backed by the parent's webHidden elements.
 */
final class WebHiddenList extends AbstractList<CTOnOff> {
    final CTParaRPrImpl parent;

    WebHiddenList(CTParaRPrImpl parent) {
        this.parent = parent;
    }

    public CTOnOff get(int i) {
        return parent.getWebHiddenArray(i);
    }

    public CTOnOff set(int i, CTOnOff o) {
        CTOnOff old = parent.getWebHiddenArray(i);
        parent.setWebHiddenArray(i, o);
        return old;
    }

    /**
     * Appending through add(E) arrives here with i equal to size(), so the new element is created
     * at the end.
     */
    public void add(int i, CTOnOff o) {
        parent.insertNewWebHidden(i).set(o);
    }

    public CTOnOff remove(int i) {
        CTOnOff old = parent.getWebHiddenArray(i);
        parent.removeWebHidden(i);
        return old;
    }

    public int size() {
        return parent.sizeOfWebHiddenArray();
    }
}
