/*
 * Runs one page of a scene described by JSON. loadPage turns the page's entries into elements
 * (stored by id and by layer) or into named actions, and then builds one sprite per element on the
 * layer, so setLayer must come first. processQueuedEvents schedules load actions and wires click
 * and drag events. handleTouch and the delayed-action queue feed runActions, which starts media,
 * sound and animation commands and records fades, rotations and tweens in shared maps and lists.
 * The per-frame update methods advance those entries against the clock and remove finished ones.
 * release stops every element and clears and nulls all collections.
 */
package net.selrorel.engine.frames;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import net.selrorel.prefs.PrefStore;
import net.selrorel.engine.ViewManager;
import net.selrorel.engine.library.shape.Sprite;
import net.selrorel.engine.library.shape.animation.FrameAnimation;
import net.selrorel.engine.library.shape.image.BitmapImage;
import net.selrorel.engine.library.shape.resizable.ResizableGroup;
import net.selrorel.engine.model.AnimationElement;
import net.selrorel.engine.model.BaseElement;
import net.selrorel.engine.model.SoundElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all per-page state in public fields, which the host and the update methods read and change
 * directly.
 */
public class SceneController {

	/**
	 * These four images make up the purchase panel. They are null until showInAppPurchase first
	 * builds them, and they are looked up again in handleTouch on every tap.
	 */
	private BitmapImage closeButton;
	private BitmapImage backImage;
	private BitmapImage restoreButton;
	private BitmapImage buyButton;
	/**
	 * Set while the purchase panel is on screen. It stops the panel from being built twice and
	 * stops the tap region from reopening it.
	 */
	private boolean inAppOpen;

	/**
	 * Assigned by loadPage. Supplies page data, the chosen language, the background music player
	 * and name, the screen size and the loaded flag.
	 */
	public ProjectPack state;
	/**
	 * When non-null, runActions returns early for any action whose aid it rejects. When null,
	 * every action runs.
	 */
	public StringFilter filter;
	/**
	 * Only stores its collaborators. layer comes from setLayer and state from loadPage, and both
	 * must be set before touches or page loading.
	 */
	public SceneController(Context ctx, ViewManager stage, net.selrorel.engine.SceneController host) {
		this.context = ctx;
		this.stage = stage;
		this.host = host;
	}

