// Stand-in for com.youth.banner:banner 1.4.x (OnBannerListener, not served): told the position of a tapped item.
package com.youth.banner.listener

fun interface OnBannerListener {
    fun onBannerClick(position: Int)
}
