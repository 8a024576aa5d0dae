/*
 * Returns app configuration strings read from the running app's manifest meta-data, plus the app's
 * own version name, label and package name, all through the utilcode helpers. No method uses its
 * Context parameter, because the helpers are called without one.
 */
package com.oblarix.core.utils;

import android.content.Context;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.MetaDataUtils;

public class AppInfo {


    /**
     * 游戏或SDK的App ID
     */
    public static String gameId(Context ctx) {
        return MetaDataUtils.getMetaDataInApp("GameID");
    }
    /**
     * 游戏或SDK的App Key
     */
    public static String gameKey(Context ctx) {
        return MetaDataUtils.getMetaDataInApp("GameKey");
    }

    /**
     * LINE App ID
     */
    public static String lineAppId(Context ctx) {
        return MetaDataUtils.getMetaDataInApp("LineAppId");
    }

    /**
     * 游戏的版本
     */
    public static String gameVersion(Context ctx) {
        // Keys are matched exactly, case included, so the manifest entry must be named
        // july_GAME_VERSION.
        return MetaDataUtils.getMetaDataInApp("july_GAME_VERSION");
    }

    /**
     * 当前APP的channel
     */
    public static String gameChannel(Context ctx) {
        return MetaDataUtils.getMetaDataInApp("july_CHANNEL");
    }

    public static String boxPackageName(Context ctx){
        return MetaDataUtils.getMetaDataInApp("BoxPackageName");
    }

    /**
     * Returns the BaseUrl meta-data entry exactly as stored, with no decoding done here.
     */
    public static String baseUrlCrypt(Context ctx){
        return MetaDataUtils.getMetaDataInApp("BaseUrl");
    }


    /**
     * 当前APP的版本
     */
    public static String getAppVersionName(Context ctx) {
        return AppUtils.getAppVersionName();
    }

    /**
     * 当前APP的名称
     */
    public static String getAppName(Context ctx) {
        return AppUtils.getAppName();
    }

    /**
     * 当前APP的包名
     */
    public static String getPackageName(Context ctx) {
        return AppUtils.getAppPackageName();
    }


}
