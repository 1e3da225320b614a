/*
 * Handles a MediaPlayer error by stopping and releasing the player when one is given, and returns
 * true so the error counts as handled.
 */
package net.selrorel.engine.frames;

import android.media.MediaPlayer;

class PlayerErrorListener implements MediaPlayer.OnErrorListener {

	final SceneController owner;

	PlayerErrorListener(SceneController owner) {
		this.owner = owner;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (mp != null) {
			mp.stop();
			mp.release();
		}
		return true;
	}
}
