// Stand-in for com.github.donkingliang:ImageSelector (ImageSelector, not served): a builder that opens the
// picker screen ImageSelectorActivity for a result; the chosen file paths come back as an ArrayList<String>
// under SELECT_RESULT.
package com.donkingliang.imageselector.utils

import android.app.Activity
import android.content.Intent
import com.donkingliang.imageselector.ImageSelectorActivity

object ImageSelector {
    const val SELECT_RESULT = "select_result"

    @JvmStatic
    fun builder(): ImageSelectorBuilder = ImageSelectorBuilder()

    class ImageSelectorBuilder {
        private var useCamera = false
        private var single = false
        private var viewImage = false
        private var maxSelectCount = 0

        /** Kept in the request; the stand-in picker offers no camera. */
        fun useCamera(useCamera: Boolean): ImageSelectorBuilder { this.useCamera = useCamera; return this }

        /** Single mode: one tap returns that image. */
        fun setSingle(single: Boolean): ImageSelectorBuilder { this.single = single; return this }

        /** Kept in the request; the stand-in picker shows no preview. */
        fun setViewImage(viewImage: Boolean): ImageSelectorBuilder { this.viewImage = viewImage; return this }

        /** At most this many images (0 or less: no limit). */
        fun setMaxSelectCount(maxSelectCount: Int): ImageSelectorBuilder { this.maxSelectCount = maxSelectCount; return this }

        fun start(activity: Activity, requestCode: Int) {
            val intent = Intent(activity, ImageSelectorActivity::class.java)
            intent.putExtra(ImageSelectorActivity.EXTRA_USE_CAMERA, useCamera)
            intent.putExtra(ImageSelectorActivity.EXTRA_SINGLE, single)
            intent.putExtra(ImageSelectorActivity.EXTRA_VIEW_IMAGE, viewImage)
            intent.putExtra(ImageSelectorActivity.EXTRA_MAX_SELECT_COUNT, maxSelectCount)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
