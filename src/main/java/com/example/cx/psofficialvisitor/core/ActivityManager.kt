/*
 * Process-wide list of live activities: BaseVbActivity adds each one on create and removes it on
 * destroy. getActivity returns the most recently added activity with the given simple class name,
 * or null if none matches.
 */
package com.example.cx.psofficialvisitor.core

import android.app.Activity

/**
 * 记录存活的Activity，可按类名取得
 */
class ActivityManager private constructor() {

    private val activities = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun getActivity(simpleName: String): Activity? {
        return activities.lastOrNull { it.javaClass.simpleName == simpleName }
    }

    companion object {
        private val instance = ActivityManager()

        fun getInstance(): ActivityManager {
            return instance
        }
    }
}
