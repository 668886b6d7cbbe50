/*
 * Plays a video full screen, with its cover image laid over it until playback is ready.
 */
package com.chat.video

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.VideoView
import image.ImageLoader

/** Plays the extra "url", a local file or a server URL, showing "coverImg" until it starts. */
class PlayVideoActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val video = VideoView(this)
        val cover = ImageView(this)
        // Gives the cover the shared-element transition name coverIv.
        cover.transitionName = "coverIv"
        setContentView(FrameLayout(this).apply {
            addView(video, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER))
            // Added second, the cover is drawn over the video and hides it until the prepared
            // listener removes it.
            addView(cover, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        })
        // A missing coverImg gives an empty URL, which leaves the cover blank.
        ImageLoader.getInstance().display(this, intent.getStringExtra("coverImg").orEmpty(), cover)
        video.setOnPreparedListener { cover.visibility = View.GONE }
        video.setVideoPath(intent.getStringExtra("url"))
        // VideoView defers this start until the video is prepared.
        video.start()
    }
}
