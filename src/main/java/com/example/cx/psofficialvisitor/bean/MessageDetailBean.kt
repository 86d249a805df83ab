package com.example.cx.psofficialvisitor.bean

import java.io.Serializable

/**
 * 消息详情
 */
class MessageDetailBean(
    var id: String?,
    var title: String?,
    var content: String?,
    var coverURL: String?,
    var url: String?,
    var type: String?,
    var isRead: Int,
    var createdDate: String?,
    var msgType: Int,
    var fromUserID: String?,
    var toUserID: String?
) : Serializable
