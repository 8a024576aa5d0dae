/*
 * Drives a payment flow. toPay stores the PlayingParam, then either opens a custom conversion page
 * or posts to /pay. For /pay it routes the server's JSON reply by its mode field to a native pay
 * screen, an in-app web view or the external browser. Screens are launched through one
 * ActivityResultLauncher, registered when first needed on the host AppCompatActivity, and the
 * Intent they return becomes an onVanish or onResult call on the listener. The current param, the
 * last order JSON and the launcher live in one shared instance; onDestroy clears them and
 * unregisters the launcher.
 */
package com.oblarix.sdk.utils.trade

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity

import com.oblarix.core.api_helper.ClazzParse
import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.cancel
import com.oblarix.core.api_helper.failure
import com.oblarix.core.api_helper.success
import com.oblarix.core.api_helper.successRaw
import com.oblarix.core.bargains.BargainHelper
import com.oblarix.core.bargains.OnBargainResultListener
import com.oblarix.core.data_clzz.play_param.PlayingParam
import com.oblarix.core.utils.ToastView
import com.oblarix.sdk.R
import com.blankj.utilcode.util.GsonUtils
import com.oblarix.sdk.tingle.Tingle
import com.oblarix.sdk.utils.AnalyticsEventUtil
import com.oblarix.sdk.utils.extra.ByAndroidPayingActivityTinBaseActivity
import com.oblarix.sdk.utils.trade.model.PayBeanList
import com.oblarix.sdk.utils.trade.ui.PayWebViewActivityPanelTinBaseActivity

import kotlin.jvm.JvmStatic

import org.json.JSONObject

class BargainHelperIpm private constructor() : BargainHelper<PayBeanList> {

    /**
     * Uses the caller's Intent as the launch Intent unchanged, and on return always yields a
     * non-null Intent that carries the activity result code as an extra.
     */
    class PayIngContact : ActivityResultContract<Intent, Intent>() {
        override fun createIntent(context: Context, input: Intent): Intent {
            return input
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent {
            val mIntent: Intent = intent ?: Intent()
            // If the screen finished without data, a blank Intent still carries the code, so the
            // Boolean extras read by the callback fall back to false.
            mIntent.putExtra(PAYING_CONTACT_RESULT_CODE, resultCode)
            return mIntent
        }
    }

    /**
     * Last parsed /pay response; onParsePay reads it and onDestroy clears it.
     */
    private var payingToOrder: JSONObject? = null

    /**
     * Registered straight on the activity's registry with no lifecycle owner, so it stays active
     * until onDestroy unregisters it.
     */
    private var mPayResult: ActivityResultLauncher<Intent>? = null

    private var mParam: PlayingParam? = null

    private var mPlayResultListener: OnBargainResultListener? = null

    override fun getPlayResListener(): OnBargainResultListener? {
        return mPlayResultListener
    }

    override fun setPlayResultListener(playResultListener: OnBargainResultListener?) {
        mPlayResultListener = playResultListener
    }

    override fun init(activity: Activity?) {
    }

    override fun isImmediacyToPay(): Boolean = false

    override fun queryHistoryOrder(activity: Activity?, ignoredConsumed: Boolean) {}


    override fun onPayIngVersion(mVersion: Int) {
    }

    /**
     * Posts the amount, or an empty string when there is no param, to /payments and passes the
     * parsed PayBeanList to mISuccess. A server failure passes its code and message to mIError,
     * and a cancelled request reports -1 with an empty message.
     */
    override fun getPayListChanel(mParam: PlayingParam?, mISuccess: (PayBeanList) -> Unit, mIError: (Int, String) -> Unit) {
        HttpHelper.newInstance().url("/payments").addParam("money", mParam?.money ?: "").post(
            null, ClazzParse<PayBeanList>(PayBeanList::class.java)
        ) { r ->
            r.success {
                mISuccess.invoke(it)
            }
            r.failure{
                mIError.invoke(it.code, it.msg)
            }
            r.cancel{
                mIError.invoke(-1, "")
            }
        }
    }

    companion object {

        private const val TAG = "PayingViewHolderPayHelper"

        private const val PAYING_CONTACT_RESULT_CODE = "PayIngContactResultCode"

        @JvmStatic
        private var mPayHelper: BargainHelperIpm? = null
            get() {
                // Builds the instance on first read, so the cast in getInstance always succeeds.
                return field ?: BargainHelperIpm().also { field = it }
            }

        @JvmStatic
        fun getInstance(): BargainHelperIpm = mPayHelper as BargainHelperIpm
    }

    /**
     * True only for an exact, case-sensitive match with one of the four listed modes, e.g.
     * "alipay" gives true while "Alipay" or null gives false; matching modes go to the native pay
     * screen.
     */
    private fun checkLeve1(payMode: String?): Boolean {
        val mArray = arrayOf("zfypay", "alipay", "miniprogram", "heepay")
        for (item in mArray) {
            if (item == payMode) return true
        }
        return false
    }

    /**
     * After this, the next payment registers a fresh launcher on whatever activity it is given.
     */
    override fun onDestroy() {
        mParam = null
        payingToOrder = null
        if (mPayResult != null) {
            mPayResult?.unregister()
            mPayResult = null
        }
    }

    /**
     * A null param returns without notifying the listener, and a null context stores the param but
     * starts nothing. payType "custom" opens the conversion page directly, while every other type
     * goes through the /pay request first.
     */
    override fun toPay(mContext: Context?, mParam: PlayingParam?) {
        if (mParam == null) return
        this.mParam = mParam
        if ("custom" == mParam.payType) {
            mContext?.let {
                onCustomPay(it)
            }
        } else {
            mContext?.let {
                onPay(it)
            }
        }
    }

