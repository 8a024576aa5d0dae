// Stand-in for AndroidAutoSize's AutoSize (not served by any registry): rewrites the density so
// that the design size in dp fills the screen, for each activity (and fragment, with
// setCustomFragment) as it is created.
package com.oblarix.sdk.library.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public final class AutoSize {

    private static boolean initialized;

    private AutoSize() {
    }

    /**
     * Every process that shows pages calls this; it initialises once per process.
     */
    public static void initCompatMultiProcess(Context context) {
        checkAndInit(context);
    }

    public static synchronized void checkAndInit(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        Application app = (Application) context.getApplicationContext();
        AutoSizeConfig.getInstance().setApplication(app);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
                if (AutoSizeConfig.getInstance().isCustomFragment() && activity instanceof FragmentActivity) {
                    ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                            new FragmentManager.FragmentLifecycleCallbacks() {
                                @Override
                                public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, Bundle state) {
                                    adapt(f, activity);
                                }
                            }, true);
                }
                adapt(activity, activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                adapt(activity, activity);
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
        app.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(@NonNull Configuration newConfig) {
                onAdaptListener listener = AutoSizeConfig.getInstance().getOnAdaptListener();
                if (listener != null) {
                    listener.onConfigurationChanged(newConfig);
                }
            }

            @Override
            public void onLowMemory() {
            }
        });
    }

    private static void adapt(Object target, Activity activity) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        onAdaptListener listener = config.getOnAdaptListener();
        if (listener != null) {
            listener.onAdaptBefore(target, activity);
        }
        if (config.getAutoAdaptStrategy() != null) {
            config.getAutoAdaptStrategy().applyAdapt(target, activity);
        }
        if (listener != null) {
            listener.onAdaptAfter(target, activity);
        }
    }

    public static void autoConvertDensityOfGlobal(Activity activity) {
        AutoSizeCompat.autoConvertDensityOfGlobal(activity.getResources());
    }

    public static void autoConvertDensity(Activity activity, float sizeInDp, boolean isBaseOnWidth) {
        convert(activity.getResources(), sizeInDp, isBaseOnWidth);
    }

    /**
     * density = screen side in px / design side in dp, on the given resources and the
     * application's; a design size of 0 (not configured) leaves them as they are.
     */
    static void convert(Resources resources, float sizeInDp, boolean isBaseOnWidth) {
        if (sizeInDp <= 0) {
            return;
        }
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        DisplayMetrics system = AutoSizeConfig.systemMetrics();
        int screen = isBaseOnWidth ? config.getScreenWidth() : config.getScreenHeight();
        float density = screen / sizeInDp;
        float fontScale = config.isExcludeFontScale() ? 1f : system.scaledDensity / system.density;
        apply(resources.getDisplayMetrics(), density, fontScale, config.getUnitsManager());
        Application app = config.getApplication();
        if (app != null && app.getResources() != resources) {
            apply(app.getResources().getDisplayMetrics(), density, fontScale, config.getUnitsManager());
        }
    }

    private static void apply(DisplayMetrics metrics, float density, float fontScale, UnitsManager units) {
        // This stub rewrites only density, densityDpi and scaledDensity, whereas AndroidAutoSize
        // also rewrites xdpi when its pt, in or mm subunits are enabled.
        if (units.isSupportDP()) {
            metrics.density = density;
            metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        }
        if (units.isSupportSP()) {
            metrics.scaledDensity = density * fontScale;
        }
    }
}
