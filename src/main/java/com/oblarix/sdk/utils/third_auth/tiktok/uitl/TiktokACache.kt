/*
 * Keeps short-lived strings in a disk cache named after the app's package, reached through one
 * instance that is created on first use.
 */
package com.oblarix.sdk.utils.third_auth.tiktok.uitl

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.CacheDiskUtils

class TiktokACache private constructor() {

    private val mCacheDiskUtils = CacheDiskUtils.getInstance(AppUtils.getAppPackageName() + "_TiktokACache")

    companion object {

        private var mInstance: TiktokACache? = null
            get() {
                return field ?: TiktokACache().also { field = it }
            }

        fun getInstance(): TiktokACache = mInstance as TiktokACache
    }

    /**
     * Returns an empty string when the key is absent or its entry has expired.
     */
    fun getAsString(key: String): String = mCacheDiskUtils.getString(key, "") as String

    /**
     * saveTime is in seconds, so entries last one minute unless told otherwise.
     */
    fun put(key: String?, value: String, saveTime: Int = 60) {
        mCacheDiskUtils.put(key ?: "", value, saveTime)
    }

}
