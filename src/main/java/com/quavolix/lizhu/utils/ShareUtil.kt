/*
 * Reads and writes strings, ints and '#'-joined string arrays in the private preferences file
 * "Sysini", saving each change with commit.
 */
package com.quavolix.lizhu.utils

import android.content.Context
import android.content.SharedPreferences

/**
用于对保存的用户数据（如用户id，用户token以及其他信息）进行读取
 */
class ShareUtil(private val context: Context) {
    /**
     * These fields are shared by every ShareUtil, and each construction points them at the same
     * file again. A method called before any construction throws because lateinit is unset.
     */
    companion object {
        private lateinit var sp: SharedPreferences
        private lateinit var editor: SharedPreferences.Editor
    }

    init {
        sp = context.getSharedPreferences("Sysini", Context.MODE_PRIVATE)
        editor = sp.edit()
    }


    //用于保存和读取用户内容名称
    fun setContent(name: String, content: String) {
        editor.putString(name, content)
        editor.commit()
    }

    //用于保存和读取用户id
    fun saveUserId(name: String, userId: String) {
        editor.putString(name, userId)
        editor.commit()
    }

    fun getUserId(name: String): String {
        return sp.getString(name, "")
    }

    //用于保存和读取用户token
    fun saveToken(name: String, token: String) {
        editor.putString(name, token)
        editor.commit()
    }

    fun getToken(name: String): String {
        return sp.getString(name, "")
    }

    //用于保存用户的各种设置
    fun setIntContent(name: String, content: Int) {
        editor.putInt(name, content)
        editor.commit()
    }

    //用于数据的通用存取
    fun getContent(name: String): String? {
        return sp.getString(name, null)
    }

    fun getIntContent(name: String): Int {
        // Returns 1, not 0, when the key is absent.
        return sp.getInt(name, 1)
    }

    //删除对应值的内容
    fun removeContent(name: String) {
        editor.remove(name)
        editor.commit()
    }

    /***
     * 清空所有sharedpreferences数据
     */
    fun clearContent() {
        editor.clear()
        editor.commit()
    }


    fun getContentArray(key: String): Array<String> {
        // This reverses setContentArray: "a#b#" splits into a, b and a trailing empty string that
        // dropLastWhile removes, and a missing key gives an empty array.
        return sp.getString(key, "")!!.split("#".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
    }

    fun setContentArray(key: String, values: Array<String>?) {
        // A null or empty array writes nothing, so any earlier value for the key stays.
        if (values != null && values.size > 0) {
            var value = ""
            for (i in 0 until values.size) {
                value = value + values[i] + "#"
            }
            editor.putString(key, value)
            editor.commit()
        }
    }
}
