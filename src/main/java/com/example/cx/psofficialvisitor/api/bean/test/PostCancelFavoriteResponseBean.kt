/*
 * Holds the Code and Message fields Gson reads from a cancel-favorite reply.
 */
package com.example.cx.psofficialvisitor.api.bean.test

class PostCancelFavoriteResponseBean(var Code: Int = 0, var Message: String = "")
