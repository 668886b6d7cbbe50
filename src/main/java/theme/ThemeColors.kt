/*
 * The primary ARGB colour; the hex literal is typed Long, so toInt is needed.
 */
package theme

object ThemeColors {
    const val primary = 0xFF1E88E5.toInt()
}
