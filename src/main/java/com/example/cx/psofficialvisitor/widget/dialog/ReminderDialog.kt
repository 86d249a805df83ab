/*
 * Dialog built from a Builder that sets the title, reminder text, button layout and an optional
 * right-button label. The constructor inflates dialog_reminder and applies those values once.
 * After that, only the reminder text and the click listener can change. Every button dismisses the
 * dialog before notifying the listener; with no listener set, a tap just dismisses.
 */
package com.example.cx.psofficialvisitor.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.example.cx.psofficialvisitor.R

/**
 * 提示对话框，底部按钮数：1 中间一个，2 左右两个，3 全部
 */
class ReminderDialog private constructor(context: Context, builder: Builder) : Dialog(context) {

    private var listener: OnReminderClickListener? = null

    init {
        setContentView(R.layout.dialog_reminder)
        findViewById<TextView>(R.id.tv_title).text = builder.title
        // Chainable setter, so the text can be replaced after build.
        setReminder(builder.reminder)
        val left = findViewById<TextView>(R.id.btn_left)
        val center = findViewById<TextView>(R.id.btn_center)
        val right = findViewById<TextView>(R.id.btn_right)
        // An empty label keeps the text from the layout.
        if (builder.right.isNotEmpty()) right.text = builder.right
        // bottomNum 1 hides the side buttons and 2 hides the center one. Any other value, e.g. 3
        // or 0, leaves all three visible.
        left.visibility = if (builder.bottomNum == 1) View.GONE else View.VISIBLE
        right.visibility = left.visibility
        center.visibility = if (builder.bottomNum == 2) View.GONE else View.VISIBLE
        left.setOnClickListener { dismiss(); listener?.onLeftClick() }
        center.setOnClickListener { dismiss(); listener?.onCenterClick() }
        right.setOnClickListener { dismiss(); listener?.onRightClick() }
    }

    fun setReminder(reminder: String): ReminderDialog {
        findViewById<TextView>(R.id.tv_reminder).text = reminder
        return this
    }

    fun setOnReminderClickListener(listener: OnReminderClickListener) {
        this.listener = listener
    }

    interface OnReminderClickListener {
        fun onLeftClick()
        fun onCenterClick()
        fun onRightClick()
    }

    class Builder {
        internal var title = ""
        internal var reminder = ""
        /**
         * Defaults to 1: only the center button shows.
         */
        internal var bottomNum = 1
        internal var right = ""

        fun title(title: String) = apply { this.title = title }

        fun reminder(reminder: String) = apply { this.reminder = reminder }

        fun bottomNum(bottomNum: Int) = apply { this.bottomNum = bottomNum }

        fun right(right: String) = apply { this.right = right }

        fun build(context: Context) = ReminderDialog(context, this)
    }
}
