// Stand-in for the M11 host API: IComponent.
package com.meldevo.m11.arch.component;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;

public interface IComponent {

	Object getInstanceOf(ObjectId anInterfaceID) throws InvalidObjectIdException;
}
