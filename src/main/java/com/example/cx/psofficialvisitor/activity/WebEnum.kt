/*
 * Four web page kinds; WebEnum.valueOf matches them by exact constant name.
 */
package com.example.cx.psofficialvisitor.activity

/**
 * 网页类型：文章、测评报告、心电图、从报告结果进入的可发送报告页
 */
enum class WebEnum {
    ARTICLE, TEST_REPORT, XDT, REPORT_SEND
}
