/*
 * Orders data objects so that those whose ids appear in the dependent list sort after those whose
 * ids do not; ids are matched by their string forms.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.protocols.microlink;

import com.meldevo.m11.arch.ObjectId;

import java.util.Comparator;

public class MicroLinkDOComparator implements Comparator {
    private ObjectId[] theDependentList;

    public MicroLinkDOComparator(ObjectId[] aDependentList) {
        theDependentList = aDependentList;
    }

    public int compare(Object anObject0, Object anObject1) {
        int ret_value = 0;
        
        ObjectId oid0 = ((IDataObject)anObject0).getObjectId();
        ObjectId oid1 = ((IDataObject)anObject1).getObjectId();
        
        // The first list entry matching either id decides: with list [A, B], compare(A, B) returns
        // 1 and compare(B, A) returns -1, so A sorts after B; 0 means neither id is listed.
        for (int i = 0; i < theDependentList.length; i++) {
            ObjectId oid = theDependentList[i];
            if (oid0.toString().equals(oid.toString())) {
                ret_value = 1;
                break;
            } else if (oid1.toString().equals(oid.toString())) {
                ret_value = -1;
                break;
            }
        }
        
        return ret_value;
    }
}
