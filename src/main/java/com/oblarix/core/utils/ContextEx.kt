/*
 * Puts an AppCompatActivity into immersive full screen: ImmersionBar first makes the bars
 * transparent, then the insets controller hides the status and navigation bars, then the action
 * bar is hidden. Any other Context is left unchanged.
 */
package com.oblarix.core.utils

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.gyf.immersionbar.ImmersionBar

fun Context.hideSysUI() {
    if (this is AppCompatActivity) {
        ImmersionBar.with(this, false)!!.apply {
            transparentBar()
            fullScreen(true) //有导航栏的情况下，activity全屏显示，也就是activity最下面被导航栏覆盖，不写默认非全屏
            autoDarkModeEnable(true) //自动状态栏字体和导航栏图标变色，必须指定状态栏颜色和导航栏颜色才可以自动变色哦
            init()
        }

        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        // If the controller is null, the bars stay as ImmersionBar set them.
        windowInsetsController?.run {
            //隐藏状态栏和导航栏
            hide(WindowInsetsCompat.Type.statusBars())
            hide(WindowInsetsCompat.Type.navigationBars())
            //设置导航栏 和状态栏中的文字、图标的颜色 为白色,这样样在黑色背景上显示比较适合
            isAppearanceLightNavigationBars = false
            isAppearanceLightStatusBars = false
            // Hidden bars show briefly after an edge swipe, then hide again.
            systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }

        supportActionBar?.hide()
    }
}
