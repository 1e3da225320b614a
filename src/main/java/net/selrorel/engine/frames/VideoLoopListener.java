/*
 * Starts a prepared MediaPlayer with looping on, so the video repeats until the player is stopped;
 * the owner reference is only stored.
 */
package net.selrorel.engine.frames;

import android.media.MediaPlayer;

class VideoLoopListener implements MediaPlayer.OnPreparedListener {

	final SceneController owner;

	VideoLoopListener(SceneController owner) {
		this.owner = owner;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.setLooping(true);
		mp.start();
	}

}
