/*
 * Base activity that ties a GameSurface's render thread to the lifecycle and window focus. onPause
 * and focus loss pause it, and focus gain or a resume with focus kept unpause it. onDestroy
 * unpauses it, halts it and releases any held wake lock. A subclass must assign gameSurface before
 * these callbacks run, since each one uses it.
 */
package net.selrorel.engine.library.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

import net.selrorel.engine.library.GameSurface;

public class GameActivity extends Activity {
     public GameSurface gameSurface = null;

     protected Context appContext;
     protected Resources resources;
     protected boolean hasFocus;

     private PowerManager.WakeLock wakeLock;
     private boolean wasPaused;

     protected void acquireWakeLock() {
          PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
          // Keeps the screen on, possibly dimmed, while held. Acquiring without the wake-lock
          // permission throws SecurityException, which is only printed.
          wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "gameEngine");

          try {
               wakeLock.acquire();
          } catch (SecurityException e) {
               e.printStackTrace();
          }
     }

     /**
      * Prepares the game window: no title bar, fullscreen. Must run before setContentView.
      */
     protected void initialize() {
          requestWindowFeature(Window.FEATURE_NO_TITLE);
          getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
     }

     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
     }

     @Override
     protected void onDestroy() {
          // Unpause comes first because halt joins the thread, and a paused loop is blocked in
          // wait and would never finish.
          gameSurface.unpause();
          gameSurface.halt();
          if( wakeLock != null && wakeLock.isHeld() )
               wakeLock.release();

          super.onDestroy();
     }

     @Override
     protected void onPause() {
          super.onPause();

          gameSurface.pause();
          wasPaused = true;
     }

     @Override
     protected void onResume() {
          super.onResume();

          // Without focus, onWindowFocusChanged(true) does the unpause when focus returns; with
          // focus kept no such callback follows, so resume unpauses then.
          if( wasPaused && hasFocus )
               gameSurface.unpause();

          wasPaused = false;
     }

     @Override
     public void onWindowFocusChanged(boolean hasFocus) {
          super.onWindowFocusChanged(hasFocus);

          // The stored focus lets onResume decide whether it must unpause the surface itself.
          if( hasFocus ) {
               gameSurface.unpause();
               this.hasFocus = true;
          } else {
               gameSurface.pause();
               this.hasFocus = false;
          }
     }
}
