/*
 * Plays an array of AnimationFrame bitmaps as a sprite, moving on as each frame's duration is used
 * up. setFrames installs the frames, and setLoopCount or start resets to frame 0 and begins
 * playing. onUpdate spends accumulated time frame by frame, and onDraw draws the cached bitmap
 * rotated around a pivot given as a fraction of the bounds. updateFrame must follow every change
 * of frameIndex, since the drawn bitmap and its source rectangle are cached from the frame. When
 * the loop counter reaches zero, stop parks on an end frame and the listener is told.
 */
package net.selrorel.engine.library.shape.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import net.selrorel.engine.library.shape.BoxSprite;

public class FrameAnimation extends BoxSprite {
	/**
	 * Remaining full passes through the frames; 0 means nothing plays, and a negative value only
	 * moves further from 0 when decremented, so it loops without end.
	 */
	private int loopCount = 0;
	/**
	 * Pivot coordinates are fractions of the bounds, so 0.5 and 0.5 rotate about the centre.
	 */
	private float pivotX = 0.5f;
	private float pivotY = 0.5f;
	private boolean reverse = false;
	private FrameListener listener = null;

	private int frameIndex = 0;
	private long elapsedTime = 0;
	private boolean playing = false;
	private AnimationFrame[] frames = null;
	private Bitmap currentBitmap = null;
	private Paint paint = new Paint();
	private Rect sourceRect;

	public FrameAnimation() {
		paint.setAntiAlias(true);
		paint.setAlpha(255);

		sourceRect = new Rect();
		sourceRect.left = 0;
		sourceRect.right = 0;
		sourceRect.top = 0;
		sourceRect.bottom = 0;
	}

	public FrameAnimation(AnimationFrame[] frames) {
		this();
		setFrames(frames);
	}

	private void updateFrame() {
		currentBitmap = frames[frameIndex].getBitmap();
		sourceRect.left = 0;
		sourceRect.right = sourceRect.left + currentBitmap.getWidth();
		sourceRect.top = 0;
		sourceRect.bottom = sourceRect.top + currentBitmap.getHeight();
	}

	public int getAlpha() {
		return alpha;
	}

	@Override
	public void setRotation(float rotation, float pivotx, float pivoty) {
		this.rotation = rotation;
		pivotX = pivotx;
		pivotY = pivoty;
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		paint.setAlpha(alpha);
	}

	@Override
	public void onUpdate(long deltaMillis) {
		// Time gathered before this tick is spent first and deltaMillis is added after, so a frame
		// change shows one update later. Example: with 100 ms frames and 250 ms gathered, the loop
		// steps twice (250 to 150 to 50), stops at 50, then adds the delta.
		if (!playing || loopCount == 0)
			return;
		else {
			// setFrames only accepts frames whose durations sum above zero, so this loop always
			// reaches a frame it cannot pass. The playing check ends it as soon as stop runs
			// inside the loop.
			while (elapsedTime >= frames[frameIndex].getDuration()
					&& this.playing) {
				elapsedTime -= frames[frameIndex].getDuration();

				frameIndex++;
				if (frameIndex == frames.length) {
					frameIndex = 0;
					loopCount--;
				}
				// stop has already moved to the end frame, so the updateFrame call below refreshes
				// that same frame.
				if (loopCount == 0) {
					stop();
					if (listener != null)
						listener.onAnimationEnd();
				}
				updateFrame();
			}
			elapsedTime += deltaMillis;

		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (this.active) {

			// The rotation is applied around the pivot point inside bounds and undone by restore,
			// so later sprites draw unrotated.
			canvas.save(Canvas.MATRIX_SAVE_FLAG);
			canvas.rotate(rotation, bounds.left + bounds.width() * pivotX,
					bounds.top + bounds.height() * pivotY);
			canvas.drawBitmap(currentBitmap, sourceRect, bounds, paint);

			canvas.restore();
		}

	}

	/**
	 * 프레임 설정. (0 또는 null 설정하면 아무 일도 일어나지 않음, 단 재생중이던 애니메이션이 있을경우
	 * 애니메이션은 계속됨)
	 */
	public void setFrames(AnimationFrame[] frames) {
		if (frames == null || frames.length <= 0)
			return;
		// Frames whose durations add up to 0 are ignored as well, which keeps onUpdate's loop
		// finite.
		long sumtime = 0;
		for (int i = 0; i < frames.length; i++) {
			sumtime += frames[i].getDuration();
		}
		if (sumtime > 0) {
			// playing, loopCount and elapsedTime are left as they are, so a running animation
			// continues from frame 0 of the new set.
			this.frames = frames;

			frameIndex = 0;
			updateFrame();

		}
	}

	@Override
	public void onTouchDown(float x, float y) {
	}

	/**
	 * 0 is stored as -1, meaning endless looping; every call restarts from frame 0.
	 */
	public void setLoopCount(int loopCount) {
		this.loopCount = loopCount;
		if (this.loopCount == 0)
			this.loopCount = -1;
		start();
	}

	@Override
	public void onTouchUp(float x, float y) {
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	@Override
	public void onTouchMove(float x, float y) {
	}

	@Override
	public float getRotation() {
		return rotation;
	}

	@Override
	public void recycle() {
		if (frames == null)
			return;
		// Stopping first keeps onUpdate from advancing while the frame bitmaps are released.
		stop();
		for (int i = 0; i < frames.length; i++) {
			frames[i].recycle();
		}
	}

	/**
	 * 애니메이션 시작.(다시) start때 elapsedTime은 0으로, frameIndex는 0으로 리셋됨.
	 */
	public void start() {
		if (frames == null)
			return;

		frameIndex = 0;
		elapsedTime = 0;
		playing = true;
		updateFrame();
	}

	/**
	 * 애니메이션 중지. reverse 값에 따라 첫 프레임이나 마지막 프레임으로 되돌아 감.
	 * playing의 값은 false.
	 */
	public void stop() {
		if (frames == null)
			return;
		playing = false;
		if (reverse) {
			frameIndex = 0;
		} else {
			frameIndex = frames.length - 1;
		}
		updateFrame();
	}

	/**
	 * 애니메이션 한 프레임 다음으로 이동. 루프된다.
	 */
	public void nextFrame() {
		// Also works while stopped and leaves elapsedTime and loopCount alone; frames must already
		// be set, as this method has no null check.
		frameIndex++;
		frameIndex %= frames.length;
		updateFrame();
	}

}
