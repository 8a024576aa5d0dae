// Stand-in for AndroidAutoSize's AutoSizeConfig (not served by any registry): the design size,
// the screen size and the switches the adaptation uses.
package com.oblarix.sdk.library.autosize;

import android.app.Application;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class AutoSizeConfig {

    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    private Application application;
    /**
     * Unlike AndroidAutoSize, which reads the design size from the manifest's meta-data when it
     * initialises, this stub starts both design sizes at 0, so convert changes nothing until one
     * of them is set.
     */
    private int designWidthInDp;
    private int designHeightInDp;
    private int screenWidth;
    private int screenHeight;
    private boolean baseOnWidth = true;
    private boolean customFragment;
    private boolean excludeFontScale;
    private boolean vertical;
    private AutoAdaptStrategy autoAdaptStrategy = new DefaultAutoAdaptStrategy();
    private onAdaptListener onAdaptListener;
    private final UnitsManager unitsManager = new UnitsManager();

    private AutoSizeConfig() {
    }

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    void setApplication(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Applies the current settings to the application's resources again, after they changed.
     */
    public void restart() {
        if (application != null) {
            AutoSizeCompat.autoConvertDensityOfGlobal(application.getResources());
        }
    }

    public AutoSizeConfig setDesignWidthInDp(int designWidthInDp) {
        this.designWidthInDp = designWidthInDp;
        return this;
    }

    public AutoSizeConfig setDesignHeightInDp(int designHeightInDp) {
        this.designHeightInDp = designHeightInDp;
        return this;
    }

    public int getDesignWidthInDp() {
        return designWidthInDp;
    }

    public int getDesignHeightInDp() {
        return designHeightInDp;
    }

    public AutoSizeConfig setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
        return this;
    }

    public AutoSizeConfig setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
        return this;
    }

    /**
     * The set width, else the device's; in portrait ({@link #setVertical}) the shorter side.
     */
    public int getScreenWidth() {
        int w = screenWidth > 0 ? screenWidth : systemMetrics().widthPixels;
        int h = screenHeight > 0 ? screenHeight : systemMetrics().heightPixels;
        return vertical ? Math.min(w, h) : Math.max(w, h);
    }

    public int getScreenHeight() {
        int w = screenWidth > 0 ? screenWidth : systemMetrics().widthPixels;
        int h = screenHeight > 0 ? screenHeight : systemMetrics().heightPixels;
        return vertical ? Math.max(w, h) : Math.min(w, h);
    }

    public AutoSizeConfig setVertical(boolean vertical) {
        this.vertical = vertical;
        return this;
    }

    public AutoSizeConfig setBaseOnWidth(boolean baseOnWidth) {
        this.baseOnWidth = baseOnWidth;
        return this;
    }

    public boolean isBaseOnWidth() {
        return baseOnWidth;
    }

    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        this.customFragment = customFragment;
        return this;
    }

    public boolean isCustomFragment() {
        return customFragment;
    }

    public AutoSizeConfig setExcludeFontScale(boolean excludeFontScale) {
        this.excludeFontScale = excludeFontScale;
        return this;
    }

    public boolean isExcludeFontScale() {
        return excludeFontScale;
    }

    public AutoSizeConfig setAutoAdaptStrategy(AutoAdaptStrategy autoAdaptStrategy) {
        this.autoAdaptStrategy = autoAdaptStrategy;
        return this;
    }

    public AutoAdaptStrategy getAutoAdaptStrategy() {
        return autoAdaptStrategy;
    }

    public AutoSizeConfig setOnAdaptListener(onAdaptListener onAdaptListener) {
        this.onAdaptListener = onAdaptListener;
        return this;
    }

    public onAdaptListener getOnAdaptListener() {
        return onAdaptListener;
    }

    public UnitsManager getUnitsManager() {
        return unitsManager;
    }

    static DisplayMetrics systemMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }
}
