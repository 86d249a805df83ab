/*
 * Reads the version name from the package manager; a null name or any lookup exception gives an
 * empty string.
 */
package com.example.cx.psofficialvisitor.core

import android.content.Context

object Utils {

    /**
     * 获取清单中的版本名，取不到时为空串
     */
    fun getVersionName(context: Context): String {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
