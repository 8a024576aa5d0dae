/*
 * A banner header view that inflates its own layout. It fades the banner in only after an image
 * loads, and fades it out when no URL is given or the load fails.
 */
package com.oblarix.sdk.gift_in.sub_page.service

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import com.oblarix.core.utils.ImgLoaderCallback
import com.oblarix.core.utils.goneAlphaAnimation
import com.oblarix.core.utils.netUrl
import com.oblarix.core.utils.visibleAlphaAnimation
import com.oblarix.sdk.R

open class ServiceFragmentHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    /**
     * Non-null because it is assigned in init right after inflation. It is protected so subclasses
     * that override onShowImg can reuse it.
     */
    protected var mBanner: ImageView

    init {
        inflate(context, R.layout.tingle_service_fragment_header, this)
        mBanner = findViewById(R.id.mBanner)
    }

    open fun onShowImg(banner: String?) {
        // A null URL hides the banner and returns before any load starts.
        banner ?: kotlin.run {
            mBanner.goneAlphaAnimation()
            return
        }
        Log.d(TAG, "onShowImg: banner $banner")
        mBanner.netUrl(banner, object : ImgLoaderCallback {
            override fun onError(e: Exception) {
                //error
                mBanner.goneAlphaAnimation()
            }

            override fun onSuccess() {
                //success
                mBanner.visibleAlphaAnimation()
            }
        })
    }

    companion object {
        private const val TAG = "ServiceFragmentHeader"
    }
}
