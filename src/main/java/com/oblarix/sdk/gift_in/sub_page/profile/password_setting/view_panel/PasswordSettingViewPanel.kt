/*
 * Holds the inputs of a password-setting panel. Callers first set the account text and the reset
 * mode. initView then binds the views from the inflated content, shows the account, and hides the
 * current-password frame when not resetting. The getters read the typed passwords back as strings.
 */
package com.oblarix.sdk.gift_in.sub_page.profile.password_setting.view_panel

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.oblarix.core.widgets.EditTextWithDelete
import com.oblarix.core.widgets.abs_view_panel.AbsViewPanel
import com.oblarix.sdk.R

class PasswordSettingViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView) {

    private var mAccount: TextView? = null
    private var mPrimaryPw: EditTextWithDelete? = null
    private var mNewPw: EditTextWithDelete? = null
    private var mConfirmPw: EditTextWithDelete? = null
    private var mPrimaryPwFrame: View? = null

    /**
     * Read only in initView, so it must be set through setOnAccountTxt before the views are bound.
     * Later calls do not change the shown text.
     */
    private var mAccountTxt: String = ""
    /**
     * When false, initView hides the frame holding the current-password field. It defaults to
     * true, which keeps that frame shown.
     */
    private var isResetPw: Boolean = true


    fun setOnAccountTxt(mAccountTxt: String) {
        this.mAccountTxt = mAccountTxt
    }

    fun setOnResetPw(isResetPw: Boolean) {
        this.isResetPw = isResetPw
    }

    /**
     * Returns an empty string when the field is not yet bound and when it has no text, as the
     * other two getters do. Callers never get null.
     */
    fun getPrimaryPw() :String {
        return mPrimaryPw?.let {
            it.getTextString() ?: ""
        } ?: ""
    }

    fun getNewPw() :String {
        return mNewPw?.let {
            it.getTextString() ?: ""
        } ?: ""
    }

    fun getConfirmPw() :String {
        return mConfirmPw?.let {
            it.getTextString() ?: ""
        } ?: ""
    }

    override fun initView() {
        mAccount = mContentView?.findViewById(R.id.password_setting_account)
        mPrimaryPw = mContentView?.findViewById(R.id.password_setting_primary_pw)
        mNewPw = mContentView?.findViewById(R.id.password_setting_new_pw)
        mConfirmPw = mContentView?.findViewById(R.id.password_setting_confirm_pw)
        mPrimaryPwFrame = mContentView?.findViewById(R.id.password_setting_primary_pw_frame)

        mAccount?.text = mAccountTxt

        if (!isResetPw){
            mPrimaryPwFrame?.visibility = View.GONE
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.tingle_password_setting_view_holder
    }

    /**
     * Keeps the base class params and only widens them to the parent width.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().also {
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }
}
