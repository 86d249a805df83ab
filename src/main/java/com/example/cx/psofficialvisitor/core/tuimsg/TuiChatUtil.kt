/*
 * Serialises the content object to JSON with a new Gson and passes the string to TUIChatService.
 */
package com.example.cx.psofficialvisitor.core.tuimsg

import com.google.gson.Gson
import com.tencent.qcloud.tuikit.tuichat.TUIChatService
import com.tencent.qcloud.tuikit.tuichat.bean.message.MyCustomContent

object TuiChatUtil {

    /**
     * 以自定义消息(JSON)发送到当前打开的对话
     */
    fun sendChat(content: MyCustomContent) {
        TUIChatService.sendCustomMessage(Gson().toJson(content))
    }
}
