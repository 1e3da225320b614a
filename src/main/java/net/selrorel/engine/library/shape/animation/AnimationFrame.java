/*
 * Pairs one bitmap with how long it stays on screen in milliseconds of update time. FrameAnimation
 * reads both through the getters to time its frames, and recycle releases the bitmap.
 */
package net.selrorel.engine.library.shape.animation;

import android.graphics.Bitmap;

public class AnimationFrame {
	private Bitmap bitmap = null;
	private long duration = 0;

	public AnimationFrame() {

	}

	public AnimationFrame(Bitmap bitmap, long duration) {
		set(bitmap, duration);

	}

	public void recycle() {

		bitmap.recycle();

	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void set(Bitmap bitmap, long duration) {

		setBitmap(bitmap);
		this.duration = duration;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public long getDuration() {
		return duration;
	}

}
