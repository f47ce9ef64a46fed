/*
 * Login and profile-completeness checks against the user cached in SqliteStore. Being logged in
 * needs both a uid in SdkPreferences and a cached user record. isProfileComplete checks the
 * username before the profile picture, shows a toast and returns false when either is empty, and
 * returns true when there is no cached user.
 */
package com.dravario.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.dravario.response.UserShowResult;
import com.dravario.utils.sqlite.SqliteStore;
import com.dravario.utils.sqlite.SdkPreferences;

/**
 * 用于检测用户的个人信息是否完整
 */
public class UserProfileChecker {

    /**
     * 判断用户是否已登录
     */
    public static boolean isUserLoggedIn(Context context){
        return SdkPreferences.getUid(context) != null && SqliteStore.INSTANCE.getThisUser(context) != null;
    }

    public static boolean isProfileComplete(Context context){
        UserShowResult user = SqliteStore.INSTANCE.getThisUser(context);

        if (user != null) {
            String name = user.username;
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(context, "请先补全个人信息", 2).show();
                return false;
            }
            String displayPhoto = user.user_profile_pic;
            if (TextUtils.isEmpty(displayPhoto)) {
                Toast.makeText(context, "请先补全个人信息", 2).show();
                return false;
            }
        }
        return true;
    }
}
