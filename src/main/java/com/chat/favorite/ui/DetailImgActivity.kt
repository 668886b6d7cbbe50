/*
 * Displays one favorite's image, reading it from FavoriteManager's selected favorite rather than
 * from the intent.
 */
package com.chat.favorite.ui

import android.widget.TextView
import binding.LayoutBinding
import com.chat.base.base.WKBaseActivity
import com.chat.base.config.ResourceUrls
import com.chat.favorite.FavoriteManager
import com.chat.favorite.R
import image.ImageLoader

/** Shows the image of the favorite currently held by FavoriteManager. */
class DetailImgActivity : WKBaseActivity<LayoutBinding>() {
    override fun getViewBinding() = LayoutBinding(layoutInflater.inflate(R.layout.detail_img, null))

    override fun setTitle(titleTv: TextView) = titleTv.setText(R.string.image_title)

    override fun initView() {
        // setSelected must be called before this screen starts. With no payload or no content the
        // URL is empty and the view stays blank.
        val content = FavoriteManager.getInstance().getSelected().payload?.get("content") as? String
        ImageLoader.getInstance().display(this, ResourceUrls.getShowUrl(content), findViewById(R.id.detail_iv))
    }
}
