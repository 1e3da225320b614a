/*
 * Builds lookup tables once, when the class loads, that give each PatcherState and ExposeType
 * constant a fixed case number starting at 1. Code that switches on these numbers does not depend
 * on the order of the enum constants.
 */
package kr.co.sysavan.sspatcher;

// Maps enum ordinals to the case indices used by switch statements
class StateSwitchMap
{
	/**
	 * The arrays are sized to each enum's length. Any slot left unassigned stays 0, which matches
	 * none of the numbered cases.
	 */
	static final int[] patcherState = new int[PatcherState.values().length];
	static final int[] exposeType;

	static
	{
		// Each entry has its own try block, so a NoSuchFieldError for one constant leaves only
		// that slot at 0 and the remaining entries still load.
		try {
			patcherState[PatcherState.StateBegin.ordinal()] = 1;
		} catch (NoSuchFieldError e) { }
		try {
			patcherState[PatcherState.StateCheckAirplainMode.ordinal()] = 2;
		} catch (NoSuchFieldError e) { }
		try {
			patcherState[PatcherState.StateCheckNetwork.ordinal()] = 3;
		} catch (NoSuchFieldError e) { }
		try {
			patcherState[PatcherState.StateDownloadVersion.ordinal()] = 4;
		} catch (NoSuchFieldError e) { }
		try {
			patcherState[PatcherState.StateDownloadList.ordinal()] = 5;
		} catch (NoSuchFieldError e) { }
		try {
			patcherState[PatcherState.StateDiffList.ordinal()] = 6;
		} catch (NoSuchFieldError e) { }
		try {
			patcherState[PatcherState.StateCheckFileAndDownload.ordinal()] = 7;
		} catch (NoSuchFieldError e) { }
		try {
			patcherState[PatcherState.StateEnd.ordinal()] = 8;
		} catch (NoSuchFieldError e) { }

		exposeType = new int[ExposeType.values().length];
		try {
			exposeType[ExposeType.Period.ordinal()] = 1;
		} catch (NoSuchFieldError e) { }
		try {
			exposeType[ExposeType.Times.ordinal()] = 2;
		} catch (NoSuchFieldError e) { }
		try {
			exposeType[ExposeType.UntilOk.ordinal()] = 3;
		} catch (NoSuchFieldError e) { }
	}
}
