/*
 * Draws one bitmap stretched into the sprite's bounds and rotated about a pivot given as fractions
 * of the bounds. When the nine-patch flag is set, it instead draws the nine-patch into the bounds
 * rounded to whole pixels, with no rotation. setBitmap must run before drawing, since it supplies
 * the bitmap and the source rectangle that covers it.
 */
package net.selrorel.engine.library.shape.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;

import net.selrorel.engine.library.shape.BoxSprite;

public class BitmapImage extends BoxSprite {
	private float pivotX = 0.5f;
	private float pivotY = 0.5f;
	private boolean useNinePatch;
	private boolean pressed;
	private NinePatch ninePatch;
	private Bitmap original;
	private Bitmap secondary;
	private Bitmap drawBitmap = null;
	private Paint paint = new Paint();
	private Rect sourceRect;

	private int width;
	private int height;

	public BitmapImage() {
		paint.setAntiAlias(true);
		active = true;
		// Only the field is set here; the paint's alpha changes only through setAlpha.
		alpha = 0;

		sourceRect = new Rect(0, 0, 0, 0);
	}

	public BitmapImage(Bitmap bitmap) {
		this();
		this.useNinePatch = false;
		this.pressed = false;
		setBitmap(bitmap);
	}

	public int getAlpha() {
		return alpha;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
		paint.setAlpha(alpha);
	}

	public void setBitmap(Bitmap bitmap) {
		// The source rectangle spans the whole bitmap, which is then scaled to the bounds.
		// Example: a 64x32 bitmap in 128x128 bounds is stretched 2x across and 4x down.
		width = bitmap.getWidth();
		height = bitmap.getHeight();

		original = bitmap;
		drawBitmap = original;

		sourceRect.left = 0;
		sourceRect.right = sourceRect.left + width;
		sourceRect.top = 0;
		sourceRect.bottom = sourceRect.top + height;

	}

	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (useNinePatch) {
			// This path ignores the rotation and pivot.
			Rect r = new Rect();
			r.set((int) bounds.left, (int) bounds.top,
					(int) bounds.right, (int) bounds.bottom);
			ninePatch.draw(canvas, r, paint);
		} else {
			// save and restore keep the rotation from reaching later draws on the same canvas.
			canvas.save(Canvas.MATRIX_SAVE_FLAG);
			canvas.rotate(this.rotation, bounds.left + bounds.width() * pivotX,
					bounds.top + bounds.height() * pivotY);
			canvas.drawBitmap(drawBitmap, sourceRect, bounds, paint);
			canvas.restore();
		}
	}

	public void setRotation(float rotation, float pivotx, float pivoty) {
		this.rotation = rotation;
		pivotX = pivotx;
		pivotY = pivoty;
	}

	public void onTouchDown(float x, float y) {

	}

	public void onTouchUp(float x, float y) {
	}

	public void onTouchMove(float x, float y) {

	}

	public void onMissUp(float x, float y) {
	}

	public void onMissMove(float x, float y) {
	}

	public void onMissDown(float x, float y) {
	}

	@Override
	public float getRotation() {

		return rotation;
	}

	public void recycle() {
		drawBitmap.recycle();
		if (secondary != null)
			secondary.recycle();
		if (original != null)
			original.recycle();
	}
}
