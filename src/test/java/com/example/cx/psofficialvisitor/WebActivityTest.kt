/*
 * Robolectric tests for WebActivity: each page is opened through WebActivity.APIs.actionStart and
 * the Intent it hands to the application, then its toolbar, menu, WebView, favourite star, page
 * hits, sharing to chat and WeChat, PDF links, back navigation and start-for-result are checked.
 * Server replies are set per request path in replies, and asynchronous outcomes are awaited with
 * until before asserting. The tests also read shared static state: WebActivity.APIs.dataBean and
 * listposition, TUIChatService.messages and the pages registered with ActivityManager.
 */
package com.example.cx.psofficialvisitor

import android.app.Activity
import android.content.Intent
import android.content.pm.*
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.*
import android.webkit.*
import android.widget.*
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.example.cx.psofficialvisitor.activity.*
import com.example.cx.psofficialvisitor.api.bean.test.PostPaperListResponseBean
import com.example.cx.psofficialvisitor.base.BaseFragment
import com.example.cx.psofficialvisitor.core.*
import com.example.cx.psofficialvisitor.widget.dialog.ReminderDialog
import com.example.cx.psofficialvisitor.wxapi.SendToWXActivity
import com.tencent.mm.opensdk.modelmsg.*
import com.tencent.qcloud.tuikit.tuichat.TUIChatService
import org.greenrobot.eventbus.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Empty activities that only give closesPrevious a page of a given class to register; the
 * share-to-chat and send-report tests expect their action to finish that page.
 */
class MessageDetailActivity : Activity()
class MsgTestReportActivity : Activity()

@RunWith(RobolectricTestRunner::class)
class WebActivityTest : ServerTest() {

    /**
     * Opens a page through the Intent that actionStart hands to the application, so the launch
     * path is exercised too; the defaults give a URL with a query, id 7 and state 0, and disable
     * and banner pass through unchanged and, per menuFollowsFlags, decide the toolbar menu.
     */
    private fun open(type: WebEnum, url: String = "http://h/a?id=5", id: String = "7", state: String = "0",
                     disable: Boolean = false, banner: Boolean = false): WebActivity {
        // The fifth bean value reappears in the report title that WeChat receives in
        // shareToWeChat.
        WebActivity.APIs.actionStart(app, type, WebIntentBean("标题", url, id, "http://h/c.png", "抑郁", state), disable, banner)
        return launch(shadowOf(app).nextStartedActivity)
    }

    private fun launch(intent: Intent) = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get().also { idle() }

    /**
     * Index 1 assumes one view sits in ll_web ahead of the WebView, as the AgentWeb builder adds
     * its loading bar first when the indicator is on.
     */
    private fun webView(a: Activity) = a.findViewById<LinearLayout>(R.id.ll_web).getChildAt(1) as WebView

    /**
     * Item IDs in menu order, so a test compares both which items exist and their order.
     */
    private fun menu(a: Activity) = a.findViewById<Toolbar>(R.id.toolbar).menu.let { m -> (0 until m.size()).map { m.getItem(it).itemId } }

    /** The request WeChat gets once the menu item is chosen and SendToWXActivity has run. */
    private fun shareToWX(a: Activity, item: Int): SendMessageToWX.Req {
        // Registering a package named com.tencent.mm lets the share path find that package
        // installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        shadowOf(a).clickMenuItem(item)
        var wx: Intent? = null
        // The Intent for SendToWXActivity can come after asynchronous work, such as the image
        // download on XDT pages, so this polls until one is started.
        until { shadowOf(app).nextStartedActivity?.also { wx = it } != null }
        Robolectric.buildActivity(SendToWXActivity::class.java, wx).setup()
        // SendToWXActivity starts one more activity carrying the WeChat request in its extras, and
        // the request is rebuilt from that Bundle.
        return SendMessageToWX.Req(shadowOf(app).nextStartedActivity.extras)
    }

    /**
     * Pixel (1, 1) is compared to tell the collected and uncollected icons apart; it is null until
     * the drawable is a bitmap.
     */
    private fun iconColor(a: Activity) = (a.findViewById<ImageView>(R.id.iv_collection).drawable as? BitmapDrawable)?.bitmap?.getPixel(1, 1)

    /** Opens the page that [action] must close along with the page. */
    private fun closesPrevious(a: Activity, previous: Class<out Activity>, action: () -> Unit) {
        // The earlier page is only created, not started, and is registered with ActivityManager,
        // so the action is expected to reach it through that manager.
        val page = Robolectric.buildActivity(previous).create().get()
        ActivityManager.getInstance().addActivity(page)
        action()
        assertTrue(page.isFinishing && a.isFinishing)
    }

