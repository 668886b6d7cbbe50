/*
 * Opens the favorites list against the test server and prints each row's visible texts, one row
 * per line.
 */
package com.chat.favorite

import org.junit.Test

/** The README's start: the stand-in server and the favorites list, printing the rows it shows. Left out of `mvn test`. */
class AppLauncher : AppTest() {
    @Test
    fun start() {
        println("Favorites, served by the stand-in server at ${server.url}:")
        rows(openList()).forEach { println(texts(it).joinToString(" | ")) }
    }
}
