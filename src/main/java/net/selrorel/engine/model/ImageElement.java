/*
 * Image element that adds only cleanup: stop detaches the bitmap from the view before recycling
 * it, so the view does not keep drawing a recycled bitmap.
 */
package net.selrorel.engine.model;

import android.content.Context;
import android.graphics.Bitmap;

import net.selrorel.engine.frames.SceneController;

import org.json.JSONObject;

public class ImageElement extends BaseElement {
	public Bitmap bitmap = null;
	
	public ImageElement(Context context) {
		super(context);
	}
	
	@Override
	protected BaseElement parseAttributes(JSONObject item, SceneController project) {
		super.parseAttributes(item, project);
		
		return this;
	}
	
	@Override
	public void stop() {
		super.stop();
		this.setImageBitmap(null);
		if (this.bitmap != null) {
			this.bitmap.recycle();
		}
	}
}
