/*
 * Asks the system for the active network through AppContextUtil's context, so init must run first.
 * No active network counts as not connected.
 */
package com.example.cx.psofficialvisitor.core

import android.content.Context
import android.net.ConnectivityManager

object NetUtil {

    /**
     * 是否已联网
     */
    fun isNetworkConnected(): Boolean {
        val manager = AppContextUtil.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
