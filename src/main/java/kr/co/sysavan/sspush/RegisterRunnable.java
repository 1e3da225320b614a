/*
 * A runnable posted on the handler that, when run, starts its PushRegisterTask on
 * PushSettings.executor.
 */
package kr.co.sysavan.sspush;

final class RegisterRunnable implements Runnable {
    final PushRegisterTask task;

    RegisterRunnable(PushRegisterTask task) {
        this.task = task;
    }
    
    @Override
    public void run() {
        task.executeOnExecutor(PushSettings.executor, new Long[0]);
    }
    
}
