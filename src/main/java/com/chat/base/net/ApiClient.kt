/*
 * Runs each server call on a fresh thread and hands the result back through a main-looper Handler,
 * so callers can update views directly in the callback.
 */
package com.chat.base.net

import android.os.Handler
import android.os.Looper
import com.chat.base.config.ResourceUrls
import java.net.HttpURLConnection
import java.net.URL

/** Calls the app server off the main thread and answers (HTTP code, body) on the main thread. */
object ApiClient {
    private val main = Handler(Looper.getMainLooper())

    /** A GET, or a POST of body when there is one. Code -1 means the server could not be reached. */
    fun request(path: String, body: String? = null, callback: (Int, String) -> Unit) = Thread {
        val (code, answer) = try {
            // path is appended to baseUrl as it stands, so it carries no leading slash.
            val connection = URL(ResourceUrls.baseUrl + path).openConnection() as HttpURLConnection
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            val code = connection.responseCode
            // Codes from 400 up are read from the error stream, so the callback gets the server's
            // error text.
            code to (if (code < 400) connection.inputStream else connection.errorStream).use { it.reader().readText() }
        } catch (e: Exception) {
            -1 to e.toString()
        }
        main.post { callback(code, answer) }
    }.start()
}
