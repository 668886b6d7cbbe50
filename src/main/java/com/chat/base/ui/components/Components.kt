/*
 * Holds small custom views: a rounded image with an optional border, a round avatar built on it, a
 * check box that swaps colour, a clickable text span with its payload, and a tintable spinner. The
 * image clips to an outline that reads the current corner radius, so a radius change only needs
 * the outline invalidated.
 */
package com.chat.base.ui.components

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.ProgressBar
import com.chat.base.config.ResourceUrls
import com.chat.favorite.R
import image.ImageLoader
import utils.DensityUtils

/** An image with rounded corners and an optional border. */
open class FilterImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    private var corner = 0f
    /**
     * The border is drawn only while strokeWidth is above 0, which it is not until setStrokeWidth
     * is called.
     */
    private val stroke = Paint().apply {
        style = Paint.Style.STROKE
        color = 0x33000000
        strokeWidth = 0f
    }

    init {
        clipToOutline = true
        outlineProvider = object : ViewOutlineProvider() {
            // Recomputed on each outline update, so it always uses the current corner and size.
            override fun getOutline(view: View, outline: Outline) =
                outline.setRoundRect(0, 0, view.width, view.height, corner)
        }
    }

    fun setAllCorners(radius: Int) {
        corner = radius.toFloat()
        invalidateOutline()
    }

    fun setStrokeWidth(width: Float) {
        stroke.strokeWidth = width
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Drawn after the image so the border sits on top, with the same radius as the clip.
        if (stroke.strokeWidth > 0) canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), corner, corner, stroke)
    }
}

/** A round avatar: the user's picture, or a colour of their own while they have none. */
class AvatarView(context: Context, attrs: AttributeSet?) : FilterImageView(context, attrs) {
    /**
     * layoutParams must already exist. Using half the side as the radius makes a circle: if dp2px
     * gives 80, the radius is 40.
     */
    fun setSize(dp: Float) {
        val px = DensityUtils.dp2px(dp)
        layoutParams.width = px
        layoutParams.height = px
        setAllCorners(px / 2)
        requestLayout()
    }

    /** channelType 1 is a person; the picture is the same for any channel type here. */
    fun showAvatar(uid: String?, channelType: Byte, avatar: String?) {
        // The alpha byte is forced full, so the colour is always opaque. A given uid always gives
        // the same colour, and a null uid hashes to 0.
        if (avatar.isNullOrEmpty()) setImageDrawable(ColorDrawable(uid.hashCode() or 0xFF000000.toInt()))
        else ImageLoader.getInstance().display(context, ResourceUrls.getShowUrl(avatar), this)
    }
}

/** A selection box that tells its listener each time its state changes. */
class CheckBox(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun interface OnCheckedChangeListener {
        fun onCheckedChanged(box: CheckBox?, isChecked: Boolean)
    }

    private var checked = false
    private var listener: OnCheckedChangeListener? = null

    init {
        setBackgroundResource(R.color.unchecked)
        // A tap toggles through setChecked, so the listener hears taps too.
        setOnClickListener { setChecked(!checked) }
    }

    fun setChecked(isChecked: Boolean) {
        // Setting the same state returns early, so the listener fires only on real changes.
        if (checked == isChecked) return
        checked = isChecked
        setBackgroundResource(if (isChecked) R.color.checked else R.color.unchecked)
        listener?.onCheckedChanged(this, isChecked)
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
    }
}

/** What a clickable span in a text stands for. */
class NormalClickableContent(val type: NormalClickableTypes, val content: String) {
    enum class NormalClickableTypes { Other }
}

/** A coloured, tappable part of a text. */
class LinkSpan(
    private val underline: Boolean,
    private val color: Int,
    val clickableContent: NormalClickableContent,
    private val listener: OnSpanClickListener
) : ClickableSpan() {
    fun interface OnSpanClickListener {
        fun onClick(view: View)
    }

    override fun onClick(widget: View) = listener.onClick(widget)

    override fun updateDrawState(ds: TextPaint) {
        // Colour and underline come from the constructor and replace whatever the text paint had.
        ds.color = color
        ds.isUnderlineText = underline
    }
}

class LoadingView(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs) {
    fun setColor(color: Int) {
        indeterminateTintList = ColorStateList.valueOf(color)
    }
}
