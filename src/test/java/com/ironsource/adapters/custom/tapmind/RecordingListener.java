/*
 * Implements both ironSource listener interfaces, so one object can be passed to init, loadAd and
 * showAd. Each callback becomes a string with its arguments, is appended to calls in arrival
 * order, and is printed. Tests compare calls with exact lists, so these formats must match the
 * expected strings character for character, for example "onAdShowFailed(-1, No loaded
 * interstitial)".
 */
package com.ironsource.adapters.custom.tapmind;

import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;

import java.util.ArrayList;
import java.util.List;

/** Records each callback that the adapter makes to ironSource, as ironSource's listeners would receive it. */
public class RecordingListener implements InterstitialAdListener, NetworkInitializationListener {
    /**
     * Public and never cleared, so each test needs its own instance.
     */
    public final List<String> calls = new ArrayList<>();

    private void record(String call) {
        calls.add(call);
        System.out.println("ironSource heard: " + call);
    }

    @Override public void onInitSuccess() { record("onInitSuccess"); }
    @Override public void onInitFailed(int code, String message) { record("onInitFailed(" + code + ", " + message + ")"); }
    @Override public void onAdLoadSuccess() { record("onAdLoadSuccess"); }
    @Override public void onAdLoadFailed(AdapterErrorType type, int code, String message) { record("onAdLoadFailed(" + type + ", " + code + ", " + message + ")"); }
    @Override public void onAdShowFailed(int code, String message) { record("onAdShowFailed(" + code + ", " + message + ")"); }
    @Override public void onAdOpened() { record("onAdOpened"); }
    @Override public void onAdClicked() { record("onAdClicked"); }
    @Override public void onAdClosed() { record("onAdClosed"); }
    @Override public void onAdVisible() { record("onAdVisible"); }
    @Override public void onAdStarted() { record("onAdStarted"); }
    @Override public void onAdEnded() { record("onAdEnded"); }
}
