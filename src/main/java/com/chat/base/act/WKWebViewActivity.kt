/*
 * Shows one web page in a WebView built in code.
 */
package com.chat.base.act

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/** Shows the page of the extra "url". */
class WKWebViewActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        // A WebViewClient keeps followed links inside this view instead of handing them to a
        // browser.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra("url")!!)
    }
}
