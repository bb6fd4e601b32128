package com.ironsource.adapters.custom.tapmind

import android.content.Context

import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData

/**
 * The TapMind network adapter that ironSource loads by name beside TapMindCustomInterstitial.
 */
class TapMindCustomAdapter : BaseAdapter() {

    // TapMind needs no set-up before its first request.
    override fun init(adData: AdData, context: Context, listener: NetworkInitializationListener?) {
        listener?.onInitSuccess()
    }

    override fun getNetworkSDKVersion() = "2.1.19"

    override fun getAdapterVersion() = "1.0.0"
}
