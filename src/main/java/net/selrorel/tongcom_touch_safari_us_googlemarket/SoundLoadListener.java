/*
 * Marks the card activity ready once SoundPool reports its close sound loaded; the exit click
 * checks this flag first, and other samples or failed loads leave it false.
 */
package net.selrorel.tongcom_touch_safari_us_googlemarket;

import android.media.SoundPool;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    final CardActivity activity;

    SoundLoadListener(CardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Status 0 is a successful load.
        if (sampleId == activity.soundId && status == 0) {
            activity.ready = true;
        }
    }
}
