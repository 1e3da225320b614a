package net.selrorel.tongcom_touch_safari_us_googlemarket;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 moves the pager to the activity's current page without animation, once the pager
 * has been laid out.
 */
class ScrollHandler extends Handler {
    final CardActivity activity;

    ScrollHandler(CardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other messages are ignored. A pager that is gone also ends the retry loop below.
        if (msg.what != 0 || activity.pager == null) {
            return;
        }
        // A width of 0 means the pager is not laid out yet. The handler retries every 200 ms until
        // it has a width.
        if (activity.pager.getWidth() == 0) {
            sendEmptyMessageDelayed(0, 200);
            return;
        }
        activity.pager.setCurrentItem(activity.currentPage, false);
    }
}
