/*
 * Background job that loads a sound element's audio. It takes the bytes from the pack, or from the
 * addition folder when the main entry is absent, writes them to a cache file and starts async
 * preparation of a new MediaPlayer. The element's loading flag guards against overlapping runs; it
 * is cleared on each early exit or error after being set, and otherwise by the element's
 * onPrepared.
 */
package net.selrorel.engine.model;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class LoadAudioTask implements Runnable {
	final SoundElement element;

	LoadAudioTask(SoundElement element) {
		this.element = element;
	}

	@Override
	public void run() {
		if (element.loading) {
			return;
		}

		element.loading = true;

		// Releases any earlier player, so a reload does not leave two players alive.
		if (element.player != null) {
			element.player.release();
			element.player = null;
		}

		if (element.dataName.length() == 0) {
			element.loading = false;
			return;
		}

		byte[] data = element.loadBytes(element.dataName);
		if (data == null) {
			data = element.loadAdditionBytes(element.dataName);
		}
		if (data == null) {
			element.loading = false;
			return;
		}

		try {
			File cacheDir = this.element.context.getCacheDir();
			File tempFile = new File(cacheDir, element.dataName);
			// Stops when the name's canonical path falls outside the cache directory, as it would
			// for a name containing "../".
			if (!tempFile.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
				element.loading = false;
				return;
			}
			try (FileOutputStream fileOutputStream = new FileOutputStream(tempFile)) {
				fileOutputStream.write(data);
			}

			try (FileInputStream fileInputStream = new FileInputStream(tempFile)) {
				element.player = new MediaPlayer();
				element.player.setOnPreparedListener(this.element);
				element.player.setDataSource(fileInputStream.getFD());
				element.player.prepareAsync();
			}
		} catch (IOException e) {
			e.printStackTrace();
			element.loading = false;
		}

	}
}
