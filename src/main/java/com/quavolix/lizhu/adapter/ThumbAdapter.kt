/*
 * Shows picture thumbnails followed by one upload slot, which starts as the only entry and is kept
 * last. getItemViewType treats the last position as the slot and every other position as a
 * picture, so addThumb, setThumb and addThumbs insert pictures ahead of that entry. Clicks go to
 * OnThumbClickListener: tapping the slot asks for a new picture, and a delete badge reports its
 * position as a remote or local picture. localThumbList then collects the local pictures for
 * upload.
 */
package com.quavolix.lizhu.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.quavolix.lizhu.R

/**
 * The one initial entry is the upload slot; its value is never drawn, since convert shows the slot
 * from a resource image.
 */
class ThumbAdapter(context: Context) : BaseRvAdapter<String>(context, mutableListOf("")) {

    /**
     * While null, every click is ignored, because each callback is invoked through ?.
     */
    var onThumbClickListener: ThumbAdapter.OnThumbClickListener? = null

    override fun getLayoutId(): Int = R.layout.item_thumb

    override fun convert(holder: ViewHolder, data: String, position: Int) {
        val ivThumb = holder.getView(R.id.iv_thumb) as ImageView
        val ivDelete = holder.getView(R.id.iv_delete) as ImageView
        when (getItemViewType(position)) {
            TYPE_AVATAR -> {
                ivDelete.visibility = View.VISIBLE
                holder.setImageRes(context, data, ivThumb)
                ivDelete.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Any string containing "http" counts as a remote picture; anything else,
                        // such as a file path, goes to onLocalImgDelete.
                        if (data.contains("http")) {
                            onThumbClickListener?.onUrlImgDelete(this@ThumbAdapter, position)
                        } else {
                            onThumbClickListener?.onLocalImgDelete(this@ThumbAdapter, position)
                        }
                    }
                })
            }
            TYPE_UPLOAD -> {
                ivDelete.visibility = View.GONE
                holder.setImageRes(context, R.mipmap.ic_upload_avatar, ivThumb)
                ivThumb.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        onThumbClickListener?.onUploadClick(this@ThumbAdapter)
                    }
                })
            }
        }
    }

    /**
     * 添加一张图片
     *
     * @param thumb 图片地址
     */
    public fun addThumb(thumb: String) {
        // The picture goes in just before the upload slot (at 0 when only the slot exists), so it
        // follows the pictures already there and the slot stays last.
        val index = dataList.size - 1
        dataList.add(index, thumb)
        notifyDataSetChanged()
    }

    public fun setThumb(thumb: String, position: Int) {
        if (position > dataList.size) return
        // With only the upload slot present, the picture is inserted in front rather than
        // overwriting the slot; otherwise only a picture's position is replaced, never the slot.
        if (dataList.size == 1) dataList.add(0, thumb)
        else if (position < dataList.size - 1) dataList[position] = thumb
        notifyDataSetChanged()
    }

    /**
     * 添加多张图片
     *
     * @param thumbs 图片地址集合
     */
    public fun addThumbs(thumbs: List<String>) {
        // The slot is taken off, the pictures appended in order, then the slot put back, so [a,
        // slot] with thumbs [b, c] becomes [a, b, c, slot].
        val uploader = dataList.get(dataList.size - 1)
        dataList.removeAt(dataList.size - 1)
        for (i in 0 until thumbs.size) {
            dataList.add(thumbs.get(i))
        }
        dataList.add(uploader)
        notifyDataSetChanged()
    }

    /**
     * 获取图片地址
     *
     * @param position 位置
     * @return 图片地址
     */
    public fun getThumb(position: Int): String = dataList.get(position)

    /**
     * 获取实际的需要上传的图片资源列表
     *
     * @return 图片地址的列表
     */
    public val localThumbList: List<String> get() {
        var list = mutableListOf<String>()
        // The loop stops before the last index, so the upload slot is never included; e.g. [path1,
        // http picture, slot] yields [path1].
        for (i in 0 until dataList.size - 1) {
            if (!dataList[i].contains("http"))
                list.add(dataList[i])
        }
        return list
    }


    public fun removeAt(position: Int) {
        dataList.removeAt(position)
        notifyItemRemoved(position)
        // Rows bound before the removal hold stale positions in their click listeners, so the
        // whole list is rebound to refresh them and to move the slot type to the new last row.
        notifyItemRangeChanged(0, dataList.size)
    }

    public override fun getItemViewType(position: Int): Int {
        // E.g. with three entries, position 2 is the upload slot and positions 0 and 1 are
        // pictures.
        if (position == dataList.size - 1) return TYPE_UPLOAD
        return TYPE_AVATAR
    }

    companion object {
        private const val TYPE_AVATAR = 0
        private const val TYPE_UPLOAD = 1
    }

    /**
     * The delete callbacks pass the adapter and the bound position, which is the form removeAt
     * accepts.
     */
    interface OnThumbClickListener {
        fun onUploadClick(adapter: ThumbAdapter)
        fun onLocalImgDelete(adapter: ThumbAdapter, position: Int)
        fun onUrlImgDelete(adapter: ThumbAdapter, position: Int)
    }
}
