/*
 * Favorite and cancel-favorite calls for an id. Each builds a new client via ApiService.create, so
 * the currently saved server address is used. It then hands the call to ApiService.request, which
 * runs it off the main thread and disposes the observer when the owner is destroyed. builder()
 * returns a new stateless instance.
 */
package com.example.cx.psofficialvisitor.api.manager

import androidx.lifecycle.LifecycleOwner
import com.example.cx.psofficialvisitor.api.ApiService
import com.example.cx.psofficialvisitor.api.bean.test.PostCancelFavoriteResponseBean
import com.example.cx.psofficialvisitor.api.bean.test.PostFavoriteResponseBean
import com.example.cx.psofficialvisitor.core.CommonDisposableObserver

class TestApiManager private constructor() {

    fun postFavorite(observer: CommonDisposableObserver<PostFavoriteResponseBean>, owner: LifecycleOwner, id: String) {
        ApiService.request(ApiService.create().postFavorite(id), observer, owner)
    }

    fun postCancelFavorite(observer: CommonDisposableObserver<PostCancelFavoriteResponseBean>, owner: LifecycleOwner, id: String) {
        ApiService.request(ApiService.create().postCancelFavorite(id), observer, owner)
    }

    companion object {
        fun builder() = TestApiManager()
    }
}
