/*
 * Singleton wrapper that stores string and boolean values in utilcode's default SPUtils
 * preferences. The holder class creates the instance the first time getInstance runs.
 */
package com.oblarix.core.utils;

import com.blankj.utilcode.util.SPUtils;

public final class SpUtils {


    public static SpUtils getInstance() {
        return JPlayPreferenceHolder.mInstance;
    }

    private static class JPlayPreferenceHolder {
        private static final SpUtils mInstance = new SpUtils();
    }

    /**
     * Empty, so nothing has to be called before the other methods.
     */
    public void init() {

    }

    public  void addCustomAppProfile(String key, String value) {
        SPUtils.getInstance().put(key, value);
    }

    public  String getCustomAppProfile(String key) {
        // A missing key reads as an empty string, which callers such as generateUUID test with
        // TextUtils.isEmpty.
        return SPUtils.getInstance().getString(key,"");
    }

    public boolean getAppFlag(String key, boolean defaultValue) {
        return SPUtils.getInstance().getBoolean(key,defaultValue);
    }

    public void setAppFlag(String key, boolean value) {
        SPUtils.getInstance().put(key, value);
    }

}
