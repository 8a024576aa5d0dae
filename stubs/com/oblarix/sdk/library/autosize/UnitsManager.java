// Stand-in for AndroidAutoSize's UnitsManager (not served by any registry): which units the
// adaptation rewrites, dp (density) and sp (scaledDensity).
package com.oblarix.sdk.library.autosize;

public class UnitsManager {

    private boolean supportDP = true;
    private boolean supportSP = true;

    public UnitsManager setSupportDP(boolean supportDP) {
        this.supportDP = supportDP;
        return this;
    }

    public UnitsManager setSupportSP(boolean supportSP) {
        this.supportSP = supportSP;
        return this;
    }

    public boolean isSupportDP() {
        return supportDP;
    }

    public boolean isSupportSP() {
        return supportSP;
    }
}
