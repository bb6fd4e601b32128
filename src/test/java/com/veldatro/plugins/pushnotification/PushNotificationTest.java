/*
 * Tests the push-notification plug-in end to end under Robolectric. Pushes enter through
 * FCMService.onMessageReceived and alarms through RGNotificationBuilderNew's schedulers. Results
 * are read from the shadow notification manager, started activities, scheduled alarms, logs and a
 * loopback HTTP server. setUp marks the app as a cached process and points the push-URL meta-data
 * at the server, so acknowledgements and image downloads reach it. Tests send PendingIntents
 * directly and idle the main looper so that the queued broadcasts reach the plug-in's receivers.
 */
package com.veldatro.plugins.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;
import com.veldatro.plugins.firebasecloudmessaging.FCMService;
import com.veldatro.plugins.pushnotification.share.RGSocialShareActivity;
import com.veldatro.plugins.pushnotificationnew.RGNotificationBuilderNew;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * pnid 42 appears again in the pid of the expected acknowledgement URL and in the opened
     * intent's payload.
     */
    private static final String PUSH = "{\"pnid\":42,\"title\":\"Daily reward\",\"message\":\"Your reward is waiting\"}";

    /**
     * A LinkedBlockingQueue is used because the HttpServer handler adds to it from its own thread
     * while tests poll it with a timeout.
     */
    private final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private Application app;
    private NotificationManager notificationManager;
    private HttpServer server;
    private String serverUrl;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Background by default; the foreground test switches it itself.
        setAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);

        // The push server, on loopback: it records each request and serves a small PNG.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same answer, so acknowledgement GETs and image downloads to any path
        // succeed, and each adds its path and query to requests.
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] body = pngBytes();
            // Passing the body length sends a fixed Content-Length, and closing the stream ends
            // the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Port 0 lets the system pick a free port, so the URL is built from the address actually
        // bound.
        serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The plug-in reads this value from the ApplicationInfo meta-data, so it is written into
        // Robolectric's mutable package info. Acknowledgements are then expected under the push/
        // path.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(KeyConstants.META_PUSH_NOTIFICATION_URL, serverUrl + "push/");
    }

    @After
    public void tearDown() {
        // stop(0) closes the server without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Replaces the shadow's process list with the app's single process at the given importance,
     * which is what isAppInBackground reads.
     */
    private void setAppImportance(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app.getPackageName();
        info.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    private static byte[] pngBytes() {
        return android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", 0);
    }

    private void push(String message) {
        Bundle data = new Bundle();
        data.putString("message", message);
        // A fresh service is set up for every push, with onCreate run before delivery.
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage(data));
    }

    private List<Notification> tray() {
        return shadowOf(notificationManager).getAllNotifications();
    }

    @Test
    public void pushShowsNotificationWithPayloadIntents() throws Exception {
        push(PUSH);

        assertEquals(1, tray().size());
        Notification notification = tray().get(0);
        assertEquals("Daily reward", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your reward is waiting", notification.extras.getString(Notification.EXTRA_TEXT));
        // The message is expected in both the plain and the big-text extras, so a long message
        // shows in full when the notification is expanded.
        assertEquals("Your reward is waiting", notification.extras.getString(Notification.EXTRA_BIG_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationOpenedReceiver.class.getName(), open.getComponent().getClassName());
        // The open intent carries the payload JSON, pnid included, for NotificationOpenedReceiver
        // to read.
        assertEquals(42, new JSONObject(open.getStringExtra("message")).getInt("pnid"));
        Intent delete = shadowOf(notification.deleteIntent).getSavedIntent();
        assertEquals(NotificationCancelReceiver.class.getName(), delete.getComponent().getClassName());
        // The open and delete intents carry the same message string, and the cancel receiver logs
        // it.
        assertEquals(open.getStringExtra("message"), delete.getStringExtra("message"));
    }

    @Test
    public void openingServerPushStartsGameAcksServerAndTellsUnity() throws Exception {
        // ANDROID_ID is fixed so that the imi parameter of the acknowledgement URL is known in
        // advance.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        push(PUSH);
        tray().get(0).contentIntent.send();
        // Idling delivers the broadcast to NotificationOpenedReceiver. The started activity, the
        // cleared tray and the HTTP request are all checked after it.
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.unity3d.player.UnityPlayerActivity", started.getComponent().getClassName());
        assertTrue(tray().isEmpty());
        // The request arrives from another thread, hence the 5-second poll. The path joins the
        // meta-data's push/ prefix with pid taken from pnid and imi taken from ANDROID_ID.
        assertEquals("/push/enterNotifyPushAndroid1.0.php?imi=a1b2c3&pid=42&flag=1&gid=1", requests.poll(5, TimeUnit.SECONDS));
        // Exactly one Unity log entry shows that the opened remote push was passed on once.
        assertEquals(1, ShadowLog.getLogsForTag("Unity").size());
    }

    @Test
    public void dismissingNotificationReachesCancelReceiver() throws Exception {
        push(PUSH);
        tray().get(0).deleteIntent.send();
        ShadowLooper.idleMainLooper();

        // The dismissal reaches NotificationCancelReceiver, whose log line carries the payload
        // JSON after its prefix.
        assertTrue(ShadowLog.getLogsForTag("RGPushNotification").stream()
                .anyMatch(log -> log.msg.startsWith("Notification Dismissed: {") && log.msg.contains("\"pnid\":42")));
    }

    @Test
    public void localNotificationFiresFromAlarmAndOpensWithoutAck() throws Exception {
        RGNotificationBuilderNew.rescheduleLocalNotification(app, PUSH, 5000L, 7);

        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        // The alarm must be set for exactly the 5000 passed in.
        assertEquals(5000L, alarm.getTriggerAtMs());
        // Sending the alarm's operation fires it without moving the clock, and the idle then
        // delivers it to the receiver.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();

        assertEquals(1, tray().size());
        assertEquals("Daily reward", tray().get(0).extras.getString(Notification.EXTRA_TITLE));
        tray().get(0).contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(app).getNextStartedActivity());
        // A local notification opens the game but sends no acknowledgement; half a second with no
        // request at the server is taken as the proof.
        assertNull(requests.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void serverNotificationIsScheduledForItsDisplayTime() throws Exception {
        // displayTime, given as the string "90000", becomes the alarm time in milliseconds.
        RGNotificationBuilderNew.rescheduleServerNotification(app,
                "{\"pnid\":42,\"title\":\"Later\",\"message\":\"Come back\",\"displayTime\":\"90000\"}", 42);

        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(90000L, alarm.getTriggerAtMs());
        // getSavedIntent reads the scheduled broadcast without firing it.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(RGLocalNotificationReceiver.class.getName(), fired.getComponent().getClassName());
        JSONObject message = new JSONObject(fired.getStringExtra("message"));
        // displayTime is removed from the message the alarm will deliver, while the other fields
        // stay.
        assertFalse(message.has("displayTime"));
        assertEquals("Come back", message.getString("message"));
    }

    @Test
    public void shareActivityOffersMessageAndSavedImageThenFinishes() throws Exception {
        // Because the image file exists, the share intent is expected to carry it as an
        // attachment.
        File image = new File(app.getCacheDir(), "share.png");
        try (OutputStream out = new FileOutputStream(image)) {
            out.write(pngBytes());
        }
        Intent intent = new Intent(app, RGSocialShareActivity.class)
                .putExtra("msgToShare", "Play with me").putExtra("linkToShare", image.getPath());
        // setup() runs onCreate, which starts the chooser and calls finish in the same step.
        ActivityController<RGSocialShareActivity> controller = Robolectric.buildActivity(RGSocialShareActivity.class, intent).setup();

        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Play with me", share.getStringExtra(Intent.EXTRA_TEXT));
        // Uri.fromFile keeps the absolute path, so getPath returns the original file path.
        assertEquals(image.getPath(), ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void nothingShowsInForegroundForEmptyMessageOrWhenAlreadyInTray() {
        setAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        push(PUSH);
        // In the foreground a push posts nothing.
        assertTrue(tray().isEmpty());

        setAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        // An empty message shows nothing, even in the background.
        push("");
        assertTrue(tray().isEmpty());

        push(PUSH);
        Notification first = tray().get(0);
        push(PUSH);
        // assertSame shows that the second identical push left the first Notification object in
        // place instead of posting a new one.
        assertSame(first, tray().get(0));
    }

    @Test
    public void openingPushWithUrlViewsItInsteadOfGame() throws Exception {
        // A url field makes opening the notification view that address with ACTION_VIEW instead of
        // starting the game.
        push("{\"pnid\":43,\"title\":\"News\",\"message\":\"Read it\",\"url\":\"https://example.com/news\"}");
        tray().get(0).contentIntent.send();
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/news", started.getDataString());
    }

    @Test
    public void imagePushGetsPictureStyleAndShareActionWithSavedImage() throws Exception {
        // Both URLs point at the loopback server, so both downloads succeed. canShare with
        // msgToShare and linkToShare adds the share action.
        push("{\"pnid\":44,\"title\":\"New level\",\"message\":\"Look\",\"imageUrl\":\"" + serverUrl + "big.png\","
                + "\"canShare\":true,\"msgToShare\":\"Join me\",\"linkToShare\":\"" + serverUrl + "share.png\"}");

        Notification notification = tray().get(0);
        // EXTRA_PICTURE is set only when a picture style was applied with the downloaded image.
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals(1, notification.actions.length);
        assertEquals("Share via", notification.actions[0].title.toString());
        Intent share = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(RGSocialShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Join me", share.getStringExtra("msgToShare"));
        assertTrue(new File(share.getStringExtra("linkToShare")).isFile());
        // linkToShare in the action intent is no longer the URL but the path of the downloaded
        // file under external storage, which the share activity can attach.
        assertTrue(share.getStringExtra("linkToShare").startsWith(Environment.getExternalStorageDirectory().getPath()));
    }
}
