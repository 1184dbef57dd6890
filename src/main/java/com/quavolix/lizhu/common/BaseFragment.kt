/*
 * Inflates the layout named by layoutId into rootView and calls initView once the host activity is
 * created, so subclasses set up views in initView instead of overriding onCreateView.
 */
package com.quavolix.lizhu.common

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseFragment : Fragment(), ComponentLifeCycle {

    protected lateinit var rootView: View

    abstract override fun getLayoutId(): Int
    abstract override fun initView(savedInstanceState: Bundle?)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(layoutId, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView(savedInstanceState)
    }
}
