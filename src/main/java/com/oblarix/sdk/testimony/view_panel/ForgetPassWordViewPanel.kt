/*
 * Runs a password-reset screen where the user gives a phone number, asks for an SMS code, then
 * submits the code with a new password. Taps go through onClick, which checks the fields and then
 * sends either a POST to /sms or a POST to /resets. A successful /sms reply starts mTimer. Its
 * ticks rewrite the get-code button text, and its end swaps which of the two buttons is clickable.
 * The country popup replaces mCurrentCountryCode, which both checkMobile and requestAuthCode read.
 * Removing the panel stops the timer.
 */
package com.oblarix.sdk.testimony.view_panel

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.cancel
import com.oblarix.core.api_helper.failure
import com.oblarix.core.api_helper.successRaw
import com.oblarix.core.jin_equips.TinsApi
import com.oblarix.core.utils.ToastView
import com.oblarix.core.utils.timer.EndTimerListener
import com.oblarix.core.utils.timer.ITimerListener
import com.oblarix.core.utils.timer.TimerDelegate
import com.oblarix.core.widgets.EditTextWithDelete
import com.oblarix.core.widgets.abs_view_panel.AbsViewPanel
import com.oblarix.core.widgets.abs_view_panel.ViewPanelView
import com.oblarix.sdk.R
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.RegexUtils
import com.oblarix.sdk.library.xpopup.XPopup
import com.oblarix.sdk.library.xpopup.enums.PopupPosition
import com.oblarix.sdk.testimony.AuthAnim
import com.oblarix.sdk.tingle.Tingle
import com.oblarix.sdk.utils.KKUtil
import com.oblarix.sdk.utils.country_code.CountryCodePanelPop

import java.util.Locale

import org.json.JSONObject

/**
 * Implements both timer listener interfaces so that mTimer can call back into onTimer and
 * onTheEnd.
 */
class ForgetPassWordViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener, ITimerListener,
    EndTimerListener {

    /**
     * Holds two forms of the region: `code` decides how checkMobile validates the number, and
     * `dialCode` is shown in the label and sent as `sms_area`.
     */
    private var mCurrentCountryCode = KKUtil.createCurrentCountryCode()

    override fun getLayoutId(): Int = R.layout.tingle_forget_pass_word_v2_view_holder

    private var mobileTv: EditTextWithDelete? = null
    private var passWordTv: EditTextWithDelete? = null
    private var authCodeTv: EditTextWithDelete? = null
    private var tvCountryCode: TextView? = null
    private var mInputMobileFrame: View? = null
    private var mGetCodeBtn: Button? = null
    private var mLogin: Button? = null
    private var mCheckbox: CheckBox? = null
    /**
     * A single timer instance serves the whole panel. startTimer sets its listeners and duration
     * again on every call, so a second countdown reuses it.
     */
    private var mTimer = TimerDelegate.newInstance()

    override fun initView() {

        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mInputMobileFrame = mContentView?.findViewById(R.id.mPwInputMobileFrame)
        tvCountryCode = mContentView?.findViewById(R.id.tvCountryCode)
        mGetCodeBtn = mContentView?.findViewById(R.id.cs_auth_code_btn)
        mLogin = mContentView?.findViewById(R.id.cs_login)

        mobileTv = mContentView?.findViewById(R.id.mobileTv)
        passWordTv = mContentView?.findViewById(R.id.ext_pass)
        authCodeTv = mContentView?.findViewById(R.id.cs_auth_code)

        // The label shows the default region's dial code until the country popup callback replaces
        // it.
        tvCountryCode?.text = mCurrentCountryCode.dialCode

        intArrayOf(
            R.id.btn_tip,
            R.id.cs_page_back,
            R.id.cs_auth_code,
            R.id.mCountryCode,
            R.id.cs_login,
            R.id.cs_auth_code_btn
        ).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_tip -> {
                // DebouncingUtils rejects a repeat click on the same view inside its short window,
                // so a double tap cannot stack two policy panels.
                if (!DebouncingUtils.isValid(
                        v
                    )
                )
                    return
                onPolicy()
            }

            R.id.cs_page_back -> {
                removeFromParent()
            }

            R.id.cs_login -> {
                // checkOther runs first and && short-circuits, so only one hint toast shows:
                // consent and empty-field problems are reported before a bad phone number.
                if (checkOther() && checkMobile()) {
                    onReset()
                }
            }

            // This branch has no debounce. The button's clickability is switched by
            // onVerifyCodingPars and onTheEnd.
            R.id.cs_auth_code_btn -> {
                if (checkMobile()) {
                    requestAuthCode()
                }
            }

            R.id.mCountryCode -> {
                if (!DebouncingUtils.isValid(
                        v
                    )
                )
                    return
                showCountryCode(v)
            }
        }
    }

    /**
     * Only the China region gets the exact mainland mobile regex, and every other region only has
     * to be non-empty. For example, "123" passes when the region code is "US" but fails when it
     * equals Locale.CHINA.country.
     */
    private fun checkMobile(): Boolean {
        val account = mobileTv?.getTextString() ?: ""
        if (mCurrentCountryCode.code == Locale.CHINA.country) {
            val result = RegexUtils.isMobileExact(account)
            if (!result) {
                //手机号码不合法
                ToastView.toastInfo(
                    mContext,
                    mContext.getString(R.string.tingle_str_illegal_phone_number_hint)
                )
            }
            return result
        } else if (account.isEmpty()) {
            ToastView.toastInfo(
                mContext,
                mContext.getString(R.string.tingle_str_illegal_phone_number_hint_1)
            )
            return false
        }
        return true
    }

    /**
     * An unchecked consent box blocks the reset with a long system Toast, not ToastView. If the
     * checkbox is absent from the layout, that check is skipped. Then the password and the code
     * must both be non-empty: password "abc" with an empty code returns false and shows the
     * not-null hint.
     */
    private fun checkOther(): Boolean {
        val password = passWordTv?.getTextString() ?: ""
        val authCode = authCodeTv?.getTextString() ?: ""
        val check =
            (mCheckbox != null && !mCheckbox!!.isChecked)
        if (check) {
            Toast.makeText(
                mContext,
                mContext.getString(R.string.tingle_tip),
                Toast.LENGTH_LONG
            ).show()
            return false
        }

        val result = password.isNotEmpty() and (authCode.isNotEmpty())

        if (!result) {
            ToastView.toastInfo(
                mContext,
                Tingle.getContext()
                    .getString(R.string.tingle_str_account_or_password_verification_code_not_null_hint)
            )
        }
        return result
    }

    /**
     * Sends the raw field texts with no trimming. Success only shows a toast, and the panel stays
     * open. A failure shows the server's message, and a cancel shows the network hint.
     */
    private fun onReset() {
        val account = mobileTv?.getTextString() ?: ""
        val code = authCodeTv?.getTextString() ?: ""
        val pass = passWordTv?.getTextString() ?: ""

        HttpHelper.newInstance()
            .url("/resets")
            .addParam("user", account)
            .addParam("code", code)
            .addParam("pass", pass)
            .postString { res ->
                res.successRaw {
                    ToastView.toastInfo(
                        mContext,
                        Tingle.getContext()
                            .getString(R.string.tingle_str_reset_password_success_hint)
                    )
                }
                res.failure {
                    ToastView.toastInfo(
                        mContext,
                        it.msg
                    )
                }
                res.cancel {
                    ToastView.toastInfo(
                        mContext,
                        mContext
                            .getString(R.string.tingle_str_network_connection_exception)
                    )
                }
            }
    }

    /**
     * Opens the policy web page in a new panel titled with the app name, added to the same parent
     * on top of this panel's content view.
     */
    private fun onPolicy() {
        KKWebViewViewUserDealPanel(
            mContext,
            mParentView
        )
            .setWebUrl(TinsApi.policyIdeal())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    /**
     * Sends the number with the selected dial code as sms_area and type "reset", so the code is
     * tied to the reset flow.
     */
    private fun requestAuthCode() {
        val account = mobileTv?.getTextString() ?: ""

        HttpHelper.newInstance()
            .url("/sms")
            .addParam("user", account)
            .addParam("type", "reset")
            .addParam("sms_area", mCurrentCountryCode.dialCode)
            .postString { res ->
                res.successRaw {
                    // A reply that is not valid JSON makes the JSONObject constructor throw. The
                    // catch then makes the get-code button clickable again and shows the network
                    // hint, so the user can retry.
                    try {
                        onVerifyCodingPars(it)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mGetCodeBtn?.isClickable = true
                        ToastView.toastInfo(
                            mContext,
                            Tingle.getContext()
                                .getString(R.string.tingle_str_network_connection_exception)
                        )
                    }

                }
                res.failure {
                    ToastView.toastInfo(
                        mContext,
                        it.msg
                    )
                }
                res.cancel {
                    ToastView.toastInfo(
                        mContext,
                        mContext.getString(R.string.tingle_str_network_connection_exception)
                    )
                }
            }
    }

    /**
     * The clickability changes happen before parsing, so if parsing throws, the reset button stays
     * clickable while the caller re-enables the get-code button. The countdown comes from the
     * reply's "time" field, or from the integer resource when that field is absent. For example,
     * {"time":60} gives 60, and "{}" gives the resource value.
     */
    private fun onVerifyCodingPars(response: String) {
        mGetCodeBtn?.isClickable = false
        mLogin?.isClickable = true
        val countDown = JSONObject(response).optInt(
            "time",
            Tingle.getContext().resources.getInteger(R.integer.tingle_base_waiting_time)
        ).toLong()
        startTimer(countDown)
    }

    private fun showCountryCode(v: View?) {
        val pop = CountryCodePanelPop(mContext)
        // The popup is as wide as the phone input frame, or 0 if that frame was not found.
        pop.w = mInputMobileFrame?.width ?: 0
        pop.mCurrentCountryCode = mCurrentCountryCode
        // The choice takes effect at once: later checkMobile calls and /sms requests use the new
        // region.
        pop.callback = {
            tvCountryCode?.text = it.dialCode
            mCurrentCountryCode = it
        }
        XPopup.Builder(mContext)
            .hasShadowBg(false) // 去掉半透明背景
            .hasBlurBg(false) // 模糊
            .hasStatusBarShadow(true)
            .hasNavigationBar(false)
            .isDestroyOnDismiss(true)
            .moveUpToKeyboard(false)
            .popupPosition(PopupPosition.Right) //手动指定弹窗的位置
            .asCustom(pop)
            .show()
    }

    /**
     * Reverses onVerifyCodingPars. The get-code button becomes clickable again with the "reget"
     * text, and the reset button stops being clickable, so resetting is only possible while a
     * countdown is running.
     */
    override fun onTheEnd() {
        mGetCodeBtn?.isClickable = true
        mLogin?.isClickable = false
        mGetCodeBtn?.let {
            it.setText(R.string.tingle_str_reget)
        }
    }

    /**
     * Writes each tick's counter into the button's countdown format string, which replaces the
     * text shown before.
     */
    override fun onTimer(counter: Long) {
        mGetCodeBtn?.text =
            Tingle.getContext()
                .getString(R.string.tingle_str_reget_verification_code_count_down, counter.toString())
    }

    /**
     * Counts down from the given duration, calling onTimer on each tick and onTheEnd when it
     * finishes.
     */
    private fun startTimer(time: Long) {
        mTimer.setTimerListener(this)
        mTimer.setEndTimerListener(this)
        mTimer.setDuration(time)
        mTimer.setIsCountDown(true)
        mTimer.startTimer()
    }

    private fun stopTimer() {
        mTimer.stopTimer()
    }

    /**
     * Animates this panel in from the panel that was showing before it.
     */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        AuthAnim.enterInAnim(mPreView, mContentView)
    }

    /**
     * super.onRemove runs only in the exit animation's completion callback, so the view is
     * detached after the animation finishes.
     */
    override fun onRemove() {
        AuthAnim.exitAnim(mContentView) {
            super.onRemove()
        }
    }

    /**
     * Left empty because the exit animation runs in onRemove instead.
     */
    override fun exitAnim() {

    }

    /**
     * Stops the countdown so that no tick or end callback keeps updating the buttons of a panel
     * that has left its parent.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        stopTimer()
    }

    override fun removeFromParent() {
        // Leaving through the back button lands here, which also stops any running countdown.
        super.removeFromParent()
        stopTimer()
    }

}
