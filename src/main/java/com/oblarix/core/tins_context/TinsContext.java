/*
 * Lazily obtains the process Application by reflection on android.app.ActivityThread and caches it
 * in a static field for later calls. Before that lookup it reflectively sets the hidden
 * mHiddenApiWarningShown flag on the current ActivityThread, so the framework treats that warning
 * as already shown. Each reflective block catches and prints its own exceptions, so a failure
 * yields null instead of a throw.
 */
package com.oblarix.core.tins_context;

import android.app.Application;

import com.blankj.utilcode.util.ReflectUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TinsContext {
    private static Application jinContext;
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
            // currentActivityThread is static, so it is invoked with a null receiver; the instance
            // it returns is the target of the flag write.
            Object currentActivityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(currentActivityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Application getContext(){
        // A failed lookup leaves the field null, so the next call repeats the whole reflective
        // sequence, including the warning-flag step.
        if (jinContext == null){
            try {
                closeAndroidPDialog();
                Class<?> cls = Class.forName("android.app.ActivityThread");
                Method m = cls.getMethod("currentApplication");
                jinContext = (Application) m.invoke(null, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jinContext;
    }
}
