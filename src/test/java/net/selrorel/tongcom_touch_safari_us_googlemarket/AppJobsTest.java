/*
 * Runs the app end to end under Robolectric with native graphics. DeviceHost.start launches
 * MainActivity on a page and feeds the surface callbacks, so the render loop draws into the shared
 * screen bitmap. tap sends down and up events to the game surface, and await polls a condition
 * while idling the main looper. Each test starts from a fresh unbought install and tears its
 * activity down afterwards. The store and card tests also build the activities that MainActivity
 * starts, from the intents it recorded.
 */
package net.selrorel.tongcom_touch_safari_us_googlemarket;

import static net.selrorel.tongcom_touch_safari_us_googlemarket.DeviceHost.await;
import static net.selrorel.tongcom_touch_safari_us_googlemarket.DeviceHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.vending.billing.BillingService;

import kr.co.sysavan.ssiap.GoogleStoreV3;
import kr.co.sysavan.ssiap.StoreManagerTest;

import net.selrorel.engine.NSTActivity;
import net.selrorel.engine.SceneController;
import net.selrorel.prefs.PrefStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's jobs, run as a device runs them: render loop, touches and activity changes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = DeviceHost.SCREEN, shadows = DeviceHost.DeviceSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppJobsTest {
    /**
     * Each test must assign this, since stop() pauses, stops and destroys it unconditionally.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void freshInstall() {
        DeviceHost.reset(false);
    }

    @After
    public void stop() {
        main.pause().stop().destroy();
    }

    private SceneController scene() {
        return main.get().controller;
    }

    /** Waits until the render loop has loaded the page and handed it its runner. */
    private void awaitPage(int index) {
        // Waiting on sceneRunner alone could pass on the previous page, so checking pageIndex pins
        // the page; await gives up after 5 s with an AssertionError.
        await(() -> scene().sceneRunner != null && scene().sceneRunner.pageIndex == index);
    }

    @Test
    public void startShowsThePageAndDrawsIt() {
        main = DeviceHost.start(0);
        // reset stored an empty LANG, so start is expected to replace it with "eng".
        assertEquals("eng", PrefStore.getInstance(main.get()).getString("LANG"));
        assertEquals(0, scene().sceneId);
        assertTrue(scene().viewSource.hasSprite("lang_kor"));
        // await is needed because the colour appears only once the loop has drawn a frame; the
        // second pixel is read from that same frame.
        await(() -> DeviceHost.pixel(380, 340) == Color.rgb(0x1E, 0x88, 0xE5));
        assertEquals(Color.rgb(0x00, 0x69, 0x5C), DeviceHost.pixel(40, 40));
    }

    @Test
    public void tapRunsTheElementsActions() {
        main = DeviceHost.start(2);
        // Screen and stage are both 1280x800 here, so tap coordinates are stage coordinates.
        tap(main.get(), 360, 510);
        awaitPage(3);
        tap(main.get(), 640, 365);
        // The element moves to x 520 on the first tap and back to 640 on the second, so the second
        // tap must not repeat the first move.
        await(() -> scene().viewSource.getSprite("animal").getX() == 520);
        tap(main.get(), 640, 365);
        await(() -> scene().viewSource.getSprite("animal").getX() == 640);
        tap(main.get(), 1160, 710);
        awaitPage(4);
    }

    @Test
    public void tallerSurfaceKeepsTheStageAspectForTouches() {
        main = DeviceHost.start(2);
        // A 1280x1000 surface is taller than the 1280x800 stage; the tap at (360, 540) must still
        // reach the control that (360, 510) hits on the 800-high surface.
        shadowOf(main.get().gameSurface).getFakeSurfaceHolder().emitSurfaceChanged(0, 1280, 1000);
        tap(main.get(), 360, 540);
        awaitPage(3);
    }

    @Test
    public void languageTapStoresItAndLaterPagesUseItsArt() {
        main = DeviceHost.start(0);
        tap(main.get(), 900, 410);
        awaitPage(2);
        assertEquals("kor", PrefStore.getInstance(main.get()).getString("LANG"));
        // The test takes a red channel below 0x80 at this point as the sign that the page is drawn
        // with the stored language's art.
        await(() -> Color.red(DeviceHost.pixel(420, 100)) < 0x80);
    }

    @Test
    public void lockedPageShowsCoverAndPurchasePanel() {
        main = DeviceHost.start(2);
        // loadScene jumps straight to page 10 without taps, and the cover sprite is checked right
        // after.
        scene().loadScene(10);
        assertTrue(scene().viewSource.hasSprite("backImage"));
        tap(main.get(), 640, 400);
        assertTrue(scene().viewSource.hasSprite("INAPP_GET"));
        // This tap closes the panel, so INAPP_BACK must be gone; the corner tap after it must
        // still navigate past the locked page.
        tap(main.get(), 1058, 222);
        assertFalse(scene().viewSource.hasSprite("INAPP_BACK"));
        tap(main.get(), 1160, 710);
        awaitPage(11);
    }

    /** The store that BUY started: Yes on the confirm dialog, then OK on the result message. */
    private void buyInTheStore() {
        ActivityController<GoogleStoreV3> store =
                Robolectric.buildActivity(GoogleStoreV3.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        for (int button = 0; button < 2; button++) {
            // Idling first makes sure the dialog the store posted exists before
            // getLatestAlertDialog reads it; the first pass confirms the purchase and the second
            // dismisses the result message.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Idling after the teardown lets any work it posts run before the asserts.
        store.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buyOnTheLockRunsThePurchaseAndUnlocksOnceBought() {
        StoreManagerTest.freshStore();
        main = DeviceHost.start(2);
        scene().loadScene(10);
        tap(main.get(), 640, 400);
        tap(main.get(), 460, 575);
        buyInTheStore();
        // Without an approved purchase, the store flow ends with BUY still false and the cover
        // still up.
        assertFalse(PrefStore.getInstance(main.get()).getBoolean("BUY"));
        assertTrue(scene().sceneRunner.backImageShown);

        // Approving the product first makes the second run of the same flow store BUY as true.
        BillingService.approvePurchase(MainActivity.PRODUCT_ID);
        tap(main.get(), 460, 575);
        buyInTheStore();
        assertTrue(PrefStore.getInstance(main.get()).getBoolean("BUY"));
        // The test expects the cover to be gone only after a pause and resume.
        main.pause().resume();
        assertFalse(scene().sceneRunner.backImageShown);
    }

    @Test
    public void pauseAndResumeCarryTheSceneAndMusic() {
        main = DeviceHost.start(2);
        // The bgm player may not exist yet right after start, so the test waits for it; pause and
        // resume are then checked straight away.
        await(() -> NSTActivity.config.bgmPlayer != null && NSTActivity.config.bgmPlayer.isPlaying());
        main.pause();
        assertFalse(NSTActivity.config.bgmPlayer.isPlaying());
        assertFalse(scene().sceneRunner.running);
        main.resume();
        assertTrue(NSTActivity.config.bgmPlayer.isPlaying());
        assertTrue(scene().sceneRunner.running);
    }

    @Test
    public void cardsPageOpensTheCardViewerAndItsExitReturns() {
        main = DeviceHost.start(2);
        tap(main.get(), 920, 510);
        // Page 17 hands off to the card viewer: MainActivity finishes, and its next started intent
        // opens CardActivity.
        awaitPage(17);
        assertTrue(main.get().isFinishing());
        Intent toCards = shadowOf(main.get()).getNextStartedActivity();
        ActivityController<CardActivity> cards = Robolectric.buildActivity(CardActivity.class, toCards).setup();
        // Half a second of looper time lets the pager set up its first page before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        ViewPager pager = cards.get().pager;
        assertEquals(23, pager.getAdapter().getCount());
        // The viewer opens on card 10 of 23, not on the first.
        assertEquals(10, pager.getCurrentItem());

        View card = pager.findViewById(R.id.cardImage);
        card.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The listener's own player must be playing after the click; reset gave every media source
        // a 500 ms length, so playback can start.
        MediaPlayer sound = ((SoundPlayClickListener) shadowOf(card).getOnClickListener()).player;
        assertTrue(sound.isPlaying());
        // After switching to "kr" while the viewer is open, a page built afterwards must still
        // find its sound.
        NSTActivity.config.language = "kr";
        assertNotNull(cards.get().adapter.createPage(0).soundBytes);

        pager.findViewById(R.id.cardExit).performClick();
        Intent back = shadowOf(cards.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Exit must send the user back to page 2; the default 0 would show a missing extra.
        assertEquals(2, back.getIntExtra("pageNo", 0));
        assertTrue(cards.get().isFinishing());
        cards.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "w1600dp-h800dp-land-mdpi")
    public void cardFitsTheHeightOfAWiderScreen() {
        // A launch without a surface is enough here, because only the card viewer's layout is
        // checked.
        main = DeviceHost.launch(2);
        ActivityController<CardActivity> cards = Robolectric.buildActivity(CardActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // The screen is mdpi, so dp equal px: on the 1600x800 screen the card must not be taller
        // than the 800 px height.
        assertTrue(cards.get().pager.findViewById(R.id.cardImage).getLayoutParams().height <= 800);
        cards.pause().stop().destroy();
    }
}
