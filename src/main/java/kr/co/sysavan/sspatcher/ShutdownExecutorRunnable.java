/*
 * Shuts down the download executor once all files finish, but only when it is a dedicated pool;
 * the shared executor is left running.
 */
package kr.co.sysavan.sspatcher;

class ShutdownExecutorRunnable implements Runnable
{
	final DownloadFileCallback callback;

	ShutdownExecutorRunnable(DownloadFileCallback i_callback)
	{
		callback = i_callback;
	}

	public void run()
	{
		if (callback.usesPool)
		{
			callback.executor.shutdown();
		}
	}
}
