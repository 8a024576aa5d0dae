/*
 * Claims the gift pack set through setGiftId as soon as the pop is created and shows the outcome
 * in one text line. That line reads as a waiting status first, then becomes the code, the server's
 * message, or a network or data error. setGiftId has to run before the pop is shown, because
 * onCreate starts the request at once. The copy button stays disabled until a code has been
 * parsed.
 */
package com.oblarix.sdk.gift_in.sub_page.bag

import android.content.Context
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.cancel
import com.oblarix.core.api_helper.failure
import com.oblarix.core.api_helper.successRaw
import com.oblarix.core.jin_equips.TinsApi
import com.oblarix.core.utils.ToastView
import com.oblarix.sdk.R
import com.oblarix.sdk.library.xpopup.core.CenterPopupView
import com.oblarix.sdk.tingle.Tingle
import org.json.JSONObject

/**
 * Claims one gift pack through "/gift" as soon as it opens and shows the code the server hands
 * out, with how to use it. The code can be copied.
 */
class PresentPackPop(context: Context) : CenterPopupView(context) {

    private var mGiftId: String = ""
    private var mCode: String = ""
    private var mInfo: TextView? = null
    private var mMethods: TextView? = null
    private var mCopy: View? = null

    /**
     * Returns the pop itself, so the id can be set in the same chain that builds and shows it.
     */
    fun setGiftId(mGiftId: String): PresentPackPop {
        this.mGiftId = mGiftId
        return this
    }

    override fun getImplLayoutId(): Int = R.layout.tingle_gift_bag_pop

    /**
     * Caps the card at 60% of the app's screen width, for example 1440 px on a 2400 px wide
     * screen.
     */
    override fun getMaxWidth(): Int = (ScreenUtils.getAppScreenWidth() * .6f).toInt()

    override fun onCreate() {
        super.onCreate()
        mInfo = findViewById(R.id.cs_gb_dia_info)
        mMethods = findViewById(R.id.cs_gb_dia_methods)
        mCopy = findViewById(R.id.m_gb_dia_copy)
        // Nothing to copy until the code has arrived.
        mCopy?.isEnabled = false
        mCopy?.setOnClickListener {
            ClipboardUtils.copyText(mCode)
            ToastView.toastInfo(Tingle.getContext(), Tingle.getContext().getString(R.string.tingle_july_copy))
        }
        onClaim()
    }

    private fun onClaim() {
        mInfo?.setText(R.string.tingle_gift_bag_claiming)
        HttpHelper.newInstance()
            .url(TinsApi.GIFT)
            .addParam("id", mGiftId)
            .postString { call ->
                call.successRaw {
                    // The answer carries the gift's "code" and "methods"; a malformed one reads as
                    // a failed claim.
                    try {
                        val info = JSONObject(it)
                        // getString throws when "code" is missing, which sends the answer to the
                        // catch. optString below gives an empty text when "methods" is missing.
                        mCode = info.getString("code")
                        mInfo?.text = mCode
                        mMethods?.text = info.optString("methods")
                        mCopy?.isEnabled = true
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mInfo?.setText(R.string.tingle_data_exception)
                    }
                }
                call.failure {
                    // A refused claim shows the server's message where the code would go.
                    mInfo?.text = it.msg
                }
                call.cancel {
                    // The copy button stays disabled on every path except a parsed answer.
                    mInfo?.setText(R.string.tingle_str_not_network)
                }
            }
    }
}
