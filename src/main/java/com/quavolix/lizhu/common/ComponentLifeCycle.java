package com.quavolix.lizhu.common;

import android.os.Bundle;

/**
 * What a screen (activity or fragment) supplies: its layout and the set-up run once the layout is
 * in place. A Java interface, so Kotlin implementers may also read getLayoutId() as layoutId.
 */
public interface ComponentLifeCycle {
    int getLayoutId();

    void initView(Bundle savedInstanceState);
}
