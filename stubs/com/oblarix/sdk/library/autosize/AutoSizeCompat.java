// Stand-in for AndroidAutoSize's AutoSizeCompat (not served by any registry): adapts a given
// Resources to the global design size.
package com.oblarix.sdk.library.autosize;

import android.content.res.Resources;

public final class AutoSizeCompat {

    private AutoSizeCompat() {
    }

    public static void autoConvertDensityOfGlobal(Resources resources) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        boolean baseOnWidth = config.isBaseOnWidth();
        int sizeInDp = baseOnWidth ? config.getDesignWidthInDp() : config.getDesignHeightInDp();
        AutoSize.convert(resources, sizeInDp, baseOnWidth);
    }
}
