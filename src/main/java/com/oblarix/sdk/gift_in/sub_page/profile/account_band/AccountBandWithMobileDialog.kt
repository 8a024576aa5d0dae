/*
 * Shows a dialog that binds a mobile number to the account using an SMS verification code. The
 * user can pick a country code from a side panel. The user then requests a code through /sms once
 * the number passes checkMobile, and submits the number and code to /bind. A successful /sms reply
 * starts a countdown on mTimer, with this dialog as both its tick and end listener. Each tick
 * relabels the code button, and the start and end of the countdown swap which of the two buttons
 * is clickable. The caller learns the result through the isBindOver callback: true after a
 * successful bind, false when the dialog is dismissed any other way.
 */
package com.oblarix.sdk.gift_in.sub_page.profile.account_band

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.cancel
import com.oblarix.core.api_helper.failure
import com.oblarix.core.api_helper.successRaw
import com.oblarix.core.utils.hideSysUI
import com.oblarix.core.utils.ToastView
import com.oblarix.core.utils.timer.EndTimerListener
import com.oblarix.core.utils.timer.ITimerListener
import com.oblarix.core.utils.timer.TimerDelegate
import com.oblarix.core.widgets.EditTextWithDelete
import com.oblarix.sdk.R
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.RegexUtils
import com.oblarix.sdk.library.xpopup.XPopup
import com.oblarix.sdk.library.xpopup.enums.PopupPosition
import com.oblarix.sdk.tingle.Tingle
import com.oblarix.sdk.utils.KKUtil
import com.oblarix.sdk.utils.country_code.CountryCodePanelPop
import com.oblarix.sdk.utils.country_code.CountryCodingV2

import java.util.Locale

import org.json.JSONObject

class AccountBandWithMobileDialog() : DialogFragment(), ITimerListener, EndTimerListener {
    /**
     * Bind-result listener. It is cleared after a successful bind, so a later dismissal cannot
     * also report false.
     */
    private var isBindOver: ((Boolean) -> Unit)? = null
    /**
     * Selected country. Its code chooses the validation rule in checkMobile, and its dialCode is
     * sent as sms_area. The country picker replaces it.
     */
    private var mCurrentCountryCode: CountryCodingV2 = KKUtil.createCurrentCountryCode()
    private var mAuthCode: TextView? = null
    private var mAuthCodeInput: EditTextWithDelete? = null
    private var mobileBanding: Button? = null
    private var mCountryCode: TextView? = null
    private var mobileTvInput: EditTextWithDelete? = null
    private var mobileTvInputFrame: View? = null
    private var mType = ""
    /**
     * This dialog registers itself as both tick and end listener in startTimer, so the countdown
     * drives the two buttons' states.
     */
    private var mTimer = TimerDelegate.newInstance()


    /**
     * 验证手机号
     */
    private fun checkMobile(): Boolean {
        // A missing input view counts as an empty number.
        val mobile = mobileTvInput?.getTextString() ?: ""
        // Only numbers for China get a full pattern check; every other country only has to be
        // non-empty.
        if (mCurrentCountryCode.code == Locale.CHINA.country) {
            val result = RegexUtils.isMobileExact(mobile)
            if (!result) {
                ToastView.toastInfo(
                    Tingle.context,
                    Tingle.context.getString(R.string.tingle_str_illegal_phone_number_hint)
                )
            }
            return result
        }
        // For a non-China code, any non-empty text passes, e.g. "123".
        if (mobile.isEmpty()) {
            ToastView.toastInfo(
                Tingle.context,
                Tingle.context.getString(R.string.tingle_str_illegal_phone_number_hint_1)
            )
            return false
        }
        return true
    }


