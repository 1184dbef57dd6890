/*
 * Shows a banner image by casting each path to Banner, adding its thumbnail to a fixed image host
 * prefix and loading the result through GlideUtils.
 */
package com.quavolix.lizhu.tools

import android.content.Context
import android.widget.ImageView

import com.quavolix.lizhu.entity.Banner
import com.quavolix.lizhu.utils.GlideUtils
import com.youth.banner.loader.ImageLoader

class HomeBannerLoader : ImageLoader() {
    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        val imgPath = "http://images.example/public${(path as Banner).thumbnail}"
        GlideUtils.loadImageView(context!!,imgPath, imageView!!)
    }
}
