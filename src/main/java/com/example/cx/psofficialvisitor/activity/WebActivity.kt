/*
 * Shows one web page in an AgentWeb view and, depending on a WebEnum type passed in the Intent,
 * adds a share menu, a favorite toggle, a view-count call or a send button. Callers start it
 * through APIs.actionStart, which stores the page bean both in the Intent and in the shared
 * APIs.dataBean field. afterCreate then runs handleIntent, initView and setListener in that order,
 * because the later steps read typeEnum and data. AgentWeb is created in initView and is then
 * driven by the lifecycle and key callbacks. The favorite calls update data.favoriteState, and the
 * click listener reads that field to choose between adding and removing the favorite.
 */
package com.example.cx.psofficialvisitor.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.example.cx.psofficialvisitor.R
import com.example.cx.psofficialvisitor.api.bean.test.PostCancelFavoriteResponseBean
import com.example.cx.psofficialvisitor.api.bean.test.PostFavoriteResponseBean
import com.example.cx.psofficialvisitor.api.bean.test.PostPaperListResponseBean
import com.example.cx.psofficialvisitor.api.manager.SelfApiManager
import com.example.cx.psofficialvisitor.api.manager.TestApiManager
import com.example.cx.psofficialvisitor.base.BaseFragment
import com.example.cx.psofficialvisitor.base.BaseVbActivity
import com.example.cx.psofficialvisitor.bean.MessageDetailBean
import com.example.cx.psofficialvisitor.bean.SendToChatBean
import com.example.cx.psofficialvisitor.core.ActivityManager
import com.example.cx.psofficialvisitor.core.CommonDisposableObserver
import com.example.cx.psofficialvisitor.core.GlideUtils
import com.example.cx.psofficialvisitor.core.MessageEventBus
import com.example.cx.psofficialvisitor.core.NetUtil
import com.example.cx.psofficialvisitor.core.tuimsg.TuiChatUtil
import com.example.cx.psofficialvisitor.databinding.ActivityWebBinding
import com.example.cx.psofficialvisitor.wxapi.SendToWXActivity
import com.example.cx.psofficialvisitor.wxapi.WXSendBean
import com.just.agentweb.AgentWeb
import com.tencent.qcloud.tuikit.tuichat.bean.message.MyCustomContent
import java.io.Serializable
import org.greenrobot.eventbus.EventBus

/**
 * Each field is set in handleIntent or initView, and the type checks in the menu, key and back
 * handlers all read typeEnum.
 */
class WebActivity : BaseVbActivity<ActivityWebBinding>() {
    private var agentWeb: AgentWeb? = null
    private lateinit var typeEnum: WebEnum
    private lateinit var data: WebIntentBean
    private var reportBean: PostPaperListResponseBean.DataBean? = null
    private var msgBean: MessageDetailBean? = null
    private var stcBean: SendToChatBean.DataBean? = null


    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    /**
     * handleIntent must run first, because initView reads typeEnum and data, and the listeners
     * test the same fields.
     */
    override fun afterCreate(savedInstanceState: Bundle?) {
        handleIntent()
        initView()
        setListener()
    }

    private fun initToolBar() {
        // Making the toolbar the support action bar is what routes onCreateOptionsMenu and
        // onOptionsItemSelected to it. Only the TEST_REPORT, XDT and ARTICLE branches of initView
        // call this method.
        setSupportActionBar(mViewBind.toolbar)
        mViewBind.toolbar.inflateMenu(R.menu.menu_test_report)

    }


    override fun onResume() {
        // The non-null assertion relies on initView having built agentWeb during afterCreate. The
        // same holds for onPause, onDestroy and onKeyDown.
        agentWeb!!.webLifeCycle.onResume()
        super.onResume()
    }

