// Stand-in for AndroidAutoSize's CustomAdapt (not served by any registry): a page that adapts by
// its own design size instead of the global one.
package com.oblarix.sdk.library.autosize.internal;

public interface CustomAdapt {

    boolean isBaseOnWidth();

    /**
     * The design width (or height, when not based on width) in dp.
     */
    float getSizeInDp();
}
