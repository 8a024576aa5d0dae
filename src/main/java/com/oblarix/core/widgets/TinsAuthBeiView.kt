/*
 * A variant of the background view that center-crops its image and loads the config's
 * sdkBackGround URL instead of gameBackground.
 */
package com.oblarix.core.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.oblarix.core.utils.GameConfigHolder
import com.oblarix.core.utils.netUrl
import com.oblarix.sdk.R

class TinsAuthBeiView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : TinsBegView(context, attrs, defStyle) {


    companion object {
        private const val TAG = "mLogInBgView"
    }


    override fun onGameBackground() {
        val mBgImageView = findViewById<ImageView>(R.id.mBgImageView)
        mBgImageView.scaleType = ImageView.ScaleType.CENTER_CROP
        mLoadingIcon.visibility = View.VISIBLE
        val config = GameConfigHolder.instance.config
        if (config != null) {
            mLoadingIcon.visibility = GONE
            // No loader callback is passed, so mIsLoadImg and mIsErrorImg stay false, and every
            // attach, inflate finish or true broadcast loads the image again.
            mBgImageView?.apply {
                netUrl(config.sdkBackGround ?: "")
            } ?: return
        }
    }

}
