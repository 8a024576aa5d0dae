// Stand-in for AndroidAutoSize's DefaultAutoAdaptStrategy (not served by any registry): a
// CustomAdapt page adapts by its own design size, any other page by the global one.
package com.oblarix.sdk.library.autosize;

import android.app.Activity;

import com.oblarix.sdk.library.autosize.internal.CustomAdapt;

public class DefaultAutoAdaptStrategy implements AutoAdaptStrategy {

    @Override
    public void applyAdapt(Object target, Activity activity) {
        if (target instanceof CustomAdapt) {
            CustomAdapt adapt = (CustomAdapt) target;
            AutoSize.autoConvertDensity(activity, adapt.getSizeInDp(), adapt.isBaseOnWidth());
        } else {
            AutoSize.autoConvertDensityOfGlobal(activity);
        }
    }
}
