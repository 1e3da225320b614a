package kr.co.sysavan.sspatcher;

import java.util.ArrayList;

/**
 * What version.json says: the patch list to fetch, the app's latest version and the notices.
 */
public class VersionInfo {
    final Patcher owner;

    public int version;
    public String notice;
    public String listUrl;
    /**
     * Starts empty rather than null; the other strings start null.
     */
    public String listChecksum = "";
    public String listLocalPath;
    public String appNotice;
    public String updateUrl;
    public double appVersion;
    public boolean forceUpdate;
    public int actionLogCountPerOnce;
    public ArrayList<NoticeEvent> events;

    public VersionInfo(Patcher owner) {
        this.owner = owner;
    }
}
