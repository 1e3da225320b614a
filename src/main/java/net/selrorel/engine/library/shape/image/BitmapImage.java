package net.selrorel.engine.library.shape.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;

import net.selrorel.engine.library.shape.BoxSprite;

/**
 * Sprite that draws a bitmap scaled into its bounds, rotated around a pivot, or a nine-patch when
 * that mode is on.
 */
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
	/**
	 * Source rectangle covering the whole bitmap.
	 */
	private Rect bounds4;

	private int width;
	private int height;

	public BitmapImage() {
		paint.setAntiAlias(true);
		active = true;
		layer = 0;

		bounds4 = new Rect(0, 0, 0, 0);
	}

	public BitmapImage(Bitmap bitmap) {
		this();
		this.useNinePatch = false;
		this.pressed = false;
		setBitmap(bitmap);
	}

	public int getLayer() {
		return layer;
	}

	public void setIndex(int z) {
		layer = z;
		paint.setAlpha(z);
	}

	/**
	 * Requires a non-null bitmap. The source rect and draw bitmap are reset to the new image's
	 * size.
	 */
	public void setBitmap(Bitmap bitmap) {
		width = bitmap.getWidth();
		height = bitmap.getHeight();

		original = bitmap;
		drawBitmap = original;

		bounds4.left = 0;
		bounds4.right = bounds4.left + width;
		bounds4.top = 0;
		bounds4.bottom = bounds4.top + height;

	}

	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// In nine-patch mode the bounds are truncated to whole pixels and no rotation is applied.
		if (useNinePatch) {
			Rect r = new Rect();
			r.set((int) bounds.left, (int) bounds.top,
					(int) bounds.right, (int) bounds.bottom);
			ninePatch.draw(canvas, r, paint);
		} else {
			canvas.save(Canvas.MATRIX_SAVE_FLAG);
			// The alpha field holds the rotation angle set through onUpdateBounds.
			canvas.rotate(this.alpha, bounds.left + bounds.width() * pivotX,
					bounds.top + bounds.height() * pivotY);
			canvas.drawBitmap(drawBitmap, bounds4, bounds, paint);
			canvas.restore();
		}
	}

	public void onUpdateBounds(float z, float pivotx, float pivoty) {
		alpha = z;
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
	public float getAlpha() {

		return alpha;
	}

	/**
	 * drawBitmap and original may be the same object, so the same bitmap can be recycled twice
	 * here.
	 */
	public void onLoad() {
		drawBitmap.recycle();
		if (secondary != null)
			secondary.recycle();
		if (original != null)
			original.recycle();
	}
}
