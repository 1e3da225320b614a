package net.selrorel.tongcom_touch_safari_us_googlemarket;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import net.selrorel.engine.NSTActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric: mvn test -Dtest=StartApp [-DpageNo=N]. It launches MainActivity
 * on the page, lets the render loop draw a few frames and writes them to target/start-page-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = DeviceHost.SCREEN, shadows = DeviceHost.DeviceSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Integer.getInteger reads the system property pageNo; when it is absent or not a number,
        // page 0 is shown.
        int pageNo = Integer.getInteger("pageNo", 0);
        DeviceHost.reset(false);
        NSTActivity activity = DeviceHost.start(pageNo).get();
        // Gives the render loop time to draw a few frames, so the capture is not taken before the
        // page has been painted.
        Thread.sleep(1500);
        // The relative path resolves against the working directory, and the target folder must
        // already exist.
        File png = new File("target/start-page-" + pageNo + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            DeviceHost.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("page shown: " + activity.controller.sceneId);
        System.out.println("sprites: " + activity.controller.viewSource.getSpriteMap().keySet());
        System.out.println("frame written: " + png.getAbsolutePath());
    }
}
