// Stand-in for AndroidAutoSize's onAdaptListener (not served by any registry): told before and
// after each page is adapted, and when the configuration changes.
package com.oblarix.sdk.library.autosize;

import android.app.Activity;
import android.content.res.Configuration;

public interface onAdaptListener {

    void onAdaptBefore(Object target, Activity activity);

    void onAdaptAfter(Object target, Activity activity);

    void onConfigurationChanged(Configuration newConfig);
}
