/*
 * Base image view for a scene element: it parses the common JSON attributes (position, size,
 * alpha, rotation and resource name) and builds typed children from the type field. Resources are
 * loaded through the SceneController's state pack, so project must be set by parseAttributes or
 * setSource before localize or any load method runs. Subclasses override the empty resume, pause,
 * stop and onPendingJson hooks.
 */
package net.selrorel.engine.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.nio.charset.Charset;
import java.util.ArrayList;

import net.selrorel.engine.frames.SceneController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseElement extends ImageView {
	/**
	 * Opacity read from JSON; a value of exactly 0 makes parseAttributes hide the view.
	 */
	public float alpha = 0;
	/**
	 * Numeric type code set by createChild: 0 image, 1 ani, 2 sound, 3 video.
	 */
	public int kind;
	public String data;
	public String meta;
	public String type;
	public String oid;
	public float x;
	public float y;
	public float width;
	public float height;
	public float rotation;
	public int z;
	public SceneController project;
	public boolean useTouchMark;
	public Context context;
	public boolean loaded = false;
	public ArrayList pendingJson;
	/**
	 * The first or only resource name taken from data; stays null when data is empty or missing.
	 */
	public String dataName;
	public boolean hasCallback = false;

	public BaseElement(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Same prefix swap as the pack's localize, but the language comes from project.state, so
	 * project must already be set.
	 */
	public String localize(String fileName) {
		String language = this.project.state.language;
		if (language.equals("kor")) {
			if (fileName.startsWith("eng")) {
				fileName = fileName.replaceFirst("eng", "kor");
			}
		} else if (language.equals("eng")) {
			if (fileName.startsWith("kor")) {
				fileName = fileName.replaceFirst("kor", "eng");
			}
		} else if (language.equals("en")) {
			if (fileName.startsWith("kr")) {
				fileName = fileName.replaceFirst("kr", "en");
			}
		} else if (language.equals("kr")) {
			if (fileName.startsWith("en") && !fileName.startsWith("eng")) {
				fileName = fileName.replaceFirst("en", "kr");
			}
		}

		byte[] temp = null;
		temp = fileName.getBytes(Charset.forName("UTF-8"));
		return new String(temp, Charset.forName("UTF-8"));
	}

	/**
	 * A failing required key (type, oid, or a z that is not an integer) throws, is caught and
	 * printed, and leaves the later fields and the visibility unset.
	 */
	protected BaseElement parseAttributes(JSONObject jsonObject, SceneController project) {
		this.project = project;
		try {
			this.setScaleType(ScaleType.FIT_XY);
			this.setSoundEffectsEnabled(false);
			type = jsonObject.getString("type");
			oid = jsonObject.getString("oid");
			// optString returns an empty string when data is absent, and that skips the resource
			// name parsing.
			data = jsonObject.optString("data");

			if (!data.equals("")) {
				data = jsonObject.getString("data");
				if (data.contains("[")) {
					// a JSON array lists several resource names; the first one is used
					JSONArray jsonArr = new JSONArray(data);
					dataName = jsonArr.getString(0);
				} else {
					dataName = data;
				}
			}
			// Missing numeric keys read as 0.
			x = (float) jsonObject.optInt("x");
			y = (float) jsonObject.optInt("y");
			width = (float) jsonObject.optInt("width");
			height = (float) jsonObject.optInt("height");
			// optDouble gives NaN when alpha is missing, and NaN does not equal 0, so such an
			// element ends up visible.
			alpha = (float) jsonObject.optDouble("alpha");
			useTouchMark = jsonObject.optBoolean("useTouchMark");
			// Degrees become radians, e.g. 90 gives about 1.5708; 0 or a missing key gives 0.
			rotation = (float) ((jsonObject.optInt("rotation") != 0)
					? (jsonObject.getInt("rotation") * Math.PI / 180.0)	: 0);
			// z defaults to -1 and meta to null when the key is absent.
			z = jsonObject.opt("z") != null ? jsonObject.getInt("z") : -1;
			meta = jsonObject.opt("meta") != null ? jsonObject.getString("meta") : null;
			if (alpha == 0) {
				this.setVisibility(View.INVISIBLE);
			} else {
				this.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * Queues JSON in a list that is created on first use.
	 */
	public void addPendingJson(JSONObject json) {
		if (this.pendingJson == null) {
			this.pendingJson = new ArrayList();
		}
		this.pendingJson.add(json);
	}

	public byte[] loadBytes(String fileName) {
		return this.project.state.readEntry(fileName);
	}

	public byte[] loadAdditionBytes(String fileName) {
		// additionDir and the name are joined with no separator, so Addition and a.mp3 give the
		// key Additiona.mp3.
		fileName = this.project.state.additionDir + fileName;
		return this.project.state.readEntry(fileName);
	}

	public Bitmap loadBitmap(String fileName) {
		return this.project.state.loadBitmap(fileName);
	}

	/**
	 * Creates and parses a child of the class chosen by type, and returns null when oid is missing
	 * or empty or the type is unknown. It also stores the child's oid and type on this element
	 * itself.
	 */
	public BaseElement createChild(JSONObject jsonObject, SceneController project) {
		BaseElement element = null;
		try {
			oid = jsonObject.optString("oid");
			if (oid.equals("") || oid == null) {
				return null;
			}
			oid = jsonObject.getString("oid");

			type = jsonObject.getString("type");
			if (type.equals("image")) {
				element = new ImageElement(context);
				element.kind = 0;
				element.parseAttributes(jsonObject, project);
			} else if (type.equals("ani")) {
				element = new AnimationElement(context);
				element.kind = 1;
				element.parseAttributes(jsonObject, project);
			} else if (type.equals("sound")) {
				// Sound children start loading their audio right away through setSource, which
				// localizes dataName first.
				element = new SoundElement(context);
				element.kind = 2;
				element.parseAttributes(jsonObject, project);
				((SoundElement) element).setSource(((SoundElement) element).dataName, ((SoundElement) element).project);
			} else if (type.equals("video")) {
				element = new VideoElement(context);
				element.kind = 3;
				element.parseAttributes(jsonObject, project);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return element;
	}

	public void resume() {
	}


	public void onPendingJson(JSONObject json) {
	}

	public void pause() {
	}

	public void stop() {
	}

	/**
	 * Each call subtracts f again, so repeated calls add up.
	 */
	public void setYFix(float f) {
		y -= f;
	}
}
