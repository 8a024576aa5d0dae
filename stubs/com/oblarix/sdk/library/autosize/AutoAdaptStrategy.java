// Stand-in for AndroidAutoSize's AutoAdaptStrategy (not served by any registry): how a page that
// is being created gets its density adapted.
package com.oblarix.sdk.library.autosize;

import android.app.Activity;

public interface AutoAdaptStrategy {

    void applyAdapt(Object target, Activity activity);
}
