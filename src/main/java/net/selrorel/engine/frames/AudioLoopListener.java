/*
 * Starts a prepared MediaPlayer with looping on, so its audio repeats until the player is stopped;
 * the owner reference is only stored.
 */
package net.selrorel.engine.frames;

import android.media.MediaPlayer;

class AudioLoopListener implements MediaPlayer.OnPreparedListener {

	final SceneController owner;

	AudioLoopListener(SceneController owner) {
		this.owner = owner;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.setLooping(true);
		mp.start();
	}

}
