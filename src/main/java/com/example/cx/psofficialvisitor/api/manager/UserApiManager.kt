/*
 * Sends the given version string to the version-check endpoint through a freshly built client.
 * ApiService.request delivers the reply on the main thread and disposes the observer when the
 * owner is destroyed. builder() returns a new instance.
 */
package com.example.cx.psofficialvisitor.api.manager

import androidx.lifecycle.LifecycleOwner
import com.example.cx.psofficialvisitor.api.ApiService
import com.example.cx.psofficialvisitor.api.bean.user.PostCheckNewVersionResponse
import com.example.cx.psofficialvisitor.core.CommonDisposableObserver

class UserApiManager private constructor() {

    fun postCheckNewVersion(version: String, observer: CommonDisposableObserver<PostCheckNewVersionResponse>, owner: LifecycleOwner) {
        ApiService.request(ApiService.create().postCheckNewVersion(version), observer, owner)
    }

    companion object {
        fun builder() = UserApiManager()
    }
}