    /**
     * 绑定手机号
     */
    private fun onBanding() {
        // Sends the number and the typed code, each falling back to an empty string if its view is
        // absent.
        val request = HttpHelper.newInstance()
            .url("/bind")
            .addParam(
                "user",
                mobileTvInput?.getTextString() ?: ""
            )
            .addParam(
                "code",
                mAuthCodeInput?.getTextString() ?: ""
            )
        request.postString(requireContext()) { resultCall ->
            resultCall.successRaw {
                ToastView.toastInfo(
                    Tingle.context,
                    Tingle.context.getString(R.string.tingle_str_binding_success_hint)
                )
                // Reports true before the listener is cleared and the dialog is dismissed.
                isBindOver?.invoke(true)
                // The listener has its result; dismissing here also stops the countdown through
                // onDismiss, which then reports nothing.
                isBindOver = null
                dismiss()
            }
            // Failure shows the message carried by the result, and cancel shows a generic network
            // error; neither dismisses the dialog nor touches the countdown.
            resultCall.failure {
                ToastView.toastInfo(Tingle.context, it.msg)
            }
            resultCall.cancel {
                ToastView.toastInfo(
                    Tingle.context,
                    Tingle.context.getString(R.string.tingle_str_network_connection_exception)
                )
            }
        }
    }


    /**
     * 获取验证码
     */
    private fun onVerify() {
        // The dial code comes from the currently selected country, so changing the country before
        // tapping changes sms_area.
        val request = HttpHelper.newInstance()
            .url("/sms")
            .addParam("user", mobileTvInput?.getTextString() ?: "")
            .addParam("type", "bind")
            .addParam("sms_area", mCurrentCountryCode.dialCode)
        request.postString(requireContext()) { resultCall ->
            resultCall.successRaw {
                // A reply that JSONObject cannot parse throws. It is caught here and shown as a
                // network error, and no countdown starts.
                try {
                    onVerifyParse(it)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastView.toastInfo(
                        Tingle.context,
                        Tingle.context.getString(R.string.tingle_str_network_connection_exception)
                    )
                }
            }
            resultCall.failure {
                ToastView.toastInfo(Tingle.context, it.msg)
            }
            resultCall.cancel {
                ToastView.toastInfo(
                    Tingle.context,
                    Tingle.context.getString(R.string.tingle_str_network_connection_exception)
                )
            }
        }
    }


    /**
     * 解析获取验证码的返回结果
     */
    private fun onVerifyParse(string: String) {
        // While the countdown runs, the code button cannot be tapped again and the bind button
        // becomes tappable; onTheEnd reverses both.
        mAuthCode?.isClickable = false
        mobileBanding?.isClickable = true
        val jsonObject = JSONObject(string)
        // The countdown length comes from the reply's "time" field, e.g. {"time":60} gives 60. If
        // the field is missing, optInt yields 0.
        val time = jsonObject.optInt("time").toLong()
        mType = jsonObject.optString("type")
        startTimer(time)
    }


    /**
     * 国家码
     */
    private fun showCountryCode() {
        val pop = CountryCodePanelPop(requireContext())
        // The panel is as wide as the number input frame, or 0 if that frame is not bound.
        pop.w = mobileTvInputFrame?.width ?: 0
        pop.mCurrentCountryCode = mCurrentCountryCode
        // The picked country updates both the label and the stored code, so later checks and /sms
        // requests use it.
        pop.callback = {
            mCountryCode?.text = it.dialCode
            mCurrentCountryCode = it
        }
        XPopup.Builder(requireContext())
            .hasShadowBg(false)
            .hasBlurBg(false)
            .hasStatusBarShadow(true)
            .hasNavigationBar(false)
            .isDestroyOnDismiss(true)
            .moveUpToKeyboard(false)
            .popupPosition(PopupPosition.Right)
            .asCustom(pop)
            .show()
    }


    /**
     * 开始倒计时
     */
    private fun startTimer(time: Long) {
        // Both listeners are set again before each start, then the duration is set and countdown
        // mode is chosen before the timer runs.
        mTimer.setTimerListener(this)
        mTimer.setEndTimerListener(this)
        mTimer.setDuration(time)
        mTimer.setIsCountDown(true)
        mTimer.startTimer()
    }


