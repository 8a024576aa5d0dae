/*
 * Single shared holder of channel and device checks. The channel checks read the game channel from
 * AppInfo using the Tingle context and compare it case-sensitively with fixed names. The emulator
 * check returns a stored constant.
 */
package com.oblarix.sdk.utils;

import com.oblarix.core.utils.AppInfo;
import com.oblarix.sdk.tingle.Tingle;

public class HttpImpl {

    public boolean isShowHintUserInfo = false;
    /**
     * 是否模拟器
     */
    private final int isOnEmulator = -1;

    private HttpImpl() {
        super();
    }

    public static HttpImpl getInstance() {
        return LazyHolder.INSTANCE;
    }

    public boolean isAndroidChanel() {
        // Calling equals on the literal means a null channel returns false instead of throwing.
        return "android".equals(AppInfo.gameChannel(Tingle.getContext()));
    }

    /**
     * The field is final and set to -1, so every call returns -1.
     */
    public int isEmulator() {
        return isOnEmulator;
    }

    public boolean isGoogleChanel() {
        return "Google".equals(AppInfo.gameChannel(Tingle.getContext()));
    }

    private static class LazyHolder {
        private static final HttpImpl INSTANCE = new HttpImpl();
    }
}
