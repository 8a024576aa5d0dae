/*
 * Wraps one disk cache named "ACache" behind a lazily created, process-wide instance. Size, clear
 * and string or drawable reads and writes all pass straight through to CacheDiskUtils.
 */
package com.oblarix.core.buffered;

import android.graphics.drawable.Drawable;

import com.blankj.utilcode.util.CacheDiskUtils;

/**
 * 数据缓存类
 */
public class ACache {

    private final CacheDiskUtils mCacheDiskUtils;

    private ACache() {
        mCacheDiskUtils = CacheDiskUtils.getInstance("ACache");
    }

    public static ACache get() {
        // The holder class is initialized on first access, so the instance is built once, with
        // thread safety from the JVM's class-initialization rules.
        return ACacheHolder.mInstance;
    }

    /**
     * @return cache size
     */
    public long cacheSize() {
        return mCacheDiskUtils.getCacheSize();
    }

    public void clear() {
        mCacheDiskUtils.clear();
    }

    /**
     * @return String value
     */
    public String getAsString(String key) {
        // A missing key yields the empty string rather than null.
        return mCacheDiskUtils.getString(key, "");
    }

    public Drawable getDrawable(String key) {
        return mCacheDiskUtils.getDrawable(key);
    }

    public void put(String key, Drawable drawable) {
        mCacheDiskUtils.put(key, drawable);
    }

    public void put(String key, String value) {
        mCacheDiskUtils.put(key, value);
    }

    private static class ACacheHolder {
        private static final ACache mInstance = new ACache();
    }
}
