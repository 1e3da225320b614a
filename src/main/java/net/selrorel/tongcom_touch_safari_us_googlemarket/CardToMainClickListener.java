package net.selrorel.tongcom_touch_safari_us_googlemarket;

import android.view.KeyEvent;
import android.view.View;

/**
 * The card's exit icon: plays the close sound once it is loaded, then leaves as Back does.
 */
class CardToMainClickListener implements View.OnClickListener {
    final CardActivity activity;

    CardToMainClickListener(CardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Before the close sound has loaded, the tap still leaves, just without sound.
        if (activity.ready) {
            activity.soundPool.play(activity.soundId, 1.0f, 1.0f, 1, 0, 1.0f);
        }
        // Goes through the activity's own Back handling, so this icon and the Back key exit the
        // same way.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
