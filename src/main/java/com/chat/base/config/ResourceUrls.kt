/*
 * Turns stored resource paths into loadable URLs against a server root that can be reassigned at
 * runtime.
 */
package com.chat.base.config

import java.io.File

object ResourceUrls {
    /** The app server. The launcher and the tests point it at the stand-in server on this machine. */
    @JvmField
    var baseUrl = "http://127.0.0.1:8090/"

    /** A server path as a full URL. Full URLs and local files pass unchanged. */
    @JvmStatic
    fun getShowUrl(path: String?): String = when {
        path.isNullOrEmpty() -> ""
        // Example: "/img/a.png" becomes baseUrl followed by "img/a.png".
        path.startsWith("http", true) || File(path).exists() -> path
        else -> baseUrl + path.trimStart('/')
    }
}
