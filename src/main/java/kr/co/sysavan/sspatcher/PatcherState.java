/*
 * Names the patcher's stages, from none through network checks and downloads to end.
 */
package kr.co.sysavan.sspatcher;

public enum PatcherState {
    StateNone, StateBegin, StateCheckAirplainMode, StateCheckNetwork, StateDownloadVersion, StateDownloadList, StateDiffList,
    StateCheckFileAndDownload, StateEnd
}
