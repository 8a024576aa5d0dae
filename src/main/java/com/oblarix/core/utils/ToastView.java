/*
 * Shows Toasty toasts on an Activity or Context, and skips the call when the target is null or the
 * message is empty. toastInfo throttles its toasts through one static timestamp shared by all of
 * its callers. The other methods show a toast on every call, each in its own style.
 */
package com.oblarix.core.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.oblarix.core.widgets.toasty.Toasty;

public class ToastView {

    /**
     * Milliseconds of the last toast shown by toastInfo; it starts at 0, so the first call always
     * shows.
     */
    private static long mTime;


    /**
     * Shows an info toast, at most once every two seconds.
     */
    public static void toastInfo(Context context, String message) {

        if (context != null && !TextUtils.isEmpty(message)) {
            long currentTime = System.currentTimeMillis();
            // Example: after a toast at 10000 ms, a call at 11500 is dropped and one at 12001
            // shows; a dropped message is not queued.
            if (currentTime - mTime > 2000) {
                Toasty.info(context, message).show();
                mTime = currentTime;
            }
        }
    }

    public static void toastUserInfo(Activity activity, String msg) {
        if (activity != null && !TextUtils.isEmpty(msg)) {
            Toasty.info(activity, msg, Toast.LENGTH_SHORT, true, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 10).show();
        }
    }

    public static void toastHint(Activity activity, String msg) {
        if (activity != null && !TextUtils.isEmpty(msg)) {
            Toasty.info(activity, msg).show();
        }
    }

    public static void toastHintVip(Activity activity, String msg) {
        if (activity != null && !TextUtils.isEmpty(msg)) {
            Toasty.normal(activity, msg).show();
        }
    }


}
