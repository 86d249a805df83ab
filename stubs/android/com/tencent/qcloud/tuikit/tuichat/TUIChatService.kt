// Plain stand-in for the TUIKit chat service: neither it nor the chat cloud can be had here.
// It keeps, in order, the custom messages sent into the open chat.
package com.tencent.qcloud.tuikit.tuichat

object TUIChatService {

    val messages = ArrayList<String>()

    fun sendCustomMessage(data: String) {
        messages.add(data)
    }
}
