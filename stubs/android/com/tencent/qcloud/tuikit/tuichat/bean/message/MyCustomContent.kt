// Stand-in for TUIKit's custom chat message content (not served here): the fields a shared article or report carries.
package com.tencent.qcloud.tuikit.tuichat.bean.message

class MyCustomContent(
    var businessID: String?,
    var title: String?,
    var text: String?,
    var cover: String?,
    var link: String?,
    var type: String?,
    var id: String? = null
)
