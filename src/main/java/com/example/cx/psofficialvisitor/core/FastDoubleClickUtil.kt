/*
 * One timestamp shared by every caller; rejected calls leave it unchanged.
 */
package com.example.cx.psofficialvisitor.core

object FastDoubleClickUtil {

    private const val INTERVAL = 500L
    private var lastClickTime = 0L

    /**
     * 距上次点击不足500毫秒视为快速双击
     */
    fun isFastDoubleClick(): Boolean {
        val time = System.currentTimeMillis()
        // E.g. last accepted at 1000 ms: a call at 1300 returns true, one at 1600 returns false.
        if (time - lastClickTime < INTERVAL) {
            return true
        }
        lastClickTime = time
        return false
    }
}
