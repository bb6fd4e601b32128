/*
 * Stand-in for the TapMind ad SDK (see TapMindsMediationAdapter.kt): the activity that ads are shown in.
 */
package com.tapminds.tapmindsads

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference

object AdapterActivityHolder : Application.ActivityLifecycleCallbacks {
    private var application: Application? = null
    private var activity: WeakReference<Activity>? = null
    private val whenResumed = mutableListOf<() -> Unit>()

    /** Keeps the given activity, and follows the activities of its application as they resume. */
    fun register(context: Context) {
        if (context is Activity)
            activity = WeakReference(context)
        val app = context.applicationContext as Application
        if (app !== application) {
            application?.unregisterActivityLifecycleCallbacks(this)
            app.registerActivityLifecycleCallbacks(this)
            application = app
        }
    }

    fun getTimeoutMs(): Long = 10_000L

    fun getActivity(): Activity? = activity?.get()

    /** Runs the block when an activity next resumes. */
    fun runWhenResumed(block: () -> Unit) {
        whenResumed.add(block)
    }

    override fun onActivityResumed(activity: Activity) {
        this.activity = WeakReference(activity)
        val blocks = whenResumed.toList()
        whenResumed.clear()
        blocks.forEach { it() }
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (getActivity() === activity)
            this.activity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
