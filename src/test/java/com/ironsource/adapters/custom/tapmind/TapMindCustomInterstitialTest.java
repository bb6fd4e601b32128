/*
 * Drives TapMindCustomAdapter and TapMindCustomInterstitial through init, load, show and failure
 * paths under Robolectric. Each test gets a freshly set-up activity, a new interstitial and a
 * RecordingListener whose calls are compared with exact callback sequences. The main looper is
 * idled by hand to run the work that loadAd and showAd post. idlePastTimeout moves the clock past
 * the holder's timeout, so any late callback would appear as an extra entry.
 * AdRequestPayloadHolder is read back to check the request that the last load built.
 */
package com.ironsource.adapters.custom.tapmind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.tapminds.network.AdRequestPayload;
import com.tapminds.network.AdRequestPayloadHolder;
import com.tapminds.tapmindsads.AdapterActivityHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TapMindCustomInterstitialTest {
    /**
     * JUnit creates a new test instance for each test method, so calls starts empty every time.
     */
    private final RecordingListener listener = new RecordingListener();
    private ActivityController<Activity> controller;
    private TapMindCustomInterstitial interstitial;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so shows start from a
        // resumed activity that is not finishing.
        controller = Robolectric.buildActivity(Activity.class).setup();
        interstitial = new TapMindCustomInterstitial(new NetworkSettings("TapMind"));
    }

    private static AdData adData(String networkId, String placementCode) {
        // A null placementCode gives an empty configuration map instead of a null value; networkId
        // always goes into the ad-unit map.
        Map<String, Object> configuration = placementCode == null
                ? Collections.emptyMap() : Collections.singletonMap("placementcode", placementCode);
        return new AdData(null, configuration, Collections.singletonMap("networkId", networkId));
    }

    private void load(AdData adData) {
        interstitial.loadAd(adData, controller.get(), listener);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idlePastTimeout() {
        // Moving one millisecond past getTimeoutMs fires any timeout the load scheduled, so a
        // second report would show up in calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdapterActivityHolder.INSTANCE.getTimeoutMs() + 1));
    }

    @Test
    public void initReportsSuccessAndVersions() {
        TapMindCustomAdapter adapter = new TapMindCustomAdapter();
        adapter.init(adData("net-1", null), controller.get(), listener);

        assertEquals(Collections.singletonList("onInitSuccess"), listener.calls);
        assertEquals("2.1.19", adapter.getNetworkSDKVersion());
        assertEquals("1.0.0", adapter.getAdapterVersion());
    }

    @Test
    public void loadRecordsPayloadAndReportsOneSuccess() {
        AdData adData = adData("net-1", "home-screen");
        load(adData);
        // After the timeout has passed, a single success shows the timeout reported nothing more.
        idlePastTimeout();

        assertEquals(Collections.singletonList("onAdLoadSuccess"), listener.calls);
        assertTrue(interstitial.isAdAvailable(adData));
        AdRequestPayload payload = AdRequestPayloadHolder.INSTANCE.getPayload();
        assertEquals("Game", payload.getApp_name());
        assertEquals("5.12.821", payload.getApp_version());
        assertEquals(512821L, payload.getBuild_version());
        assertEquals("com.brirorio.littlesinghamrun", payload.getPackage_name());
        assertEquals("home-screen", payload.getPlacement_code());
        // The expected country follows the JVM's default locale, so the test does not depend on
        // the machine's region.
        assertEquals(java.util.Locale.getDefault().getCountry(), payload.getCountry_code());
        // A filled load sets test to 1, while the failed load below expects 4 in the same field.
        assertEquals(1, payload.getTest());
    }

    @Test
    public void showOpensThenClosesAndDequeuesAd() {
        AdData adData = adData("net-1", "home-screen");
        load(adData);
        interstitial.showAd(adData, controller.get(), listener);
        // Both the open and the close arrive after one idle. isAdAvailable is false afterwards, so
        // one load serves one show.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("onAdLoadSuccess", "onAdOpened", "onAdClosed"), listener.calls);
        assertFalse(interstitial.isAdAvailable(adData));
    }

    @Test
    public void failedDisplayReportsShowFailedAndDequeuesAd() {
        AdData adData = adData("net-1", null);
        load(adData);
        interstitial.showAd(adData, controller.get(), listener);
        // Finishing the activity after showAd but before the idle makes the posted display fail
        // with "Activity is finishing". The ad is dequeued even so, so this load cannot be shown
        // again.
        controller.get().finish();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("onAdLoadSuccess", "onAdShowFailed(-1, Activity is finishing)"), listener.calls);
        assertFalse(interstitial.isAdAvailable(adData));
    }

    @Test
    public void secondLoadWhileFirstIsPendingReportsToEachListener() {
        RecordingListener second = new RecordingListener();
        interstitial.loadAd(adData("net-1", null), controller.get(), listener);
        // Both loads start before any idle, so the second arrives while the first is still
        // pending. Each listener must receive only its own result.
        interstitial.loadAd(adData("", null), controller.get(), second);
        idlePastTimeout();

        assertEquals(Collections.singletonList("onAdLoadSuccess"), listener.calls);
        assertEquals(Collections.singletonList(
                "onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL, 204, No fill for an empty network id)"), second.calls);
    }

    @Test
    public void failedLoadIsInternalErrorAndMarksPayloadAsTest() {
        AdData adData = adData("", null);
        load(adData);
        idlePastTimeout();

        assertEquals(Collections.singletonList(
                "onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL, 204, No fill for an empty network id)"), listener.calls);
        assertFalse(interstitial.isAdAvailable(adData));
        // A failed load still stores a request payload.
        assertEquals(4, AdRequestPayloadHolder.INSTANCE.getPayload().getTest());
    }

    @Test
    public void showWithoutLoadedAdFails() {
        // Without a load, the failure is reported immediately, with no looper idle.
        interstitial.showAd(adData("net-1", null), controller.get(), listener);

        assertEquals(Collections.singletonList("onAdShowFailed(-1, No loaded interstitial)"), listener.calls);
    }

    @Test
    public void showFromFinishingActivityWaitsForNextResumedOne() {
        AdData adData = adData("net-1", null);
        load(adData);
        controller.get().finish();
        // The ad is shown from an activity that is already finishing. Only the load success
        // follows the idle, so the show is held rather than failed.
        interstitial.showAd(adData, controller.get(), listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("onAdLoadSuccess"), listener.calls);

        // A new activity reaching resume is enough for the held show to open and close, with no
        // second showAd call.
        Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onAdLoadSuccess", "onAdOpened", "onAdClosed"), listener.calls);
    }
}
