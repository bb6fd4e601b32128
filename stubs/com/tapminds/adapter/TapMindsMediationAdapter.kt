/*
 * Stand-in for the TapMind ad SDK, an ad service that no registry serves: only the members the ironSource adapter
 * calls. It serves no ads; it answers each request from its input on the main thread.
 */
package com.tapminds.adapter

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.tapminds.adapter.listener.TapMindAdapterError
import com.tapminds.adapter.listener.TapMindAdapterResponseParameters
import com.tapminds.ads.interstitial.TapMindInterstitialAdapterListener
import com.tapminds.network.AdRequestPayloadHolder

class TapMindsMediationAdapter private constructor() {

    /** A request for an empty network id has no ad to fill it; any other loads. */
    fun loadInterstitialAd(
        params: TapMindAdapterResponseParameters, context: Context, listener: TapMindInterstitialAdapterListener
    ) {
        Log.d("TapMind", "Requesting ${params.ad_type} for ${params.network_id}: ${AdRequestPayloadHolder.payload}")
        Handler(Looper.getMainLooper()).post {
            if (params.network_id.isEmpty())
                listener.onInterstitialAdLoadFailed(TapMindAdapterError(204, "No fill for an empty network id"))
            else
                listener.onInterstitialAdLoaded()
        }
    }

    /** The ad is displayed in the given activity, then hidden; an activity that has begun finishing can't display it. */
    fun showInterstitialAd(
        params: TapMindAdapterResponseParameters, activity: Activity, listener: TapMindInterstitialAdapterListener
    ) {
        Log.d("TapMind", "Showing ${params.ad_type} ${params.network_id} in ${activity.localClassName}")
        Handler(Looper.getMainLooper()).post {
            if (activity.isFinishing) {
                listener.onInterstitialAdDisplayFailed(TapMindAdapterError(-1, "Activity is finishing"))
            } else {
                listener.onInterstitialAdDisplayed()
                listener.onInterstitialAdHidden()
            }
        }
    }

    companion object {
        private val instance = TapMindsMediationAdapter()

        fun getInstance() = instance
    }
}
