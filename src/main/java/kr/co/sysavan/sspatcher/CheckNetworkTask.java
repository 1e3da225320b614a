/*
 * Runnable posted for StateCheckNetwork: it moves the patcher to StateDownloadVersion when a
 * network connection is active, and to StateEnd when there is none.
 */
package kr.co.sysavan.sspatcher;

class CheckNetworkTask implements Runnable {
    final Patcher patcher;
        
    CheckNetworkTask(Patcher patcher) {
        this.patcher = patcher;
    }
    
    @Override
    public void run() {
        if (!this.patcher.isNetworkConnected()) {
            this.patcher.setState(PatcherState.StateEnd);
        } else {
            this.patcher.setState(PatcherState.StateDownloadVersion);
        }
    }
}
