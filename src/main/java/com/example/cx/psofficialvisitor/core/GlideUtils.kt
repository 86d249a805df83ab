/*
 * Loads a drawable resource into an ImageView through Glide, tied to the given context.
 */
package com.example.cx.psofficialvisitor.core

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

object GlideUtils {

    fun normal(context: Context, resId: Int, imageView: ImageView) {
        Glide.with(context).load(resId).into(imageView)
    }
}
