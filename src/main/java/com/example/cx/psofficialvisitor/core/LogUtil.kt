/*
 * Writes error-level messages under one fixed log tag.
 */
package com.example.cx.psofficialvisitor.core

import android.util.Log

object LogUtil {

    private const val TAG = "psofficialvisitor"

    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}
