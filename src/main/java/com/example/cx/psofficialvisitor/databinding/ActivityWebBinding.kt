/*
 * Binding for the web screen. bind() casts the root to LinearLayout and finds the toolbar,
 * collection icon, send text and ll_web container by id; the private constructor leaves bind() as
 * the only entry.
 */
package com.example.cx.psofficialvisitor.databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import com.example.cx.psofficialvisitor.R

class ActivityWebBinding private constructor(
    private val rootView: LinearLayout,
    val toolbar: Toolbar,
    val ivCollection: ImageView,
    val sendText: TextView,
    val llWeb: LinearLayout
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Static so BaseVbActivity can call bind reflectively with a null receiver.
         */
        @JvmStatic
        fun bind(rootView: View): ActivityWebBinding = ActivityWebBinding(
            rootView as LinearLayout,
            rootView.findViewById(R.id.toolbar),
            rootView.findViewById(R.id.iv_collection),
            rootView.findViewById(R.id.send_text),
            rootView.findViewById(R.id.ll_web)
        )
    }
}
