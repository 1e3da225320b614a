/*
 * A tap on a notice overlay closes it the same way the Back key does in BackKeyListener. It
 * dismisses the notice, removes the layout and reports onClose(false).
 */
package kr.co.sysavan.sspatcher;

import android.view.View;
import android.widget.RelativeLayout;

class LayoutClickListener implements View.OnClickListener {
	final Patcher patcher;
	final NoticeEvent notice;
	final RelativeLayout layout;

	LayoutClickListener(Patcher i_patcher, NoticeEvent i_notice, RelativeLayout i_layout) {
		patcher = i_patcher;
		notice = i_notice;
		layout = i_layout;
	}

	@Override
	public void onClick(View v) {
		notice.dismiss();
		patcher.removeOverlay(layout);

		if (patcher.closeListener != null)
			patcher.closeListener.onClose(false);
	}
}