    /**
     * 客制化支付
     */
    @Suppress("UNCHECKED_CAST")
    private fun onCustomPay(mContext: Context) {
        onPayResulting(mContext)
        mPayResult?.let {
            // The conversion URL gets the param map appended as query parameters, and an empty
            // referer is passed.
            PayWebViewActivityPanelTinBaseActivity.createIntent(
                mContext, "", "custom",
                HttpHelper.newInstance().url("/conversion?/conversion.html").addQuery(mParam?.toMap())
                    .urlString(), false
            ).let { mIntent ->
                it.launch(mIntent)
            }
        }
    }

    private fun onPay(mContext: Context) {
        // Keeps the raw response text so it can be parsed as a JSONObject.
        HttpHelper.newInstance().url("/pay").addParam(mParam?.toMap()).postString { r ->
            r.successRaw {
                try {
                    // A parse error, or any exception thrown while onParsePay routes the order, is
                    // caught below and reported as a failed result.
                    payingToOrder = JSONObject(it)
                    onParsePay(mContext)
                } catch (e: Exception) {
                    e.printStackTrace()
                    mPlayResultListener?.onResult(false, mContext.getString(R.string.tingle_data_exception))
                }
            }
            r.failure {
                // On failure or cancel the listener only hides its dialog, and the message goes to
                // a toast rather than to onResult.
                mPlayResultListener?.onShowDialog(false)
                ToastView.toastInfo(mContext, it.msg)
            }
            r.cancel {
                mPlayResultListener?.onShowDialog(false)
                ToastView.toastInfo(
                    mContext,
                    mContext.getString(R.string.tingle_str_network_connection_exception)
                )
            }
        }
    }

    private fun onPayResulting(mContext: Context) {
        // Throws ClassCastException when the context is not an AppCompatActivity, because the
        // registry comes from that activity.
        val mActivity = mContext as AppCompatActivity
        // Registering only once keeps a single callback under the TAG key across payments until
        // onDestroy resets the launcher.
        if (null == mPayResult) {
            mPayResult =
                mActivity.activityResultRegistry.register(TAG, PayIngContact()) { mIntent ->
                    val payResult =
                        mIntent.getBooleanExtra("PayWebViewResult", false)
                    // Leaving the pay web view with back reports onVanish instead of a result;
                    // otherwise PayWebViewResult picks the success or failure text.
                    if (mIntent.getBooleanExtra("PAY_WEB_VIEW_BACK", false)) {
                        mPlayResultListener?.onVanish()
                    } else {
                        val msg = mContext.getString(if (payResult) R.string.tingle_str_pay_success_hint else R.string.tingle_str_pay_fail_hint)
                        mPlayResultListener?.onResult(payResult, msg)
                    }
                }
        }
    }

    /**
     * 内部支付解析
     */
    private fun onParsePay(mContext: Context) {
        // For "yxpay" the order is logged to analytics and success is reported at once, with no
        // screen launched. Other types are routed on the response's mode: the four native modes,
        // "webview" or "browser". Any other mode, including a missing one, does nothing and
        // notifies no one.
        payingToOrder?.let { mData ->
            if ("yxpay" == mParam?.payType) {
                AnalyticsEventUtil.getInstance().appsFlyerAnalyticsOrder(mParam?.payId, mParam?.money,
                    mParam?.payType, mParam?.uId ?: null)
                mPlayResultListener?.onResult(true, Tingle.getContext().getString(R.string.tingle_str_pay_success_hint))
            } else {
                val payMode = mData.optString("mode", "")
                val url = mData.optString("url", "")
                val referer = mData.optString("referer", "")

                if (checkLeve1(payMode)) {
                    entryAndroidPay(mContext, mData.toString())
                } else if ("webview" == payMode) {
                    onPayResulting(mContext)
                    mPayResult?.let {
                        PayWebViewActivityPanelTinBaseActivity.createIntent(
                            mContext,
                            referer,
                            mParam?.payType ?: "",
                            url,
                            false
                        ).let { mIntent ->
                            it.launch(mIntent)
                        }
                    }
                } else if ("browser" == payMode) {
                    val uri: Uri = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    // Opens the browser only when some activity can handle the URL; otherwise it
                    // shows a retry toast. Nothing comes back from the browser, so the listener is
                    // not called on this path.
                    if (intent.resolveActivity(mContext.packageManager) != null) {
                        mContext.startActivity(intent)
                    } else {
                        ToastView.toastInfo(Tingle.getContext(), Tingle.getContext().getString(R.string.tingle_str_url_error_and_retry_hint))
                    }
                }
            }
        }
    }

    /**
     * 进入 安卓支付解析路口
     */
    private fun entryAndroidPay(mContext: Context, dataJson: String) {
        onPayResulting(mContext)
        // The native pay screen receives one JSON string with two keys: payType, taken from the
        // param, and dataJson, which holds the whole /pay response as text.
        val params = HashMap<String, String>()
        params["payType"] = mParam?.payType ?: ""
        params["dataJson"] = dataJson
        mPayResult?.let {
            ByAndroidPayingActivityTinBaseActivity.createIntent(
                mContext,
                GsonUtils.toJson(params)
            ).let { mIntent ->
                it.launch(mIntent)
            }
        }
    }
}