	public ViewManager stage;
	public Context context;
	public net.selrorel.engine.SceneController host;
	/**
	 * Returns v1 when the two are equal. createTweens uses it to pair x and y lists of unequal
	 * length.
	 */
	public int min(int v1, int v2) {
		if(v1 <= v2) {
			return v1;
		} else {
			return v2;
		}
	}
	/**
	 * Fires every queued action whose end time has passed. Actions that fire are collected first
	 * and removed after the loop so the list is not changed while it is indexed. An action whose
	 * run throws JSONException is removed as well, so its post-actions are not queued again.
	 */
	public void runDelayedActions() {
		// The queue is null after release, so a frame that ticks after teardown does nothing here.
		if(delayedActions != null) {
			List<TimeRange> temp = new ArrayList<TimeRange>();
			long currentTime = System.currentTimeMillis();
			for(int i = 0; i < delayedActions.size(); i++) {
				TimeRange action = (TimeRange) delayedActions.get(i);
				// Only end decides when an action fires. start is not read here, and for
				// post-actions it holds a delay rather than a timestamp.
				if(currentTime >= action.end) {
					temp.add(action);
					try {
						runAction(action.label);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			for(int i = 0; i < temp.size(); i++) {
				delayedActions.remove(temp.get(i));
			}
		}

	}

	/**
	 * Walks clickables from the highest z to the lowest and queues the delayed actions of the
	 * first hit element that has events. If no element takes the tap, the tap may open, close or
	 * drive the purchase panel instead.
	 */
	public void handleTouch(float x, float y) {
		boolean done = false;
		for (BaseElement baseElement : (ArrayList<BaseElement>) clickables) {
			Sprite item = layer.getChild(baseElement.oid);
			// Fully transparent elements cannot be tapped.
			if(item != null && item.getAlpha() != 0 && item.isHit(x, y)) {
				// A non-empty meta switches the language: every "lang:" is stripped, so "lang:ko"
				// becomes "ko". The result is stored in state and persisted under "LANG".
				if(baseElement.meta != null && baseElement.meta.length() > 0) {
					String temp = baseElement.meta.replace("lang:", "");
					state.language = temp;
					PrefStore.getInstance(context).putString("LANG", temp);
				}
				for (int i = 0; i < baseElement.pendingJson.size(); i++) {
					long currentTime = System.currentTimeMillis();
					JSONObject json = (JSONObject) baseElement.pendingJson.get(i);
					String event = json.optString("event", "");
					// While the back image is shown, only events whose name contains l_btn, r_btn
					// or home still fire. Otherwise every event of the element fires.
					if(event.contains("l_btn") || event.contains("r_btn") || event.contains("home") || !backImageShown) {
						// done is set before the JSON is read, so a malformed event still counts
						// as handled and keeps the purchase region from opening.
						done = true;
						try {
							int delay = json.getInt("delay");
							TimeRange action = new TimeRange();
							action.label = json.getString("aid");
							action.start = currentTime;
							// delay is in whole seconds. For example, delay 2 at time T gives end
							// = T + 2000 ms.
							action.end = currentTime + ((long)delay) * 1000L;
							delayedActions.add(action);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// Stops at the first hit element that owns any event, so elements beneath it get
				// no tap. A hit element without events lets the tap fall through.
				if(baseElement.pendingJson.size() != 0) break;
			}
		}
		// The purchase region is the open box 360 < x < 1010, 260 < y < 740. Because this is an
		// else-if chain, at most one of the branches below runs per tap.
		if(!done && backImageShown && !inAppOpen && x > 360 && y > 260 && x < 1010 && y < 740) {
			showInAppPurchase();
		} else if(closeButton != null && closeButton.isHit(x, y)) {
			// Removes each panel image by the name it was added under, then recycles its bitmap.
			// Clearing inAppOpen lets the tap region open the panel again.
			layer.removeChild("INAPP_X", closeButton);
			layer.removeChild("INAPP_GET", buyButton);
			layer.removeChild("INAPP_RESTORE", restoreButton);
			layer.removeChild("INAPP_BACK", backImage);
			closeButton.recycle();
			buyButton.recycle();
			restoreButton.recycle();
			backImage.recycle();
			inAppOpen = false;
		} else if(buyButton != null && buyButton.isHit(x, y)) {
			host.activity.onBuy();
		} else if(restoreButton != null && restoreButton.isHit(x, y)) {
			host.activity.onRestore();
		}

	}

	/**
	 * Intentionally empty hook for a touch that ends on nothing.
	 */
	public void onTouchesNone(float x, float y) {

	}

	/**
	 * Steps each fade by speed × delta on the sprite's 0..255 alpha. kind 1 is a frame animation
	 * and kind 0 a bitmap. Once endTime has passed, the sprite snaps to endValue. Finished keys
	 * are removed after the loop so the map is not changed during iteration.
	 */
	public void updateFades(long delta) {
		// Locks on fadeEffects, the same lock runActions takes when it stores new fades, so a fade
		// is not added while this pass walks the map.
		synchronized(fadeEffects) {
			List<String> temp = new ArrayList<String>();
			for (Iterator iterator = fadeEffects.keySet().iterator(); iterator.hasNext();) {
				long currentTime = System.currentTimeMillis();
				String key = (String) iterator.next();
				Frame frame = (Frame) fadeEffects.get(key);
				String fileName = frame.label();
				// Sprites of kind 1 are treated as frame animations and kind 0 as bitmaps. Entries
				// of any other kind are neither stepped nor removed here.
				if(frame.track.kind == 1) {
					FrameAnimation animation = (FrameAnimation) stage.getSprite(fileName);
					if(currentTime >= frame.endTime) {
						animation.setAlpha(frame.endValue);
						temp.add(key);
					} else if(currentTime >= frame.startTime) {
						int alpha = animation.getAlpha();
						// The step is (int)(delta × speed), truncated toward zero. For example,
						// speed 0.5 and a 16 ms frame add 8, while a negative speed fades out.
						alpha += (int) ((double) delta * frame.speed);
						if(alpha <= 0) {
							alpha = 0;
							// Reaching 0 also deactivates the sprite. updateRotations skips
							// inactive sprites, so a fully hidden element stops rotating.
							animation.setActive(false);
							temp.add(key);
						} else if(alpha >= 255) {
							alpha = 255;
							temp.add(key);
						}
						animation.setAlpha(alpha);
					}
				} else if(frame.track.kind == 0) {
					BitmapImage image = (BitmapImage) stage.getSprite(fileName);
					if(currentTime >= frame.endTime) {
						image.setAlpha(frame.endValue);
						temp.add(key);
					} else if(currentTime >= frame.startTime) {
						int alpha = image.getAlpha();
						alpha += (int) ((double) delta * frame.speed);
						if(alpha <= 0) {
							alpha = 0;
							image.setActive(false);
							temp.add(key);
						} else if(alpha >= 255) {
							alpha = 255;
							temp.add(key);
						}
						image.setAlpha(alpha);
					}
				}
			}
			for (Iterator iterator = temp.iterator(); iterator.hasNext();) {
				String key = (String) iterator.next();
				fadeEffects.remove(key);
			}
		}

	}

	/**
	 * The group every sprite is added to. handleTouch looks clickable elements up in it by oid.
	 */
	public ResizableGroup layer;

	public float offsetX = 0.0F;
	public float offsetY = 0.0F;
	/**
	 * Turned on by resume and off by pause and release.
	 */
	public boolean running = true;
	public boolean interactive = true;
	/**
	 * When false, play adds one to the animation repeat count before setLoopCount. For example,
	 * rep 2 becomes 3.
	 */
	public boolean loopInclusive = false;

	/**
	 * Set by showBackImage. It limits which click events fire and enables the purchase tap region.
	 */
	public boolean backImageShown = false;
	/**
	 * Counts zoom frames in updateTimedEffects. Zero marks the first frame, when the stage size
	 * and child states are saved.
	 */
	public int frameCounter = 0;
	public int pageIndex;
	/**
	 * True only when loadPage is given page index 17.
	 */
	public boolean titleScreen = false;

	/**
	 * Written by pauseMedia from the player's current position.
	 */
	public int mediaPosition = 0;

	/**
	 * Maps element oid to BaseElement. Target ids in actions are resolved through this map.
	 */
	public HashMap elementsById = new HashMap();
	/**
	 * Maps layer number to a list of elements. Because it is a TreeMap, createSprites visits
	 * layers in ascending order, so higher layers are added later.
	 */
	public TreeMap elementsByLayer = new TreeMap();
	/**
	 * Maps aid to the raw JSON of each page entry that createChild did not turn into an element.
	 */
	public HashMap actionsById = new HashMap();
	/**
	 * Easing segments created by createTweens, consumed by the second pass of updateTweens.
	 */
	public ArrayList tweens = new ArrayList();
	public HashMap spriteTweens = new HashMap();
	/**
	 * ElementItem entries for resize and zoom effects, stepped by updateTimedEffects.
	 */
	public ArrayList timedEffects = new ArrayList();
	public ArrayList extraItems = new ArrayList();
	/**
	 * TimeRange entries waiting to be run by runDelayedActions once their end time passes.
	 */
	public ArrayList delayedActions = new ArrayList();
	/**
	 * Maps a sprite label to its active fade. Storing a new fade under the same label replaces the
	 * old one, so a sprite has at most one fade.
	 */
	public HashMap fadeEffects =  new HashMap();
	/**
	 * Maps oid to an ElementSegment. A new rotation replaces any rotation running on the same
	 * element.
	 */
	public HashMap rotateEffects =  new HashMap();

	/**
	 * Kept sorted by z from highest to lowest by processQueuedEvents, so handleTouch checks the
	 * topmost element first.
	 */
	public ArrayList clickables = new ArrayList();
	public ArrayList dragTargets = new ArrayList();


	/**
	 * Empty hook that processQueuedEvents calls for elements with hasCallback set. Subclasses can
	 * override it.
	 */
	public void onElementFinished(BaseElement elm) {}

	public void addElement(BaseElement elm, int index) {
		int layer = index;
		// Negative z values are clamped into layer 0. For example, z = -3 joins layer 0.
		if(layer < 0) layer = 0;
		ArrayList list;
		if(elementsByLayer.containsKey(layer)) {
			list = (ArrayList)elementsByLayer.get(layer);
		} else {
			list = new ArrayList();
		}
		// Elements append in load order within a layer, and that order becomes their drawing order
		// in createSprites.
		list.add(elm);
		elementsByLayer.put(layer, list);
	}

	public void setLayer(ResizableGroup layer) {
		this.layer = layer;
	}

	public void loadPage(ProjectPack state, int index) {
		this.state = state;
		this.pageIndex = index;
		// Page 0 clears the loaded flag, so autoflippingload events wait until an autopageflipping
		// action sets it again.
		if(pageIndex == 0) {
			this.state.loaded = false;
		}
		if(pageIndex == 17) {
			titleScreen = true;
		} else {
			titleScreen = false;
		}
		// Page data is keyed by the index as a string, for example "3". A missing page loads
		// nothing, but createSprites still runs over elementsByLayer.
		pageActions = (JSONArray) this.state.pageData.get(pageIndex + "");
		if(pageActions != null) {
			try {
				loadElements(pageActions);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs after loading so every element already sits in its layer. It needs layer to have
		// been set through setLayer.
		createSprites();
	}

	public void loadElements(JSONArray array) throws JSONException {
		BaseElement newElm = null;
		for(int i = 0; i < array.length(); i++) {
			// getJSONObject throws on a non-object entry, which ends the loop for the rest of the
			// page.
			JSONObject object = array.getJSONObject(i);
			newElm = new BaseElement(context).createChild(object, this);
			if(newElm != null) {
				// A repeated oid replaces the earlier map entry, but addElement still appends the
				// new element to its layer list.
				elementsById.put(newElm.oid, newElm);
				addElement(newElm, newElm.z);
			} else {
				// Entries that are neither elements nor carry an "aid" are dropped.
				if(object.opt("aid") != null) {
					actionsById.put(object.getString("aid"), object);
				}
			}
		}
	}

	public void runAction(String aid) throws JSONException {
		// An unknown aid only prints an error, so a mistyped post-action or click id fails
		// silently at runtime.
		if(actionsById.containsKey(aid)) {
			runActions((JSONObject)actionsById.get(aid));
		} else {
			System.err.println("[No action Error]aid : " + aid);
		}
	}
	/**
	 * Runs in this order: filter check, post-action scheduling, media actions (which may end the
	 * call), sound and animation commands with turn360, then show, hide and rotation, and finally
	 * createTweens for moves.
	 */
	public void runActions(JSONObject json) throws JSONException {
		long currentTime = System.currentTimeMillis();
		// getString throws when "aid" is missing, so every action JSON must carry one.
		String aid = json.getString("aid");
		if(filter != null && !filter.accept(aid)) return;
		JSONArray target = new JSONArray();
		JSONArray actions = new JSONArray();
		if(json.optJSONArray("target") != null)
			target = json.getJSONArray("target");
		if(json.optJSONArray("actions") != null)
			actions = json.getJSONArray("actions");
		// optDouble yields NaN when the key is missing, so a missing duration stays 0 and every
		// effect below completes at once.
		float duration = 0.0F;
		if(!Double.isNaN(json.optDouble("duration")))
			duration = (float) json.getDouble("duration");
		if(json.optJSONArray("postaction") != null) {
			JSONArray postActions = json.getJSONArray("postaction");
			if(postActions.length() > 0) {
				float postDelay = 0.0F;
				if(!Double.isNaN(json.optDouble("postactiondelay"))) 
					postDelay = (float) json.getDouble("postactiondelay");
				// Each part is truncated separately. For example, duration 1.5 and postactiondelay
				// 0.5 give 1500 + 500 = 2000 ms, so each post-action ends at now + 2000.
				int waitTime = (int)(duration * 1000.0F) + (int)(postDelay * 1000.0F);
				for(int i = 0; i < postActions.length(); i++) {
					TimeRange action = new TimeRange();
					action.label = postActions.getString(i);
					// start holds only the delay in ms, not a timestamp. runDelayedActions ignores
					// it.
					action.start = (long)(postDelay * 1000.0F);
					action.end = currentTime + (long)waitTime;
					delayedActions.add(action);
				}
			}		
		}
		try {
			// Post-actions were already queued above, so they still run even when a page change
			// ends this call here.
			boolean result = handleMediaActions(json);
			if(!result) // Stop on page change or when there are no actions
				return;
		} catch (IOException e) {
			// A failure while writing the music file is only printed, and the remaining commands
			// still run.
			e.printStackTrace();
		}
		for(int i = 0; i < target.length(); i++) {
			String targetId = target.getString(i);
			BaseElement targetElm = (BaseElement) elementsById.get(targetId);
			// Ids that name no element are skipped, which also covers plain action ids listed as
			// targets.
			if(targetElm == null) continue;
			for(int j = 0; j < actions.length(); j++) {
				JSONObject action = actions.getJSONObject(j);
				String type = action.getString("action");
				if(type.equals("pause")) {
					// For both pause and stop, kind 2 is handled as a sound that is paused and
					// rewound, and kind 1 as a frame animation that is stopped.
					if(targetElm.kind == 2) {
						SoundElement elm = (SoundElement) targetElm;
						elm.pauseAndRewind();
					} else if(targetElm.kind == 1) {
						AnimationElement elm = (AnimationElement) targetElm;
						((FrameAnimation)stage.getSprite(elm.oid)).stop();
					}
				} else if(type.equals("stop")) {
					// Uses the same handling as pause.
					if(targetElm.kind == 2) {
						SoundElement elm = (SoundElement) targetElm;
						elm.pauseAndRewind();
					} else if(targetElm.kind == 1) {
						AnimationElement elm = (AnimationElement) targetElm;
						((FrameAnimation)stage.getSprite(elm.oid)).stop();
					}
				} else if(type.equals("play")) {
					if(targetElm.kind == 2) {
						SoundElement elm = (SoundElement) targetElm;
						// getInt throws if "rep" is missing. The sound starts only while the host
						// activity is not paused.
						int repeat = action.getInt("rep");
						if(!host.activity.paused) {
							elm.play(repeat);
						}
					} else if(targetElm.kind == 1) {
						AnimationElement elm = (AnimationElement) targetElm;
						FrameAnimation animation = (FrameAnimation) stage.getSprite(elm.oid);
						// rep defaults to 0 and initframe to false. initframe is passed on as the
						// reverse flag.
						int repeat = action.optInt("rep");
						boolean clearFrame = action.optBoolean("initframe");
						if(!loopInclusive)
							repeat++;
						animation.setReverse(clearFrame);
						animation.setLoopCount(repeat);
					}
				} else if(type.equals("volume")) {
					// Casts the target to SoundElement without checking its kind.
					SoundElement elm = (SoundElement) targetElm;
					elm.setVolume((float) action.getDouble("rate"));
				} else if(type.equals("shownextframe")) {
					FrameAnimation animation = (FrameAnimation) stage.getSprite(targetElm.oid);
					animation.nextFrame();
				} else if(type.equals("turn360")) {
					// The turn count comes from one key, and 0 or missing becomes one turn. For
					// example, 2 turns give 720°. A matching direction string negates the angle.
					int angle = action.optInt("회전"); 
					if(angle == 0) angle = 1;
					angle = angle * 360;
					String direction = action.getString("방향"); 
					if(direction.equals("왼쪽")) {
						angle = -angle;
					}
					// The segment carries the relative angle and spans duration seconds from now.
					ElementSegment rotate = new ElementSegment(targetElm, angle, currentTime, currentTime + (long)(duration * 1000.0F));
					rotate.offsetX = (float)action.optDouble("centerX");
					rotate.offsetY = (float)action.optDouble("centerY");
					if(targetElm.kind == 1) {
						rotate.looping = true;
					}
					// Only a kind 0 target gets an absolute end angle and is registered. For
					// example, a bitmap at 30° turning one turn ends at 390°.
					if(targetElm.kind == 0) {
						angle += (int) ((BitmapImage) stage.getSprite(targetElm.oid)).getRotation();
						rotate.endAngle = angle;
						rotateEffects.remove(targetElm.oid);
						rotateEffects.put(targetElm.oid, rotate);
					}							
				}
			}
		}
		// Second pass over the same targets for fades and rotations, after all sound and animation
		// commands have been issued.
		for(int i = 0; i < target.length(); i++) {
			String targetId = target.getString(i);
			if(!elementsById.containsKey(targetId)) continue;
			BaseElement targetElm = (BaseElement) elementsById.get(targetId);
			for(int j = 0; j < actions.length(); j++) {
				JSONObject action = actions.getJSONObject(j);
				String type = action.getString("action");
				if(type.equals("show")) {
					// (long)duration truncates before multiplying, so a 1.5 s show lasts 1000 ms,
					// unlike the rotation and post-action paths, which keep fractions.
					Frame dimmer = new Frame(targetElm, 0, 255, currentTime, (long)duration * 1000L + currentTime);
					if(targetId.contains("sticker")) {
						dimmer.sticker = true;
					}
					// Fades are recorded only for sprites that exist on the stage.
					boolean exists = stage.hasSprite(dimmer.label());
					if(exists) {
						// A fade already running on this sprite is snapped to its own end value
						// first, so the new fade starts from a settled state rather than from a
						// midway alpha.
						if(fadeEffects.containsKey(dimmer.label())) {
							if(((Frame)fadeEffects.get(dimmer.label())).endValue == 0) {
								stage.getSprite(dimmer.label()).setAlpha(0);
								stage.getSprite(dimmer.label()).setActive(false);
							} else {
								stage.getSprite(dimmer.label()).setAlpha(255);
								stage.getSprite(dimmer.label()).setActive(true);
							}
						}
						synchronized(fadeEffects) {
							fadeEffects.put(dimmer.label(), dimmer);
						}
						// Activating the sprite lets one that was hidden at alpha 0 be drawn while
						// it fades in.
						stage.getSprite(dimmer.label()).setActive(true);
					}
				} else if(type.equals("hide")) {
					// Mirrors show, going from 255 to 0 with the same whole-second truncation of
					// duration.
					Frame dimmer = new Frame(targetElm, 255, 0, currentTime, (long)duration * 1000L + currentTime);
					if(targetId.contains("sticker")) {
						dimmer.sticker = true;
					}
					boolean exists = stage.hasSprite(dimmer.label());
					if(exists) {
						if(fadeEffects.containsKey(dimmer.label())) {
							if(((Frame)fadeEffects.get(dimmer.label())).endValue == 0) {
								stage.getSprite(dimmer.label()).setAlpha(0);
								stage.getSprite(dimmer.label()).setActive(false);
							} else if(stage.hasSprite(dimmer.label())) {
								stage.getSprite(dimmer.label()).setAlpha(255);
								stage.getSprite(dimmer.label()).setActive(true);
							}
						}
						// Removing and then storing under the same label leaves exactly one fade,
						// the new one, for this sprite.
						fadeEffects.remove(dimmer.label());
						synchronized(fadeEffects) {
							fadeEffects.put(dimmer.label(), dimmer);	
						}
					}
				} else if(type.equals("rotation")) {
					// angle is the absolute target in degrees and defaults to 0.
					int endAngle = action.optInt("angle"); 
					ElementSegment rotate = null;
					// The segment covers the angle still to turn, from the current angle to
					// endAngle, the absolute target angle that updateRotations clamps to.
					if(targetElm.kind == 0) {
						int startAngle = (int) ((BitmapImage) stage.getSprite(targetElm.oid)).getRotation();
						rotate = new ElementSegment(targetElm, endAngle - startAngle, currentTime, currentTime + (long)(duration * 1000.0F));
					} else if(targetElm.kind == 1) {
						int startAngle = (int) ((FrameAnimation) stage.getSprite(targetElm.oid)).getRotation();
						rotate = new ElementSegment(targetElm, endAngle - startAngle, currentTime, currentTime + (long)(duration * 1000.0F));
					}
					rotate.endAngle = endAngle;
					rotate.offsetX = (float)action.optDouble("centerX");
					rotate.offsetY = (float)action.optDouble("centerY");
					// Every rotation is marked looping.
					rotate.looping = true;
					rotateEffects.remove(targetElm.oid);
					rotateEffects.put(targetElm.oid, rotate);
				}
			}
		}
		// createTweens reads target, actions and duration from the same JSON again to build the
		// move segments.
		createTweens(json);
	}

	/**
	 * Each tween moves a sprite from startX/startY to endX/endY by the absolute endTime in ms.
	 * Progress is the elapsed share of the segment. For example, at 250 ms into a 1000 ms segment
	 * the raw progress is 0.25 before easing.
	 */
	public void updateTweens() {
		synchronized(spriteTweens) {
			ArrayList temp = new ArrayList();
			long currentTime = System.currentTimeMillis();
			for (String key : (Set<String>) spriteTweens.keySet()) {
				Easing easing = (Easing) spriteTweens.get(key);
				if(currentTime >= easing.endTime) {
					// A tween whose end time has passed snaps straight to its end point and is
					// dropped, however many frames were skipped.
					Sprite sprite = stage.getSprite(easing.getFileName());
					sprite.setX(easing.endX);
					sprite.setY(easing.endY);
					temp.add(key);
					continue;
				}
				if(currentTime >= easing.startTime) {
					int dx = easing.endX - easing.startX;
					int dy = easing.endY - easing.startY;
					double progress;
					// The span is positive in this branch because the current time lies between
					// start and end.
					if(easing.endTime - easing.startTime >= 0L) {
						progress = (double) (currentTime - easing.startTime) / (easing.endTime - easing.startTime);
					} else {
						progress = 1.0;
					}
					// The raw progress is mapped through the chosen curve. An unknown type keeps
					// the raw, linear progress.
					if(easing.easingType == Easing.TYPE_EASE_IN_OUT) {
						progress = easing.easeInOut(progress, 1.0, 0.0, 1.0);
					} else if(easing.easingType == Easing.TYPE_LINEAR) {
						progress = easing.linear(progress, 1.0, 0.0, 1.0);
					} else if(easing.easingType == Easing.TYPE_EASE_IN) {
						progress = easing.easeIn(progress, 1.0, 0.0, 1.0);
					} else if(easing.easingType == Easing.TYPE_EASE_OUT) {
						progress = easing.easeOut(progress, 1.0, 0.0, 1.0);
					}
					// For example, startX 100, endX 300 and progress 0.25 give x = 150.
					int x = (int) (easing.startX + dx * progress);
					int y = (int) (progress * dy + easing.startY);
					boolean xDone = false;
					boolean yDone = false;
					// Each axis clamps to its end once reached in its own direction. An axis with
					// zero delta counts as done at once, so a purely vertical move finishes on y
					// alone.
					if(x >= easing.endX && dx >= 0) {
						x = easing.endX;
						xDone = true;
					}
					if(x <= easing.endX && dx <= 0) {
						x = easing.endX;
						xDone = true;
					}
					if(y >= easing.endY && dy >= 0) {
						y = easing.endY;
						yDone = true;
					}
					if(y <= easing.endY && dy <= 0) {
						y = easing.endY;
						yDone = true;
					}
					if(xDone && yDone) {
						temp.add(key);
					}
					Sprite sprite = stage.getSprite(easing.getFileName());
					sprite.setX(x);
					sprite.setY(y);
				}
			}
			for(int i = 0; i < temp.size(); i++) {
				spriteTweens.remove(temp.get(i));
			}
		}
		synchronized(tweens) {
			ArrayList temp = new ArrayList();
			long currentTime = System.currentTimeMillis();
			for(int i = 0; i < tweens.size(); i++) {
				Easing easing = (Easing) tweens.get(i);
				if(currentTime >= easing.endTime) {
					Sprite sprite = stage.getSprite(easing.getFileName());
					sprite.setX(easing.endX);
					sprite.setY(easing.endY);
					// A sprite at the end of a segment becomes touchable again.
					sprite.setTouchable(true);
					temp.add(easing);
				} else if(currentTime >= easing.startTime) {
					int dx = easing.endX - easing.startX;
					int dy = easing.endY - easing.startY;
					double progress;
					if(easing.endTime - easing.startTime >= 0L) {
						progress = (double) (currentTime - easing.startTime) / (easing.endTime - easing.startTime);
					} else {
						progress = 1.0;
					}
					if(easing.easingType == Easing.TYPE_EASE_IN_OUT) {
						progress = easing.easeInOut(progress, 1.0, 0.0, 1.0);
					} else if(easing.easingType == Easing.TYPE_LINEAR) {
						progress = easing.linear(progress, 1.0, 0.0, 1.0);
					} else if(easing.easingType == Easing.TYPE_EASE_IN) {
						progress = easing.easeIn(progress, 1.0, 0.0, 1.0);
					} else if(easing.easingType == Easing.TYPE_EASE_OUT) {
						progress = easing.easeOut(progress, 1.0, 0.0, 1.0);
					}
					int x = (int) (easing.startX + dx * progress);
					int y = (int) (progress * dy + easing.startY);
					boolean xDone = false;
					boolean yDone = false;
					if(x >= easing.endX && dx >= 0) {
						x = easing.endX;
						xDone = true;
					}
					if(x <= easing.endX && dx <= 0) {
						x = easing.endX;
						xDone = true;
					}
					if(y >= easing.endY && dy >= 0) {
						y = easing.endY;
						yDone = true;
					}
					if(y <= easing.endY && dy <= 0) {
						y = easing.endY;
						yDone = true;
					}
					if(xDone && yDone) {
						temp.add(easing);
					}
					Sprite sprite = stage.getSprite(easing.getFileName());
					sprite.setX(x);
					sprite.setY(y);
					// Sprites stay untouchable while a multi-point path or a relative move is in
					// progress, and become touchable again when the segment arrives. Only
					// single-point absmove tweens are marked finished.
					sprite.setTouchable(easing.finished || (xDone && yDone));
				}
			}
			for(int i = 0; i < temp.size(); i++) {
				tweens.remove(temp.get(i));
			}
		}
	}

	public void updateElements() {
		// Stops every element, not just finished ones. It iterates a snapshot of the map's values.
		Vector<BaseElement> temp = new Vector<BaseElement>(elementsById.values());
		for (BaseElement baseElement : temp) {
			baseElement.stop();
		}
	}

	public void onDragged(float x, float y) {
		// Every drag target under the finger moves, with its x and y set to the touch point, not
		// offset by where it was grabbed.
		for (BaseElement baseElement : (ArrayList<BaseElement>) dragTargets) {
			Sprite sprite = stage.getSprite(baseElement.oid);
			if(sprite != null && sprite.isHit(x, y)) {
				sprite.setX(x);
				sprite.setY(y);
			}
		}
	}

	/**
	 * Non-looping items grow or shrink an image by scale × delta per frame, recentred by shifting
	 * half the change. The size is clamped so it never passes the target width and height.
	 */
	public void updateTimedEffects(long delta) {
		List<ElementItem> temp = new ArrayList<ElementItem>();
		long currentTime = System.currentTimeMillis();
		for(int i = 0; i < timedEffects.size(); i++) {
			ElementItem item = (ElementItem) timedEffects.get(i);
			// Non-looping items are resized here. A looping item does nothing until its start time
			// and is then handled by the zoom branch.
			if(!item.looping || (currentTime < item.startTime && currentTime < item.endTime)) {
				if(!item.looping) {
					String fileName = item.getFileName();
					BitmapImage image = (BitmapImage) stage.getSprite(fileName);
					// Past the end and not selected, the image snaps to its target size, the
					// callback gets 0, and the item is removed.
					if(currentTime >= item.endTime && !item.selected) {
						image.setWidth(item.targetWidth);
						image.setHeight(item.targetHeight);
						temp.add(item);
						if(item.callback != null) {
							item.callback.onValue(0);
						}
						continue;
					}
					// A selected item past its end is deselected and gets one more step. It
					// finishes on the next frame.
					if(currentTime >= item.endTime) {
						item.selected = false;
					}				
					if(currentTime >= item.startTime) {
						// For example, scaleX 0.2 with a 16 ms frame widens the image by 3.2,
						// truncated to 3, and moves x left by 1.6 to keep it centred.
						double dx = item.scaleX * (double)delta;
						double dy = item.scaleY * (double)delta;
						int x = (int) ((double) image.getX() - (dx / 2.0D));
						int y = (int) ((double) image.getY() - (dy / 2.0D));
						int w = (int) ((double) dx + image.getWidth());
						int h = (int) ((double) image.getHeight() + dy);
						if(w > item.targetWidth && item.scaleX > 0.0D) {
							w = item.targetWidth;
						}
						if(h > item.targetHeight && item.scaleY > 0.0D) {
							h = item.targetHeight;
						}
						if(w < item.targetWidth && item.scaleX < 0.0D) {
							w = item.targetWidth;
						}
						if(h < item.targetHeight && item.scaleY < 0.0D) {
							h = item.targetHeight;
						}
						image.setX(x);
						image.setY(y);
						image.setWidth(w);
						image.setHeight(h);
					}
				}
			} else {
				// Looping items zoom the whole stage and the children of the item's group.
				ResizableGroup animation = item.group;
				// At the end, each child is restored from the state saved on the first zoom frame
				// and the stage from its saved size, then the callback gets 1.
				if(currentTime >= item.endTime && !item.selected) {
					// Restore each child to its state saved before zooming
					for(int j = 0; j < animation.getChildCount(); j++) {
						Sprite child = animation.getChildAt(j);
						float x = child.getLastX();
						float y = child.getLastY();
						float w = child.getLastWidth();
						float h = child.getLastHeight();
						child.setX(x);
						child.setY(y);
						child.setWidth(w);
						child.setHeight(h);
					}
					stage.setWidth(stage.getSavedWidth());
					stage.setHeight(stage.getSavedHeight());
					item.callback.onValue(1);
					temp.add(item);
				} else if(currentTime >= item.endTime) {
					// Resetting frameCounter makes the next zoom save fresh sizes.
					item.selected = false;
					frameCounter = 0;
				}
				if(item.selected) {
					if(frameCounter == 0) {
						stage.saveSize();
					}
					// The zoom grows by 0.00015 per ms. For example, a 16 ms frame scales by
					// 1.0024, once per frame, and children are shifted so the growth stays centred.
					float scaleX = 1.0F + 0.00015F * delta;
					float scaleY = 1.0F + 0.00015F * delta;
					float curW = stage.getWidth();
					float curH = stage.getHeight();
					float newW = curW * scaleX;
					float newH = curH * scaleY;
					float dx = newW - curW;
					float dy = newH - curH;
					for(int j = 0; j < animation.getChildCount(); j++) {
						Sprite child = animation.getChildAt(j);
						if(frameCounter == 0) {
							child.saveState();
						}
						// Children scale about the origin and then shift by half the growth. For
						// example, on a 1000-wide stage at scale 1.0024 the growth is 2.4, and a
						// child at x 500 goes to 501.2 - 1.2 = 500, so the centre stays put.
						child.setX(child.getX() * scaleX - dx / 2.0F);
						child.setY(child.getY() * scaleY - dy / 2.0F);
						child.setWidth(child.getWidth() * scaleX);
						child.setHeight(child.getHeight() * scaleY);
					}
					stage.setWidth((int) (curW * scaleX));
					stage.setHeight((int) (curH * scaleY));
					frameCounter++;
				}
			}
		}
		for(int i = 0; i < temp.size(); i++) {
			timedEffects.remove(temp.get(i));
		}
	}

	public void createTweens(JSONObject json) throws JSONException {
		JSONArray target = new JSONArray();
		JSONArray actions = new JSONArray();
		if(json.optJSONArray("target") != null)
			target = json.getJSONArray("target");
		if(json.optJSONArray("actions") != null)
			actions = json.getJSONArray("actions");
		float duration = 0.0F;
		if(!Double.isNaN(json.optDouble("duration")))
			duration = (float) json.getDouble("duration");
		for(int i = 0; i < actions.length(); i++) {
			JSONObject action = actions.getJSONObject(i);
			String type = action.getString("action");
			// absmove reads absolute points. Coordinates beyond the shorter of the x and y lists
			// are ignored, and an empty list adds nothing.
			if(type.equals("absmove")) {
				String curve = action.getString("curve");
				JSONArray ylist = action.getJSONArray("y");
				JSONArray xlist = action.getJSONArray("x");
				int length = min(ylist.length(), xlist.length());
				if(length == 0) continue;
				long currentTime = System.currentTimeMillis();
				// The duration is shared evenly across points. For example, 2 s and 4 points give
				// 500 ms segments, with segment k spanning k×500 to (k+1)×500 ms.
				double interval = (double) (duration * 1000.0F) / (double) length;
				for(int j = 0; j < target.length(); j++) {
					String targetId = target.getString(j);
					BaseElement elm = (BaseElement) elementsById.get(targetId);
					if(elm == null) continue;
					for(int k = 0; k < length; k++) {
						Easing easing = new Easing();
						// finished is true only for a single-point move. updateTweens then keeps
						// that sprite touchable while it moves.
						if(length > 1) 
							easing.finished = false;
						else 
							easing.finished = true;
						// The first segment starts from the sprite's current position, and each
						// later one starts from the previous point.
						if(k == 0) {
							easing.startX = (int) stage.getSprite(elm.oid).getX();
							easing.startY = (int) stage.getSprite(elm.oid).getY();
						} else {
							easing.startX = xlist.getInt(k - 1);
							easing.startY = ylist.getInt(k - 1);
						}
						easing.endX = xlist.getInt(k);
						easing.endY = ylist.getInt(k);
						easing.startTime = (long)(currentTime + k * interval);
						easing.endTime = (long)(currentTime + (k + 1) * interval);
						easing.element = elm;
						easing.easingType = Easing.TYPE_EASE_IN_OUT;
						// Curves with the first prefix change only the first segment, the last
						// segment, or both. Curves with the second prefix change every segment.
						// Any other curve stays TYPE_EASE_IN_OUT.
						if(curve.equals("시작과끝_EaseIn") && k == 0) {
							easing.easingType = Easing.TYPE_LINEAR;
						} else if(curve.equals("시작과끝_EaseOut") && k == length - 1) {
							easing.easingType = Easing.TYPE_EASE_IN;
						} else if(curve.equals("시작과끝_EaseInOut") && (k == 0 || k == length - 1)) {
							if(k == 0) {
								easing.easingType = Easing.TYPE_LINEAR;
							} else if(k == length - 1) {
								easing.easingType = Easing.TYPE_EASE_IN;
							}
							// A single segment is both first and last, so this curve gives it
							// TYPE_EASE_OUT.
							if(length == 1)  {
								easing.easingType = Easing.TYPE_EASE_OUT;
							}
						} else if(curve.equals("점과점사이_EaseIn")) {
							easing.easingType = Easing.TYPE_LINEAR;
						} else if(curve.equals("점과점사이_EaseOut")) {
							easing.easingType = Easing.TYPE_EASE_IN;
						} else if(curve.equals("점과점사이_EaseInOut")) {
							easing.easingType = Easing.TYPE_EASE_OUT;
						} else {
							easing.easingType = Easing.TYPE_EASE_IN_OUT;
						}
						synchronized(tweens) {
							tweens.add(easing);
						}
					}
				}
			} else if(type.equals("move")) {
				// move reads relative offsets, each added to the previous end. For example, an
				// element at (100,50) with x [10,20] and y [0,5] goes to (110,50) and then
				// (130,55).
				String curve = action.getString("curve");
				JSONArray ylist = action.getJSONArray("y");
				JSONArray xlist = action.getJSONArray("x");
				int length = min(ylist.length(), xlist.length());
				if(length == 0) continue;
				long currentTime = System.currentTimeMillis();
				double interval = (double) (duration * 1000.0F) / (double) length;
				for(int j = 0; j < target.length(); j++) {
					String targetId = target.getString(j);
					BaseElement elm = (BaseElement) elementsById.get(targetId);
					if(elm == null) continue;
					List<Integer> xpos = new ArrayList<Integer>();
					List<Integer> ypos = new ArrayList<Integer>();
					for(int k = 0; k < length; k++) {
						Easing easing = new Easing();
						if(k == 0) {
							// The path starts from the element model's position, not from the
							// sprite's.
							easing.startX = (int) elm.x;
							easing.startY = (int) elm.y;
							xpos.add(easing.startX);
							ypos.add(easing.startY);
						} else {
							// xpos and ypos hold the start followed by each end, so index k is
							// where segment k-1 ended.
							easing.startX = xpos.get(k);
							easing.startY = ypos.get(k);
						}
						easing.endX = xpos.get(k) + xlist.getInt(k);
						easing.endY = ypos.get(k) + ylist.getInt(k);
						// The model position is moved to each new end, so the next move action
						// continues from the final point.
						elm.x = easing.endX;
						elm.y = easing.endY;
						xpos.add(easing.endX);
						ypos.add(easing.endY);
						easing.startTime = (long)(currentTime + k * interval);
						easing.endTime = (long)(currentTime + (k + 1) * interval);
						easing.element = elm;
						easing.easingType = Easing.TYPE_EASE_IN_OUT;
						if(curve.equals("시작과끝_EaseIn") && k == 0) {
							easing.easingType = Easing.TYPE_LINEAR;
						} else if(curve.equals("시작과끝_EaseOut") && k == length - 1) {
							easing.easingType = Easing.TYPE_EASE_IN;
						} else if(curve.equals("시작과끝_EaseInOut") && (k == 0 || k == length - 1)) {
							if(k == 0) {
								easing.easingType = Easing.TYPE_LINEAR;
							} else if(k == length - 1) {
								easing.easingType = Easing.TYPE_EASE_IN;
							}
							if(length == 1)  {
								easing.easingType = Easing.TYPE_EASE_OUT;
							}
						} else if(curve.equals("점과점사이_EaseIn")) {
							easing.easingType = Easing.TYPE_LINEAR;
						} else if(curve.equals("점과점사이_EaseOut")) {
							easing.easingType = Easing.TYPE_EASE_IN;
						} else if(curve.equals("점과점사이_EaseInOut")) {
							easing.easingType = Easing.TYPE_EASE_OUT;
						} else {
							easing.easingType = Easing.TYPE_EASE_IN_OUT;
						}
						synchronized(tweens) {
							tweens.add(easing);
						}
					}
				}
			}
		}
	}

	/**
	 * Rotation angles are read and written through getRotation/setRotation about the given centre.
	 * Inactive sprites are skipped and keep their entry until they become active again.
	 */
	public void updateRotations(long delta) {
		long currentTime = System.currentTimeMillis();
		List<String> temp = new ArrayList<String>();
		for (Iterator iterator = rotateEffects.keySet().iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			ElementSegment segment = (ElementSegment) rotateEffects.get(key);

			String fileName = segment.getFileName();
			Sprite animation = stage.getSprite(fileName);
			// Inactive sprites keep their entry and resume rotating once they become active again.
			if(!animation.isActive()) continue;
			if(currentTime >= segment.end) {
				animation.setRotation(segment.endAngle, segment.offsetX, segment.offsetY); //Set final angle
				temp.add(key);
			} else if(currentTime >= segment.start) {
				// The rate is in degrees per ms. For example, rate 0.36 over a 16 ms frame turns
				// 5.76°. An overshoot clamps to endAngle and ends the segment.
				float angle = animation.getRotation() + (float)(segment.rate * delta);
				if(segment.rate > 0.0D && angle > segment.endAngle) {
					angle = segment.endAngle;
					temp.add(key);
				} else if(segment.rate < 0.0D && angle < segment.endAngle) {
					angle = segment.endAngle;
					temp.add(key);
				}
				animation.setRotation(angle, segment.offsetX, segment.offsetY);
			}
		}
		for (Iterator iterator = temp.iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			rotateEffects.remove(key);
		}
	}
	/**
	 * The action array of the current page, kept by loadPage.
	 */
	public JSONArray pageActions;
	//Returns FALSE if the page has changed or there are no actions
	public boolean handleMediaActions(JSONObject json) throws IOException, JSONException {
		// Processes every action in order and returns true. It returns false when "actions" is
		// missing, and on changepage it stops at once.
		if(json.optJSONArray("actions") != null) {
			JSONArray actions = json.getJSONArray("actions");
			for(int i = 0; i < actions.length(); i++) {
				JSONObject action = actions.getJSONObject(i);
				String type = action.getString("action");
				if(type.equals("bgmplay")) {
					String mp3 = action.getString("mp3");
					// An empty file name leaves the current music alone.
					if(mp3.length() == 0) continue;
					if(state.bgmPlayer == null && mp3.length() > 0) {
						state.bgmPlayer = new MediaPlayer();
						state.bgmPlayer.setOnPreparedListener(new VideoLoopListener(this));
						state.bgmPlayer.setOnErrorListener(new PlayerErrorListener(this));
						// The entry is looked up under its plain name first and then under
						// additionDir.
						byte[] contents = state.readEntry(mp3);
						if(contents == null) {
							contents = state.readEntry(state.additionDir + mp3);
						}
						if(contents == null) continue; //Didn't load
						state.bgmName = mp3;
						// The bytes are written to a cache file named after the entry so the
						// player can read them through a file descriptor. The file is deleted
						// after prepareAsync is requested.
						File temp = new File(context.getCacheDir(), mp3);
						FileOutputStream fos = new FileOutputStream(temp);
						fos.write(contents);
						fos.close();
						FileInputStream fis = new FileInputStream(temp);
						state.bgmPlayer.setDataSource(fis.getFD());
						state.bgmPlayer.prepareAsync();
						fis.close();
						temp.delete();
					} else if(state.bgmName == null || state.bgmName.isEmpty() || !state.bgmName.equals(mp3)) {
						// Reached when a player exists and the requested track differs from the
						// current name. Requesting the playing track again changes nothing.
						if(state.bgmPlayer != null) {
							state.bgmPlayer.stop();
							state.bgmPlayer.release();
							state.bgmPlayer = null;
						}
						byte[] contents = state.readEntry(mp3);
						if(contents == null) {
							contents = state.readEntry(state.additionDir + mp3);
						}
						if(contents == null) continue; //Didn't load
						state.bgmName = mp3;
						File temp = File.createTempFile("tmp", "mp3");
						FileOutputStream fos = new FileOutputStream(temp);
						fos.write(contents);
						fos.close();
						FileInputStream fis = new FileInputStream(temp);
						state.bgmPlayer = new MediaPlayer();
						state.bgmPlayer.setOnPreparedListener(new AudioLoopListener(this));
						state.bgmPlayer.setDataSource(fis.getFD());
						state.bgmPlayer.prepareAsync();
						fis.close();
						temp.delete();
					} 
				} if(type.equals("bgmstop")) {
					// A player in the wrong state for stop only prints the exception and stays
					// referenced.
					if(state.bgmPlayer != null) {
						try {
							state.bgmPlayer.stop();
							state.bgmPlayer.release();
							state.bgmPlayer = null;
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
					}
				} else if(type.equals("autopageflipping")) {
					// Setting loaded lets processQueuedEvents schedule autoflippingload actions.
					state.loaded = true;
				} else if(type.equals("changepage")) {
					// Pages are numbered from 1, so page 5 loads scene index 4. A missing page
					// value gives -1.
					int p = action.optInt("page", 0);
					host.loadScene(p - 1);
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public void processQueuedEvents() throws JSONException {
		// Iterates a snapshot of the actions. getString throws on an entry without "event", which
		// ends the whole pass.
		Iterator it = new Vector(actionsById.values()).iterator();	
		while(it.hasNext()){
			long currentTime = System.currentTimeMillis();
			JSONObject map = (JSONObject)it.next();
			String event = map.getString("event");
			if(event.equals("load")) {
				// delay is in seconds. For example, 3 gives now + 3000 ms.
				float delay = map.getInt("delay");
				TimeRange action = new TimeRange();
				action.label = map.getString("aid");
				action.start = currentTime;
				action.end = currentTime + (long)delay * 1000L;
				delayedActions.add(action);
			} else if(event.equals("autoflippingload") && state.loaded) {
				float delay = map.getInt("delay");
				TimeRange action = new TimeRange();
				action.label = map.getString("aid");
				action.start = currentTime;
				action.end = currentTime + (long)delay * 1000L;
				delayedActions.add(action);
			} else {
				// Other events take the form name#target. For example, "click#btn1" gives the name
				// click and the target btn1. Extra # parts are ignored.
				if(event.split("#")[0].length() > 0) {
					String[] temp = event.split("#");
					if(temp.length >= 2) {
						String eventName = temp[0];
						String targetId = temp[1];
						BaseElement elm = (BaseElement) elementsById.get(targetId);
						if(elm != null) {
							if(eventName.equals("click")) {
								// A click attaches the action to the element and makes its sprite
								// touchable.
								elm.addPendingJson(map);
								stage.getSprite(elm.oid).setTouchable(true);
								// Keep clickables ordered from the highest z to the lowest
								int insertAt = clickables.size();
								for(int i = 0; i < clickables.size(); i++) {
									BaseElement clickable = (BaseElement) clickables.get(i);
									// Inserts ahead of the first element with a z no higher than
									// its own, so ties go in front. For example, the z list
									// [5,3,1] with a new 3 becomes [5,3new,3,1].
									if(elm.z >= clickable.z) {
										insertAt = i;
										break;
									}
								}
								clickables.add(insertAt, elm);
							} else if(eventName.equals("drag")) {
								// A drag event is passed to the element to handle.
								elm.onPendingJson(map);
							}
							
							if(elm.hasCallback) {
								onElementFinished(elm);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Builds one sprite per element, lowest layer first. Alpha 0 makes the sprite inactive at
	 * alpha 0, and otherwise alpha 0..1 is mapped to 0..255.
	 */
	public void createSprites() {
		for(Iterator it = elementsByLayer.keySet().iterator(); it.hasNext();) {
			int key = (Integer) it.next();
			ArrayList temp = (ArrayList)elementsByLayer.get(key);
			for(int i = 0; i < temp.size(); i++) {
				BaseElement elm = (BaseElement) temp.get(i);
				// Kind 1 gets a frame animation and kind 0 a bitmap loaded through the localized
				// data name. Elements of other kinds get no sprite.
				if(elm.kind == 1) {
					AnimationElement animationElm = (AnimationElement) elm;
					FrameAnimation animation = new FrameAnimation(animationElm.frames);
					animation.setBounds(animationElm.x, animationElm.y, animationElm.width, animationElm.height);
					layer.addChild(elm.oid, animation);
					if(animationElm.alpha == 0.0F) {
						animation.setActive(false);
						animation.setAlpha(0);
					} else {
						// For example, alpha 0.5 becomes 127.
						animation.setAlpha((int) (animationElm.alpha * 255.0F));
					}
				} else if(elm.kind == 0) {
					Bitmap bmp = elm.loadBitmap(elm.localize(elm.dataName));
					BitmapImage image = new BitmapImage(bmp);
					image.setBounds(elm.x, elm.y, elm.width, elm.height);
					layer.addChild(elm.oid, image);
					if(elm.alpha == 0.0F) {
						image.setActive(false);
						image.setAlpha(0);
					} else {
						image.setAlpha((int) (elm.alpha * 255.0F));
					}
				}
			}
		}
	}

	public void resume() {
		running = true;
		if(elementsById != null) {
			// Locking elementsById excludes only other code that synchronizes on the same map.
			synchronized(elementsById) {
				for (Iterator iterator = elementsById.keySet().iterator(); iterator.hasNext();) {
					String key = (String) iterator.next();
					BaseElement elm = (BaseElement) elementsById.get(key);
					elm.resume();
				}
			}
		}
	}

	public void pauseMedia() {
		if(state.bgmPlayer != null) {
			state.bgmPlayer.pause();
			// The position is recorded after pausing.
			mediaPosition = state.bgmPlayer.getCurrentPosition();
		}
	}

	public void resumeMedia() {
		if(state.bgmPlayer != null) {
			// Turns looping on and starts playback from where the player stands.
			state.bgmPlayer.setLooping(true);
			state.bgmPlayer.start();
		}
	}

	public void pause() {
		running = false;
		if(elementsById != null) {
			synchronized(elementsById) {
				for (Iterator iterator = elementsById.keySet().iterator(); iterator.hasNext();) {
					String key = (String) iterator.next();
					BaseElement elm = (BaseElement) elementsById.get(key);
					elm.pause();
				}
			}
		}
	}

	public void release() {
		if(elementsById != null) {
			synchronized(elementsById) {
				for (Iterator iterator = elementsById.keySet().iterator(); iterator.hasNext();) {
					String key = (String) iterator.next();
					BaseElement elm = (BaseElement) elementsById.get(key);
					// Elements are stopped before the maps are cleared, while they can still be
					// reached.
					elm.stop();
				}				
			}
		}
		if(elementsById != null) {
			// Clearing before nulling empties the shared instance for any other reference to it.
			elementsById.clear();
			elementsById = null;
		}
		if(elementsByLayer != null) {
			elementsByLayer.clear();
			elementsByLayer = null;
		}
		if(actionsById != null) {
			actionsById.clear();
			actionsById = null;
		}
		if(tweens != null) {
			tweens.clear();
			tweens = null;
		}
		if(spriteTweens != null) {
			spriteTweens.clear();
			spriteTweens = null;
		}
		if(timedEffects != null) {
			timedEffects.clear();
			timedEffects = null;
		}
		if(delayedActions != null) {
			delayedActions.clear();
			delayedActions = null;

		}
		if(fadeEffects != null) {
			fadeEffects.clear();
			fadeEffects = null;
		}
		if(extraItems != null) {
			extraItems.clear();
			extraItems = null;
		}
		if(rotateEffects != null) {
			rotateEffects.clear();
			rotateEffects = null;
		}
		if(clickables != null) {
			clickables.clear();
			clickables = null;
		}
		if(dragTargets != null) {
			dragTargets.clear();
			dragTargets = null;
		}
		// running goes false last, after every collection is gone.
		running = false;
	}

	public void showBackImage() {
		backImageShown = true;
		// The image is looked up by its drawable resource name, "hold", in the app package.
		int src = context.getResources().getIdentifier("hold", "drawable", 
				context.getPackageName()); 
		final Bitmap img = BitmapFactory.decodeResource(context.getResources(), src);
		BitmapImage image = new BitmapImage(img);
		// The image covers the whole screen, and backImageShown limits which taps act while it is
		// shown.
		image.setBounds(0, 0, state.screenSize.width, state.screenSize.height);
		layer.addChild("backImage", image);
	}
	
	public void showInAppPurchase() {
		if(!inAppOpen) {
			inAppOpen = true;
			int src = context.getResources().getIdentifier("inappmsg", "drawable", 
					context.getPackageName()); 
			int src2 = context.getResources().getIdentifier("get01", "drawable", 
					context.getPackageName()); 
			int src3 = context.getResources().getIdentifier("restore01", "drawable", 
					context.getPackageName()); 
			int src4 = context.getResources().getIdentifier("x_btn01", "drawable", 
					context.getPackageName()); 
			final Bitmap img = BitmapFactory.decodeResource(context.getResources(), src);
			final Bitmap img2 = BitmapFactory.decodeResource(context.getResources(), src2);
			final Bitmap img3 = BitmapFactory.decodeResource(context.getResources(), src3);
			final Bitmap img4 = BitmapFactory.decodeResource(context.getResources(), src4);
			backImage = new BitmapImage(img);
			// The 1080×890 panel is centred horizontally. For example, a 1920-wide screen puts its
			// left edge at 420.
			backImage.setBounds(state.screenSize.width / 2.0F - 540.0F, -70.0F, 1080.0F, 890.0F);
			layer.addChild("INAPP_BACK", backImage);
			buyButton = new BitmapImage(img2);
			// Button positions are offsets from the panel's left edge, so they move with it on any
			// screen width.
			buyButton.setBounds(backImage.getX() + 155.0F, 470.0F, 415.0F, 210.0F);
			buyButton.setTouchable(true);
			layer.addChild("INAPP_GET", buyButton);
			restoreButton = new BitmapImage(img3);
			restoreButton.setTouchable(true);
			restoreButton.setBounds(backImage.getX() + 670.0F, 593.0F, 250.0F, 90.0F);
			layer.addChild("INAPP_RESTORE", restoreButton);
			closeButton = new BitmapImage(img4);
			closeButton.setTouchable(true);
			closeButton.setBounds(backImage.getX() + 933, 197, 50, 50);
			// Each image is added under a fixed name that handleTouch uses to remove it.
			layer.addChild("INAPP_X", closeButton);
		}
	}
}
