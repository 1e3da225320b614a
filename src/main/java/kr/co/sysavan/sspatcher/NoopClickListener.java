/*
 * View click handler whose click does nothing.
 */
package kr.co.sysavan.sspatcher;

import android.view.View;

class NoopClickListener implements View.OnClickListener {
	final Patcher patcher;

	NoopClickListener(Patcher i_patcher) {
		patcher = i_patcher;
	}

	@Override
	public void onClick(View v) {
	}
}
