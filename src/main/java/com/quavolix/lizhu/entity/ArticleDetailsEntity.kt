package com.quavolix.lizhu.entity

//文章详情
data class ArticleDetailsEntity(
        val data: DataArticle
) : BaseEntity()
