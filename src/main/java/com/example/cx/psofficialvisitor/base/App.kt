/*
 * Stores the application in AppContextUtil at process start so later getInstance calls work.
 */
package com.example.cx.psofficialvisitor.base

import android.app.Application
import com.example.cx.psofficialvisitor.core.AppContextUtil

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        AppContextUtil.init(this)
    }
}
