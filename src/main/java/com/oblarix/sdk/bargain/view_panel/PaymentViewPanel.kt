/*
 * A payment panel that lists payment channels, lets the user pick one and starts payment through
 * the BargainHelperIpm singleton. initView binds the views, resets the helper, registers this
 * panel to receive onResult and onShowDialog, then loads the channels. In immediate-pay mode the
 * list is skipped and payment starts straight away. The selection lives in mCurrentPos, and toPay
 * writes the chosen channel's pay type into mParam. A result is passed to the listener exposed by
 * Tingle.onPaying(), after which the host Activity is finished.
 */
package com.oblarix.sdk.bargain.view_panel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import com.oblarix.core.bargains.BargainBean
import com.oblarix.core.bargains.OnBargainResultListener
import com.oblarix.core.data_clzz.play_param.PlayingParam
import com.oblarix.core.jin_equips.TinsApi
import com.oblarix.core.utils.GameConfigBean
import com.oblarix.core.utils.JssSpannableString
import com.oblarix.core.utils.ToastView
import com.oblarix.core.utils.goneAlphaAnimation
import com.oblarix.core.utils.visibleAlphaAnimation
import com.oblarix.core.utils.listview_adapter.CommonListviewAdapter
import com.oblarix.core.utils.listview_adapter.ListviewViewHolder
import com.oblarix.core.widgets.abs_view_panel.AbsViewPanel
import com.oblarix.core.widgets.abs_view_panel.ViewPanelView
import com.oblarix.core.widgets.loading_layout.LoadingLayout
import com.oblarix.sdk.R
import com.oblarix.sdk.browse.WebViewActivity
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import com.oblarix.sdk.tingle.Tingle
import com.oblarix.sdk.utils.trade.BargainHelperIpm

class PaymentViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), View.OnClickListener,
        AdapterView.OnItemClickListener, OnBargainResultListener {
    private var mPayResult: ActivityResultLauncher<Intent>? = null
    private var mListView: ListView? = null
    private var mLoading: LoadingLayout? = null
    private var tabMode: TextView? = null
    private var mPayDialog: FrameLayout? = null
    private var mPayOrder: TextView? = null
    private var mListViewAdapter: CommonListviewAdapter<BargainBean>? = null
    private val mDataLs: MutableList<BargainBean> = mutableListOf()
    /**
     * Index of the selected entry in mDataLs; starting at 0 preselects the first channel, and
     * reloading the list does not reset it.
     */
    private var mCurrentPos = 0
    private fun createDialogV2() {
        mPayDialog?.visibleAlphaAnimation()
    }

    private fun dismissDialogV2() {
        mPayDialog?.goneAlphaAnimation()
    }

    /**
     * The immediate-pay branch leaves the loading state showing and hides the content. Otherwise
     * mDataLs is refilled in place, since the adapter was built on this same list, and a failure
     * shows the message with a retry.
     */
    private fun getPayListChanel() {
        this.mLoading?.showLoading()
        if (BargainHelperIpm.getInstance().isImmediacyToPay()) {
            getMContentView()?.visibility = View.GONE
            BargainHelperIpm.getInstance().toPay(getMContext(), mParam)
        } else {
            BargainHelperIpm.getInstance().getPayListChanel(mParam,
                    mISuccess = { mList ->
                        this.mDataLs.clear()
                        this.mDataLs.addAll(mList?.list ?: listOf())
                        this.mListViewAdapter?.notifyDataSetChanged()
                        this.mLoading?.showContent()
                        if (mList?.list?.isEmpty() == true) {
                            // A null list clears the data but fails the == true test, so content
                            // is shown instead of the empty view.
                            this.mLoading?.showEmpty()
                        }
                    }
            ) { i, s ->
                this.mLoading?.setMErrorText(s)
                this.mLoading?.showError()
            }
        }
    }

    private fun toPay() {
        // Guards against an empty or shortened list: with 3 channels and mCurrentPos 0, channel 0
        // is used; with none, a toast asks the user to choose.
        if (mCurrentPos in 0 until mDataLs.size) {
            val mBean: BargainBean = mDataLs[mCurrentPos]
            // This mutates the same PlayingParam object that was handed to setParam, so the
            // caller's instance also carries the chosen pay type.
            mParam?.payType = mBean.getPayTypeName()
            BargainHelperIpm.getInstance().toPay(getMContext(), mParam)
        } else {
            ToastView.toastInfo(getMContext(), getMContext().getString(R.string.tingle_str_choose_pay))
        }
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        // In immediate-pay mode the previous panel is left as it is and this content stays hidden.
        if (BargainHelperIpm.getInstance().isImmediacyToPay().not()) {
            mPreView?.goneAlphaAnimation()
            getMContentView()?.visibility = View.VISIBLE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.tingle_july_paying_view_holder
    }

    override fun initView() {
        // Resetting before registering drops any state left in the shared helper, so later results
        // reach this panel.
        BargainHelperIpm.getInstance().onDestroy()
        BargainHelperIpm.getInstance().setPlayResultListener(this)
        this.mLoading = getMContentView()?.findViewById(R.id.mLoading)
        this.tabMode = getMContentView()?.findViewById(R.id.tabMode)
        this.mPayDialog = getMContentView()?.findViewById(R.id.mPayDialog)
        this.mPayOrder = getMContentView()?.findViewById(R.id.pay_order_tv)
        getMContentView()?.setOnClickListener { removeFromParent() }
        val gameConfig: GameConfigBean? = Tingle.getConfigurator().gameBackground
        tabMode?.text = gameConfig?.companyInformation ?: ""
        // A null mParam turns into the text "null". Example: info "Gems", ext null, money 6 gives
        // "Gems\t$6", with the first occurrence of "6" made bold.
        val payNum = mParam?.money.toString()
        mPayOrder?.also {
            val mOrderName = "${mParam?.info}\t${mParam?.ext ?: "$"}$payNum"
            it.text = JssSpannableString(getMContext(), mOrderName).first(payNum).bold()
        }
        this.mListView = getMContentView()?.findViewById(R.id.mListView)

        mListViewAdapter = object : CommonListviewAdapter<BargainBean>(getMContext(), R.layout.tingle_july_paying_view_holder_list_item, mDataLs) {
            override fun convert(viewHolder: ListviewViewHolder?, item: BargainBean?, position: Int) {

                when (item) {
                    is BargainBean.NorBargainBeanListItem -> {
                        val loadUrl = item.payImg
                        // The marker "gopay" selects the bundled icon instead of loading an image
                        // from a URL.
                        if ("gopay" == loadUrl) {
                            viewHolder?.setImageResource(R.id.img7, R.drawable.tingle_google_icon)
                        } else {
                            viewHolder?.setImageByNorUrl(R.id.img7, loadUrl)
                        }
                        viewHolder?.setText(R.id.title, item.payName)
                                ?.setViewSelected(R.id.cb_pay_check, mCurrentPos == position)
                    }
                    else -> {

                    }
                }
            }
        }
        this.mListView?.adapter = mListViewAdapter
        this.mListView?.onItemClickListener = this
        // All four ids go through onClick, and an id missing from the layout is skipped by the
        // safe call.
        val mClickId = intArrayOf(R.id.iv_close, R.id.pay_btn, R.id.july_pay_tip, R.id.mContactSever)
        for (_id in mClickId) {
            getMContentView()?.findViewById<View?>(_id)?.setOnClickListener(this)
        }
        // Retry repeats the whole load, including the immediate-pay check.
        this.mLoading?.setRetryListener {
            getPayListChanel()
        }
        getPayListChanel() // 获取支付方式
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().also {
            it.gravity = Gravity.CENTER
            // The height is 80% of the screen, for example 2000 px gives 1600 px, and the width
            // fills the parent.
            it.height = (ScreenUtils.getScreenHeight() * 0.8).toInt()
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> {
                removeFromParent()
            }
            R.id.pay_btn -> {
                toPay()
            }
            R.id.july_pay_tip -> {
                WebViewActivity.entry(getMContext(), Tingle.getContext().getString(R.string.tingle_str_service_terms), url = TinsApi.serviceIdeal())
            }
            R.id.mContactSever -> {
                // This cast requires the panel's context to be an Activity; onVanish relies on the
                // same cast.
                Tingle.userEvent().enterServiceCenter(getMContext() as Activity)
            }
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        mCurrentPos = position
        mListViewAdapter?.notifyDataSetChanged()
    }

    /**
     * A success sends mParam as JSON, or a default PlayingParam if none was set. Either outcome
     * then ends the host Activity.
     */
    override fun onResult(notifyStatus: Boolean, msg: String?) {
        ToastView.toastInfo(getMContext(), msg)
        if (notifyStatus) { //  成功，需要回调再处理
            Tingle.onPaying().iPayListener?.success(GsonUtils.toJson(mParam ?: PlayingParam()))
        } else {
            Tingle.onPaying().iPayListener?.error()
        }
        onVanish()
    }

    /**
     * Driven by the helper, this shows or hides the in-panel payment overlay with an alpha
     * animation.
     */
    override fun onShowDialog(isShowDialog: Boolean) {
        if (isShowDialog) {
            createDialogV2()
        } else {
            dismissDialogV2()
        }
    }

    override fun onVanish() {
        (getMContext() as Activity).finish()
    }

    /**
     * Both removal paths release the launcher and reset the shared helper, matching the reset done
     * at the start of initView.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mPayResult?.unregister()
        mPayResult = null
        BargainHelperIpm.getInstance().onDestroy()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        mPayResult?.unregister()
        mPayResult = null
        BargainHelperIpm.getInstance().onDestroy()
    }
    /**设置支付参数*/
    private var mParam: PlayingParam? = null
    /**
     * Call this before initView, because initView reads mParam for the order text and the channel
     * request.
     */
    fun setParam(mParam: PlayingParam) {
        this.mParam = mParam
    }
}
