/*
 * Shows a background image whose URL comes from the shared game config, with a loading icon shown
 * while the config is absent. A load is attempted when inflation finishes and on attach. If the
 * config is not there yet, a callback registered under TAG retries once a true Boolean is
 * broadcast, and detaching removes that callback. The flags set by the image loader stop further
 * attempts after one success or one failure.
 */
package com.oblarix.core.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.oblarix.core.utils.GameConfigHolder
import com.oblarix.core.utils.ImgLoaderCallback
import com.oblarix.core.utils.inflate
import com.oblarix.core.utils.netUrl
import com.oblarix.core.utils.callback.CallbackManager
import com.oblarix.sdk.R

/**
 * 背景控件
 **/
open class TinsBegView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    companion object {
        const val TAG = "BgView"
    }

    protected val mLoadingIcon: LoadingIcon

    /**
     * Set by the loader callback; nothing resets them, so once either is true, gameBackgroundImage
     * does nothing for the rest of this view's life.
     */
    protected var mIsLoadImg = false
    protected var mIsErrorImg = false

    init {
        inflate(R.layout.tins_core_tins_bg_layout_1, true)
        mLoadingIcon = findViewById(R.id.mLoadingIcon)
    }


    private fun addCall() {
        // If the config is already present, the direct load in onAttachedToWindow is enough, so no
        // callback is registered.
        if (GameConfigHolder.instance.config != null) {
            return
        }
        // Registered under the TAG constant, which every instance shares; any value other than a
        // true Boolean is ignored.
        CallbackManager.getInstance().addCallback(TAG
        ) { it ->
            when (it) {
                is Boolean -> {
                    if (it)
                        gameBackgroundImage()
                }
            }
        }
    }

    private fun gameBackgroundImage() {
        if (mIsLoadImg || mIsErrorImg) return
        onGameBackground()
    }

    private fun removeCall() {
        CallbackManager.getInstance().removeCallback(TAG)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isInEditMode) return
        addCall()
        gameBackgroundImage()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCall()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        if (isInEditMode) return
        gameBackgroundImage()
    }

    protected open fun onGameBackground() {
        val mBgImageView = findViewById<ImageView>(R.id.mBgImageView)
        // When the config is null, the icon stays visible until a later trigger finds the config.
        mLoadingIcon.visibility = View.VISIBLE
        val config = GameConfigHolder.instance.config
        if (config != null) {
            mLoadingIcon.visibility = GONE
            mBgImageView?.apply {
                netUrl(config.gameBackground ?: "", object : ImgLoaderCallback {
                    override fun onSuccess() {
                        mIsLoadImg = true
                    }

                    override fun onError(e: Exception) {
                        mIsErrorImg = true
                    }

                })
            } ?: return
        }
    }


}
