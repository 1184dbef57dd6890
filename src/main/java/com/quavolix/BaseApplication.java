package com.quavolix;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * The app's Application. Holds the logged-in user as static state, read and written from
 * everywhere both as fields (BaseApplication.userId) and through the static setters.
 * Strings start as "" so callers can use them without null checks.
 */
public class BaseApplication extends Application {

    public static BaseApplication application;

    public static String userId = "";
    public static String token = "";
    public static String userNick = "";
    public static String avatar = "";
    public static String inviteCode = "";
    public static String FILE_DIR = "";

    public static int userType;
    public static int companyStatus;
    public static int personalStatus;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        FILE_DIR = getFilesDir().getAbsolutePath() + File.separator;
        restoreUser();
    }

    /**
     * Restores the session that LoginUtil.login stored in "Sysini", so a login survives a restart.
     * The ints are read with default 0 here: ShareUtil.getIntContent defaults to 1 ("verified").
     * The nick is only restored for a logged-in user, since logout does not clear it.
     */
    private void restoreUser() {
        SharedPreferences sp = getSharedPreferences("Sysini", Context.MODE_PRIVATE);
        userId = sp.getString("user_id", "");
        token = sp.getString("token", "");
        userType = sp.getInt("user_type", 0);
        companyStatus = sp.getInt("company_status", 0);
        personalStatus = sp.getInt("personal_status", 0);
        if (userId.length() > 0) {
            userNick = sp.getString("user_nickname", "");
        }
    }

    public static BaseApplication getApplication() {
        return application;
    }

    public static String getUserNick() {
        return userNick;
    }

    public static void setUserId(String userId) {
        BaseApplication.userId = userId;
    }

    public static void setToken(String token) {
        BaseApplication.token = token;
    }

    public static void setUserNick(String userNick) {
        BaseApplication.userNick = userNick;
    }

    public static void setAvatar(String avatar) {
        BaseApplication.avatar = avatar;
    }

    public static void setUserType(int userType) {
        BaseApplication.userType = userType;
    }

    public static void setCompanyStatus(int companyStatus) {
        BaseApplication.companyStatus = companyStatus;
    }

    public static void setPersonalStatus(int personalStatus) {
        BaseApplication.personalStatus = personalStatus;
    }
}
