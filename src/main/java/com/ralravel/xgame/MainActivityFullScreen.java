/*
 * When the window is ready, calls RomInfo.getRomType and turns on EvtHelper notch support.
 */
package com.ralravel.xgame;

import org.bradalix.lib.EvtHelper;
import org.bradalix.lib.RomInfo;

public class MainActivityFullScreen extends MainActivity {
	@Override
	protected void onWindowReady()
	{
		RomInfo.getRomType();
		EvtHelper.notchSupportEnabled = true;
		EvtHelper.notchDisabled = false;
	}
}
