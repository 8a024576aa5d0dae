/*
 * Lazily obtains the process's Application by reflectively calling the framework ActivityThread's
 * currentApplication, and caches it in a static field so code without a Context can reach one.
 * Before the first lookup, closeAndroidPDialog reflectively sets the current ActivityThread's
 * mHiddenApiWarningShown flag to true. Every reflective failure is printed and swallowed, never
 * thrown.
 */
package com.oblarix.sdk.album.global;

import android.app.Application;

import com.blankj.utilcode.util.ReflectUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AlbumAppGlobals {
    private static Application sApplication;

    private static void closeAndroidPDialog() {
        try {
            Class<?> aClass = ReflectUtils.reflect("android.content.pm.PackageParser$Package").get();
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class<?> cls = ReflectUtils.reflect("android.app.ActivityThread").get();
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Application getContext() {
        // The cache is filled only when the lookup returns an Application, so while it fails or
        // yields null, each call repeats the reflection and returns null.
        if (sApplication == null) {
            try {
                closeAndroidPDialog();
                sApplication = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sApplication;
    }

}
