/*
 * Stand-in for the TapMind ad SDK (see TapMindsMediationAdapter.kt): the payload sent with the next ad request.
 */
package com.tapminds.network

data class AdRequestPayload(
    val app_name: String,
    val placement_code: String,
    val app_version: String,
    val ad_format: String,
    val country_code: String,
    val package_name: String,
    val publisher: String,
    val sdk_version: String,
    val build_version: Long,
    val mediation_name: String,
    val test: Int,
    val isDebuggable: Boolean
)

object AdRequestPayloadHolder {
    var payload: AdRequestPayload? = null
        private set

    fun setPlayLoad(payload: AdRequestPayload) {
        this.payload = payload
    }
}
