/*
 * A centred popup that loads contact entries from "/apiNew" and shows them in a grid, each with an
 * image, a description and a copy button. getInfo drives the LoadingLayout between loading,
 * content and error, and the retry listener calls it again. On success, fillData swaps in the
 * adapter data, sizes the grid and sets the info text. The popup width is 60% of the longer screen
 * side. Dismissing the popup hides the system UI.
 */
package com.oblarix.sdk.testimony.view_panel

import android.content.Context
import android.view.View
import android.widget.TextView

import com.oblarix.core.api_helper.ClazzParse
import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.cancel
import com.oblarix.core.api_helper.failure
import com.oblarix.core.api_helper.success
import com.oblarix.core.utils.ToastView
import com.oblarix.core.utils.hideSysUI
import com.oblarix.core.widgets.loading_layout.LoadingLayout
import com.oblarix.core.widgets.xview.XGridLayout
import com.oblarix.core.widgets.xview.adapter.CommAdapter
import com.oblarix.core.widgets.xview.adapter.XQuickViewHolder
import com.oblarix.sdk.R
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.oblarix.sdk.library.xpopup.core.CenterPopupView
import com.oblarix.sdk.tingle.Tingle

class ContactSeverPop(context: Context) : CenterPopupView(context),
    View.OnClickListener {
    /**
     * Takes the longer side so the width is the same in either orientation; e.g. 1080×2340 gives
     * 2340, and a popup width of 1404.
     */
    private val mScreenWidth = maxOf(ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenHeight())
    private var mLoadingLayout: LoadingLayout? = null
    private var mAdapter: CommAdapter<ContactSeverBean>? = null
    private var mXGridLayout: XGridLayout? = null

    private var mInfo:TextView? = null


    override fun getImplLayoutId(): Int {
        return R.layout.tingle_login_contact_sever_pop
    }
    /**
     * Max width and popup width both use the same 60% value.
     */
    override fun getMaxWidth(): Int {
        return (mScreenWidth * 0.6f).toInt()
    }

    override fun getPopupWidth(): Int {
        return (mScreenWidth * 0.6f).toInt()
    }

    /**
     * Only the onDismiss view is handled; other ids, and a null view (read as 0), are ignored.
     */
    override fun onClick(v: View?) {
        val id = v?.id ?: 0
        if (id == R.id.onDismiss) {
            dismiss()
        }
    }


    override fun onCreate() {
        super.onCreate()

        mXGridLayout = findViewById(R.id.mXGridLayout)
        mLoadingLayout = findViewById(R.id.mLoadingLayout)

        mInfo = findViewById(R.id.mInfo)

        mAdapter = object : CommAdapter<ContactSeverBean>(context,
                R.layout.tingle_login_contact_sever_item_pop
                ) {
            // A null item binds an empty image URL and empty title, and the copy button then
            // copies an empty string.
            override fun convert(holder: XQuickViewHolder?, item: ContactSeverBean?, position: Int) {

                holder?.setImgNet(R.id.mIcon, item?.images ?: "")
                    ?.setText(R.id.mTitle,onDescription(item?.description))
                    ?.setOnClickListener(R.id.mCopy) {
                        ClipboardUtils.copyText(item?.description ?: "")
                        ToastView.toastInfo(context,Tingle.getContext().getString(R.string.tingle_july_copy))
                    }

            }
        }

        // Non-null because it is assigned just above.
        mXGridLayout?.setAdapter(mAdapter!!)

        mLoadingLayout?.setMRetryListener {
            getInfo()
        }

        getInfo()

        findViewById<View>(R.id.onDismiss)?.setOnClickListener(this)

    }

    private fun onDescription(description: String?): String {

       return description ?: ""
    }

    /**
     * Replaces all grid items. The max item count follows the list size, falls back to 1 when the
     * list is null, and becomes 0 for an empty list. e.g. 4 entries → setMaxItem(4).
     */
    private fun fillData(mWrapper: ContactSeverBeanWrapper?) {

        mAdapter?.replaceAll(mWrapper?.list ?: emptyList())
        mXGridLayout?.setMaxItem(mWrapper?.list?.size ?: 1)

        mInfo?.text = mWrapper?.content ?: ""

    }

    /**
     * Posts with a null context. On cancel, only showError is called, so any error text set by an
     * earlier failure stays in place.
     */
    private fun getInfo() {
        mLoadingLayout?.showLoading()

        HttpHelper.newInstance().apply {
            url("/apiNew")
        }.post(null,ClazzParse(ContactSeverBeanWrapper::class.java)){ res ->
            res.success{
                fillData(it)
                mLoadingLayout?.showContent()
            }

            res.failure {

                mLoadingLayout?.setErrorText(it.msg)
                mLoadingLayout?.showError()
            }

            res.cancel {
                mLoadingLayout?.showError()
            }
        }

    }

    /**
     * After the base dismiss logic runs, the system UI is hidden through the context extension.
     */
    override fun onDismiss() {
        super.onDismiss()
        context.hideSysUI()
    }

}
