/*
 * Shows a centered consent popup built from the configured protocol text plus a localized message
 * whose tip links to the privacy policy page. Agreeing records isAgree and dismisses the popup;
 * declining keeps it open and swaps the first layout for the second. System UI is hidden again on
 * dismissal.
 */
package com.oblarix.sdk.testimony

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.oblarix.core.jin_equips.TinsApi
import com.oblarix.core.utils.JssSpannableString
import com.oblarix.core.utils.hideSysUI
import com.oblarix.sdk.R
import com.oblarix.sdk.browse.WebViewActivity
import com.blankj.utilcode.util.ScreenUtils
import com.oblarix.sdk.library.xpopup.core.CenterPopupView
import com.oblarix.sdk.tingle.Tingle

class AuthAlertDialog(context : Context):
    CenterPopupView(context), View.OnClickListener {

    override fun getImplLayoutId(): Int {
        return R.layout.tingle_login_alert_dialog
    }

    override fun getMaxWidth(): Int {
        // Caps the width at 60% of the screen; for example, a screen 1080 px wide gives 648.
        return (ScreenUtils.getScreenWidth() * 0.6F).toInt()
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btn_agree -> {
                isAgree = true
                dismiss()
            }
            // isAgree stays false and the popup is not dismissed here.
            R.id.btn_nu_agree -> {
                isAgree = false
                mSecondLayout?.visibility = View.VISIBLE
                mFirstLayout?.visibility = View.GONE
            }
        }
    }

    private var mFirstLayout: View? = null
    private var mSecondLayout: View? = null
    /**
     * Set true only by the agree button; readable from outside the dialog.
     */
    var isAgree = false

    override fun onCreate() {
        super.onCreate()
        mFirstLayout = findViewById(R.id.mFirstLayout)
        mSecondLayout = findViewById(R.id.mSecondLayout)

        for (id in intArrayOf(R.id.btn_agree,
                              R.id.btn_nu_agree)) {
            findViewById<View>(id).setOnClickListener(this)
        }

        val tv = findViewById<TextView>(R.id.tv_message_content)
        // Needed so the clickable span set below receives taps.
        tv.movementMethod = LinkMovementMethod.getInstance()
        var protocol = Tingle.configurator.gameApiUrl?.protocol ?: ""
        if (protocol.isNotEmpty()){
            // Turns literal backslash-n sequences in the configured text into real line breaks.
            protocol = protocol.replace("\\n","\n")
        }
        val inputStr = protocol +
                Tingle.context.getString(R.string.tingle_str_login_alert_dialog_content,
                                         Tingle.context.getString(R.string.tingle_login_tip_2))
        // The chain bolds the formatted message and colors the tip within it, making the tip open
        // the privacy policy in WebViewActivity.
        val string = JssSpannableString(context, inputStr)
            .first(Tingle.context.getString(R.string.tingle_str_login_alert_dialog_content,
                                             Tingle.context.getString(R.string.tingle_login_tip_2)))
            .bold()
            .first(Tingle.context.getString(R.string.tingle_login_tip_2))
            .textColor(R.color.tingle_cs_line)
            .onClick(tv, R.color.tingle_cs_line){
                WebViewActivity.entry(Tingle.context, Tingle.context.getString(R.string.tingle_str_privacy_policy), "", TinsApi.policyIdeal())
            }

        tv.text = string
    }

    override fun onDismiss() {
        super.onDismiss()
        context.hideSysUI()
    }

}
