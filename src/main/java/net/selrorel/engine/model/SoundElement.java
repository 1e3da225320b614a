/*
 * Sound element around a MediaPlayer that LoadAudioTask builds off the calling thread. setSource
 * localizes the resource name and starts the load, and onPrepared marks the player ready. play,
 * pause and pauseAndRewind act only on a ready player, and an IllegalStateException from the
 * player starts a fresh load through prepare.
 */
package net.selrorel.engine.model;

import android.content.Context;
import android.media.MediaPlayer;

import net.selrorel.engine.frames.SceneController;

public class SoundElement extends BaseElement implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

	boolean loading = false;
	/**
	 * True only after onPrepared has run; every prepare clears it.
	 */
	private boolean ready = false;
	MediaPlayer player;

	public SoundElement(Context context) {
		super(context);
	}

	public void prepare() {
		this.ready = false;
		new Thread(new LoadAudioTask(this)).start();
	}
	
	/**
	 * Starts only a ready player that is not already playing.
	 */
	public void play(int loopCount) {
		try {
		if ((player != null) && !player.isPlaying() && ready) {
			player.start();
		}
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
			prepare();
		}
	}

	public void setSource(String dataName, SceneController project) {
		this.project = project;
		
		this.dataName = localize(dataName);
		new Thread(new PreparePlayerTask(this)).start();
	}
	
	@Override
	public void stop() {
		super.stop();
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException ex) {
				ex.printStackTrace();
			}
			player.release();
		}
	}
	
	/**
	 * Pausing also rewinds to 0, the same as pauseAndRewind, so the next play starts from the
	 * beginning.
	 */
	@Override
	public void pause() {
		try {
		if ((player != null) && player.isPlaying() && ready) {
			player.pause();
			player.seekTo(0);
		}
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
			prepare();
		}
	}
	
	/**
	 * Reloads only when no player exists; an existing player is left as it is.
	 */
	@Override
	public void resume() {
		if (this.player == null) {
			this.prepare();
		}
	}
	
	public void pauseAndRewind() {
		try {
		if ((player != null) && player.isPlaying() && ready) {
			player.pause();
			player.seekTo(0);
		}
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
			prepare();
		}
	}

	/**
	 * Any player error triggers a full reload; returning true marks the error as handled.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		prepare();
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		this.ready = true;
		loading = false;
	}

	/**
	 * Needs an existing player; the same gain is applied to both channels.
	 */
	public void setVolume(float gain) {
		player.setVolume(gain, gain);
	}

}
