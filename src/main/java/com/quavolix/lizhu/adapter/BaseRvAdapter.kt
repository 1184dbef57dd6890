/*
 * Base for RecyclerView adapters: onCreateViewHolder inflates the subclass layout, and
 * onBindViewHolder passes each item and its position to the subclass's convert. The nested
 * ViewHolder caches child views by id and wraps text setters and Glide image loading. Each helper
 * comes in two forms: one takes an id and resolves the view, and the other takes the view and does
 * the work. Click handling is left to subclasses, which forward taps to the optional
 * onItemClickListener.
 */
package com.quavolix.lizhu.adapter

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.annotation.IdRes
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.quavolix.lizhu.utils.GlideUtils

abstract class BaseRvAdapter<T>(protected val context: Context, protected var dataList: MutableList<T>) : RecyclerView.Adapter<BaseRvAdapter.ViewHolder>() {

    /**
     * Null by default; subclasses call it through ?., so taps are ignored until a listener is set.
     */
    var onItemClickListener: OnItemClickListener? = null

    override fun getItemCount() = dataList.size

    abstract fun getLayoutId(): Int

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView and leaves adding the view to the RecyclerView.
        val view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        convert(holder, dataList[position], position)
    }

    abstract fun convert(holder: ViewHolder, data: T, position: Int)

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val map: MutableMap<Int, View> = mutableMapOf()

        // The first lookup of an id stores the view it finds, and later calls return it from the
        // map.
        fun getView(@IdRes id: Int): View = map[id] ?: itemView.findViewById<View>(id).also { map[id] = it }

        fun setText(@IdRes id: Int, spannable: SpannableString) {
            setText(getView(id) as TextView, spannable)
        }

        fun setText(@IdRes id: Int, str: String) {
            setText(getView(id) as TextView, str)
        }

        fun setText(textView: TextView, str: String) {
            textView.text = str
        }

        fun setText(textView: TextView, spannable: SpannableString) {
            textView.text = spannable
        }

        fun setImageRes(context: Context, @DrawableRes resource: Int, @IdRes id: Int) {
            setImageRes(context, resource, getView(id) as ImageView)
        }

        fun setImageRes(context: Context, @DrawableRes resource: Int, imageView: ImageView) {
            GlideUtils.loadImageView(context, resource, imageView)
        }

        fun setImageRes(context: Context, url: String, @IdRes id: Int) {
            setImageRes(context, url, getView(id) as ImageView)
        }

        fun setImageRes(context: Context, url: String, imageView: ImageView) {
            GlideUtils.loadImageView(context, url, imageView)
        }

    }

    interface OnItemClickListener {

        /**
         * In these adapters onItemClick reports a tap on the whole row, and onItemChildClick
         * reports a tap on a view inside it.
         */
        fun onItemClick(itemView: View, position: Int)

        fun onItemChildClick(childView: View, position: Int)

    }

}
