/*
 * A centered popup that shows one tappable line naming mTitle. A tap sets onIntent and then
 * dismisses, so after dismissal onIntent tells a tap apart from other ways of closing.
 */
package com.oblarix.sdk.gift_in.sub_page.service

import android.content.Context
import android.widget.TextView
import com.oblarix.core.utils.hideSysUI
import com.oblarix.sdk.R
import com.blankj.utilcode.util.ScreenUtils
import com.oblarix.sdk.library.xpopup.core.CenterPopupView
import com.oblarix.sdk.tingle.Tingle

class ServiceCopyPop(context: Context) : CenterPopupView(context) {

    private var mCopyTxt: TextView? = null
    var mTitle = ""
    var onIntent = false

    override fun getImplLayoutId() = R.layout.tingle_july_service_copy_pop

    /**
     * Caps the width at 40% of the app screen width; for example, 1080 px gives 432.
     */
    override fun getMaxWidth() = (ScreenUtils.getAppScreenWidth() * 0.4f).toInt()

    override fun onCreate() {
        super.onCreate()
        mCopyTxt = findViewById(R.id.copy_txt)

        // mTitle is read only here, so it must be set before the popup is created.
        mCopyTxt?.text = Tingle.getContext().getString(R.string.tingle_july_third_app_intent_to, mTitle)
        mCopyTxt?.setOnClickListener {
            onIntent = true
            dismiss()
        }

    }

    override fun onDismiss() {
        super.onDismiss()
        context.hideSysUI()
    }
}
