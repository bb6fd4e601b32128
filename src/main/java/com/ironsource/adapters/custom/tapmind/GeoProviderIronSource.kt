/*
 * Reads the host app's label, version name, long version code, package name and debuggable flag
 * from the package manager, and turns an ISO country code into the country's English name. Both
 * are stateless lookups on a Context or a string.
 */
package com.ironsource.adapters.custom.tapmind

import android.content.Context
import android.content.pm.ApplicationInfo
import android.support.v4.content.pm.PackageInfoCompat

import java.util.Locale

object GeoProviderIronSource {

    data class AppInfo(
        val appName: String,
        val versionName: String,
        val packageName: String,
        val versionCode: Long,
        val isDebuggable: Boolean
    )

    /** The installed app's name, version and build, as Android reports them. */
    fun getAppInfo(context: Context): AppInfo {
        val applicationInfo = context.applicationInfo
        /**
         * Flags 0 is enough, because only versionName and the version code are read from this
         * PackageInfo.
         */
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        /**
         * PackageInfoCompat returns longVersionCode on API 28 and later and falls back to the int
         * versionCode below that.
         */
        return AppInfo(
            appName = applicationInfo.loadLabel(context.packageManager).toString(),
            versionName = packageInfo.versionName ?: "",
            packageName = context.packageName,
            versionCode = PackageInfoCompat.getLongVersionCode(packageInfo),
            isDebuggable = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        )
    }

    /** The geo of an ISO country code: the country's name. */
    fun get(country: String): String = Locale("", country).getDisplayCountry(Locale.ENGLISH)
}
