/*
 * Keeps the application context; calling getInstance before init throws, because the lateinit
 * field is unset.
 */
package com.example.cx.psofficialvisitor.core

import android.content.Context

object AppContextUtil {

    private lateinit var context: Context

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun getInstance(): Context {
        return context
    }
}
