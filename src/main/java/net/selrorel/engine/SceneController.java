/*
 * A layer that drives the page-based scene. loadScene builds a page from the ProjectPack into a
 * frames.SceneController runner and makes that runner current. Touches are converted to local
 * coordinates and passed to the runner. Each update advances its delayed actions, tweens, timed
 * effects, rotations and fades. setup has to run first, because load and every touch handler read
 * viewSource.
 */
package net.selrorel.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import net.selrorel.prefs.PrefStore;
import net.selrorel.engine.frames.ProjectPack;
import net.selrorel.engine.library.GameSurface;
import net.selrorel.engine.library.scene.Layer;
import net.selrorel.engine.library.shape.animation.AnimationFrame;
import net.selrorel.engine.library.shape.animation.FrameAnimation;
import net.selrorel.engine.library.shape.resizable.ResizableGroup;

import org.json.JSONArray;
import org.json.JSONException;

public class SceneController extends Layer {

	public NSTActivity activity;
	public SceneFactory sceneSource = null;
	public ViewManager viewSource = null;
	public ProjectPack config = null;
	public ProjectPack sceneConfig = null;
	public int sceneId;
	public ResizableGroup scene;
	public boolean touchEnabled = false;
	public boolean flagJ =false;
	public boolean flagK =false;
	
	public SceneController(NSTActivity activity, int width, int height, ProjectPack config, ProjectPack sceneConfig, GameSurface surface) {
		super(activity, width, height);
		this.activity = activity;
		this.config = config;
		this.sceneConfig = sceneConfig;
		this.surface = surface;
		PrefStore prefs = PrefStore.getInstance(activity);
		
		// purchased is read from BUY here and reread only in resumeScene while it is false, so
		// once true it stays true.
		purchased = prefs.getBoolean("BUY");
	}

	public net.selrorel.engine.frames.SceneController sceneRunner;
	private boolean purchased;
	
	@Override
	public void load() {
		scene = (ResizableGroup)viewSource.getSprite("sceneMain");
	}
	
	@Override
	public void onTouchUp(float x, float y) {
		float ax = viewSource.toLocalX(x);
		float ay = viewSource.toLocalY(y);
		// On page 2, a tap on the jump animation goes to onPurchaseResume instead of the runner.
		// That child is added only when jumpEnabled was true as page 2 loaded.
		if(sceneId == 2 && activity.jumpEnabled && ((FrameAnimation)scene.getChild("jump")).isHit(ax, ay)) {
			activity.onPurchaseResume();
		} else if(sceneRunner != null) {
			sceneRunner.handleTouch(ax, ay);
		}
	}

	@Override
	public void onTouchDown(float x, float y) {
		float ax = viewSource.toLocalX(x);
		float ay = viewSource.toLocalY(y);
		// Both touch-down and move become drags, and only while touchEnabled is set.
		if(sceneRunner != null && touchEnabled) {
	 		sceneRunner.onDragged(ax, ay);
	 	}
	}
	
	@Override 
	public void onUpdate(long currentTime) {
	 	// loading starts as true, so nothing advances before the first loadScene finishes or while
	 	// a load is running.
	 	if(sceneRunner != null && !loading) {
	 		sceneRunner.runDelayedActions();
	 		sceneRunner.updateTweens();
	 		sceneRunner.updateTimedEffects(currentTime);
	 		sceneRunner.updateRotations(currentTime);
	 		sceneRunner.updateFades(currentTime);
	 		
	 	}
	 }
	 @Override
	 public void onTouchMove(float x, float y) {
		 float ax = viewSource.toLocalX(x);
		 float ay = viewSource.toLocalY(y);
		 if(sceneRunner != null && touchEnabled) {
			 sceneRunner.onDragged(ax, ay);
		 }
	 }
	 public void setup(SceneFactory sceneSource,	ViewManager viewSource, int index){
		this.sceneSource = sceneSource;
		this.viewSource = viewSource;
		sceneId = index;
		load();
		loadScene(index);
	}
	
	public boolean needsReload = false;
	public boolean welcomeShown;
	
