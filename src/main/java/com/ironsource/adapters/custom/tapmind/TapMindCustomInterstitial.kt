/*
 * Adapts the TapMind interstitial SDK to ironSource's custom-adapter interface. loadAd arms a
 * per-request timeout, records a request payload built from app info and the device locale, then
 * on the main thread asks TapMindsMediationAdapter to load with an anonymous listener. That
 * listener turns TapMind callbacks into ironSource ones and, on success, appends the request and
 * listener pair to loadedAds, a queue shared with isAdAvailable and showAd. showAd displays the
 * head of that queue, deferring until an Activity resumes if the current one is going away, and
 * the display callbacks dequeue the entry.
 */
package com.ironsource.adapters.custom.tapmind

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log

import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.model.NetworkSettings
import com.tapminds.adapter.TapMindsMediationAdapter
import com.tapminds.adapter.listener.AdType
import com.tapminds.adapter.listener.TapMindAdapterError
import com.tapminds.adapter.listener.TapMindAdapterResponseParameters
import com.tapminds.ads.interstitial.TapMindInterstitialAdapterListener
import com.tapminds.network.AdRequestPayload
import com.tapminds.network.AdRequestPayloadHolder
import com.tapminds.tapmindsads.AdapterActivityHolder

import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * ironSource interstitial adapter that gets its network id from the ad unit data and its placement
 * code from the configuration.
 */
