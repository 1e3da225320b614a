/*
 * Shows one bitmap scaled to fit and turns touches into clicks on rectangles given in bitmap
 * pixels, by undoing the view's image matrix.
 */
package kr.co.sysavan.sspatcher.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * An image notice. Its click areas are in the bitmap's pixels; a touch that ends in one of them
 * clicks it. It takes every touch, so nothing under it is reached.
 */
public class NoticeImageView extends ImageView {
    /**
     * Parallel lists kept index-aligned by addClickArea; areas are checked in the order they were
     * added.
     */
    private final List<Rect> areas = new ArrayList<Rect>();
    private final List<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();

    public NoticeImageView(Activity activity, Bitmap bitmap) {
        super(activity);
        setImageBitmap(bitmap);
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    public void addClickArea(Rect area, View.OnClickListener l) {
        areas.add(area);
        listeners.add(l);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Matrix inverse = new Matrix();
        if (event.getAction() == MotionEvent.ACTION_UP && getImageMatrix().invert(inverse)) {
            // Padding is removed first because the image matrix maps from the content area, not
            // from the view's edge. For example, a bitmap drawn at half size maps a touch 50 px
            // into the content to bitmap x 100.
            float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
            inverse.mapPoints(point);
            for (int i = 0; i < areas.size(); i++) {
                // When areas overlap, the first one that contains the point wins; if the matrix
                // cannot be inverted, no area is tested.
                if (areas.get(i).contains((int) point[0], (int) point[1])) {
                    listeners.get(i).onClick(this);
                    break;
                }
            }
        }
        // Always returns true, so the view receives the whole gesture up to ACTION_UP.
        return true;
    }
}
