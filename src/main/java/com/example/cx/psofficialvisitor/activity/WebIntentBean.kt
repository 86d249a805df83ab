package com.example.cx.psofficialvisitor.activity

import java.io.Serializable

/**
 * 网页页面的数据
 * @param favoriteState "0"未收藏，其他为已收藏，空串为未知
 */
class WebIntentBean(
    var title: String = "",
    var url: String = "",
    var id: String = "",
    var coverURL: String = "",
    var paperName: String = "",
    var favoriteState: String = ""
) : Serializable
