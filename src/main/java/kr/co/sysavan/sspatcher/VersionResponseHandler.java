/*
 * Callback for the version document request. A 200 response that parses and has a version other
 * than -1 replaces patcher.versionInfo and overwrites the cached version.json. Version 0 then ends
 * the flow. Otherwise the list is downloaded only when the installed app version is at least the
 * one in the document, compared at three decimals. All other outcomes go to StateEnd.
 */
package kr.co.sysavan.sspatcher;

class VersionResponseHandler implements DownloadCallback {
    final DownloadVersionTask task;
    final HttpRequestTask downloader;
    
    VersionResponseHandler(DownloadVersionTask task, HttpRequestTask downloader) {
        this.task = task;
        this.downloader = downloader;
    }
    
    @Override
    public void onResult(int statusCode, Boolean isSuccess, Boolean isCanceled) {
        // On cancel, failure or a status other than 200, the cached versionInfo is cleared as well.
        if (isCanceled || !isSuccess || statusCode != 200) {
            this.task.patcher.versionInfo = null;
            this.task.patcher.setState(PatcherState.StateEnd);
        } else {
            if (isSuccess && statusCode == 200) {
                String data = this.downloader.getResponseString();
                VersionInfo versionInfo = this.task.patcher.parseVersionInfo(data);
                // A parse failure ends the flow but keeps the cached versionInfo that
                // DownloadVersionTask loaded.
                if (versionInfo == null) {
                    this.task.patcher.setState(PatcherState.StateEnd);
                    return;
                }

                if (versionInfo.version == -1) {
                    this.task.patcher.setState(PatcherState.StateEnd);
                    return;
                }

                this.task.patcher.versionInfo = versionInfo;
                FileUtils.writeString(FileUtils.getFile("version.json"), data);

                if (versionInfo.version == 0) {
                    this.task.patcher.setState(PatcherState.StateEnd);
                } else {
                    // For example, installed 1.2 against a document value of 1.25 gives 1200 <
                    // 1250, so the flow ends without downloading the list.
                    int app_version = (int) (this.task.patcher.appVersion * 1000);
                    int info_version = (int) (versionInfo.appVersion * 1000);

                    if (app_version >= info_version) {
                        this.task.patcher.setState(PatcherState.StateDownloadList);
                    } else {
                        this.task.patcher.setState(PatcherState.StateEnd);
                    }
                }
            }
        }
    }
}
