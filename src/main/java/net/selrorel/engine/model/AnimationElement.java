/*
 * Element that shows a sequence of bitmaps. parseAttributes reads the frame names and the total
 * duration, and then buildFrames loads one AnimationFrame per name, each getting an equal share of
 * the duration. stop clears the running animation and recycles every frame.
 */
package net.selrorel.engine.model;

import android.content.Context;

import net.selrorel.engine.library.shape.animation.AnimationFrame;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimationElement extends BaseElement {

	public AnimationFrame[] frames;
	public float duration;
	public JSONArray frameData;
	public int frameIndex;
	
	public AnimationElement(Context context) {
		super(context);
	}
	
	@Override
	public BaseElement parseAttributes(JSONObject animation, net.selrorel.engine.frames.SceneController project) {
		super.parseAttributes(animation, project);
		try {
			frameData = animation.getJSONArray("data");
			duration = (float) animation.getDouble("duration");
			frameIndex = 0;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		buildFrames();
		return this;
	}
	
	public void buildFrames() {
		frames = new AnimationFrame[frameData.length()];
		for (int i = 0; i < frames.length; i++) {
			try {
				// Each frame gets duration * 1000 / frame count, e.g. 2.0 with 4 frames gives 500
				// each.
				frames[i] = new AnimationFrame(loadBitmap(frameData.getString(i)), (long)(duration * 1000.0f / frames.length));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void stop() {
		super.stop();
		this.clearAnimation();
		for (int i = 0; i < frames.length; i++) {
			frames[i].recycle();
		}
	}
}
