/*
 * Posted task that moves the patcher into the network-check state when it runs.
 */
package kr.co.sysavan.sspatcher;

class CheckNetworkRunnable implements Runnable
{
	final Patcher patcher;

	CheckNetworkRunnable(Patcher i_patcher)
	{
		patcher = i_patcher;
	}

	public void run()
	{
		patcher.setState(PatcherState.StateCheckNetwork);
	}
}
