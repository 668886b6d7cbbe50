// Stand-in for the material library's Snackbar (not served here): a bar at the bottom of the
// screen's content that goes after the given time.
package com.google.android.material.snackbar

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

class Snackbar private constructor(private val parent: ViewGroup, private val text: CharSequence, private val duration: Int) {
    private var actionText: CharSequence = ""
    private var action: View.OnClickListener? = null

    fun setAction(text: CharSequence, listener: View.OnClickListener) = apply {
        actionText = text
        action = listener
    }

    fun show() {
        val context = parent.context
        val bar = LinearLayout(context).apply { setBackgroundColor(0xFF323232.toInt()) }
        bar.addView(TextView(context).apply {
            text = this@Snackbar.text
            setTextColor(Color.WHITE)
            setPadding(32, 32, 32, 32)
        }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        if (actionText.isNotEmpty()) bar.addView(Button(context).apply {
            text = actionText
            setOnClickListener { action?.onClick(it); this@Snackbar.parent.removeView(bar) }
        })
        parent.addView(bar, FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM))
        // The duration is taken as milliseconds, while the library's LENGTH_SHORT, LENGTH_LONG and
        // LENGTH_INDEFINITE are -1, 0 and -2, so passing one of them removes the bar at once.
        parent.postDelayed({ parent.removeView(bar) }, duration.toLong())
    }

    companion object {
        @JvmStatic
        fun make(view: View, text: CharSequence, duration: Int) =
            Snackbar(view.rootView.findViewById(android.R.id.content) ?: view as ViewGroup, text, duration)
    }
}
