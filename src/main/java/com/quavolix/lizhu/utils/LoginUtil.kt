/*
 * Keeps the signed-in user's session in two places, the in-memory fields on BaseApplication and
 * the values persisted through ShareUtil. login fills both and logout resets both to empty strings
 * and zeros.
 */
package com.quavolix.lizhu.utils

import android.content.Context

import com.quavolix.BaseApplication

object LoginUtil {
    fun login(context: Context, userId: String, token: String, avatar: String,
              userNick: String, userType: Int, companyStatus: Int, personalStatus: Int) {
        // The stored avatar is the given path appended to a fixed URL prefix.
        val fixedAvatar = "http://app.example/public$avatar"
        BaseApplication.setToken(token)
        BaseApplication.setUserId(userId)
        BaseApplication.setAvatar(fixedAvatar)
        BaseApplication.setUserNick(userNick)
        BaseApplication.setUserType(userType)
        BaseApplication.setCompanyStatus(companyStatus)
        BaseApplication.setPersonalStatus(personalStatus)
        val share = ShareUtil(context)
        // Only the id, type, both status values and the token are persisted; avatar and nickname
        // live only in BaseApplication.
        share.saveUserId("user_id", userId)
        share.setIntContent("user_type", userType)
        share.setIntContent("company_status", companyStatus)
        share.setIntContent("personal_status", personalStatus)
        share.saveToken("token", token)
    }

    fun logout(context: Context) {
        val share = ShareUtil(context)
        // The user id is cleared through saveToken under the same user_id key that login wrote
        // with saveUserId.
        share.saveToken("user_id", "")
        share.saveToken("token", "")
        share.setIntContent("user_type", 0)
        share.setIntContent("company_status", 0)
        share.setIntContent("personal_status", 0)
        BaseApplication.setUserId("")
        BaseApplication.setToken("")
        BaseApplication.setAvatar("")
        BaseApplication.setUserNick("")
        BaseApplication.setUserType(0)
        BaseApplication.setCompanyStatus(0)
        BaseApplication.setPersonalStatus(0)
    }
}
