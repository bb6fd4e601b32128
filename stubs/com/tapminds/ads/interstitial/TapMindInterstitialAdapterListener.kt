/*
 * Stand-in for the TapMind ad SDK (see TapMindsMediationAdapter.kt): the callbacks of an interstitial.
 */
package com.tapminds.ads.interstitial

import android.os.Bundle
import com.tapminds.adapter.listener.TapMindAdapterError

/**
 * Interstitial callbacks; the stub adapter invokes only the overloads without a Bundle, and never
 * a click.
 */
interface TapMindInterstitialAdapterListener {
    fun onInterstitialAdLoaded()
    fun onInterstitialAdLoaded(p0: Bundle?)
    fun onInterstitialAdLoadFailed(adError: TapMindAdapterError?)
    fun onInterstitialAdDisplayed()
    fun onInterstitialAdDisplayed(p0: Bundle?)
    fun onInterstitialAdDisplayFailed(error: TapMindAdapterError?)
    fun onInterstitialAdDisplayFailed(error: TapMindAdapterError?, p1: Bundle?)
    fun onInterstitialAdClicked()
    fun onInterstitialAdClicked(p0: Bundle?)
    fun onInterstitialAdHidden()
    fun onInterstitialAdHidden(p0: Bundle?)
}
