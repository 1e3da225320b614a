package kr.co.sysavan.sspatcher;

// Maps enum ordinals to the case indices used by switch statements
class StateSwitchMap
{
	static final int[] $SwitchMap$kr$co$sysavan$sspatcher$PatcherState = new int[PatcherState.values().length];
	static final int[] $SwitchMap$kr$co$sysavan$sspatcher$RepeatType;

	static
	{
		try {
			$SwitchMap$kr$co$sysavan$sspatcher$PatcherState[PatcherState.StateBegin.ordinal()] = 1;
		} catch (NoSuchFieldError e) { }
		try {
			$SwitchMap$kr$co$sysavan$sspatcher$PatcherState[PatcherState.StateCheckAirplainMode.ordinal()] = 2;
		} catch (NoSuchFieldError e) { }
		try {
			$SwitchMap$kr$co$sysavan$sspatcher$PatcherState[PatcherState.StateCheckNetwork.ordinal()] = 3;
		} catch (NoSuchFieldError e) { }
		try {
			$SwitchMap$kr$co$sysavan$sspatcher$PatcherState[PatcherState.StateDownloadVersion.ordinal()] = 4;
		} catch (NoSuchFieldError e) { }
		try {
			$SwitchMap$kr$co$sysavan$sspatcher$PatcherState[PatcherState.StateDownloadList.ordinal()] = 5;
		} catch (NoSuchFieldError e) { }
		try {
			$SwitchMap$kr$co$sysavan$sspatcher$PatcherState[PatcherState.StateDiffList.ordinal()] = 6;
		} catch (NoSuchFieldError e) { }
		try {
			$SwitchMap$kr$co$sysavan$sspatcher$PatcherState[PatcherState.StateCheckFileAndDownload.ordinal()] = 7;
		} catch (NoSuchFieldError e) { }
		try {
			$SwitchMap$kr$co$sysavan$sspatcher$PatcherState[PatcherState.StateEnd.ordinal()] = 8;
		} catch (NoSuchFieldError e) { }

		$SwitchMap$kr$co$sysavan$sspatcher$RepeatType = new int[ExposeType.values().length];
		try {
			$SwitchMap$kr$co$sysavan$sspatcher$RepeatType[ExposeType.Period.ordinal()] = 1;
		} catch (NoSuchFieldError e) { }
		try {
			$SwitchMap$kr$co$sysavan$sspatcher$RepeatType[ExposeType.Times.ordinal()] = 2;
		} catch (NoSuchFieldError e) { }
		try {
			$SwitchMap$kr$co$sysavan$sspatcher$RepeatType[ExposeType.UntilOk.ordinal()] = 3;
		} catch (NoSuchFieldError e) { }
	}
}
