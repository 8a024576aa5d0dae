/*
 * Drives a phone-number login panel: the user picks a country code, requests an SMS code, then
 * submits the number and code to log in. Clicks are routed through onClick, which validates input
 * before calling onVerify (POST to /sms) or onLogIn (POST to /mobile). A successful /sms reply
 * disables the code button and starts a countdown on the shared TimerDelegate, whose ticks relabel
 * the button until onTheEnd re-enables it. A successful login stores the AuthUser, reports it to
 * Tingle.userEvent() and finishes the hosting Activity. Removing or clearing the panel stops the
 * countdown.
 */
package com.oblarix.sdk.testimony.view_panel

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.oblarix.core.api_helper.ClazzParse
import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.cancel
import com.oblarix.core.api_helper.failure
import com.oblarix.core.api_helper.success
import com.oblarix.core.api_helper.successRaw
import com.oblarix.core.data_clzz.AuthInfo
import com.oblarix.core.data_clzz.AuthUser
import com.oblarix.core.utils.ToastView
import com.oblarix.core.utils.timer.EndTimerListener
import com.oblarix.core.utils.timer.ITimerListener
import com.oblarix.core.utils.timer.TimerDelegate
import com.oblarix.core.widgets.EditTextWithDelete
import com.oblarix.core.widgets.abs_view_panel.AbsViewPanel
import com.oblarix.core.widgets.abs_view_panel.ViewPanelView
import com.oblarix.sdk.R
import com.oblarix.sdk.browse.view_holder.KKV2WebViewViewPanel
import com.oblarix.sdk.gift_in.PresentPackActivity
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.RegexUtils
import com.oblarix.sdk.library.xpopup.XPopup
import com.oblarix.sdk.library.xpopup.enums.PopupPosition
import com.oblarix.sdk.tingle.Tingle
import com.oblarix.sdk.utils.ChannelUtil
import com.oblarix.sdk.utils.KKUtil
import com.oblarix.sdk.utils.country_code.CountryCodePanelPop
import com.oblarix.sdk.utils.country_code.CountryCodingV2
import java.util.Locale
import org.json.JSONObject

class MobileAuthViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), View.OnClickListener,
    ITimerListener,
    EndTimerListener {
    private var mAuthCode: EditTextWithDelete? = null
    private var mInputMobileFrame: View? = null
    private var tvCountryCode: TextView? = null
    /**
     * Current country selection, starting from KKUtil's default and replaced only by the country
     * popup's callback. Its code decides the phone-number rule in checkMobile, and its dialCode is
     * shown and sent with /sms.
     */
    private var mCurrentCountryCode = KKUtil.createCurrentCountryCode()
    private var mobileTv: EditTextWithDelete? = null
    private var mGetCodeBtn: Button? = null
    private var verifyNext: TextView? = null
    /**
     * One timer instance for the panel's lifetime, started after each /sms reply and stopped on
     * removal or clear.
     */
    private val mTimer = TimerDelegate.newInstance()

    override fun getLayoutId(): Int = R.layout.tingle_mobile_v2_login_view_holder

    override fun initView() {
        mAuthCode = mContentView?.findViewById(R.id.edt_mobile_reg_et)
        mGetCodeBtn = mContentView?.findViewById(R.id.btn_mobile_reg_code)
        mInputMobileFrame = mContentView?.findViewById(R.id.mMobileInputFrame)
        tvCountryCode = mContentView?.findViewById(R.id.tvCountryCode)
        tvCountryCode?.text = mCurrentCountryCode.dialCode
        mobileTv = mContentView?.findViewById(R.id.mobileTv)
        verifyNext = mContentView?.findViewById(R.id.txt_mobile_verify_next)
        // Both text listeners compute the same expression, so the next button is selected exactly
        // when both fields are non-empty, whichever field was edited last.
        mAuthCode?.setOnAfterTextChanged {
            verifyNext?.isSelected = mobileTv?.textString?.isNotEmpty() == true && mAuthCode?.textString?.isNotEmpty() == true
        }
        mobileTv?.setOnAfterTextChanged {
            verifyNext?.isSelected = mobileTv?.textString?.isNotEmpty() == true && mAuthCode?.textString?.isNotEmpty() == true
        }
        // Each of these views shares this panel as its click listener, and onClick branches on the
        // view id.
        val ids = intArrayOf(
            R.id.contact_sever,
            R.id.txt_mobile_verify_next,
            R.id.mCountryCode,
            R.id.btn_mobile_reg_code
        )
        ids.forEach {
            mContentView?.findViewById<View?>(it)?.setOnClickListener(this)
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val layoutParams = super.layoutParams()
        // Centers the panel and stretches it to the parent's width, keeping the other parameters
        // from the base class.
        layoutParams.gravity = Gravity.CENTER
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        return layoutParams
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.contact_sever -> {
                // DebouncingUtils drops repeated clicks on the same view within its interval, so
                // the contact screen opens only once per burst.
                if (DebouncingUtils.isValid(v)) {
                    showContactSever()
                }
            }
            R.id.txt_mobile_verify_next -> {
                if (!checkMobile()) {
                    return
                }
                if (!checkMobile()) {
                    return
                }
                // When no host has set onPolicyAgree, invoke yields null and the comparison fails,
                // so login is blocked until the host provides a check that returns true.
                if (onPolicyAgree?.invoke() != true) {
                    return
                }
                onLogIn()
            }
            R.id.mCountryCode -> {
                showCountryCode(v)
            }
            R.id.btn_mobile_reg_code -> {
                // The code button is validated only for the phone number; the auth code is not
                // needed to request an SMS.
                if (!checkMobile()) {
                    return
                }
                onVerify()
            }
        }
    }

    private fun checkMobile(): Boolean {
        val mobile = mobileTv?.textString ?: ""
        // For the China region the number must pass RegexUtils.isMobileExact. Any other region
        // only rejects an empty field, so "123" passes there but fails for China, with a different
        // hint toast in each case.
        if (mCurrentCountryCode.code == Locale.CHINA.country) {
            val mobileExact = RegexUtils.isMobileExact(mobile)
            if (!mobileExact) {
                ToastView.toastInfo(mContext, mContext.getString(R.string.tingle_str_illegal_phone_number_hint))
            }
            return mobileExact
        }
        if (mobile.isEmpty()) {
            ToastView.toastInfo(mContext, mContext.getString(R.string.tingle_str_illegal_phone_number_hint_1))
            return false
        }
        return true
    }

    private fun checkAuthCode(): Boolean {
        // A missing view counts as an empty code, so the toast is shown and login stops.
        val authCode = mAuthCode?.textString ?: ""
        if (TextUtils.isEmpty(authCode)) {
            ToastView.toastInfo(
                mContext,
                Tingle.getContext().getString(R.string.tingle_str_enter_verification_code_alert)
            )
            return false
        }
        return true
    }

    private fun onLogIn() {
        if (!checkAuthCode())
            return
        onRegister()
    }

    private fun onLogInUser(response: AuthUser) {
        // The user is saved before the login callback fires, so listeners can read the stored
        // session. The final cast needs mContext to be an Activity, otherwise it throws.
        AuthInfo.saveLogInUser(response)
        Tingle.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        (mContext as Activity).finish()
    }

    private fun onRegister() {
        val authCode = mAuthCode?.textString ?: ""
        val mobileNumber = mobileTv?.textString ?: ""
        // Sends the country's code field as sms_area, plus the channel id or an empty string when
        // ChannelUtil returns null.
        HttpHelper.newInstance()
            .url("/mobile")
            .addParam("user", mobileNumber)
            .addParam("code", authCode)
            .addParam("sms_area", mCurrentCountryCode.code.toString())
            .addParam("inv", ChannelUtil.getChannel(mContext) ?: "")
            .post(mContext,
                ClazzParse(AuthUser::class.java)
            ) {
                // The body is parsed into AuthUser by ClazzParse; failures show the server message
                // and cancellation shows a network hint.
                it.success { response ->
                    onLogInUser(response)
                }
                it.failure {
                    ToastView.toastInfo(mContext, it.msg)
                }
                it.cancel {
                    ToastView.toastInfo(
                        mContext,
                        Tingle.getContext().getString(R.string.tingle_str_network_intgerruption_and_check__hint)
                    )
                }
            }
    }

    private fun onVerify() {
        val mobileNumber = mobileTv?.textString ?: ""
        // Here sms_area carries the dialCode rather than the code field used by /mobile.
        HttpHelper.newInstance()
            .url("/sms")
            .addParam("user", mobileNumber)
            .addParam("type", "login")
            .addParam("sms_area", mCurrentCountryCode.dialCode)
            .postString(mContext) {
                // The raw body goes to onVerifyParse; any exception there, such as malformed JSON,
                // re-enables the code button and shows a connection toast instead of starting the
                // countdown.
                it.successRaw { response ->
                    try {
                        onVerifyParse(response)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mGetCodeBtn?.isClickable = true
                        ToastView.toastInfo(
                            mContext,
                            Tingle.getContext().getString(R.string.tingle_str_network_connection_exception)
                        )
                    }

                }
                it.failure {
                    ToastView.toastInfo(mContext, it.msg)
                }

                it.cancel {
                    ToastView.toastInfo(mContext, mContext.getString(R.string.tingle_str_network_connection_exception))
                }
            }
    }

    private fun onVerifyParse(response: String) {
        // The button is disabled before parsing, which is why the exception path above must make
        // it clickable again.
        mGetCodeBtn?.isClickable = false
        val jsonObject = JSONObject(response)
        var time: Long = 0
        // Uses the server's "time" when present: {"time":60} gives 60. With no key, or a value
        // optInt cannot read as an int, the integer resource tingle_base_waiting_time is used.
        time = if (jsonObject.has("time")) {
            jsonObject.optInt(
                "time",
                Tingle.getContext().resources.getInteger(R.integer.tingle_base_waiting_time)
            )
                .toLong()
        } else {
            Tingle.getContext().resources.getInteger(R.integer.tingle_base_waiting_time).toLong()
        }
        startTimer(time)

    }

    private fun onWeb(title: String, url: String) {
        KKV2WebViewViewPanel(mContext, mParentView).setWebUrl(url).setTitleTxt(title).addToParent(mContentView)
    }

    private fun showContactSever() {
        PresentPackActivity.entry(mContext)
    }

    private fun showCountryCode(v: View?) {
        // The popup opens to the right without shadow or blur and is destroyed on dismiss, so each
        // click builds a fresh picker.
        XPopup.Builder(mContext).hasShadowBg(false).hasBlurBg(false).hasStatusBarShadow(true).hasNavigationBar(false)
            .isDestroyOnDismiss(true).moveUpToKeyboard(false).popupPosition(PopupPosition.Right).asCustom(
                CountryCodePanelPop(
                    mContext
                ).apply {
                    // Width matches the phone input frame and anchorHeight is twice its height;
                    // both become 0 if the frame was not found.
                    w = mInputMobileFrame?.width ?: 0
                    mCurrentCountryCode = this@MobileAuthViewPanel.mCurrentCountryCode
                    anchorHeight = (mInputMobileFrame?.height ?: 0) * 2
                    // The picker's choice updates both the label and the selection that
                    // checkMobile and both requests read.
                    callback = {
                        this@MobileAuthViewPanel.tvCountryCode?.text = it.dialCode
                        this@MobileAuthViewPanel.mCurrentCountryCode = it
                    }
                }
            ).show()
    }

    /**
     * The countdown is stopped after detaching so its callbacks no longer relabel or re-enable a
     * removed button.
     */
    override fun removeFromParent() {
        super.removeFromParent()
        stopTimer()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        stopTimer()
    }

    /**
     * Host-supplied consent check consulted before each login attempt.
     */
    var onPolicyAgree: (() -> Boolean)? = null
    /**
     * No entry animation; the panel is simply made visible.
     */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        mContentView?.visibility = View.VISIBLE
    }


    /**
     * Listeners are set again on every start, and isCountDown makes the delegate count from the
     * duration down toward zero.
     */
    private fun startTimer(time: Long) {
        mTimer.setTimerListener(this)
        mTimer.setEndTimerListener(this)
        mTimer.duration = time
        mTimer.isCountDown = true
        mTimer.startTimer()
    }

    private fun stopTimer() {
        mTimer.stopTimer()
    }

    override fun onTimer(timerCounter: Long) {
        // Each tick writes the remaining count into the countdown label.
        mGetCodeBtn?.text = Tingle.getContext().getString(
            R.string.tingle_str_reget_verification_code_count_down,
            timerCounter.toString()
        )
    }

    override fun onTheEnd() {
        // Runs when the countdown finishes, letting the user request a new code.
        mGetCodeBtn?.isClickable = true
        mGetCodeBtn?.setText(R.string.tingle_str_reget)
    }

    /**
     * Resets the panel for reuse: stops any countdown, re-enables the code button and empties both
     * input fields.
     */
    fun clear() {
        stopTimer()
        mGetCodeBtn?.isClickable = true
        mobileTv?.setText("")
        mAuthCode?.setText("")
    }
}
