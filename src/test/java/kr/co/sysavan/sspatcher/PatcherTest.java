/*
 * Drives the Patcher singleton as an app would, against a fresh PatchServer per test. After setUp,
 * check() asks the server for the version file at /CMS1_1.0, downloads the list and any extra
 * files, and calls the result listener, which counts calls in ready; error, offline and
 * forced-update paths show dialogs instead. Other tests parse version JSON directly with
 * parseVersionInfo and call showUpdateDialog, showNotice or NoticeEvent methods, so no network is
 * involved.
 */
package kr.co.sysavan.sspatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import kr.co.sysavan.sspatcher.view.NoticeImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The patcher driven as a caller drives it, against a loopback patch server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatcherTest {
    /**
     * The list file body; version() puts its MD5 in the checksum, so the download passes its check
     * and is saved byte for byte.
     */
    private static final String LIST = "{\"version\":1,\"data\":\"patch\"}";
    /**
     * An alert notice allowed twice by the times rule; the end date uses dashes while the start
     * date is compact, and the tests find it within range. The test expects message_en, not
     * message, to be shown.
     */
    private static final String ALERT = "{\"event_id\":\"a1\",\"start_date\":\"20200101\",\"end_date\":\"2099-12-31\",\"url\":\"http://127.0.0.1/n\","
            + "\"dialog\":{\"type\":\"alert\",\"title\":\"T\",\"message\":\"plain\",\"message_en\":\"English\",\"ok_btn\":\"Go\",\"close_btn\":\"Close\"},"
            + "\"expose\":{\"type\":\"times\",\"value\":2}}";

    private PatchServer server;
    private Patcher p;
    private Activity activity;
    /**
     * How many times the result listener has fired; 0 means check never reported ready.
     */
    private int ready;

    @Before
    public void setUp() throws Exception {
        server = new PatchServer();
        server.put("/list.json", LIST);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        p = Patcher.getInstance();
        // Patcher is a singleton, so cached version, update and list data and every listener are
        // cleared before each test.
        p.versionInfo = null;
        p.updateData = null;
        p.listData = null;
        p.setErrorListener(null);
        p.setNoticeListener(null);
        p.setCloseListener(null);
        p.setApplication(RuntimeEnvironment.getApplication());
        p.setActivity(activity);
        p.start(server.url(), "CMS1", "m");
        p.setResultListener(() -> ready++);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a version file whose list entry points at this server with LIST's real MD5 and the
     * local path lists/list.json. appVersion and force fill app_info, so version(2.0, 1, "")
     * offers a forced update against the running 1.0; events are pasted raw into the event array.
     */
    private String version(double appVersion, int force, String events) throws Exception {
        return "{\"version\":1,\"notice\":\"\",\"listdata\":{\"url\":\"" + server.url() + "/list.json\",\"checksum\":\""
                + PatchServer.md5(LIST) + "\",\"localpath\":\"lists/list.json\"},\"app_info\":{\"notice\":\"new version\",\"version\":"
                + appVersion + ",\"force_update\":" + force + ",\"update_url\":\"\",\"action_log_cnt_per_once\":0},\"event\":[" + events + "]}";
    }

    /**
     * Polls for up to 5 seconds, idling the main looper each pass because downloads run on other
     * threads and post their results back; the final idle runs whatever the last pass left queued.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, check takes the offline path without contacting the server.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * A real 100x50 PNG, so NoticeImageView can decode it and its MD5 can serve as an image
     * checksum.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void checkAgainstServerReportsReadyAndKeepsTheFiles() throws Exception {
        server.put("/CMS1_1.0", version(1.0, 0, ""));
        // The server has the version file, so both version.json and the list are saved and ready
        // fires once.
        p.check();
        await(() -> ready > 0);
        assertEquals(1, ready);
        assertTrue(FileUtils.getFile("version.json").isFile());
        assertEquals(LIST, FileUtils.readString(FileUtils.getFile("lists/list.json")));
        // The first dialog shown in the test is the progress dialog from check, and it has been
        // dismissed by the end.
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
    }

    @Test
    public void offlineWithCacheIsReady() throws Exception {
        // A cached version.json is enough to report ready while offline.
        FileUtils.writeString(FileUtils.getFile("version.json"), version(1.0, 0, ""));
        offline();
        p.check();
        await(() -> ready > 0);
    }

    /**
     * No /CMS1_1.0 file is put, so the server answers 404; ready still fires from the cache, after
     * exactly one request.
     */
    @Test
    public void versionErrorStatusWithCacheIsReady() throws Exception {
        FileUtils.writeString(FileUtils.getFile("version.json"), version(1.0, 0, ""));
        p.check();
        await(() -> ready > 0);
        assertEquals(Integer.valueOf(1), server.requests.get("/CMS1_1.0"));
    }

    @Test
    public void versionNoContentWithCacheIsReady() throws Exception {
        // An empty file makes PatchServer answer 204, which with a cache behaves like the error
        // case.
        server.put("/CMS1_1.0", "");
        FileUtils.writeString(FileUtils.getFile("version.json"), version(1.0, 0, ""));
        p.check();
        await(() -> ready > 0);
    }

    @Test
    public void offlineWithoutCacheIsFatal() throws Exception {
        // Offline with no cache is fatal: the message's OK finishes the caller activity and ready
        // never fires.
        offline();
        p.check();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Could not connect to the server. Please try again later.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(0, ready);
    }

    @Test
    public void downloadsKeepGoodFilesAndDropBadOnes() throws Exception {
        // An image notice whose PNG is served with a matching checksum; it has a close_rect, which
        // the parsing test shows an image dialog needs.
        String image = "{\"event_id\":\"i1\",\"start_date\":\"20200101\",\"end_date\":\"20991231\",\"dialog\":{\"type\":\"image\",\"image\":{\"url\":\""
                + server.url() + "/n.png\",\"localpath\":\"n.png\",\"checksum\":\"" + PatchServer.md5(png()) + "\"},"
                + "\"close_rect\":[0,0,1,1]},\"expose\":{\"type\":\"until_ok\",\"value\":0}}";
        server.put("/CMS1_1.0", version(1.0, 0, image));
        server.put("/a.txt", "aaa");
        server.put("/b.txt", "bad");
        server.files.put("/n.png", png());
        FileUtils.writeString(FileUtils.getFile("c.txt"), "ccc");
        List<Integer> progress = new ArrayList<Integer>();
        // Progress is stored as done*10+total, readable while both are under 10; the last report,
        // 44, means 4 of 4.
        p.setNoticeListener((done, total) -> progress.add(done * 10 + total));
        String[] sums = {PatchServer.md5("aaa"), PatchServer.md5("good"), PatchServer.md5("ccc")};
        // The listener set here receives the download list and adds three entries: a.txt with its
        // true MD5, b.txt with the MD5 of "good" so its body "bad" fails, and c.txt with the MD5
        // of the copy already on disk.
        p.setErrorListener((updateData, listData, list) -> {
            list.add(server.url() + "/a.txt", sums[0], "a.txt", false);
            list.add(server.url() + "/b.txt", sums[1], "b.txt", false);
            list.add(server.url() + "/c.txt", sums[2], "c.txt", false);
        });
        p.check();
        await(() -> ready > 0);
        assertEquals("aaa", FileUtils.readString(FileUtils.getFile("a.txt")));
        // A file failing its checksum is not kept.
        assertFalse(FileUtils.getFile("b.txt").exists());
        // A local file already matching its checksum is never requested.
        assertNull(server.requests.get("/c.txt"));
        assertEquals(Integer.valueOf(44), progress.get(progress.size() - 1));
        RelativeLayout layout = new RelativeLayout(activity);
        activity.setContentView(layout);
        // The downloaded image lets the image notice show.
        assertTrue(p.showNotice(layout, false));
    }

    @Test
    public void forcedUpdateHoldsTheAppAndOpensTheStore() throws Exception {
        server.put("/CMS1_1.0", version(2.0, 1, ""));
        // Registers an app for the market link to the package, so opening the store resolves to a
        // target.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "store";
        storeApp.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        p.check();
        // Server version 2.0 with force 1 against the app's 1.0: the Notice dialog holds the app,
        // so ready stays 0.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notice", shadowOf(dialog).getTitle().toString());
        assertEquals(0, ready);
        // OK opens the store link and finishes the caller activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(store.getData(), started.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionalUpdateOffersCancelAndIsReady() throws Exception {
        // An optional update shows a Cancel button yet check still reports ready.
        server.put("/CMS1_1.0", version(2.0, 0, ""));
        p.check();
        await(() -> ready > 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void updateDialogComparesVersionsAtThreeDecimals() throws Exception {
        // 1.0009 counts as the running 1.0 at three decimals, so nothing is shown and the call
        // returns true.
        p.versionInfo = p.parseVersionInfo(version(1.0009, 1, ""));
        p.updateData = new UpdateData(p);
        assertTrue(p.showUpdateDialog(activity));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // 1.002 is newer and forced, the only case here that returns false; dropping the force
        // makes it true again.
        p.versionInfo.appVersion = 1.002;
        assertFalse(p.showUpdateDialog(activity));
        p.versionInfo.forceUpdate = false;
        assertTrue(p.showUpdateDialog(activity));
    }

    @Test
    public void alertNoticeShowsByItsRuleAndReportsItsButtons() throws Exception {
        // The first show displays the English message; OK opens the event url and reports true to
        // the close listener.
        p.versionInfo = p.parseVersionInfo(version(1.0, 0, ALERT));
        List<Boolean> closed = new ArrayList<Boolean>();
        p.setCloseListener(closed::add);
        RelativeLayout layout = new RelativeLayout(activity);
        assertTrue(p.showNotice(layout, false));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("English", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("http://127.0.0.1/n"), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
        // The second show is the last the times rule allows; its close button reports false.
        assertTrue(p.showNotice(layout, false));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true, false), closed);
        // Both allowed showings are used up, yet passing true as the second argument still shows
        // the notice.
        assertFalse(p.showNotice(layout, false));
        assertTrue(p.showNotice(layout, true));
    }

    @Test
    public void imageNoticeOverlayAnswersItsAreasAndBack() throws Exception {
        // An image notice with ok_rect and close_rect side by side; the taps below at x 75 and x
        // 10 fall in the close and ok areas.
        String image = "{\"event_id\":\"i1\",\"start_date\":\"20200101\",\"end_date\":\"20991231\",\"url\":\"http://127.0.0.1/i\",\"dialog\":{\"type\":\"image\","
                + "\"image\":{\"url\":\"u\",\"localpath\":\"n.png\",\"checksum\":\"c\"},\"ok_rect\":[0,0,50,50],\"close_rect\":[50,0,50,50]},"
                + "\"expose\":{\"type\":\"until_ok\",\"value\":0}}";
        FileUtils.writeFile(FileUtils.getFile("n.png"), png());
        p.versionInfo = p.parseVersionInfo(version(1.0, 0, image));
        RelativeLayout layout = new RelativeLayout(activity);
        activity.setContentView(layout);

        assertTrue(p.showNotice(layout, false));
        shadowOf(Looper.getMainLooper()).idle();
        // The overlay is a RelativeLayout added as the layout's first child, holding the
        // NoticeImageView first.
        NoticeImageView view = (NoticeImageView) ((RelativeLayout) layout.getChildAt(0)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A tap in the close area removes the overlay.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 75, 10, 0));
        assertEquals(0, layout.getChildCount());

        assertTrue(p.showNotice(layout, false));
        shadowOf(Looper.getMainLooper()).idle();
        // Back also removes it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(0, layout.getChildCount());

        assertTrue(p.showNotice(layout, false));
        view = (NoticeImageView) ((RelativeLayout) layout.getChildAt(0)).getChildAt(0);
        // A tap in the ok area opens the event url and, under until_ok, ends further showings.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(Uri.parse("http://127.0.0.1/i"), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
        assertFalse(p.showNotice(layout, false));
    }

    @Test
    public void exposeRulesCountShowsHoursAndOk() throws Exception {
        // Three events derived from ALERT: one shown every 3 hours, one until OK is pressed, and
        // one that ended in 2021.
        String period = ALERT.replace("a1", "p1").replace("\"times\",\"value\":2", "\"period\",\"value\":3");
        String untilOk = ALERT.replace("a1", "u1").replace("\"times\",\"value\":2", "\"until_ok\",\"value\":0");
        String ended = ALERT.replace("a1", "x1").replace("2099-12-31", "2021-01-01");
        VersionInfo info = p.parseVersionInfo(version(1.0, 0, period + "," + untilOk + "," + ended));
        long now = System.currentTimeMillis();
        NoticeEvent p1 = info.events.get(0);
        p1.markShown();
        // One hour after showing is inside the 3-hour period; three hours later it may show again,
        // and true as the second argument shows it at once.
        assertFalse(p1.shouldShow(now + 3600000L, false));
        assertTrue(p1.shouldShow(now + 3 * 3600000L, false));
        assertTrue(p1.shouldShow(now, true));
        NoticeEvent u1 = info.events.get(1);
        u1.markShown();
        assertTrue(u1.shouldShow(now, false));
        u1.markOkClicked();
        assertFalse(u1.shouldShow(now, false));
        // An ended event stays hidden even when the second argument is true.
        assertFalse(info.events.get(2).shouldShow(now, true));
    }

    @Test
    public void parsingFiltersEventsAndRejectsBadFiles() throws Exception {
        // The raw offset in seconds, such as 32400 for UTC+9; elsewhere adds 3600, one hour off,
        // so only the event matching both timezone and language survives.
        int tz = TimeZone.getDefault().getRawOffset() / 1000;
        String lang = Locale.getDefault().getLanguage();
        String here = ALERT.replace("\"url\"", "\"timezone\":[" + tz + "],\"language\":[\"" + lang + "\"],\"url\"");
        String elsewhere = ALERT.replace("\"url\"", "\"timezone\":[" + (tz + 3600) + "],\"url\"");
        String otherLanguage = ALERT.replace("\"url\"", "\"language\":[\"xx\"],\"url\"");
        VersionInfo info = p.parseVersionInfo(version(1.0, 0, here + "," + elsewhere + "," + otherLanguage));
        assertEquals(1, info.events.size());

        String noClose = "{\"event_id\":\"i\",\"start_date\":\"20200101\",\"end_date\":\"20991231\",\"dialog\":{\"type\":\"image\","
                + "\"image\":{\"url\":\"u\",\"localpath\":\"n.png\",\"checksum\":\"c\"}},\"expose\":{\"type\":\"times\",\"value\":1}}";
        // An image dialog without close_rect makes the whole file rejected.
        assertNull(p.parseVersionInfo(version(1.0, 0, noClose)));
        // A local path climbing out with ".." also makes parseVersionInfo return null.
        assertNull(p.parseVersionInfo(version(1.0, 0, "").replace("lists/list.json", "../list.json")));
    }
}
