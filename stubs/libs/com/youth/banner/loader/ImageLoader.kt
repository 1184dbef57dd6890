// Stand-in for com.youth.banner:banner 1.4.x (ImageLoader, not served; 2.x has another API): the app subclasses
// it to load one banner item into the ImageView the Banner made for it.
package com.youth.banner.loader

import android.content.Context
import android.widget.ImageView

abstract class ImageLoader {
    /** Makes the view one banner item is shown in. */
    open fun createImageView(context: Context): ImageView {
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return imageView
    }

    /** Loads the item path (whatever the image list holds) into imageView. */
    abstract fun displayImage(context: Context?, path: Any?, imageView: ImageView?)
}
