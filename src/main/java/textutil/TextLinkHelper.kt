/*
 * Turns every web address in a text into a link span that opens WKWebViewActivity, then sets the
 * view's press highlight.
 */
package textutil

import android.app.Activity
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.widget.TextView
import com.chat.base.act.WKWebViewActivity
import com.chat.base.ui.components.LinkSpan
import com.chat.base.ui.components.NormalClickableContent
import theme.ThemeColors
import utils.UrlUtils

object TextLinkHelper {
    /** Shows text with each web address as a link that opens it in WKWebViewActivity; pressAlpha tints the pressed link. */
    fun setLinkText(activity: Activity, textView: TextView, text: String, pressAlpha: Float) {
        val span = SpannableString(text)
        for (url in UrlUtils.getUrl(text)) {
            // An address may occur more than once, and each occurrence gets its own span,
            // searching on from the end of the last one.
            var start = text.indexOf(url)
            while (start >= 0) {
                val link = LinkSpan(false, ThemeColors.primary, NormalClickableContent(NormalClickableContent.NormalClickableTypes.Other, url)) {
                    activity.startActivity(Intent(activity, WKWebViewActivity::class.java).putExtra("url", url))
                }
                span.setSpan(link, start, start + url.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                start = text.indexOf(url, start + url.length)
            }
        }
        // Keeps the primary colour's RGB and puts pressAlpha (0 to 1) into the alpha byte: 0.5
        // gives 127, so 0x7F1E88E5.
        textView.highlightColor = ThemeColors.primary and 0xFFFFFF or ((pressAlpha * 255).toInt() shl 24)
        textView.text = span
    }
}
