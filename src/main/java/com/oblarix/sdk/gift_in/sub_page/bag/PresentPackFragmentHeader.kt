/*
 * Header view for the package list: it inflates its own layout and attaches a
 * PresentPackHeaderAdapter to a Banner with a circle indicator. The adapter starts empty and is
 * exposed through getAdapter, so the fragment can fill it once the banner request returns.
 * setBannerVisibility shows or hides the surrounding frame and the banner together.
 */
package com.oblarix.sdk.gift_in.sub_page.bag

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.BananerCircleIndicator
import com.oblarix.sdk.gift_in.sub_page.bag.bean.PresentPackBannerBean
import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig
import com.oblarix.sdk.tingle.Tingle

/**
 * JvmOverloads generates the one-, two- and three-argument constructors that Android uses when
 * creating views from code or XML.
 */
class PresentPackFragmentHeader @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private lateinit var mFrame: LinearLayout

    private lateinit var mBanner: Banner<PresentPackBannerBean, PresentPackHeaderAdapter>

    private lateinit var mAdapter: PresentPackHeaderAdapter

    init {
        // Inflating with this as the root attaches the layout to this LinearLayout, which is why
        // the findViewById calls below find mBag and mBanner.
        inflate(context, R.layout.tingle_gift_bag_fragment_header, this)
        mFrame = findViewById(R.id.mBag)
        mBanner = findViewById(R.id.mBanner)
        mAdapter = PresentPackHeaderAdapter(
                arrayListOf(),
                context
        )
        // Indicator colours, widths and spacing are passed as resource ids. Only the bottom margin
        // is set, read in pixels from the Tingle context's resources and truncated to an Int.
        mBanner.setIndicator(
                BananerCircleIndicator(context)
                        .onNormalColor(R.color.tingle_gift_bag_banner_normal_color)
                        .onSelectedColor(R.color.tingle_gift_bag_banner_selected_color)
                        .onNormalWidth(R.dimen.tingle_gift_bag_banner_normal_width)
                        .onSelectedWidth(R.dimen.tingle_gift_bag_banner_selected_width)
                        .onIndicatorSpace(R.dimen.tingle_gift_bag_banner_indicator_space)
                        .onMargins(
                                IndicatorConfig.Margins(
                                        0,
                                        0,
                                        0,
                                        Tingle.getContext().resources.getDimension(R.dimen.tingle_gift_bag_banner_margins).toInt()
                                )
                        )
        )
        mBanner.setAdapter(mAdapter)
    }

    fun getAdapter(): PresentPackHeaderAdapter = mAdapter

    /**
     * The frame and the banner always get the same value, so one View.VISIBLE or View.GONE call
     * controls both.
     */
    fun setBannerVisibility(mVisibility: Int) {
        mFrame.visibility = mVisibility
        mBanner.visibility = mVisibility
    }

}
