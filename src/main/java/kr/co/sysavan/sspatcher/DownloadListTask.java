/*
 * Decides whether the update list must be downloaded. It checks the file at
 * versionInfo.listLocalPath against listChecksum, unless verifyChecksum is off, and parses its
 * version and data into a new UpdateData. That object is published as both listData and
 * updateData. A valid local copy goes straight to StateDiffList. Otherwise the list is requested
 * over HTTP and ListResponseHandler continues the flow; with no list URL, StateDiffList is entered
 * anyway.
 */
package kr.co.sysavan.sspatcher;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class DownloadListTask implements Runnable {
    final Patcher patcher;
    
    DownloadListTask(Patcher patcher) {
        this.patcher = patcher;
    }

    @Override
    public void run() {
        // When versionInfo is null no state is set at all, so the state flow stops at this point.
        if (this.patcher.versionInfo != null) {
            String fileName = this.patcher.versionInfo.listLocalPath;
            // Trimming matters because equalsIgnoreCase below ignores case but not surrounding
            // whitespace.
            String cs = this.patcher.versionInfo.listChecksum.trim().toLowerCase();
            File fileObj = FileUtils.getFile(fileName);
            boolean fileExists = false;
            boolean checksumValid = false;

            if (fileObj.exists()) {
                fileExists = true;
                if (!this.patcher.verifyChecksum) {
                    checksumValid = true;
                } else {
                    String hash = FileUtils.getChecksum(fileObj);
                    checksumValid = cs.equalsIgnoreCase(hash);
                }
            }

            Boolean isJsonValid = false;
            UpdateData updateData = new UpdateData(patcher);
            if (fileExists && checksumValid) {
                // Passing null makes getDataString read the list file from listLocalPath again
                // instead of decoding downloaded bytes.
                String local_list = this.patcher.getDataString(null);
                if (!TextUtils.isEmpty(local_list)) {
                    try {
                        JSONObject jsobj = new JSONObject(local_list);
                        updateData.version = jsobj.optInt("version", -1);
                        updateData.data = jsobj.optString("data", "");
                        isJsonValid = true;
                    }
                    catch (JSONException err) {
                        Logger.debug("sspatcher", err.toString());
                    }
                }
            }

            // The same UpdateData instance is handed to the response handler below, so values it
            // fills in later are visible through listData and updateData as well.
            this.patcher.listData = updateData;
            this.patcher.updateData = updateData;

            if (fileExists && checksumValid && isJsonValid) {
                this.patcher.setState(PatcherState.StateDiffList);
            } else {
                if (!TextUtils.isEmpty(this.patcher.versionInfo.listUrl)) {
                    final HttpRequestTask task = new HttpRequestTask();
                    task.setRequest(this.patcher.versionInfo.listUrl, 5000, 3000);
                    // The handler receives the same UpdateData so a downloaded list fills the
                    // object already published on the patcher.
                    task.setCallback(new ListResponseHandler(this, task, updateData));
                    task.executeOnExecutor(SharedExecutor.getExecutor(), new Long[0]);
                } else {
                    this.patcher.setState(PatcherState.StateDiffList);
                }
            }
        }
    }

}
