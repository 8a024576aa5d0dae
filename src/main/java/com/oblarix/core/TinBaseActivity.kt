/*
 * Provides a base activity that keeps text from following the system font-size setting and adapts
 * screen density by width, using the `g_base_screen_width` integer resource as the design width.
 * `getResources` resets the font scale each time it is called and converts the global density only
 * on the main thread. `onCreate` sets the soft-input mode and converts density once the window
 * exists. `onResume` hides the system UI each time the activity comes to the front.
 */
package com.oblarix.core

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.Looper
import android.view.WindowManager

import com.oblarix.core.tins_context.TinsContext
import com.oblarix.core.utils.hideSysUI
import com.oblarix.sdk.R
import com.oblarix.sdk.library.autosize.AutoSizeCompat
import com.oblarix.sdk.library.autosize.AutoSizeConfig
import com.oblarix.sdk.library.autosize.internal.CustomAdapt

open class TinBaseActivity : SupportTinActivity(), CustomAdapt {

    private fun hideSysUIs() {
        hideSysUI()
    }

    override fun getResources(): Resources {
        val resources = super.getResources()
        // Any font scale other than 1 is reset on the shared Resources object, so every later
        // caller sees scale 1 whatever the user chose in system settings.
        if (resources.configuration.fontScale != 1f) {
            val newConfig = Configuration()
            newConfig.fontScale = 1f
            resources.updateConfiguration(newConfig, resources.displayMetrics)
        }
        AutoSizeConfig.getInstance().screenWidth
        AutoSizeConfig.getInstance().screenHeight
        //只在主线程中适配全局密度
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Converting the global density only on the main thread stops background callers of
            // getResources from changing density while views are being drawn.
            AutoSizeCompat.autoConvertDensityOfGlobal(resources)
        }
        return resources
    }
    override fun isBaseOnWidth(): Boolean {
        return true
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Configuration changes get the same font-scale rule before the framework sees them;
        // otherwise a font-size change while running would come back in.
        if (newConfig.fontScale != 1f)
            newConfig.fontScale = 1f
        super.onConfigurationChanged(newConfig)
    }


    override fun getSizeInDp(): Float {
        // The design width comes from an integer resource; a value of 360 gives 360f here.
        return 1f * TinsContext.getContext().getResources().getInteger(R.integer.g_base_screen_width)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        AutoSizeCompat.autoConvertDensityOfGlobal(resources)
    }
    override fun onResume() {
        super.onResume()
        hideSysUIs()
    }
}
