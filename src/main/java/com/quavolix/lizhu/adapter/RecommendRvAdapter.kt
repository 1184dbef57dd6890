/*
 * Binds a recommended user: the avatar is loaded from a fixed base address plus the avatar path,
 * then the nickname, and the join time is inserted into the join_time format string.
 */
package com.quavolix.lizhu.adapter

import android.content.Context
import com.quavolix.lizhu.R
import com.quavolix.lizhu.entity.RecommendUser

class RecommendRvAdapter(context: Context, list: MutableList<RecommendUser>) :
    BaseRvAdapter<RecommendUser>(context, list) {
    override fun convert(holder: ViewHolder, data: RecommendUser, position: Int) {
        holder.setImageRes(context, "http://api.example/public" + data.avatar, R.id.iv_user)
        holder.setText(R.id.tv_username, data.user_nickname)
        holder.setText(
            R.id.tv_join_time,
            String.format(context.resources.getString(R.string.join_time), data.create_time)
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.item_recommend
    }
}