class TapMindCustomInterstitial(networkSettings: NetworkSettings) :
    BaseInterstitial<TapMindCustomAdapter>(networkSettings) {
    val TAG = "TapMindAdapter"
    private val LOADER_TAG = "AdmobInterstitialCustomEventLoader"
    /**
     * Each entry pairs a request with the listener that loaded it, so showAd can hand both back to
     * the SDK. Entries are appended in load-completion order, and the head is the next one shown.
     */
    private val loadedAds =
        mutableListOf<Pair<TapMindAdapterResponseParameters, TapMindInterstitialAdapterListener>>()
    private var isAdLoading = false
    /**
     * A handler kept only for timeouts, so removeCallbacksAndMessages with a token touches only
     * the timeouts this instance posted.
     */
    private val timeoutHandler = Handler(Looper.getMainLooper())

    /**
     * adData is ignored. This stays true while any entry is queued, including one whose show is
     * still in progress.
     */
    override fun isAdAvailable(adData: AdData) = loadedAds.isNotEmpty()

    override fun loadAd(
        adData: AdData, context: Context,
        interstitialAdListener: InterstitialAdListener
    ) {
        AdapterActivityHolder.register(context)
        // Every load has its own flag, so another request's outcome does not block the callbacks of
        // this one. The flag is also the token of this load's timeout.
        val isAdResponseReceived = AtomicBoolean(false)
        val timeout = AdapterActivityHolder.getTimeoutMs()
        // Fires at the absolute uptime now plus timeout. For example, with a timeout of 5000
        // posted at uptime 120000, it runs at 125000 unless a callback clears this load's token
        // first. The flag is checked again inside, so a response that already claimed the flag
        // wins.
        timeoutHandler.postAtTime({
            if (!isAdResponseReceived.get()) {
                isAdResponseReceived.set(true)
                isAdLoading = false
                // The failure is reported in a separate post, after the current main-thread
                // message, as a no-fill with code 1001.
                Handler(Looper.getMainLooper()).post {
                    interstitialAdListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, 1001, "Ad request timeout after $timeout ms")
                }
            }
        }, isAdResponseReceived, SystemClock.uptimeMillis() + timeout)

        isAdLoading = true
        // adUnitData must be non-null, or the !! throws before the load starts. The timeout is
        // already armed by this point.
        handleLoadInterstitial(adData.adUnitData!!["networkId"], adData.configuration, context, interstitialAdListener, isAdResponseReceived)
    }
    override fun showAd(
        adData: AdData, activity: Activity,
        interstitialAdListener: InterstitialAdListener
    ) {
        // With an empty queue the show fails at once with code -1, and no SDK call is made.
        if (loadedAds.isEmpty()) {
            interstitialAdListener.onAdShowFailed(-1, "No loaded interstitial")
            return
        }

        // The head is only peeked here. It is removed later by a display or display-failure
        // callback.
        val ads =loadedAds.first()

        // Prefer the holder's current Activity, fall back to the given one
        val safeActivity = AdapterActivityHolder.getActivity() ?: activity

        // The Activity is resolved again when the deferred block runs, because the holder's
        // Activity may have changed by then. If the fallback is also finishing or destroyed, the
        // show fails instead.
        if (safeActivity.isFinishing || safeActivity.isDestroyed) {
            AdapterActivityHolder.runWhenResumed {
                val hostActivity = AdapterActivityHolder.getActivity() ?: activity
                if (hostActivity.isFinishing || hostActivity.isDestroyed) {
                    interstitialAdListener.onAdShowFailed(-1, "No active activity")
                } else {
                    TapMindsMediationAdapter.getInstance().showInterstitialAd(
                        ads.first, hostActivity, ads.second
                    )
                }
            }
            return
        }

        Log.e(TAG, "Showing request=${ads.first.hashCode()}")
        TapMindsMediationAdapter.getInstance().showInterstitialAd(
            ads.first, safeActivity, ads.second
        )
    }



    override fun destroyAd(adData: AdData) {

    }

    /**
     * A network id or placement code that is missing or not a String becomes an empty string
     * through the as? and elvis fallbacks.
     */
    private fun handleLoadInterstitial(
        networkIdValue: Any?,
        configuration : Map<String,Any>,
        context: Context,
        interstitialAdListener: InterstitialAdListener,
        isAdResponseReceived: AtomicBoolean
    ) {
        val networkId = networkIdValue as? String ?: ""
        val placementCode =  configuration["placementcode"] as? String ?: ""
        val info = GeoProviderIronSource.getAppInfo(context)
        val country = Locale.getDefault().country
        GeoProviderIronSource.get(country)
        // The payload is stored synchronously, ahead of the posted load call. test is derived from
        // placementCode: a code of length 0 gives 4, and any other gives 1.
        AdRequestPayloadHolder.setPlayLoad(
            AdRequestPayload(
                app_name = info.appName,
                placement_code = placementCode,
                app_version = info.versionName,
                ad_format = "Interstitial",
                country_code = country,
                package_name = info.packageName,
                publisher = "TapMindCustomInterstitial",
                sdk_version = "2.1.19",
                build_version = info.versionCode,
                mediation_name = "ironSource",
                test = if (placementCode.length <= 0) 4 else 1,
                isDebuggable = info.isDebuggable
            )
        )
        // The request, its listener and the SDK load call are all created and made on the main
        // thread.
        Handler(Looper.getMainLooper()).post {
            val request = object : TapMindAdapterResponseParameters(
                ad_type = AdType.INTERSTITIAL,
                network_id = networkId,
            ){}
            // A listener is bound to one request and one isAdResponseReceived flag. Load outcomes
            // are gated by that flag, while display outcomes act on the shared queue.
            val interstitialListener = object : TapMindInterstitialAdapterListener {

                // Either overload may arrive, and both behave the same. The flag check drops a
                // duplicate success, or one arriving after the timeout, so an ad is not queued
                // after ironSource was already told the load failed.
                override fun onInterstitialAdLoaded() {
                    if (isAdResponseReceived.get())
                        return
                    isAdResponseReceived.set(true)
                    // This load's timeout is posted with its flag as the token, so clearing that
                    // token cancels it and leaves other loads' timeouts armed.
                    timeoutHandler.removeCallbacksAndMessages(isAdResponseReceived)
                    loadedAds.add(request to this)
                    isAdLoading = false
                    interstitialAdListener.onAdLoadSuccess()
                }

                override fun onInterstitialAdLoaded(p0: Bundle?) {
                    if (isAdResponseReceived.get())
                        return
                    isAdResponseReceived.set(true)
                    timeoutHandler.removeCallbacksAndMessages(isAdResponseReceived)
                    loadedAds.add(request to this)
                    isAdLoading = false
                    interstitialAdListener.onAdLoadSuccess()
                }

                // The first of success, failure or timeout to claim the flag decides the outcome.
                // adError must be non-null when this one wins, or the !! throws.
                override fun onInterstitialAdLoadFailed(adError: TapMindAdapterError?) {
                    if (isAdResponseReceived.get()) {
                        Log.d(TAG, "$LOADER_TAG : Ignoring late success callback")
                        return
                    }
                    isAdResponseReceived.set(true)
                    timeoutHandler.removeCallbacksAndMessages(isAdResponseReceived)
                    Log.d(TAG, "$LOADER_TAG : onAdFailedToLoad ${adError?.errorCode} ${adError?.errorMessage}")
                    isAdLoading = false
                    // The SDK's own error code and message pass through under the internal error
                    // type.
                    interstitialAdListener.onAdLoadFailed(
                        AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, adError!!.errorCode,
                        adError.message
                    )
                }

                override fun onInterstitialAdDisplayed() {
                    Log.d(TAG, "$LOADER_TAG : onInterstitialAdDisplayed")
                    // The entry is dequeued once the ad has displayed or failed to, not when show
                    // is requested. Until then isAdAvailable stays true for it.
                    loadedAds.removeAt(0)
                    interstitialAdListener.onAdOpened()
                }

                override fun onInterstitialAdDisplayed(p0: Bundle?) {
                    Log.d(TAG, "$LOADER_TAG : onInterstitialAdDisplayed Bundle")
                    loadedAds.removeAt(0)
                    interstitialAdListener.onAdOpened()
                }

                // The entry is removed by value as this exact pair rather than by position. If it
                // is not queued, the list is left unchanged.
                override fun onInterstitialAdDisplayFailed(error: TapMindAdapterError?) {
                    Log.d(TAG, "$LOADER_TAG : onAdFailedToLoad ${error?.errorCode} ${error?.errorMessage}")
                    loadedAds.remove(request to this)
                    interstitialAdListener.onAdShowFailed(error!!.errorCode, error.message)
                }

                override fun onInterstitialAdDisplayFailed(error: TapMindAdapterError?, p1: Bundle?) {
                    Log.d(TAG, "$LOADER_TAG : onAdFailedToLoad ${error?.errorCode} ${error?.errorMessage}")
                    loadedAds.remove(request to this)
                    interstitialAdListener.onAdShowFailed(error!!.errorCode, error.message)

                }

                // Clicks are forwarded without any state change, so repeated clicks reach
                // ironSource each time.
                override fun onInterstitialAdClicked() {
                    Log.d(TAG, "$LOADER_TAG : onInterstitialAdClicked")
                    interstitialAdListener.onAdClicked()
                }

                override fun onInterstitialAdClicked(p0: Bundle?) {
                    Log.d(TAG, "$LOADER_TAG : onInterstitialAdClicked Bundle")
                    interstitialAdListener.onAdClicked()
                }

                // Closing does not touch the queue, because the entry was already dequeued when
                // the ad displayed.
                override fun onInterstitialAdHidden() {
                    isAdLoading = false
                    Log.d(TAG, "$LOADER_TAG : onInterstitialAdHidden")
                    interstitialAdListener.onAdClosed()
                }

                override fun onInterstitialAdHidden(p0: Bundle?) {
                    isAdLoading = false
                    interstitialAdListener.onAdClosed()
                }

            }
            // The listener is passed to the SDK with the same request object that gets queued, so
            // showAd later hands back this exact pair.
            TapMindsMediationAdapter.getInstance().loadInterstitialAd(request, context, interstitialListener)
        }

    }

}
