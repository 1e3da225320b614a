/*
 * Drives SceneController through a MainActivity launched on page 2 without a surface. page()
 * resets the prefs to bought or not, launches the activity, loads the wanted page through the
 * controller's loadScene and returns the runner that loadScene installed. The tests then call the
 * runner's touch, action and delayed-action methods directly. They read back its queue, tweens and
 * element map. Queued actions here fire when a test calls runDelayedActions.
 */
package net.selrorel.engine.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.selrorel.engine.library.shape.animation.FrameAnimation;
import net.selrorel.engine.model.BaseElement;
import net.selrorel.tongcom_touch_safari_us_googlemarket.DeviceHost;
import net.selrorel.tongcom_touch_safari_us_googlemarket.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The page runner's rules: the lock, the language swap, the delayed-action queue and changepage. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = DeviceHost.SCREEN)
public class SceneControllerTest {
    /**
     * Set by page(); every test calls page(), and stop() relies on that to tear the activity down.
     */
    private ActivityController<MainActivity> main;

    @After
    public void stop() {
        main.pause().stop().destroy();
    }

    /** The runner of the given page, reached as changepage reaches it. */
    private SceneController page(boolean bought, int index) {
        DeviceHost.reset(bought);
        main = DeviceHost.launch(2);
        main.get().controller.loadScene(index);
        return main.get().controller.sceneRunner;
    }

    private List<String> queued(SceneController runner) {
        List<String> labels = new ArrayList<String>();
        // Labels keep queue order, so the tests compare whole lists to check both what was queued
        // and in which order.
        for (Object action : runner.delayedActions) {
            labels.add(((TimeRange) action).label);
        }
        return labels;
    }

    @Test
    public void lockedPageQueuesOnlyNavigation() {
        SceneController runner = page(false, 10);
        assertTrue(runner.backImageShown);
        assertTrue(runner.stage.hasSprite("backImage"));
        // With the cover up, the centre tap must queue nothing; the two corner taps queue a10_home
        // and then a10_next, in tap order.
        runner.handleTouch(640, 365);
        runner.handleTouch(120, 90);
        runner.handleTouch(1160, 710);
        assertEquals(List.of("a10_home", "a10_next"), queued(runner));
    }

    @Test
    public void boughtPageHasNoCover() {
        SceneController runner = page(true, 10);
        assertFalse(runner.stage.hasSprite("backImage"));
        // Without the cover, the same centre tap reaches the page's own tap action.
        runner.handleTouch(640, 365);
        assertEquals(List.of("a10_tap"), queued(runner));
    }

    @Test
    public void languageSwapsTheNamePrefix() {
        SceneController runner = page(false, 3);
        BaseElement element = (BaseElement) runner.elementsById.get("animal");
        runner.state.language = "kor";
        // Only a leading prefix is swapped: the trailing _eng stays, and a name with no known
        // prefix, such as bg_eng.png, is left alone.
        assertEquals("kor_giraffe_eng.png", element.localize("eng_giraffe_eng.png"));
        assertEquals("bg_eng.png", element.localize("bg_eng.png"));
        runner.state.language = "eng";
        assertEquals("eng_title.png", element.localize("kor_title.png"));
        // Prefixes pair by form: with "kr" the prefix "en_" is swapped but "eng_" is not, and with
        // "en" the prefix "kr_" becomes "en_".
        runner.state.language = "kr";
        assertEquals("kr_a.png", element.localize("en_a.png"));
        assertEquals("eng_a.png", element.localize("eng_a.png"));
        runner.state.language = "en";
        assertEquals("en_a.png", element.localize("kr_a.png"));
    }

