/*
 * Holds the Code and Message fields Gson reads from a favorite reply.
 */
package com.example.cx.psofficialvisitor.api.bean.test

class PostFavoriteResponseBean(var Code: Int = 0, var Message: String = "")
