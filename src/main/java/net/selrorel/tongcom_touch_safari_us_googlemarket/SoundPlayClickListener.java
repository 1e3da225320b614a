/*
 * Plays a tapped card's sound by writing its bytes to one cache file and giving that file's
 * descriptor to a new MediaPlayer, which starts itself when asynchronous preparation ends. Each
 * tap replaces the player and overwrites the same file.
 */
package net.selrorel.tongcom_touch_safari_us_googlemarket;

import android.media.MediaPlayer;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Tapping a card plays its sound. The bytes are written to the cache folder so that MediaPlayer
 * can read them through a file descriptor.
 */
class SoundPlayClickListener implements View.OnClickListener, MediaPlayer.OnPreparedListener {
    final CardFragment fragment;
    MediaPlayer player;

    SoundPlayClickListener(CardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // With no bytes the tap returns before the release below, so a sound still playing keeps
        // playing.
        if (fragment.soundBytes == null) {
            return;
        }
        // Releasing the previous player stops its sound, so this listener plays only one card
        // sound at a time.
        if (player != null) {
            player.release();
        }
        try {
            File temp = new File(v.getContext().getCacheDir(), "card_sound.wav");
            FileOutputStream fos = new FileOutputStream(temp);
            fos.write(fragment.soundBytes);
            fos.close();
            FileInputStream fis = new FileInputStream(temp);
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setDataSource(fis.getFD());
            player.prepareAsync();
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }
}