    @Test
    public void postActionsWaitForDurationAndDelayThenFire() throws Exception {
        SceneController runner = page(false, 3);
        runner.delayedActions.clear();
        long before = System.currentTimeMillis();
        runner.runActions(new JSONObject("{\"aid\":\"t\",\"target\":[\"animal\"],\"actions\":[{\"action\":\"show\"}],"
                + "\"duration\":1.5,\"postaction\":[\"a3_voice\",\"nothing\"],\"postactiondelay\":0.5}"));
        // Each postaction gets its own entry. The first starts at the 0.5 s delay, which is 500
        // ms, and ends at duration plus delay, 1500 + 500 = 2000 ms after the call; the 100 ms
        // margin covers the test's own time.
        TimeRange first = (TimeRange) runner.delayedActions.get(0);
        assertEquals(500, first.start);
        assertTrue(first.end - before >= 2000 && first.end - before < 2100);

        // Nothing is due yet, so both entries stay. Zeroing the first entry's end makes it due,
        // and the next run fires and removes it, leaving only the second.
        runner.runDelayedActions();
        assertEquals(2, runner.delayedActions.size());
        first.end = 0;
        runner.runDelayedActions();
        assertEquals(List.of("nothing"), queued(runner));
    }

    @Test
    public void failingDelayedActionQueuesItsPostActionsOnce() throws Exception {
        SceneController runner = page(false, 3);
        runner.delayedActions.clear();
        runner.actionsById.put("bad", new JSONObject("{\"aid\":\"bad\",\"target\":[\"voice\"],\"actions\":[{\"action\":\"play\"}],"
                + "\"postaction\":[\"later\"],\"postactiondelay\":60}"));
        // A fresh TimeRange is due on the first run; its postaction is queued with the 60 s delay,
        // which keeps it from firing within the test.
        TimeRange due = new TimeRange();
        due.label = "bad";
        runner.delayedActions.add(due);
        runner.runDelayedActions();
        // The second run must not queue "later" again, so the entry for "bad" has to leave the
        // queue on the first run.
        runner.runDelayedActions();
        assertEquals(List.of("later"), queued(runner));
    }

    @Test
    public void everyMoveOfAnActionTakesTheDuration() throws Exception {
        SceneController runner = page(false, 3);
        runner.runActions(new JSONObject("{\"aid\":\"t\",\"target\":[\"animal\"],\"duration\":1,\"actions\":["
                + "{\"action\":\"move\",\"curve\":\"\",\"x\":[10],\"y\":[0]},{\"action\":\"absmove\",\"curve\":\"\",\"x\":[10],\"y\":[0]}]}"));
        // The duration is given in seconds; the relative move and the absmove each take all of it,
        // 1000 ms.
        assertEquals(2, runner.tweens.size());
        for (Object tween : runner.tweens) {
            assertEquals(1000, ((Easing) tween).endTime - ((Easing) tween).startTime);
        }
    }

    @Test
    public void pageChangesReleaseTheRunnerAndSpritesTheyReplace() {
        SceneController story = page(false, 3);
        // A FrameAnimation with no frames sits on the old scene, so the page change has to release
        // it as well.
        main.get().controller.viewSource.scene.addChild("noFrames", new FrameAnimation());
        main.get().controller.loadScene(2);
        // The replaced runner drops its element map, so it no longer holds the old page's
        // elements.
        assertNull(story.elementsById);
    }

    @Test
    public void changepageLoadsThePageBeforeTheNumberAndStopsTheRest() throws Exception {
        SceneController runner = page(false, 3);
        runner.runActions(new JSONObject("{\"aid\":\"t\",\"target\":[\"animal\"],"
                + "\"actions\":[{\"action\":\"changepage\",\"page\":6},{\"action\":\"hide\"}]}"));
        // changepage numbers pages from 1, so page 6 loads sceneId 5. The hide after it must not
        // run, which leaves no fade on the new runner.
        assertEquals(5, main.get().controller.sceneId);
        assertEquals(5, main.get().controller.sceneRunner.pageIndex);
        assertTrue(main.get().controller.sceneRunner.fadeEffects.isEmpty());
    }
}
