/*
 * Hosts a page-based game scene drawn on a GameSurface. onCreate loads the static ProjectPack from
 * safari.pln if none is loaded yet and sets its language to kor or eng. It then builds the
 * ViewManager and SceneController for the pageNo intent extra and adds the surface, a full-screen
 * hold image and a hidden purchase panel to the root layout. Pause and resume are passed on to the
 * controller and the surface. onDestroy releases the controller and records LastTime and COUNT.
 */
package net.selrorel.engine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Locale;

import net.selrorel.prefs.PrefStore;
import net.selrorel.engine.frames.ProjectPack;
import net.selrorel.engine.library.GameSurface;
import net.selrorel.engine.library.activity.GameActivity;

public class NSTActivity extends GameActivity {
	public SceneController controller = null;
	private ViewManager viewManager = null;
	private SceneFactory sceneFactory = null;
	private float scaleX;
	private float scaleY;
	private PrefStore prefs;
	/**
	 * Static, so the loaded pack is shared by every instance. SceneController reads page data from
	 * it through NSTActivity.config.
	 */
	public static ProjectPack config = null;
	public ImageView holdImage;
	public View purchaseView;
	
	public boolean paused = false;
	public boolean loaded = false;
	public boolean legacyFlag = false;
	public boolean jumpAlternate = false;
	public boolean jumpEnabled = false;
	public int pageIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFormat(PixelFormat.RGBA_8888);
		resources = getResources();
		appContext = getApplicationContext();
		prefs = PrefStore.getInstance(appContext);
		
		gameSurface = new GameSurface(this);
		initialize();
		// Layouts, ids and drawables are looked up by name with getIdentifier, so activity_main,
		// root, purchase_layout and hold have to exist in the app's resources.
		setContentView(this.getResources().getIdentifier("activity_main", "layout",this.getPackageName()));
		
		RelativeLayout layout = (RelativeLayout)this.findViewById(this.getResources().getIdentifier("root", "id", this.getPackageName()));
		
		LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout.LayoutParams pvParam = null;
		purchaseView = inflater.inflate(this.getResources().getIdentifier("purchase_layout", "layout",this.getPackageName()), null, false);
		// The panel is 250 dp square. At a density of 2.0 that is 500 by 500 px.
		pvParam = new RelativeLayout.LayoutParams((int)(250*this.getResources().getDisplayMetrics().density),(int)(250*this.getResources().getDisplayMetrics().density));
		pvParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pvParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		purchaseView.setLayoutParams(pvParam);
		
		if(android.os.Build.VERSION.SDK_INT >= 11) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		if(config == null) {
			config = new ProjectPack(appContext);
			config.open("safari.pln","safari.pln",false);
			// LANG is decided once. An empty stored value, which is PrefStore's default, becomes
			// kor when the default locale equals Locale.KOREA or Locale.KOREAN, and eng otherwise.
			// Later launches reuse the stored value.
			if(prefs.getString("LANG").isEmpty()) {
				if(Locale.getDefault().equals(Locale.KOREA) || Locale.getDefault().equals(Locale.KOREAN)) {
					prefs.putString("LANG", "kor");
				} else {
					prefs.putString("LANG", "eng");
				}
			}
	
			if(prefs.getString("LANG").equals("kor")) {
				config.language = "kor";
			} else {
				config.language = "eng";
			}

		}

		Intent intent = getIntent();
		
		int pageNo =intent.getIntExtra("pageNo", 0);
		gameSurface = new GameSurface(getApplicationContext());
		viewManager = new ViewManager(appContext,resources,(int)config.screenSize.width,(int)config.screenSize.height, gameSurface);
		
 		controller = new SceneController(this,(int)config.screenSize.width,(int)config.screenSize.height, config, null, gameSurface);
		controller.setup(sceneFactory, viewManager, pageNo);
		Point point = new Point();
		// The display size in pixels and the project's design size together give the scale.
		point.x = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		point.y = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		
		computeScale((int)config.screenSize.width,(int)config.screenSize.height, point);
		
		// The surface spans the full width, but its height is the design height times the shared
		// scale. It is centred, so any leftover area shows the black background set below.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) ((config.screenSize.height * scaleY)));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		gameSurface.setLayoutParams(params);
		gameSurface.setViewManager(viewManager);
		gameSurface.setControlManager(controller);

		holdImage = new ImageView(getApplicationContext());
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		holdImage.setLayoutParams(lp);
		holdImage.setScaleType(ImageView.ScaleType.FIT_XY);
		int resId = getResources().getIdentifier("hold", "drawable", getPackageName());
		holdImage.setImageResource(resId);
		
		holdImage.setOnClickListener(new PurchaseOpenListener(this));
		layout.setBackgroundColor(Color.BLACK);
		// The hold image and the purchase panel are added after the surface so they draw on top of
		// it. Both start invisible, and tapping the hold image reveals the panel.
		layout.addView(gameSurface);
		layout.addView(holdImage);
		layout.addView(purchaseView);
		holdImage.setVisibility(View.INVISIBLE);
		purchaseView.setVisibility(View.INVISIBLE);
		gameSurface.onAttach();
	}
	
	/**
	 * Uses the smaller of the two axis ratios for both axes so the design fits without stretching.
	 * For example, a 1280x720 design on a 1920x1200 display gives 1.5 and about 1.667, so both
	 * become 1.5.
	 */
	public void computeScale(int width,int height,Point point) {
		scaleX = (float)point.x / (float)width;
		scaleY = (float)point.y / (float)height;

		if (scaleX-scaleY >= 0) 
			scaleX = scaleY;
		else
			scaleY = scaleX;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(controller != null) {
			controller.release();
		}
		// Each PrefStore put commits synchronously, so both values are written before the
		// broadcast goes out.
		prefs.putLong("LastTime", System.currentTimeMillis());
		prefs.putInt("COUNT", 0);
		sendBroadcast(new Intent("net.selrorel.tongcomm.notification"));
		
		ViewRecycler.recycle(getWindow().getDecorView());
		System.gc();
	}
	
	public void onJump(View v) {
		
	}
	
	public void onBuy(View v) {
		
	}
	
	public void onBuy() {
		
	}

	public void onRestore() {
		
	}
	
	/**
	 * These hooks are empty here. SceneController calls onPurchaseStart, onPurchaseResume and
	 * onPurchaseClose on page changes and taps, so an override changes what happens then.
	 */
	public void onPurchaseStart() {
		
	}
	
	public void onPurchaseResume() {
		
	}
	
	public void onPurchaseClose() {
		
	}
	
	public void onRestore(View v) {
	
	}
	
	
	@Override 
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		if(controller != null) {
			controller.pauseScene();
		}
		gameSurface.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		// resumeScene may rebuild the current page, which it does once a purchase has been
		// recorded.
		if(controller != null) {
			controller.resumeScene();
		}
		gameSurface.unpause();
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

}