	public void loadScene(final int index) {
		loading = true;
		// A page loads when needsReload is set, or when 0 <= index <= pageCount and no current
		// runner shows that index. With pageCount 20, index 20 loads, index 21 is ignored, and
		// repeating the current page does nothing unless needsReload is set.
		if(needsReload || config.pageCount >= index && index >= 0
				&& (sceneRunner == null || sceneRunner != null && sceneRunner.pageIndex != index)) {
			needsReload = false;
			// Empties the shared scene group before the new runner fills it.
			viewSource.pauseScene();
			net.selrorel.engine.frames.SceneController runner = new net.selrorel.engine.frames.SceneController(context, viewSource, this);
			runner.setLayer(scene);
			runner.loadPage(config, index);
			
			try {
				// A JSONException is only printed, and the page still becomes current.
				runner.processQueuedEvents();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Pages 0 and 2, and the very first load, make the new runner current here, before the
			// page's actions run.
			if(sceneRunner == null || index == 2||index==0){
				if(sceneRunner != null) sceneRunner.release();
				sceneRunner = runner;
			}
			if(runner != null) {
				// The page array is looked up by the index as a string key, such as "5". The loop
				// only logs entries whose data contains card.
				for(int currentIdx = 0; currentIdx < ((JSONArray) NSTActivity.config.pageData.get(index + "")).length() ;currentIdx++) {
					try {
						Object value = ((JSONArray) NSTActivity.config.pageData.get(index + "")).getJSONObject(currentIdx).opt("data");
						
						if(value != null) {
							if(((JSONArray) NSTActivity.config.pageData.get(index + "")).getJSONObject(currentIdx).get("data").toString().contains("card") ) {
								Log.d("CARD",((JSONArray) NSTActivity.config.pageData.get(index + "")).getJSONObject(currentIdx).get("data").toString());
							}
						}
					} catch (JSONException e) {
						
					}
				}	
				
				// range checks on the current page that trigger nothing
				if(this.sceneRunner.pageIndex >= index && this.sceneRunner.pageIndex - 10 > index) {
				}
				if(this.sceneRunner.pageIndex + 10 < index) {
				}
				
				if(index == 2) {
					// welcomeShown limits the welcome action to the first time this controller
					// loads page 2.
					if(!welcomeShown) {
						welcomeShown = true;
						try {
							runner.runAction("eng_1.welcometokidssafari_eng_Play");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				if(index == 3) {
					if(config.language.equals("eng")) {
						try {
							runner.runAction("eng_clk_Show");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				if(index == 17) {
					activity.onPurchaseStart();
				}
				
				if(index == 2) {
					if(this.activity.jumpEnabled) {
						// Builds ten frames, each given 80. They use drawables jump_1 to jump_10
						// when jumpAlternate is true and jump_11 to jump_20 otherwise, so frame 0
						// is jump_11 by default.
						AnimationFrame[] frames = new AnimationFrame[10];
						for(int fIdx = 0; fIdx < frames.length ; fIdx++) {
							int i = fIdx + 1;
							if(!this.activity.jumpAlternate) {
								i+=10;
							}
							int resource_id = this.context.getResources().getIdentifier("jump_"+String.valueOf(i), "drawable", context.getPackageName());
							Bitmap b = BitmapFactory.decodeResource(context.getResources(),resource_id);
							frames[fIdx] = new AnimationFrame(b,80);
						}
						FrameAnimation jump = new FrameAnimation(frames);	
						jump.setBounds(30, 30, 150,150);
						jump.setLoopCount(0);
						jump.setReverse(true);
						viewSource.scene.addChild("jump",jump);
					}
					activity.onPurchaseClose();
				}
					
				sceneId = index;
				if(index == 2 || index == 0) {

				} else {
					// For other pages the old runner is released unless it is already the new one.
					// The new runner then starts with its back image reset and the hold image
					// hidden.
					if(sceneRunner != runner) sceneRunner.release();
					sceneRunner = null;
					
					sceneRunner = runner;
					sceneRunner.backImageShown = false;
					activity.holdImage.setVisibility(View.INVISIBLE);
				}
				
				// Pages 9 to 16 show the back image while no purchase is recorded.
				if(index >= 9) {
					if(index < 17) {
						if(!purchased) {
							if(sceneRunner != null) {
								sceneRunner.showBackImage();
							}
						}
					}
				}
			}
		}
		loading = false;
	}
	public int loadCount = 0;
	
	private boolean loading = true;
	
	public void pauseScene() {
		if(sceneRunner != null) {
			sceneRunner.pause();
			sceneRunner.pauseMedia();
		}
	}
	public void resumeScene() {
		if(sceneRunner != null) {
			if(!purchased) {
				purchased = PrefStore.getInstance(activity).getBoolean("BUY");
			}
			
			if(purchased) {
				// Once purchased, every resume forces the current page to rebuild so the back
				// image is dropped.
				needsReload = true;
			}
			sceneRunner.resume();
			sceneRunner.resumeMedia();
			loadScene(sceneId);
		}
	}
	
	
	public void release() {
		if(sceneRunner != null) {
			sceneRunner.release();
			sceneRunner = null;
		}
		config = null;	
		surface = null;
		
		
	}
	
	public GameSurface surface;
	
}
