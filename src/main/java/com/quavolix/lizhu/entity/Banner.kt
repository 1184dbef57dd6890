/*
 * Holds one advertisement record, with its position details nested as a BannerInfo; times and
 * counters are Ints, while link_email and link_man are typed Any.
 */
package com.quavolix.lizhu.entity

data class Banner(
        val ad_desc: String,
        val ad_id: Int,
        val ad_link: String,
        val ad_name: String,
        val adposition: BannerInfo,
        val click_count: Int,
        val enabled: Int,
        val end_time: Int,
        val img_height: String,
        val img_width: String,
        val is_delete: Int,
        val link_email: Any,
        val link_man: Any,
        val link_phone: String,
        val position_id: Int,
        val start_time: Int,
        val article_id: String,
        val thumbnail: String
)
