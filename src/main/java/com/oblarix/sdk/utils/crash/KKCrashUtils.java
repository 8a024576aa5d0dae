package com.oblarix.sdk.utils.crash;

import android.app.Application;
import android.util.Log;

import com.oblarix.sdk.utils.KKUtil;

/**
 * Keeps the stack trace of an uncaught exception (KKUtil.saveCrash) so that the next start sends it
 * to /error, then hands the exception on to the handler that was installed before.
 */
public class KKCrashUtils implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private boolean isInit;

    private KKCrashUtils() {
    }

    public static KKCrashUtils getInstance() {
        return LazyHolder.INSTANCE;
    }

    public synchronized void init(Application application) {
        if (isInit) {
            return;
        }
        isInit = true;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            KKUtil.saveCrash(Log.getStackTraceString(throwable));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        }
    }

    private static class LazyHolder {
        private static final KKCrashUtils INSTANCE = new KKCrashUtils();
    }
}
