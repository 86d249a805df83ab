/*
 * Posts a hit for an id through a freshly built client, with the subscription tied to the owner's
 * lifecycle. builder() returns a new instance on each call.
 */
package com.example.cx.psofficialvisitor.api.manager

import androidx.lifecycle.LifecycleOwner
import com.example.cx.psofficialvisitor.api.ApiService
import com.example.cx.psofficialvisitor.core.CommonDisposableObserver

class SelfApiManager private constructor() {

    fun postHits(id: String, observer: CommonDisposableObserver<Any>, owner: LifecycleOwner) {
        ApiService.request(ApiService.create().postHits(id), observer, owner)
    }

    companion object {
        fun builder() = SelfApiManager()
    }
}
