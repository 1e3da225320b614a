/*
 * Runnable for StateDownloadVersion. It first loads the cached version.json into
 * patcher.versionInfo; the value is null when the cache read returns nothing or fails to parse,
 * and the fail listener is told when nothing was read. It then requests baseUrl and hands the
 * response to VersionResponseHandler.
 */
package kr.co.sysavan.sspatcher;

import android.text.TextUtils;

class DownloadVersionTask implements Runnable {
    final Patcher patcher;
    
    DownloadVersionTask(Patcher patcher) {
        this.patcher = patcher;
    }

    @Override
    public void run() {
        final String vstr = FileUtils.readString(FileUtils.getFile("version.json"));
        VersionInfo cachedInfo = null;
        if (!TextUtils.isEmpty(vstr)) {
            cachedInfo = patcher.parseVersionInfo(vstr);
        } else {
            if (patcher.failListener != null) {
                patcher.failListener.onFailed();
            }

        }
        patcher.versionInfo = cachedInfo;

        final HttpRequestTask task = new HttpRequestTask();
        Logger.debug("sspatcher", String.format("StateDownLoadVersion:%s", patcher.baseUrl));
        task.setRequest(patcher.baseUrl, 5000, 3000);
        task.setCallback(new VersionResponseHandler(this, task));
        task.executeOnExecutor(SharedExecutor.getExecutor(), new Long[0]);
    }

}
