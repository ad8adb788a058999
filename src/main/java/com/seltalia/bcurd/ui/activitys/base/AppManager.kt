package com.seltalia.bcurd.ui.activitys.base

import android.app.Activity

/**
 * The open activities, so that the app can be left from any screen.
 */
object AppManager {
    private val activities = mutableListOf<Activity>()

    fun add(activity: Activity) {
        activities.add(activity)
    }

    fun remove(activity: Activity) {
        activities.remove(activity)
    }

    fun exitApp() {
        activities.toList().forEach { it.finish() }
        activities.clear()
    }
}
