/*
 * Loads a banner image by adding the path's text to a fixed image host prefix and showing the
 * result through GlideUtils.
 */
package com.quavolix.lizhu.tools

import android.content.Context
import android.widget.ImageView

import com.quavolix.lizhu.utils.GlideUtils
import com.youth.banner.loader.ImageLoader

class PostBannerLoader : ImageLoader() {
    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        val imgPath = "http://images.example/public$path"
        GlideUtils.loadImageView(context!!,imgPath, imageView!!)
    }
}
