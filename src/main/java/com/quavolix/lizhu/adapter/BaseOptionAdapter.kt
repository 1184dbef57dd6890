/*
 * Base for adapters that render a MutableList into AdapterView rows. getView reuses a recycled row
 * when it gets one, or else inflates getLayoutId and stores a new ViewHolder as the row's tag,
 * then hands the item at that position to the subclass's convert. The ViewHolder caches child
 * views by id so repeated binds skip findViewById. Count, item and id all come straight from the
 * list, and the id equals the position.
 */
package com.quavolix.lizhu.adapter

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.quavolix.lizhu.utils.GlideUtils

abstract class BaseOptionAdapter<T : Any>(protected val context: Context, protected open val list: MutableList<T>) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        val holder: ViewHolder
        // A recycled view carries the holder set in this branch, so the tag cast below relies on
        // every row being created here.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(getLayoutId(), null)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            holder = view.tag as ViewHolder
        }
        convert(holder, list[position], position)
        return view!!
    }

    abstract fun convert(holder: ViewHolder, data: T, position: Int)

    override fun getItem(position: Int): Any {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return list.size
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    class ViewHolder(val itemView: View) {
        private val views: MutableMap<Int, View?> = mutableMapOf()

        fun setText(@IdRes id: Int, str: CharSequence) = (getView(id)!! as TextView).setText(str)

        fun setImageRes(@DrawableRes res: Int, @IdRes id: Int) = GlideUtils.loadImageView(itemView.context, res, getView(id)!! as ImageView)

        fun setImageRes(url: String, @IdRes id: Int) = GlideUtils.loadImageView(itemView.context, url, getView(id)!! as ImageView)

        fun getView(@IdRes id: Int): View? {
            var view = views[id]
            if (view == null) {
                view = itemView.findViewById(id)
                // Only views that are found get cached, so a missing id is looked up again on
                // every call.
                view?.let { views[id] = it }
            }
            return view
        }
    }

}
