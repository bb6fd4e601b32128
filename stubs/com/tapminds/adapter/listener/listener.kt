/*
 * Stand-in for the TapMind ad SDK (see TapMindsMediationAdapter.kt): the request parameters and the error.
 */
package com.tapminds.adapter.listener

enum class AdType { INTERSTITIAL }

open class TapMindAdapterResponseParameters(val ad_type: AdType, val network_id: String)

class TapMindAdapterError(val errorCode: Int, val errorMessage: String) {
    val message: String
        get() = errorMessage
}
