package net.selrorel.engine;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Drops what a finished screen's views hold (drawables, backgrounds and their callbacks) and
 * empties plain view groups, so their bitmaps can be freed.
 */
public final class ViewRecycler {

	private ViewRecycler() {
	}

	/**
	 * Walks the tree depth first and ignores a null view. Each view's own drawables are dropped
	 * before its children are visited.
	 */
	public static void recycle(View view) {
		if (view == null) {
			return;
		}
		Drawable background = view.getBackground();
		if (background != null) {
			// Unhooks the drawable so that it no longer holds a reference back to this view.
			background.setCallback(null);
			view.setBackgroundDrawable(null);
		}
		if (view instanceof ImageView) {
			ImageView image = (ImageView) view;
			Drawable drawable = image.getDrawable();
			if (drawable != null) {
				drawable.setCallback(null);
			}
			image.setImageDrawable(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are recycled before the group is emptied, because after removeAllViews they
			// can no longer be reached from here.
			for (int i = 0; i < group.getChildCount(); i++) {
				recycle(group.getChildAt(i));
			}
			// An AdapterView does not support removeAllViews.
			if (!(view instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}
}
