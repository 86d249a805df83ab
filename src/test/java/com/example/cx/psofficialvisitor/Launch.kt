/*
 * Test entry that drives one screen from -D system properties under Robolectric. It saves the
 * server address first, starts the chosen screen through its APIs helper, then builds the recorded
 * intent's activity through create, start and resume. Once the main looper has run until loading
 * is done, it prints the toolbar title, loaded URLs, visible views with ids, menu titles, the
 * latest toast and any dialog still showing.
 */
package com.example.cx.psofficialvisitor

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.example.cx.psofficialvisitor.activity.WebActivity
import com.example.cx.psofficialvisitor.activity.WebEnum
import com.example.cx.psofficialvisitor.activity.WebIntentBean
import com.example.cx.psofficialvisitor.activity.my.VersionActivity
import com.example.cx.psofficialvisitor.api.ApiService
import com.example.cx.psofficialvisitor.core.SharedPreferUtil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Opens the screen given by -Dscreen through its APIs.actionStart and prints what it shows (README: Start). */
@RunWith(RobolectricTestRunner::class)
class Launch {

    /**
     * Unset properties fall back to the given default, an empty string unless one is passed.
     */
    private fun arg(name: String, default: String = "") = System.getProperty(name, default)

    /** id: text of each visible view under [view] that has an id */
    private fun shown(view: View): List<String> {
        // Covers INVISIBLE and GONE, so a hidden view's whole subtree is left out.
        if (view.visibility != View.VISIBLE) return emptyList()
        // Views without an id add no entry, but their children are still visited; a TextView entry
        // reads like tv_title: 提示.
        val own = if (view.id > 0) listOf(view.resources.getResourceEntryName(view.id) + ((view as? TextView)?.let { ": " + it.text } ?: "")) else emptyList()
        return own + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shown(g.getChildAt(it)) } } ?: emptyList())
    }

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        // Saved before the screen starts, because ApiService.create reads the address on every
        // request.
        SharedPreferUtil.saveSharedValue(ApiService.SERVER_URL, arg("server", ApiService.DEFAULT_SERVER_URL))
        if (arg("screen", "web") == "version") {
            VersionActivity.APIs.actionStart(app)
        } else {
            // type must equal a WebEnum constant name or valueOf throws; disable and banner are
            // true only for the text true, in any letter case.
            WebActivity.APIs.actionStart(app, WebEnum.valueOf(arg("type", "ARTICLE")),
                WebIntentBean(arg("title"), arg("url"), arg("id"), "", arg("paperName"), arg("state")),
                arg("disable").toBoolean(), arg("banner").toBoolean())
        }
        val intent = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        // requests run on io threads: let the main looper run until no loading dialog is left
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(30)
            // Rounds 0 to 21 always run, about 0.66 s of sleep; after that the loop ends as soon
            // as no AlertDialog is showing. A ReminderDialog is a plain Dialog, so it never holds
            // the loop.
            if (i > 20 && (ShadowDialog.getLatestDialog() as? android.app.AlertDialog)?.isShowing != true) break
        }
        val toolbar = screen.findViewById<Toolbar>(R.id.toolbar)
        println("toolbar title: " + (toolbar.title ?: ""))
        // Printed only for screens with ll_web: the last URL each direct WebView child loaded.
        screen.findViewById<ViewGroup?>(R.id.ll_web)?.let { web ->
            println("URL loaded: " + (0 until web.childCount).map { web.getChildAt(it) }.filterIsInstance<WebView>().map { shadowOf(it).lastLoadedUrl })
        }
        println("visible views: " + shown(screen.window.decorView))
        println("menu: " + (0 until toolbar.menu.size()).map { toolbar.menu.getItem(it).title })
        println("last toast: " + ShadowToast.getTextOfLatestToast())
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("dialog: " + shown(it.window!!.decorView)) }
    }
}
