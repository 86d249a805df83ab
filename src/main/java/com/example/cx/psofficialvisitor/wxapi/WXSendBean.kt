/*
 * Share payloads: a web page with URL, title, description and nullable thumbnail bytes, or an
 * image path.
 */
package com.example.cx.psofficialvisitor.wxapi

import java.io.Serializable

/**
 * 分享到微信的内容
 */
class WXSendBean {

    class SendWebPageBean(
        val url: String,
        val title: String,
        val description: String,
        val thumb: ByteArray?
    ) : Serializable

    class SendImageBean(val path: String) : Serializable
}
