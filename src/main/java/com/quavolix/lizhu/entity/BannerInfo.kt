package com.quavolix.lizhu.entity

//banner 位置信息
data class BannerInfo(
        val ad_height: Any,
        val ad_width: Any,
        val is_delete: Int,
        val position_desc: String,
        val position_id: Int,
        val position_name: String,
        val position_style: Any
)
