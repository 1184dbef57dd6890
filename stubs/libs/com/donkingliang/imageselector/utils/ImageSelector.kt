// Stand-in for com.github.donkingliang:ImageSelector (ImageSelector, not served): a builder that opens the
// picker screen ImageSelectorActivity for a result; the chosen file paths come back as an ArrayList<String>
// under "select_result".
package com.donkingliang.imageselector.utils

import android.app.Activity
import android.content.Intent
import com.donkingliang.imageselector.ImageSelectorActivity

object ImageSelector {
    @JvmStatic
    fun builder(): ImageSelectorBuilder = ImageSelectorBuilder()

    class ImageSelectorBuilder {
        private var single = false
        private var maxSelectCount = 0

        /** The stand-in picker offers no camera. */
        fun useCamera(useCamera: Boolean): ImageSelectorBuilder = this

        /** Single mode: one tap returns that image. */
        fun setSingle(single: Boolean): ImageSelectorBuilder { this.single = single; return this }

        /** The stand-in picker shows no preview. */
        fun setViewImage(viewImage: Boolean): ImageSelectorBuilder = this

        /** At most this many images (0 or less: no limit). */
        fun setMaxSelectCount(maxSelectCount: Int): ImageSelectorBuilder { this.maxSelectCount = maxSelectCount; return this }

        fun start(activity: Activity, requestCode: Int) {
            val intent = Intent(activity, ImageSelectorActivity::class.java)
            intent.putExtra(ImageSelectorActivity.EXTRA_SINGLE, single)
            intent.putExtra(ImageSelectorActivity.EXTRA_MAX_SELECT_COUNT, maxSelectCount)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
