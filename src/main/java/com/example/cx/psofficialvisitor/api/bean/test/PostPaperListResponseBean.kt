/*
 * Nested serializable entry for one paper: name, report URL, cover URL and creation date.
 */
package com.example.cx.psofficialvisitor.api.bean.test

import java.io.Serializable

class PostPaperListResponseBean {

    class DataBean(
        var paperName: String = "",
        var paperReportURL: String = "",
        var paperCoverURL: String = "",
        var createdDate: String = ""
    ) : Serializable
}
