/*
 * A bottom popup that loads one question by questionId and shows its title and HTML content, with
 * a state layout switching between loading, content and error. onCreate binds the views before it
 * starts the request, so the response handlers find the fields set. Success parses the raw JSON,
 * while a parse failure, a request failure and a cancellation each show an error with their own
 * message. Height is capped at 70% of the screen, and dismissal hides the system bars.
 */
package com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.pop

import android.content.Context
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.cancel
import com.oblarix.core.api_helper.failure
import com.oblarix.core.api_helper.successRaw
import com.oblarix.core.utils.hideSysUI
import com.oblarix.core.widgets.htmltextview.HtmlFormatter
import com.oblarix.core.widgets.htmltextview.HtmlFormatterBuilder
import com.oblarix.core.widgets.htmltextview.HtmlHttpImageGetter
import com.oblarix.core.widgets.statelayout.StateLayout
import com.oblarix.sdk.R
import com.blankj.utilcode.util.ScreenUtils
import com.oblarix.sdk.library.xpopup.core.BottomPopupView
import com.oblarix.sdk.tingle.Tingle
import org.json.JSONObject

/**
 * 猜您想问问题详情
 */
class ServiceMoreMsgPop(context: Context) :
    BottomPopupView(context) {
    private var mTitle: TextView? = null
    private var mContent: TextView? = null
    private var mLoading: StateLayout? = null

    /**
     * Sent as the question_id parameter when the popup is created, so it must be set before
     * showing; left empty, an empty id is posted.
     */
    var questionId: String = ""


    private fun getServiceMoreMsgMore() {
        mLoading?.showLoading()
        var url = "/serviceQuestionInfo"
        HttpHelper.newInstance().url(url).addParam("question_id", questionId)
            .postString { r ->
                r.successRaw {
                    // Content is shown only if parsing finishes without throwing; any exception
                    // switches to the generic data-error message instead.
                    try {
                        parseData(it)
                        mLoading?.showContent()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mLoading?.setErrorTextEx(Tingle.getContext().getString(R.string.tingle_data_exception))
                        mLoading?.showError()
                    }
                }
                r.failure {
                    mLoading?.setErrorTextEx(it.msg)
                    mLoading?.showError()
                }
                r.cancel {
                    // A cancelled request is reported with the no-network message rather than a
                    // server message.
                    mLoading?.setErrorTextEx(Tingle.getContext().getString(R.string.tingle_str_not_network))
                    mLoading?.showError()
                }
            }
    }

    private fun parseData(response: String) {
        // getJSONObject throws when "info" is absent, which lands in the catch above; optString
        // yields an empty string for a missing title or content.
        val infoJo = JSONObject(response).getJSONObject("info")
        mTitle?.text = infoJo.optString("title")
        val content = infoJo.optString("content");
        // Images inside the HTML are fetched through a getter bound to mContent, which can update
        // the text after it is first set.
        mContent?.text = HtmlFormatter.formatHtml(
            HtmlFormatterBuilder().setHtml(content).setImageGetter(
                HtmlHttpImageGetter(
                    mContent,
                    true
                )
            )
        )
    }


    override fun getImplLayoutId() = R.layout.tingle_july_service_more_msg_pop

    override fun getMaxHeight(): Int {
        // For example, a 2000 px app screen height gives a cap of 1400 px.
        return (ScreenUtils.getAppScreenHeight().toFloat() * 0.7f).toInt()
    }

    override fun onDismiss() {
        super.onDismiss()
        (activity as? AppCompatActivity)?.hideSysUI()
    }

    override fun onCreate() {
        super.onCreate()
        mTitle = findViewById(R.id.mTitle)
        mContent = findViewById(R.id.mContent)
        mLoading = findViewById(R.id.mLoading)
        findViewById<android.view.View>(R.id.mClear).setOnClickListener {
            dismiss()
        }

        getServiceMoreMsgMore()
    }
}