    @Test
    fun opensPageWithTitleUrlAndZoom() {
        val a = open(WebEnum.TEST_REPORT)
        assertEquals("标题", a.findViewById<Toolbar>(R.id.toolbar).title)
        val web = shadowOf(webView(a))
        assertEquals("http://h/a?id=5", web.lastLoadedUrl)
        assertTrue(web.wasClearCacheCalled())
        assertTrue(webView(a).settings.builtInZoomControls && !webView(a).settings.displayZoomControls)

        // restored after the process was killed: the shared field is unset, the Intent still has the bean
        WebActivity.APIs.actionStart(app, WebEnum.ARTICLE, WebIntentBean("恢复", "http://h/r"))
        val restored = shadowOf(app).nextStartedActivity
        // Clearing the static dataBean field by reflection imitates a process restart, so the
        // title can only come from the bean kept in the Intent.
        WebActivity.APIs::class.java.getDeclaredField("dataBean").apply { isAccessible = true }.set(null, null)
        assertEquals("恢复", launch(restored).findViewById<Toolbar>(R.id.toolbar).title)
    }

    @Test
    fun menuFollowsFlags() {
        // Traced by flag: banner gives no items, disable gives the two WeChat items, no flag gives
        // only chat sharing, and a test report gets the WeChat items without any flag.
        assertEquals(listOf<Int>(), menu(open(WebEnum.ARTICLE, banner = true)))
        val report = listOf(R.id.action_share_wx_cof, R.id.action_share_wx_friend)
        assertEquals(report, menu(open(WebEnum.ARTICLE, disable = true)))
        assertEquals(listOf(R.id.action_share_chat), menu(open(WebEnum.ARTICLE)))
        assertEquals(report, menu(open(WebEnum.TEST_REPORT)))
    }

    @Test
    fun collectAndUncollect() {
        val a = open(WebEnum.XDT)
        val star = a.findViewById<View>(R.id.iv_collection)
        assertEquals(View.VISIBLE, star.visibility)
        // The icon loads asynchronously; its first bitmap is the uncollected look kept for the
        // later comparisons.
        until { iconColor(a) != null }
        val uncollected = iconColor(a)

        // Before login a click only shows the ReminderDialog.
        star.performClick()
        assertTrue(ShadowDialog.getLatestDialog() is ReminderDialog)
        SharedPreferUtil.saveSharedValue(SharedPreferUtil.Keys.IS_LOGIN, true)
        // Logged in but with no reply set for the favourite path, the request fails and the
        // failure toast shows.
        star.performClick()
        until { toast() == "收藏失败" }
        // A non-zero Code shows the server Message as the toast and leaves favoriteState at "0".
        replies["/Test/PostFavorite"] = """{"Code":2,"Message":"已收藏过"}"""
        star.performClick()
        until { toast() == "已收藏过" }
        assertEquals("0", WebActivity.APIs.dataBean.favoriteState)

        replies["/Test/PostFavorite"] = """{"Code":0}"""
        star.performClick()
        // A dialog shows while the successful request runs and is dismissed once favoriteState
        // turns "1" and the icon changes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        until { WebActivity.APIs.dataBean.favoriteState == "1" && iconColor(a) != uncollected }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Cancelling fails in the same way until a reply for the cancel path is set.
        star.performClick()
        until { toast() == "取消收藏失败" }
        replies["/Test/PostCancelFavorite"] = """{"Code":0}"""
        star.performClick()
        until { WebActivity.APIs.dataBean.favoriteState == "0" && iconColor(a) == uncollected }

        offline()
        star.performClick()
        // The network error toast is checked without waiting, so it must appear during the click
        // itself.
        assertEquals(app.getString(R.string.network_error), toast())
    }

