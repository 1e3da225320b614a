/*
 * Click handler for the OK area of an image notice overlay. It records the OK click on the event,
 * removes the overlay from the given layout, and reports true to the close listener. It then opens
 * the event URL with an ACTION_VIEW intent started from the application context.
 */
package kr.co.sysavan.sspatcher;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

class OpenUrlClickListener implements View.OnClickListener {
    final Patcher patcher;
    final NoticeEvent notice;
    final RelativeLayout layout;
    final String url;

    OpenUrlClickListener(Patcher patcher, NoticeEvent notice, RelativeLayout layout, String url) {
        this.patcher = patcher;
        this.notice = notice;
        this.layout = layout;
        this.url = url;
    }

    @Override
	public void onClick(View v) {
		notice.markOkClicked();
		this.patcher.removeOverlay(this.layout);

		if (this.patcher.closeListener != null) {
		    this.patcher.closeListener.onClose(true);
		}

		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(this.url));

		// Starting an activity from an Application context rather than an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.patcher.application.startActivity(i);
	}

}
