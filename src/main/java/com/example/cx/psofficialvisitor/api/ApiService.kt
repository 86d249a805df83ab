/*
 * Declares the form-encoded POST endpoints and builds clients for them. Each endpoint sends one
 * field and yields an RxJava Observable of the Gson-parsed reply. create() reads the server
 * address from shared preferences on every call, so a newly saved address applies to the next
 * request. request() then subscribes on an io thread, delivers results on the main thread and
 * disposes the observer when its owner is destroyed. Callers pass the Observable from create()
 * straight into request().
 */
package com.example.cx.psofficialvisitor.api

import com.example.cx.psofficialvisitor.api.bean.test.PostCancelFavoriteResponseBean
import com.example.cx.psofficialvisitor.api.bean.test.PostFavoriteResponseBean
import com.example.cx.psofficialvisitor.api.bean.user.PostCheckNewVersionResponse
import com.example.cx.psofficialvisitor.core.CommonDisposableObserver
import com.example.cx.psofficialvisitor.core.SharedPreferUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ApiService {

    @FormUrlEncoded
    @POST("Test/PostFavorite")
    fun postFavorite(@Field("ID") id: String): Observable<PostFavoriteResponseBean>

    @FormUrlEncoded
    @POST("Test/PostCancelFavorite")
    fun postCancelFavorite(@Field("ID") id: String): Observable<PostCancelFavoriteResponseBean>

    @FormUrlEncoded
    @POST("Self/PostHits")
    fun postHits(@Field("ID") id: String): Observable<Any>

    @FormUrlEncoded
    @POST("User/PostCheckNewVersion")
    fun postCheckNewVersion(@Field("Version") version: String): Observable<PostCheckNewVersionResponse>

    companion object {
        /** 服务器地址的设置项，默认指向本机的服务器 */
        const val SERVER_URL = "ServerURL"
        // Used when no address is saved. Retrofit's baseUrl needs a trailing slash, which this
        // value has.
        const val DEFAULT_SERVER_URL = "http://127.0.0.1:8080/"

        /** 每次请求时读取服务器地址 */
        fun create(): ApiService = Retrofit.Builder()
            .baseUrl(SharedPreferUtil.getSharedValue(SERVER_URL, DEFAULT_SERVER_URL))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)

        /** io线程请求，主线程回调；页面销毁时取消 */
        fun <T : Any> request(observable: Observable<T>, observer: CommonDisposableObserver<T>, owner: LifecycleOwner) {
            owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) observer.dispose()
            })
            // observeOn lets observers touch views, and the ON_DESTROY hook above stops callbacks
            // to a destroyed screen.
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
        }
    }
}