    override fun onPause() {
        agentWeb!!.webLifeCycle.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        agentWeb!!.webLifeCycle.onDestroy()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Choosing the menu: a banner launch gets no menu at all. A disabled launch gets the
        // test-report menu for every type. Otherwise ARTICLE gets the send-to-chat menu and every
        // other type gets the test-report menu.
        if (!APIs.getFromBanner(intent)) {
            if (APIs.getDisable(intent)) {
                menuInflater.inflate(R.menu.menu_test_report, menu)
            } else {
                if (typeEnum == WebEnum.ARTICLE) {
                    menuInflater.inflate(R.menu.menu_send_to_chat, menu)
                } else {
                    menuInflater.inflate(R.menu.menu_test_report, menu)
                }
            }
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_share_chat -> {
                // For ARTICLE, the page is sent as a chat card of type "art", carrying its title,
                // cover and URL. The screen that opened it is then looked up by name and finished.
                // For other types this item only closes the page.
                if (typeEnum == WebEnum.ARTICLE) {
                    stcBean = SendToChatBean.DataBean(
                        data.title,
                        data.id,
                        data.coverURL,
                        "",
                        "art",
                        data.url,
                        24
                    )
                    TuiChatUtil.sendChat(MyCustomContent(null, data.title, null, data.coverURL, data.url, "art", data.id))
                    // 获取到消息详情对象
                    // 销毁前一页
                    val activity =
                        ActivityManager.getInstance().getActivity("MessageDetailActivity")
                    activity?.finish()
                }
                // Returning from super afterwards does not change the result, because the activity
                // is already finishing.
                finish()

            }
            R.id.action_share_wx_cof -> {//朋友圈
                // The Boolean passed to sendWX is the timeline flag: true for the first share item
                // and false for the second.
                sendWX(true)
            }
            R.id.action_share_wx_friend -> {//朋友
                sendWX(false)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun sendWX(isTimeLine: Boolean) {
        when (typeEnum) {
            WebEnum.ARTICLE -> {
                SendToWXActivity.APIs.sendWebPage(
                    this,
                    WXSendBean.SendWebPageBean(
                        data.url + "?isshow=1", data.title,
                        "我在我的心理医生App看到了一篇好文章，一起来看看吧。",
                        null
                    ),
                    isTimeLine
                )
            }
            WebEnum.TEST_REPORT -> {
                val completeUrl = data.url.replace("?", "?ISS=1&")
                SendToWXActivity.APIs.sendWebPage(
                    this,
                    WXSendBean.SendWebPageBean(
                        completeUrl, "我的" + data.paperName + "测评报告",
                        "我在我的心理医生App做了一份测评报告，一起来看看吧。",
                        null
                    ),
                    isTimeLine
                )
            }
            WebEnum.XDT -> {
                // An XDT page is shared as an image rather than a link. Any other type does
                // nothing.
                downloadImage(isTimeLine)
            }
            else -> {
            }
        }
    }


    private fun downloadImage(isTimeLine: Boolean) {
        // future.get() blocks until Glide finishes the download, so all of this runs on a separate
        // thread. Only the failure toast is posted back to the UI thread.
        Thread(Runnable {

            val future = Glide.with(this)
                .downloadOnly()
                .load(data.id)
                .submit()
            val path = try {
                future.get().absolutePath
            } catch (e: Exception) {
                runOnUiThread { showToast("分享失败") }
                // A failed download leaves the Runnable early, so nothing is shared and only the
                // toast appears.
                return@Runnable
            }
            Log.e("kunggka", "path=$path")
            SendToWXActivity.APIs.sendImage(this, WXSendBean.SendImageBean(path), isTimeLine)
        }).start()
    }


    private fun handleIntent() {
        // The cast fails if the Intent has no TYPE_ENUM extra, so every launch must go through
        // APIs.actionStart.
        typeEnum = APIs.getType(intent) as WebEnum
        // Reading an unset lateinit field throws, and runCatching turns that into a fallback to
        // the Serializable extra in the Intent.
        data = runCatching { APIs.dataBean }.getOrElse { APIs.getData(intent) as WebIntentBean }
        // Only the third actionStart overload puts REPORT_BEAN, so this field is null for launches
        // from the other two.
        reportBean = APIs.getReportBean(intent) as PostPaperListResponseBean.DataBean?
        msgBean = MessageDetailBean(null, null, null, null, null, null, 0, null, 24, null, null)
    }

    private fun initView() {
        // The page title comes from the bean, not from the loaded web page.
        mViewBind.toolbar.title = data.title

        val webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                //获取加载的 url 地址。
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    // Below LOLLIPOP this override falls back to default handling and never
                    // redirects anything.
                    return super.shouldOverrideUrlLoading(view, request)
                val uri = request?.url.toString()
                val endWith = uri.substring(uri.lastIndexOf(".") + 1, uri.length).toLowerCase()
                if (endWith == "pdf") {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = request?.url
                    // A PDF is handed to another app only when one can handle ACTION_VIEW.
                    // Returning true stops the WebView from loading it. If no app can handle it,
                    // the WebView loads it itself.
                    if (view?.context?.packageManager != null && intent.resolveActivity(view.context.packageManager) != null) {
                        view.context.startActivity(intent)
                        return true
                    }
                }
                return super.shouldOverrideUrlLoading(view, request)
            }
        }


        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(mViewBind.llWeb, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator()
            .setWebViewClient(webViewClient)
            .createAgentWeb()
            .ready()
            .go(data.url)
        // The cache is cleared right after go() starts the load.
        agentWeb!!.clearWebCache()

        when (typeEnum) {
            WebEnum.TEST_REPORT -> {
                initToolBar()
                val webSettings = agentWeb?.agentWebSettings?.webSettings
                // Pinch zoom is turned on only for test reports, and the on-screen zoom buttons
                // stay hidden.
                webSettings?.builtInZoomControls = true
                webSettings?.displayZoomControls = false
            }
            WebEnum.XDT -> {
                initToolBar()
                // XDT and ARTICLE share the same logic. An empty id skips both the favorite icon
                // and the hit count.
                if (data.id.isNotEmpty()) {
                    if (data.favoriteState != "") {
                        if (!APIs.getFromBanner(intent)) {
                            // The icon is shown only when favoriteState is non-empty and the page
                            // was not opened from a banner.
                            mViewBind.ivCollection.visibility = View.VISIBLE
                        }
                    }
                    // Any state other than "0" draws the selected icon. An empty state therefore
                    // draws it as selected, but leaves it hidden.
                    setIvCollection("0" != data.favoriteState)
                    postHits()
                }
            }
            WebEnum.ARTICLE -> {
                initToolBar()
                if (data.id.isNotEmpty()) {
                    if (data.favoriteState != "") {
                        if (!APIs.getFromBanner(intent)) {
                            mViewBind.ivCollection.visibility = View.VISIBLE
                        }
                    }
                    setIvCollection("0" != data.favoriteState)
                    postHits()
                }
            }
            //点击报告结果进入的webView
            WebEnum.REPORT_SEND -> {
                // REPORT_SEND pages show only the send button, with no toolbar menu and no
                // favorite icon.
                mViewBind.sendText.visibility = View.VISIBLE
            }
            else -> {
            }
        }
    }


    private fun setListener() {
        mViewBind.toolbar.setNavigationOnClickListener {
            if (typeEnum == WebEnum.ARTICLE) {
                // Only ARTICLE pages return RESULT_OK, matching onBackPressed, so the caller of
                // actionStartForResult sees the same result from either exit.
                setResult(RESULT_OK)
            }
            finish()
        }

        mViewBind.ivCollection.setOnClickListener {
            if (isLogin()) {
                // The toggle reads the state saved by the last successful call, so "0" adds the
                // favorite and any other value removes it.
                if ("0" == data.favoriteState) {
                    postFavorite()
                } else {
                    postCancelFavorite()
                }
            } else {
                showLoginDialog()
            }
        }

        // 发送测评报告消息
        mViewBind.sendText.setOnClickListener {
            // The report is posted on EventBus with code 17 and also sent as a "report" chat card.
            // If reportBean is null, nothing is sent, but both screens still close.
            reportBean?.apply {
                val title = paperName
                val url = paperReportURL
                val cover = paperCoverURL
                val text = createdDate
                val customContent = MyCustomContent(null, title, text, cover, url, "report")
                EventBus.getDefault().post(MessageEventBus<Any?>(17, customContent))
                TuiChatUtil.sendChat(customContent)
            }
            // 获取到消息详情对象
            // 销毁前一页
            val activity = ActivityManager.getInstance().getActivity("MsgTestReportActivity")
            // Closes the report-list screen found by name, then this page, so the user goes back
            // past both.
            activity?.finish()
            finish()
        }
    }

    private fun setIvCollection(isCollection: Boolean) {
        val resId = if (isCollection)
            R.mipmap.icon_collection_selectsd
        else
            R.mipmap.icon_collection_unselected
        // The icon is loaded through GlideUtils rather than set directly on the view.
        GlideUtils.normal(this, resId, mViewBind.ivCollection)
    }

    private fun postFavorite() {
        // When offline the method stops before the dialog opens, so there is no dialog left to
        // dismiss.
        if (!NetUtil.isNetworkConnected()) {
            showToast(getString(R.string.network_error))
            return
        }
        showLoadingDialog("收藏中...")
        val manager = TestApiManager.builder()
        val observer = object : CommonDisposableObserver<PostFavoriteResponseBean>() {
            override fun onNext(response: PostFavoriteResponseBean) {
                dismissLoadingDialog()
                // The dialog is closed on every outcome. State and icon change only when Code is
                // 0, so a rejected request keeps the old state and shows the server's Message.
                if (response.Code == 0) {
                    data.favoriteState = "1"
                    setIvCollection(true)
                } else {
                    showToast(response.Message)
                }
            }

            override fun onError(e: Throwable) {
                dismissLoadingDialog()
                showToast("收藏失败")
            }
        }
        manager.postFavorite(observer, this, data.id)
    }

    private fun postCancelFavorite() {
        if (!NetUtil.isNetworkConnected()) {
            showToast(getString(R.string.network_error))
            return
        }
        showLoadingDialog("取消收藏中...")
        val manager = TestApiManager.builder()
        val observer = object : CommonDisposableObserver<PostCancelFavoriteResponseBean>() {
            override fun onNext(responseBean: PostCancelFavoriteResponseBean) {
                dismissLoadingDialog()
                if (responseBean.Code == 0) {
                    // Mirrors postFavorite: Code 0 resets the state to "0", so the next tap adds
                    // the favorite again.
                    data.favoriteState = "0"
                    setIvCollection(false)
                } else {
                    showToast(responseBean.Message)
                }
            }

            override fun onError(e: Throwable) {
                dismissLoadingDialog()
                showToast("取消收藏失败")
            }
        }
        manager.postCancelFavorite(observer, this, data.id)
    }

    private fun postHits() {
        // The view count is a fire-and-forget call. It is skipped when offline, and both its
        // result and its errors are ignored.
        if (NetUtil.isNetworkConnected()) {
            val manager = SelfApiManager.builder()
            manager.postHits(data.id, object : CommonDisposableObserver<Any>() {
                override fun onNext(t: Any) {
                }

                override fun onError(e: Throwable) {
                }
            }, this)
        }
    }

    //拦截按键事件，交给网页处理
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // AgentWeb gets the key first, so a Back press can step back through the page history.
        // Only keys it does not consume reach the activity.
        return if (agentWeb!!.handleKeyEvent(keyCode, event)) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onBackPressed() {
        if (typeEnum == WebEnum.ARTICLE) {
            // Must come before super.onBackPressed(), because that call finishes the activity and
            // sends the result.
            setResult(RESULT_OK)
        }
        super.onBackPressed()
    }

    object APIs {
        private const val TYPE_ENUM = "typeEnum"
        private const val DATA = "data"
        private const val REPORT_BEAN = "report_bean"
        /**
         * listposition is written only by the second overload and is not read in this class.
         */
        var listposition = 0
        /**
         * disable and Banner are used as extra keys, not as flag values. getDisable and
         * getFromBanner read them back with a default of false.
         */
        var disable = "DISABLE"
        var Banner = "fromBanner"
        lateinit var dataBean: WebIntentBean
        fun actionStart(
            context: Context,
            webEnum: WebEnum,
            webIntentBean: WebIntentBean,
            mDisable: Boolean = false,
            fromBanner: Boolean = false
        ) {
            context.startActivity(
                Intent(context, WebActivity::class.java).apply {
                    putExtra(TYPE_ENUM, webEnum)
                    // NEW_TASK lets this overload start the page from a non-Activity Context.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    putExtra(disable, mDisable)
                    putExtra(Banner, fromBanner)
                    // handleIntent reads the page bean from this shared field, and from the Intent
                    // only when a restarted process has not set the field. Each later call replaces
                    // the field for every instance.
                    dataBean = webIntentBean
                    putExtra(DATA, webIntentBean)
                }
            )
        }

        fun actionStart(
            activity: Activity,
            fragment: BaseFragment?,
            webEnum: WebEnum,
            position: Int,
            webIntentBean: WebIntentBean,
           fromBanner: Boolean = false
        ) {
            val intent =
                Intent(activity, WebActivity::class.java).apply {
                    putExtra(TYPE_ENUM, webEnum)
                    putExtra(Banner, fromBanner)
                    // As in the first overload, the bean goes into the shared field and the Intent.
                    // No NEW_TASK here: with it the result would come back cancelled at once.
                    dataBean = webIntentBean
                    putExtra(DATA, webIntentBean)
                    listposition = position
                }
            // Uses request code 3. When a fragment is given it starts the activity, so the result
            // goes to that fragment. Otherwise the activity starts it.
            fragment?.startActivityForResult(intent, 3)
                ?: activity.startActivityForResult(intent, 3)
        }

        fun actionStart(
            context: Context,
            webEnum: WebEnum,
            webIntentBean: WebIntentBean,
            reportBean: PostPaperListResponseBean.DataBean,
            mDisable: Boolean = false,
           fromBanner: Boolean = false
        ) {
            context.startActivity(
                Intent(context, WebActivity::class.java).apply {
                    putExtra(TYPE_ENUM, webEnum)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    dataBean = webIntentBean
                    putExtra(DATA, webIntentBean)
                    // This is the only overload that passes a report bean, which the REPORT_SEND
                    // send button needs.
                    putExtra(REPORT_BEAN, reportBean)
                    putExtra(disable, mDisable)
                    putExtra(Banner, fromBanner)

                }
            )
        }

        fun getType(intent: Intent): Serializable? {
            // The getters return raw Serializable values, and handleIntent casts them to their
            // types.
            return intent.getSerializableExtra(TYPE_ENUM)
        }

        fun getData(intent: Intent): Serializable? {
            return intent.getSerializableExtra(DATA)
        }

        fun getReportBean(intent: Intent): Serializable? {
            return intent.getSerializableExtra(REPORT_BEAN)
        }

        fun getDisable(intent: Intent): Boolean {
            return intent.getBooleanExtra(disable, false)
        }
        fun getFromBanner(intent: Intent): Boolean {
            return intent.getBooleanExtra(Banner, false)
        }

    }
}
