// Stand-in for com.jwenfeng.pulltorefresh:library (BaseRefreshListener, not served): the listener a
// pull-to-refresh layout calls on a pull down (refresh) and a pull up (loadMore).
package com.jwenfeng.library.pulltorefresh

interface BaseRefreshListener {
    fun refresh()

    fun loadMore()
}
