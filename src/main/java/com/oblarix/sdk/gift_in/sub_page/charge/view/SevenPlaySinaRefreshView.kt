/*
 * Customizes the library's pull-down refresh header by setting its three prompt texts from string
 * resources and supplying its own layout.
 */
package com.oblarix.sdk.gift_in.sub_page.charge.view

import android.content.Context
import android.util.AttributeSet

import com.oblarix.sdk.R
import com.oblarix.sdk.library.refresh.header.SinaRefreshView

class SevenPlaySinaRefreshView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : SinaRefreshView(context, attrs, defStyle) {

    init {
        pullDownStr = context.getString(R.string.tingle_july_pull_down_str)
        releaseRefreshStr = context.getString(R.string.tingle_july_release_refresh_str)
        refreshingStr = context.getString(R.string.tingle_july_refreshing_str)
    }

    /**
     * The superclass inflates whichever layout this returns.
     */
    override fun getLayout(): Int {
        return R.layout.tingle_july_sina_refresh_view
    }

}