    @Test
    fun hitsSentOnlyOnline() {
        open(WebEnum.ARTICLE)
        val hit = server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS)!!
        assertEquals("/Self/PostHits", hit.path)
        // The hit is a form POST whose body carries the page id, ID=7 from the default bean.
        assertEquals("ID=7", hit.body.readUtf8())
        offline()
        open(WebEnum.XDT)
        open(WebEnum.ARTICLE, id = "")
        // Neither page opened offline, an XDT page or an article with an empty id, adds a request,
        // so the count stays at the one hit above.
        assertEquals(1, server.requestCount)
    }

    @Test
    fun shareArticleToChat() {
        val a = open(WebEnum.ARTICLE)
        closesPrevious(a, MessageDetailActivity::class.java) { shadowOf(a).clickMenuItem(R.id.action_share_chat) }
        val message = TUIChatService.messages.last()
        assertTrue(message, message.contains("\"type\":\"art\"") && message.contains("http://h/a?id\\u003d5"))
    }

    @Test
    fun shareToWeChat() {
        val article = shareToWX(open(WebEnum.ARTICLE), R.id.action_share_wx_friend)
        assertEquals("http://h/a?id=5?isshow=1", (article.message.mediaObject as WXWebpageObject).webpageUrl)
        assertEquals(SendMessageToWX.Req.WXSceneSession, article.scene)

        val report = shareToWX(open(WebEnum.TEST_REPORT), R.id.action_share_wx_cof)
        assertEquals("http://h/a?ISS=1&id=5", (report.message.mediaObject as WXWebpageObject).webpageUrl)
        assertEquals("我的抑郁测评报告", report.message.title)
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, report.scene)
        // A report URL without a query is shared unchanged.
        val plain = shareToWX(open(WebEnum.TEST_REPORT, url = "http://h/r"), R.id.action_share_wx_cof)
        assertEquals("http://h/r", (plain.message.mediaObject as WXWebpageObject).webpageUrl)

        replies["/img.png"] = "image"
        // On XDT pages the id holds an image URL; the image is downloaded, written to a file and
        // shared by path, while a download with no reply set ends in the failure toast.
        val image = shareToWX(open(WebEnum.XDT, id = server.url("/img.png").toString()), R.id.action_share_wx_friend)
        assertEquals("image", java.io.File((image.message.mediaObject as WXImageObject).imagePath).readText())
        shadowOf(open(WebEnum.XDT, id = server.url("/missing.png").toString())).clickMenuItem(R.id.action_share_wx_friend)
        until { toast() == "分享失败" }
    }

    @Test
    fun sendTestReport() {
        val content = ArrayList<MessageEventBus<*>>()
        // EventBus matches subscribers by event class, so with the type argument erased this
        // collects every MessageEventBus posted; unregistering before the asserts keeps it off the
        // process-wide default bus.
        val subscriber = object { @Subscribe fun on(event: MessageEventBus<Any?>) { content.add(event) } }
        EventBus.getDefault().register(subscriber)
        // The second DataBean value is the report link that must reach the chat message.
        WebActivity.APIs.actionStart(app, WebEnum.REPORT_SEND, WebIntentBean("报告", "http://h/r"),
            PostPaperListResponseBean.DataBean("焦虑", "http://h/report", "http://h/c.png", "2026-12-01"))
        val a = launch(shadowOf(app).nextStartedActivity)
        val send = a.findViewById<View>(R.id.send_text)
        assertEquals(View.VISIBLE, send.visibility)
        closesPrevious(a, MsgTestReportActivity::class.java) { send.performClick() }
        EventBus.getDefault().unregister(subscriber)
        // single() also checks that exactly one event was posted.
        assertEquals(17, content.single().code)
        assertTrue(TUIChatService.messages.last().contains("\"link\":\"http://h/report\""))
    }

    @Test
    fun pdfGoesToViewerWhenOneResolves() {
        val web = webView(open(WebEnum.ARTICLE))
        val pdf = object : WebResourceRequest {
            // An upper-case .PDF checks that the extension match ignores case.
            override fun getUrl() = Uri.parse("http://h/doc/a.PDF")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val client = shadowOf(web).webViewClient
        // With no activity able to view the URL, the WebView keeps loading it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, pdf))
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, pdf.url),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "pdf"; name = "Viewer" } })
        // Once a viewer resolves, the link is handed to it and the WebView load is overridden.
        assertTrue(client.shouldOverrideUrlLoading(web, pdf))
        assertEquals(pdf.url, shadowOf(app).nextStartedActivity.data)
    }

    @Test
    fun backGoesThroughHistoryThenReturnsOk() {
        val a = open(WebEnum.ARTICLE)
        shadowOf(webView(a)).pushEntryToHistory("http://h/b")
        shadowOf(webView(a)).pushEntryToHistory("http://h/c")
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // The back key goes back one history entry and is consumed, so the activity stays open.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertFalse(webView(a).canGoBack() || a.isFinishing)
        // With no history left, back finishes the page with RESULT_OK.
        a.onBackPressed()
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)

        val nav = open(WebEnum.ARTICLE)
        val toolbar = nav.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        // The toolbar navigation button, the ImageButton child, also finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(nav).resultCode)
        assertTrue(nav.isFinishing)
    }

    /**
     * Records the request code the host delivers to the fragment.
     */
    class ResultFragment : BaseFragment() {
        var requestCode = 0
        @Deprecated("") override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) { this.requestCode = requestCode }
    }

    @Test
    fun startsForResultFromFragmentOrActivity() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = ResultFragment()
        host.supportFragmentManager.beginTransaction().add(fragment, null).commitNow()
        WebActivity.APIs.actionStart(host, fragment, WebEnum.ARTICLE, 5, WebIntentBean("t", "http://h/a"))
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(WebActivity::class.java.name, started.intent.component!!.className)
        // FLAG_ACTIVITY_NEW_TASK must be absent, because an activity started for a result in a new
        // task returns a cancelled result at once instead of the page's result.
        assertEquals(0, started.intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        assertEquals(5, WebActivity.APIs.listposition)
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, null)
        // Although the host activity started the page, the fragment receives request code 3.
        assertEquals(3, fragment.requestCode)

        WebActivity.APIs.actionStart(host, null, WebEnum.ARTICLE, 6, WebIntentBean("t", "http://h/a"))
        // With a null fragment the activity itself starts the page, with the same request code 3.
        assertEquals(3, shadowOf(host).nextStartedActivityForResult.requestCode)
    }
}
