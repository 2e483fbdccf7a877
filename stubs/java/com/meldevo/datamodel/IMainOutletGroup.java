// Stand-in for the M11 host API: the data model IMainOutletGroup.
package com.meldevo.datamodel;

public interface IMainOutletGroup extends ISwitchedOutletGroup {
}
