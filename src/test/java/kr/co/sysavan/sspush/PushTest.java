/*
 * Tests the push library under Robolectric against a PatchServer. setUp makes /c2dm.php answer OK
 * and points the sspush.url system property at it, so registration posts land there. Tests either
 * register through PushSettings and wait on server posts and PrefsStore values, or hand Bundles to
 * PushNotifier.handlePush and read the notification shown under the message's id. Local pushes
 * kept in the localpushdb preferences are armed as alarms at registration and shown when their
 * receiver fires.
 */
package kr.co.sysavan.sspush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kr.co.sysavan.sspatcher.PatchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

/** Registration, incoming and local pushes, run through PushSettings, PushNotifier and the services. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {
    private PatchServer server;
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        server = new PatchServer();
        server.put("/c2dm.php", "OK");
        // Set before any register call, so registration posts reach this server.
        System.setProperty("sspush.url", server.url() + "/c2dm.php");
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The handler is static, so one test's handler would otherwise filter the next test's
        // pushes.
        PushSettings.setPushHandler(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Advances the main looper clock 50 ms per pass, so work posted with a delay also runs while
     * threads finish.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private void register() {
        // The sender id is set before register and saved as sender_id.
        PushSettings2 settings = PushSettings2.forGcm(app, "APPKEY");
        settings.senderId = "1234";
        PushSettings.register(settings);
    }

    /**
     * msg_id becomes the notification id that shown() looks up; extjson carries the options the
     * filters read.
     */
    private static Bundle push(String id, String extjson) {
        Bundle bundle = new Bundle();
        bundle.putString("msg_id", id);
        bundle.putString("msg", "Hi");
        bundle.putString("extjson", extjson);
        return bundle;
    }

    private Notification shown(int id) {
        return shadowOf(notifications).getNotification(id);
    }

    @Test
    public void registrationPostsTheTokenToTheServer() throws Exception {
        register();
        // Waits for both the post and the dirty flag clearing, which happens only after the
        // server's answer.
        await(() -> server.posts.size() == 1 && !PrefsStore.getBoolean(app, "dirty", true));
        String post = server.posts.get(0);
        String token = PrefsStore.getString(app, "device_token");
        assertFalse(token.isEmpty());
        assertEquals("1234", PrefsStore.getString(app, "sender_id"));
        // deviceuid is only checked for its key; the device's value is not known here.
        for (String field : new String[] {"task=register", "method=gcm", "appname=APPKEY", "devicetoken=" + token, "status=active",
                "appversion=1.0", "deviceuid="}) {
            assertTrue(post + " lacks " + field, post.contains(field));
        }
    }

    @Test
    public void incomingPushShowsItsNotification() throws Exception {
        // These settings are stored before the service runs and read when the notification is
        // built.
        PushSettings.setActivityClassName(app, "net.selrorel.tongcom_touch_safari_us_googlemarket.MainActivity");
        PushSettings.setSmallIconId(app, android.R.drawable.star_on);
        PushSettings.setColor(app, 0xFF00FF00);
        Intent message = new Intent().putExtras(push("5", "{\"title\":\"T\",\"style\":\"bigtxt\"}"));
        // Starting the service with the message intent shows the notification before this call
        // returns.
        Robolectric.buildService(SSPushService_GCM.class, message).create().startCommand(0, 1);
        Notification notification = shown(5);
        assertEquals("T", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hi", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(0xFF00FF00, notification.color);
        // Touching the notification opens the configured activity with the title, message and a
        // push_infos bundle.
        Intent touch = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("net.selrorel.tongcom_touch_safari_us_googlemarket.MainActivity", touch.getComponent().getClassName());
        assertEquals("T", touch.getStringExtra("push_title"));
        assertEquals("Hi", touch.getStringExtra("push_msg"));
        assertNotNull(touch.getBundleExtra("push_infos"));
    }

    @Test
    public void filtersDropPushes() throws Exception {
        // With app_version 1.0 stored, a minimum of 2.0 drops the push.
        PrefsStore.putString(app, "app_version", "1.0");
        // Dropped in turn by a minimum version above 1.0, an expiry already past, an include list
        // without the device's country and an exclude list with it.
        String[] dropped = {"{\"minimum_appversion\":\"2.0\"}", "{\"expired_date\":\"20200101\"}", "{\"include_countries\":\"zz\"}",
                "{\"exclude_countries\":\"" + java.util.Locale.getDefault().getCountry() + "\"}"};
        for (int i = 0; i < dropped.length; i++) {
            PushNotifier.handlePush(app, push(String.valueOf(10 + i), dropped[i]));
            assertNull(dropped[i], shown(10 + i));
        }
        // With ignore_if_equal, a second push carrying the same uid is dropped.
        String once = "{\"uid\":\"U1\",\"ignore_if_equal\":true}";
        PushNotifier.handlePush(app, push("20", once));
        PushNotifier.handlePush(app, push("21", once));
        assertNotNull(shown(20));
        assertNull(shown(21));
        PushNotifier.handlePush(app, push("23", "{}"));
        assertNotNull(shown(23));
        notifications.cancelAll();
        // Cancelling the shown notification does not free its msg_id: a repeated id stays dropped.
        PushNotifier.handlePush(app, push("23", "{}"));
        assertNull("repeated msg_id", shown(23));

        // push_disabled drops every later push.
        PrefsStore.putBoolean(app, "push_disabled", true);
        PushNotifier.handlePush(app, push("22", "{}"));
        assertNull(shown(22));
    }

    @Test
    public void handlerDecidesAndSuppliesTheTouchIntent() {
        List<String> seen = new ArrayList<String>();
        Intent own = new Intent("own.action");
        // canProcessPush false or canShowNotification false each drop the push;
        // onNotificationShown runs only for the one shown, and getTouchIntent replaces the touch
        // intent.
        PushSettings.setPushHandler(new PushMessageHandler() {
            public boolean canProcessPush(Bundle msg) {
                return !"no-process".equals(msg.getString("title"));
            }

            public boolean canShowNotification(Bundle msg) {
                return !"no-show".equals(msg.getString("title"));
            }

            public void onNotificationShown(Bundle msg) {
                seen.add(msg.getString("title"));
            }

            public Intent getTouchIntent(Bundle msg) {
                return own;
            }
        });
        PushNotifier.handlePush(app, push("30", "{\"title\":\"no-process\"}"));
        PushNotifier.handlePush(app, push("31", "{\"title\":\"no-show\"}"));
        PushNotifier.handlePush(app, push("32", "{\"title\":\"yes\"}"));
        assertNull(shown(30));
        assertNull(shown(31));
        assertEquals(List.of("yes"), seen);
        assertEquals("own.action", shadowOf(shown(32).contentIntent).getSavedIntent().getAction());
    }

    @Test
    public void bigPictureIsFetchedOrLeftOut() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.files.put("/a.png", png.toByteArray());
        // The picture is fetched from img off the main thread, hence the wait; a 404 still shows
        // the notification, just without a picture, and each image is requested once.
        PushNotifier.handlePush(app, push("40", "{\"style\":\"bigpic\",\"img\":\"" + server.url() + "/a.png\"}"));
        PushNotifier.handlePush(app, push("41", "{\"style\":\"bigpic\",\"img\":\"" + server.url() + "/missing.png\"}"));
        await(() -> shown(40) != null && shown(41) != null);
        assertEquals(Integer.valueOf(1), server.requests.get("/a.png"));
        assertNotNull(shown(40).extras.getParcelable(Notification.EXTRA_PICTURE));
        assertNull(shown(41).extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void badgeCountsOnlyPositiveNumbers() {
        // Only "3" is a positive number; the 0, -1 and "x" after it leave the stored count at 3
        // and send no further broadcast.
        String[] badges = {"3", "0", "-1", "x"};
        for (int i = 0; i < badges.length; i++) {
            Bundle bundle = push(String.valueOf(50 + i), "{}");
            bundle.putString("badge", badges[i]);
            PushNotifier.handlePush(app, bundle);
        }
        assertEquals(3, PrefsStore.getInt(app, "badge_count", -1));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        int updates = 0;
        for (Intent intent : sent) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction())) {
                updates++;
                assertEquals(3, intent.getIntExtra("badge_count", 0));
                assertEquals(app.getPackageName(), intent.getStringExtra("badge_count_package_name"));
            }
        }
        assertEquals(1, updates);
    }

    @Test
    public void localPushIsArmedAtRegistrationAndShownWhenItFires() throws Exception {
        // reqcode 7 becomes the alarm's action, and firetime is parsed with PushItem.dateFormat
        // into the trigger time.
        String item = "{\"reqcode\":7,\"firetime\":\"20991231120000\",\"msg\":\"Later\",\"data\":\"\",\"picturepath\":\"\",\"silentmode\":false}";
        app.getSharedPreferences("localpushdb", Context.MODE_PRIVATE).edit().putString("7", item).commit();
        register();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(PushItem.dateFormat.parse("20991231120000").getTime(), alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("7", fired.getAction());

        // Firing the receiver shows the message under id 0 and removes the entry from localpushdb.
        new SSLocalPush().onReceive(app, fired);
        assertEquals("Later", shown(0).extras.getString(Notification.EXTRA_TEXT));
        assertFalse(app.getSharedPreferences("localpushdb", Context.MODE_PRIVATE).contains("7"));
    }

    @Test
    public void tokenRefreshRegistersAgain() throws Exception {
        register();
        // The first registration leaves register_cnt at 0; the refresh service registers again and
        // raises it to 1.
        await(() -> PrefsStore.getInt(app, "register_cnt", -1) == 0);
        Robolectric.buildService(SSPushService_GCM.InstanceIDService.class).create().startCommand(0, 1);
        await(() -> PrefsStore.getInt(app, "register_cnt", -1) == 1);
    }

    @Test
    public void disabledRegistrationDeletesTheToken() throws Exception {
        register();
        await(() -> server.posts.size() == 1 && !PrefsStore.getBoolean(app, "dirty", true));
        // With registration disabled, registering again deletes the token, leaves dirty set and
        // posts nothing more within 500 ms.
        PrefsStore.putBoolean(app, "registration_enabled", false);
        register();
        await(() -> PrefsStore.getString(app, "device_token").isEmpty());
        assertTrue(PrefsStore.getBoolean(app, "dirty", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, server.posts.size());
    }

    @Test
    public void paidUserIsRegisteredWithItsTopic() throws Exception {
        register();
        await(() -> server.posts.size() == 1 && !PrefsStore.getBoolean(app, "dirty", true));
        // After a registration, onPaidUser posts again with the paid_user topic.
        PushSettings.onPaidUser(app);
        await(() -> server.posts.size() == 2);
        assertTrue(server.posts.get(1).contains("topics=paid_user"));
    }
}
