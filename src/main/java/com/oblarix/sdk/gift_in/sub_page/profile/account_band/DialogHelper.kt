package com.oblarix.sdk.gift_in.sub_page.profile.account_band

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Window set-up shared by the SDK's DialogFragments.
 */
object DialogHelper {

    /**
     * The dialog fills the screen over a transparent background, so a tap beside its card reaches
     * the root view, and the system bars stay hidden as in the game.
     */
    fun setDialogTheme(window: Window?) {
        window ?: return
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.decorView.setPadding(0, 0, 0, 0)
        WindowCompat.getInsetsController(window, window.decorView)?.run {
            hide(WindowInsetsCompat.Type.systemBars())
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }
}
