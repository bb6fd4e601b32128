/*
 * Runs the whole host flow under Robolectric in one test method and prints what happens rather
 * than asserting. It prints the posted notification, each activity started when the notification
 * is opened, the Unity log entries, and every callback the adapter and interstitial make.
 */
package com.brirorio.littlesinghamrun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.ironsource.adapters.custom.tapmind.RecordingListener;
import com.ironsource.adapters.custom.tapmind.TapMindCustomAdapter;
import com.ironsource.adapters.custom.tapmind.TapMindCustomInterstitial;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.veldatro.plugins.firebasecloudmessaging.FCMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Map;

/**
 * The start: the hosts' part, and no more. Firebase delivers a push to the plug-in while the game is in the
 * background, the user opens the notification, then ironSource initialises the TapMind adapter and loads and
 * shows one interstitial. The push's JSON comes from -Dpush.json.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package's single process is marked IMPORTANCE_CACHED, so the plug-in treats the game
        // as being in the background and posts the push. In the foreground it posts nothing, as
        // PushNotificationTest checks.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));

        Bundle data = new Bundle();
        // Passing -Dpush.json replaces the built-in push. The title and message fields become the
        // notification's title and text.
        data.putString("message", System.getProperty("push.json",
                "{\"pnid\":7,\"title\":\"Daily reward\",\"message\":\"Your daily reward is waiting!\"}"));
        // setupService creates the service and runs onCreate before the message is delivered.
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage(data));

        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notificationManager).getAllNotifications()) {
            System.out.println("Notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getString(Notification.EXTRA_TEXT));
            // Sending the contentIntent does what a tap on the notification does: it broadcasts to
            // NotificationOpenedReceiver.
            notification.contentIntent.send();
        }
        // Broadcasts sent through PendingIntents are queued on the main looper. The looper must be
        // idled before the started activities and Unity log entries can be read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes one intent at a time, so the loop drains them until it
        // gets null.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; )
            System.out.println("Started: " + started);
        // Opening a server push leaves one entry under the "Unity" tag, as PushNotificationTest
        // checks.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Unity"))
            System.out.println("Unity heard: " + log.msg);

        // One listener takes both the init and interstitial callbacks, so its printout shows their
        // full order.
        RecordingListener listener = new RecordingListener();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> adUnitData = Collections.singletonMap("networkId", "tapmind-interstitial");
        // networkId goes in the ad-unit map and placementcode in the configuration map. The
        // interstitial test shows placementcode becoming the request's placement code.
        AdData adData = new AdData(null, Collections.singletonMap("placementcode", "level-end"), adUnitData);
        // init ignores adData and context and reports success at once.
        new TapMindCustomAdapter().init(adData, activity, listener);
        TapMindCustomInterstitial interstitial = new TapMindCustomInterstitial(new NetworkSettings("TapMind"));
        interstitial.loadAd(adData, activity, listener);
        // Each idle runs the work that loadAd or showAd posted to the main looper before the next
        // step starts.
        shadowOf(Looper.getMainLooper()).idle();
        interstitial.showAd(adData, activity, listener);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
