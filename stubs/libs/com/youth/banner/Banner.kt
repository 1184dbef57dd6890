// Stand-in for com.youth.banner:banner 1.4.x (Banner, not served; 2.x has another API): a view that shows one
// image per item of its list through the ImageLoader, paging between them (a support-library ViewPager, swiped by
// hand; no auto-play), with a tap listener.
package com.youth.banner

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader

class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val pager = ViewPager(context)
    private var imageLoader: ImageLoader? = null
    private var images: List<Any?> = emptyList()
    private var listener: OnBannerListener? = null

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setImageLoader(loader: ImageLoader): Banner {
        imageLoader = loader
        return this
    }

    /** The items to show, one page each; a null list shows nothing. */
    fun setImages(images: List<Any?>?): Banner {
        this.images = images ?: emptyList()
        return this
    }

    fun setOnBannerListener(listener: OnBannerListener): Banner {
        this.listener = listener
        return this
    }

    /** Shows the list given to setImages, from its first item. */
    fun start(): Banner {
        // each adapter keeps its own list, so the one being replaced never sees its count change
        val shown = ArrayList<View>()
        val loader = imageLoader
        if (loader != null) {
            for ((position, item) in images.withIndex()) {
                val imageView = loader.createImageView(context)
                loader.displayImage(context, item, imageView)
                imageView.setOnClickListener { listener?.onBannerClick(position) }
                shown.add(imageView)
            }
        }
        pager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = shown.size

            override fun isViewFromObject(view: View, item: Any): Boolean = view === item

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val page = shown[position]
                container.addView(page, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                return page
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                container.removeView(item as View)
            }
        }
        return this
    }

    /** Replaces the list and shows it again. */
    fun update(images: List<Any?>?) {
        setImages(images)
        start()
    }
}
