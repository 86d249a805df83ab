/*
 * The empty onComplete leaves subclasses only onNext and onError to implement.
 */
package com.example.cx.psofficialvisitor.core

import io.reactivex.observers.DisposableObserver

abstract class CommonDisposableObserver<T> : DisposableObserver<T>() {

    override fun onComplete() {
    }
}
