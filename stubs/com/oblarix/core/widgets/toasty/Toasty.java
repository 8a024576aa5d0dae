// Stand-in for Toasty (not served by any registry): info and normal toasts drawn from
// tins_core_tins_toast_layout, coloured by Toasty.Config.
package com.oblarix.core.widgets.toasty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.oblarix.sdk.R;

/**
 * Builds toasts but never shows them, so callers must call show() on the result. Each toast
 * inflates tins_core_tins_toast_layout, gets a 24dp rounded background and, for info, an icon
 * tinted with the text colour when tintIcon is on. Tint, queueing, RTL and info colours come from
 * statics that Config.apply() copies in. This stub offers only info and normal, unlike Toasty,
 * which also has error, success and warning toasts.
 */
public final class Toasty {

    private static final int NORMAL_BG = 0xFF353A3E;
    private static final int NORMAL_TEXT = 0xFFFFFFFF;

    private static boolean tintIcon = true;
    private static boolean allowQueue = true;
    private static boolean isRTL = false;
    @ColorRes private static int infoTextColor = 0;
    @ColorRes private static int infoBgColor = 0;

    private static Toast lastToast = null;

    private Toasty() {
    }

    public static Toast info(Context context, CharSequence message) {
        return info(context, message, Toast.LENGTH_SHORT, true, -1, 0, 0);
    }

    /**
     * gravity -1 keeps the system position of the toast.
     */
    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon,
                             int gravity, int xOffset, int yOffset) {
        int text = infoTextColor != 0 ? ContextCompat.getColor(context, infoTextColor) : NORMAL_TEXT;
        int bg = infoBgColor != 0 ? ContextCompat.getColor(context, infoBgColor) : 0xFF2196F3;
        return custom(context, message, withIcon, text, bg, duration, gravity, xOffset, yOffset);
    }

    public static Toast normal(Context context, CharSequence message) {
        return custom(context, message, false, NORMAL_TEXT, NORMAL_BG, Toast.LENGTH_SHORT, -1, 0, 0);
    }

    @SuppressLint("ShowToast")
    private static Toast custom(Context context, CharSequence message, boolean withIcon, int textColor,
                                int bgColor, int duration, int gravity, int xOffset, int yOffset) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Toast toast = Toast.makeText(app, "", duration);
        View layout = LayoutInflater.from(app).inflate(R.layout.tins_core_tins_toast_layout, null);
        TextView text = layout.findViewById(R.id.toast_text);

        GradientDrawable frame = new GradientDrawable();
        frame.setColor(bgColor);
        frame.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                app.getResources().getDisplayMetrics()));
        layout.findViewById(R.id.toast_root).setBackground(frame);

        if (withIcon) {
            Drawable icon = ContextCompat.getDrawable(app, R.drawable.tins_core_tins_toast_info);
            if (icon != null && tintIcon) {
                icon = icon.mutate();
                icon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            }
            text.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
        }
        text.setText(message);
        text.setTextColor(textColor);
        if (isRTL) {
            layout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        toast.setView(layout);
        if (gravity != -1) {
            toast.setGravity(gravity, xOffset, yOffset);
        }
        if (!allowQueue) {
            if (lastToast != null) {
                lastToast.cancel();
            }
            lastToast = toast;
        }
        return toast;
    }

    public static class Config {
        private boolean tintIcon = Toasty.tintIcon;
        private boolean allowQueue = Toasty.allowQueue;
        private boolean isRTL = Toasty.isRTL;
        @ColorRes private int infoTextColor = Toasty.infoTextColor;
        @ColorRes private int infoBgColor = Toasty.infoBgColor;

        private Config() {
        }

        public static Config getInstance() {
            return new Config();
        }

        public Config tintIcon(boolean tintIcon) {
            this.tintIcon = tintIcon;
            return this;
        }

        public Config allowQueue(boolean allowQueue) {
            this.allowQueue = allowQueue;
            return this;
        }

        public Config setRTL(boolean isRTL) {
            this.isRTL = isRTL;
            return this;
        }

        public Config setInfoTextColor(@ColorRes int infoTextColor) {
            this.infoTextColor = infoTextColor;
            return this;
        }

        public Config setInfoBgtColor(@ColorRes int infoBgColor) {
            this.infoBgColor = infoBgColor;
            return this;
        }

        public void apply() {
            Toasty.tintIcon = tintIcon;
            Toasty.allowQueue = allowQueue;
            Toasty.isRTL = isRTL;
            Toasty.infoTextColor = infoTextColor;
            Toasty.infoBgColor = infoBgColor;
        }
    }
}
