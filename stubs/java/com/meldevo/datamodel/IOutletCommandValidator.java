// Stand-in for the M11 host API: the data model IOutletCommandValidator.
package com.meldevo.datamodel;

import java.util.ArrayList;
import com.meldevo.datamodel.ISwitchedOutletGroup.OutletGroup;
import com.meldevo.datamodel.ISwitchedOutletGroup.OutletGroupCommand;

public interface IOutletCommandValidator {

	OutletGroupCommand[] getAllowedOutletCommands(OutletGroup anOutletGroup, int aMOGOutletStatus,
		int[] aSOGOutletStatusArray, int aTargetTurnOnCountdownSetting, int aTargetTurnOffCountdownSetting);

	OutletGroupCommand[] getAllowedOutletCommands(OutletGroup anOutletGroup,
		ArrayList<ISwitchedOutletGroup> aSwitchedOutletGroupsList);
}
