/*
 * Callback for the list request started by DownloadListTask. A 200 response is parsed as JSON into
 * the shared UpdateData. A list whose version is not -1 becomes patcher.updateData, is saved to
 * listLocalPath as the new local copy, and moves the flow to StateDiffList. Cancellation, HTTP
 * failure, invalid JSON or a missing version all lead to StateEnd.
 */
package kr.co.sysavan.sspatcher;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class ListResponseHandler implements DownloadCallback {
    final DownloadListTask task;
    final HttpRequestTask downloader;
    final UpdateData data;

    ListResponseHandler(DownloadListTask task, HttpRequestTask downloader, UpdateData data) {
        this.task = task;
        this.downloader = downloader;
        this.data = data;
    }

    @Override
    public void onResult(int statusCode, Boolean isSuccess, Boolean isCanceled) {
        if (isCanceled || !isSuccess || statusCode != 200) {
            this.task.patcher.setState(PatcherState.StateEnd);
        } else {
            if (isSuccess && statusCode == 200) {
                // Because the array is non-null, getDataString decodes it with the platform
                // default charset rather than reading the local file.
                String remote_list = this.task.patcher.getDataString(downloader.getResponseBytes());
                Boolean isJsonValid = false;

                try {
                    JSONObject jsobj = new JSONObject(remote_list);
                    // A missing version yields -1, which the branch below treats as no usable
                    // list.
                    data.version = jsobj.optInt("version", -1);
                    data.data = jsobj.optString("data", "");
                    isJsonValid = true;
                }
                catch (JSONException err) {
                    Logger.debug("sspatcher", err.toString());
                }

                if (!isJsonValid) {
                    Log.d("sspatcher", "Update files are not found.");
                    this.task.patcher.setState(PatcherState.StateEnd);
                    return;
                }
                else if (data.version != -1) {
                    this.task.patcher.updateData = data;
                    // The raw response text is written so a later DownloadListTask run can read
                    // the list from this local path.
                    FileUtils.writeString(FileUtils.getFile(this.task.patcher.versionInfo.listLocalPath), remote_list);
                    this.task.patcher.setState(PatcherState.StateDiffList);
                }
                else {
                    this.task.patcher.setState(PatcherState.StateEnd);
                }
            }
        }
    }
}
