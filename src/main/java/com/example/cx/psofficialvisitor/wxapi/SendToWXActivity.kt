/*
 * Turns an intent extra into a WeChat share request and finishes within onCreate. APIs.sendWebPage
 * and sendImage start it with a Serializable bean and a timeline flag. onCreate builds a web-page
 * or image media message from the bean, picks the scene, registers the app id from resources and
 * sends the request. An unknown or missing bean skips sending, but the activity still finishes.
 */
package com.example.cx.psofficialvisitor.wxapi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.example.cx.psofficialvisitor.R
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 分享网页或图片到微信：朋友圈或好友
 */
class SendToWXActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the two WXSendBean types produce a message; anything else yields null.
        val message = when (val bean = intent.getSerializableExtra(APIs.BEAN)) {
            is WXSendBean.SendWebPageBean -> WXMediaMessage(WXWebpageObject(bean.url)).apply {
                title = bean.title
                description = bean.description
                thumbData = bean.thumb
            }
            is WXSendBean.SendImageBean -> WXMediaMessage(WXImageObject().apply { imagePath = bean.path })
            else -> null
        }
        if (message != null) {
            val req = SendMessageToWX.Req()
            // The send time in milliseconds serves as the request's transaction id.
            req.transaction = System.currentTimeMillis().toString()
            req.message = message
            // true sends to the timeline; a false or absent flag sends to a chat session.
            req.scene = if (intent.getBooleanExtra(APIs.TIME_LINE, false))
                SendMessageToWX.Req.WXSceneTimeline
            else
                SendMessageToWX.Req.WXSceneSession
            val appId = getString(R.string.wx_app_id)
            val api = WXAPIFactory.createWXAPI(this, appId, false)
            api.registerApp(appId)
            api.sendReq(req)
        }
        finish()
    }

    object APIs {
        const val BEAN = "bean"
        const val TIME_LINE = "isTimeLine"

        fun sendWebPage(context: Context, bean: WXSendBean.SendWebPageBean, isTimeLine: Boolean) {
            start(context, bean, isTimeLine)
        }

        fun sendImage(context: Context, bean: WXSendBean.SendImageBean, isTimeLine: Boolean) {
            start(context, bean, isTimeLine)
        }

        /**
         * Both public senders share this; the bean must be Serializable to travel as an intent
         * extra.
         */
        private fun start(context: Context, bean: java.io.Serializable, isTimeLine: Boolean) {
            context.startActivity(Intent(context, SendToWXActivity::class.java).apply {
                putExtra(BEAN, bean)
                putExtra(TIME_LINE, isTimeLine)
            })
        }
    }
}
