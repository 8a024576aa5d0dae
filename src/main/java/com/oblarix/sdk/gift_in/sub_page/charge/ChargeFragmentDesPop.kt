/*
 * Shows the title and text of the payment description held in mChargeBean, with one button that
 * closes the pop.
 */
package com.oblarix.sdk.gift_in.sub_page.charge

import android.content.Context
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.charge.bean.ChargeBean
import com.oblarix.sdk.library.xpopup.core.CenterPopupView

/**
 * Shows the payment description that "/payMain" sends with the transfer accounts.
 */
class ChargeFragmentDesPop(context: Context) : CenterPopupView(context) {

    /**
     * Read only in onCreate, so it must be set before the pop is shown. A null bean or null info
     * leaves both texts empty.
     */
    var mChargeBean: ChargeBean? = null

    override fun getImplLayoutId(): Int = R.layout.tingle_charge_fragment_des_pop

    override fun getMaxWidth(): Int = (ScreenUtils.getAppScreenWidth() * .6f).toInt()

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.mTitleTxt)?.text = mChargeBean?.info?.payDescriptionTitle
        findViewById<TextView>(R.id.tv_content)?.text = mChargeBean?.info?.payDescription
        findViewById<TextView>(R.id.mSureTv)?.setOnClickListener { dismiss() }
    }
}
