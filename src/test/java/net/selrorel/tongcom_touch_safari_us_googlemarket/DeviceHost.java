package net.selrorel.tongcom_touch_safari_us_googlemarket;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.function.BooleanSupplier;

import net.selrorel.engine.NSTActivity;
import net.selrorel.prefs.PrefStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part of a run: a device's 1280x800 screen whose surface the render loop draws on,
 * media that decodes, the surface events and the touches.
 */
public final class DeviceHost {
    /**
     * 1280x800 landscape at mdpi, so dp and pixels are the same and tap coordinates match stage
     * coordinates.
     */
    public static final String SCREEN = "w1280dp-h800dp-land-mdpi";
    public static Bitmap screen;

    private DeviceHost() {
    }

    /** A fresh install: no pack opened yet, and the prefs of the last run cleared. */
    public static void reset(boolean bought) {
        // Clearing the static config makes the next launch open the pack again.
        NSTActivity.config = null;
        PrefStore prefs = PrefStore.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("LANG", "");
        prefs.putBoolean("BUY", bought);
        // Every media source reports a 500 ms length and no preparation delay, so playback can
        // start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** Launches MainActivity on the page, without a surface yet. */
    public static ActivityController<MainActivity> launch(int pageNo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("pageNo", pageNo);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Launches MainActivity on the page and runs its render loop as a device would. */
    public static ActivityController<MainActivity> start(int pageNo) {
        // A new bitmap for every start, so pixels from an earlier test cannot satisfy a check.
        // launch() alone leaves screen unset.
        screen = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
        ActivityController<MainActivity> controller = launch(pageNo);
        SurfaceView surface = controller.get().gameSurface;
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Surface creation is delivered to every callback before the size, which is the order a
        // device uses.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(0, 1280, 800);
        return controller;
    }

    public static void tap(NSTActivity activity, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A tap is a down and an up at the same point, 50 ms apart.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        activity.gameSurface.dispatchTouchEvent(down);
        activity.gameSurface.dispatchTouchEvent(up);
    }

    /** Waits for the render loop to bring the condition about, running the main looper meanwhile. */
    public static void await(BooleanSupplier condition) {
        // 5 s of real time. Each round advances the looper by 30 ms and sleeps 30 ms so the render
        // thread can draw.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(30));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static int pixel(int x, int y) {
        return screen.getPixel(x, y);
    }

    /** The device's surface: lockCanvas draws on the screen bitmap. */
    @Implements(SurfaceView.class)
    public static class DeviceSurface extends ShadowSurfaceView {
        /**
         * lockCanvas draws on the shared screen bitmap, so pixel() reads what the render loop
         * drew. start() must have created screen first.
         */
        private final ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(screen);
            }
        };

        /**
         * The view and the tests get the same holder, so surface events and drawing go through one
         * object.
         */
        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public ShadowSurfaceView.FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }
}