    /**
     * 停止定时
     */
    private fun stopTimer() {
        mTimer.stopTimer()
    }


    /**
     * 绑定结果回调
     */
    fun setBindOver(isBindOver: ((Boolean) -> Unit)?) {
        this.isBindOver = isBindOver
    }

    fun isBindOver() = isBindOver


    companion object {
        /**
         * Creates the dialog with an empty arguments Bundle; the bind listener is set separately
         * through setBindOver.
         */
        fun newInstance() =
            AccountBandWithMobileDialog().apply {
                arguments = Bundle()
            }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog itself is created.
        setStyle(STYLE_NO_TITLE, R.style.Account_Band_With_Mobile_Dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because DialogFragment places the returned view into its dialog
        // itself.
        return inflater.inflate(
            R.layout.tingle_july_account_band_with_mobile_pop,
            container,
            false
        )
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // requireActivity throws if the fragment is no longer attached, so the call is guarded to
        // let the timer stop and the listener report anyway.
        try {
            requireActivity().hideSysUI()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        stopTimer()
        // A dismissal without a successful bind reports false; after one the listener is already
        // cleared.
        isBindOver?.invoke(false)
    }


    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart, so its theme can be applied here.
        DialogHelper.setDialogTheme(dialog?.window)
    }


    override fun onTheEnd() {
        // Once the countdown ends, the code can be requested again and binding is no longer
        // tappable until a new code is sent.
        mAuthCode?.isClickable = true
        mobileBanding?.isClickable = false
        mAuthCode?.setText(R.string.tingle_str_reget)
    }

    override fun onTimer(counter: Long) {
        // Shows the remaining count on the code button after each tick.
        mAuthCode?.text = Tingle.context.getString(
            R.string.tingle_str_reget_verification_code_count_down,
            counter.toString()
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mobileBanding = view.findViewById(R.id.btn_mobile_banding)
        mobileTvInputFrame = view.findViewById(R.id.mInputMobileFrame)
        mCountryCode = view.findViewById(R.id.tvCountryCode)
        mAuthCode = view.findViewById(R.id.btn_mobile_reg_code)
        mAuthCodeInput = view.findViewById(R.id.edt_mobile_reg_et)
        mobileTvInput = view.findViewById(R.id.mobileTv)

        // Taps on the root view dismiss the dialog, which goes through onDismiss and reports false
        // unless a bind has already succeeded.
        view.setOnClickListener {
            dismiss()
        }
        mCountryCode?.text = mCurrentCountryCode.dialCode
        mCountryCode?.setOnClickListener {
            // DebouncingUtils drops repeated taps on the same view within its debounce interval,
            // so one burst of taps opens one panel or sends one request.
            if (DebouncingUtils.isValid(it)) {
                showCountryCode()
            }
        }
        mAuthCode?.setOnClickListener {
            if (!DebouncingUtils.isValid(it)) return@setOnClickListener
            if (!checkMobile()) {
                return@setOnClickListener
            }
            onVerify()
        }
        mobileBanding?.setOnClickListener {
            if (!DebouncingUtils.isValid(it)) return@setOnClickListener
            onBanding()
        }
        // Both fields share the same rule, so editing either one enables the bind button only when
        // the number and the code are both non-empty. Whether the button can be tapped still
        // depends on the countdown state.
        mobileTvInput?.getEditor()?.setOnAfterTextChanged {
            val mobile = mobileTvInput?.getTextString() ?: ""
            val authCode = mAuthCodeInput?.getTextString() ?: ""
            mobileBanding?.isEnabled = mobile.isNotEmpty() && authCode.isNotEmpty()
        }
        mAuthCodeInput?.getEditor()?.setOnAfterTextChanged {
            val mobile = mobileTvInput?.getTextString() ?: ""
            val authCode = mAuthCodeInput?.getTextString() ?: ""
            mobileBanding?.isEnabled = mobile.isNotEmpty() && authCode.isNotEmpty()
        }
    }
}
