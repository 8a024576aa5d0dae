/*
 * A centred popup offers two choices, exiting or going to password setup. It records which one the
 * user picked in tips_pw, which the dismiss callback in AccountSettingFragment then reads.
 */
package com.oblarix.sdk.gift_in.sub_page.profile.account_setting

import android.content.Context
import android.view.View

import com.oblarix.core.utils.hideSysUI
import com.oblarix.sdk.R
import com.blankj.utilcode.util.ScreenUtils
import com.oblarix.sdk.library.xpopup.core.CenterPopupView

class AccountSettingPop(context: Context) : CenterPopupView(context) {

    /**
     * Set before dismiss is called, so dismissal callbacks already see the choice.
     */
    public var tips_pw = false
    
    override fun getImplLayoutId(): Int {
        return R.layout.tingle_account_setting_pop
    }

    override fun getMaxWidth(): Int {
        // Caps width at 60% of the app screen, e.g. 1080 px gives 648.
        return (ScreenUtils.getAppScreenWidth() * .6f).toInt()
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.exit).setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.tips_pw).setOnClickListener {
            tips_pw = true
            dismiss()
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // Hides the system UI again once the popup is gone.
        context.hideSysUI()
    }

}
