/*
 * Closes an image notice overlay when the Back key is released. It dismisses the notice, removes
 * the layout from the patcher and reports a close without OK, onClose(false), to the close
 * listener if one is set.
 */
package kr.co.sysavan.sspatcher;

import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

class BackKeyListener implements View.OnKeyListener {
	final Patcher patcher;
	final NoticeEvent notice;
	final RelativeLayout layout;

	BackKeyListener(Patcher i_patcher, NoticeEvent i_notice, RelativeLayout i_layout) {
		patcher = i_patcher;
		notice = i_notice;
		layout = i_layout;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				notice.dismiss();
				patcher.removeOverlay(layout);

				if (patcher.closeListener != null)
					patcher.closeListener.onClose(false);
			}
			// Both the down and the up Back events are consumed, so the key never reaches other
			// handlers. Only the up event closes the overlay, so the close runs once per press.
			return true;
		}
		return false;
	}
}
