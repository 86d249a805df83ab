/*
 * Serializable chat payload: title, id, cover URL, content, type, URL and an integer message type.
 */
package com.example.cx.psofficialvisitor.bean

import java.io.Serializable

/**
 * 发送到对话的内容
 */
class SendToChatBean {

    class DataBean(
        var title: String?,
        var id: String?,
        var coverURL: String?,
        var content: String?,
        var type: String?,
        var url: String?,
        var msgType: Int
    ) : Serializable
}
