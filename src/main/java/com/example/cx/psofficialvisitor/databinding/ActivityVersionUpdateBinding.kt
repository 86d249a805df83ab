/*
 * Binding for the version-update screen. bind() casts the root to LinearLayout and looks up the
 * toolbar, title, current-version text, check button, progress bar and loading text by id. The
 * private constructor leaves bind() as the only way to create one.
 */
package com.example.cx.psofficialvisitor.databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import com.example.cx.psofficialvisitor.R

class ActivityVersionUpdateBinding private constructor(
    private val rootView: LinearLayout,
    val toolbar: Toolbar,
    val tvToolTitle: TextView,
    val tvCurrentVersion: TextView,
    val tvCheckNew: TextView,
    val progressBar: ProgressBar,
    val tvLoading: TextView
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * A true static method is needed for reflective calls such as BaseVbActivity's
         * invoke(null, root).
         */
        @JvmStatic
        fun bind(rootView: View): ActivityVersionUpdateBinding = ActivityVersionUpdateBinding(
            rootView as LinearLayout,
            rootView.findViewById(R.id.toolbar),
            rootView.findViewById(R.id.tv_tool_title),
            rootView.findViewById(R.id.tv_current_version),
            rootView.findViewById(R.id.tv_check_new),
            rootView.findViewById(R.id.progress_bar),
            rootView.findViewById(R.id.tv_loading)
        )
    }
}
