/*
 * Version-check reply: Code, Message and entries holding an update URL and a remark.
 */
package com.example.cx.psofficialvisitor.api.bean.user

class PostCheckNewVersionResponse(
    var Code: Int = 0,
    var Message: String = "",
    var data: List<DataBean> = ArrayList()
) {
    class DataBean(var versionURLUpdated: String = "", var remark: String = "")
}
