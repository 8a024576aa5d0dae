/*
 * Shows a grid of charge amounts grouped by account type, lets the user pick amounts, change
 * quantities, enter custom amounts and attach images, then submits the order. onNetRequest loads
 * the whole ChargeBean from /payMain, and onFills prepares it before the header shows it. When the
 * header reports a change, the grid is rebuilt from the selected account type's moneyList. Every
 * selection change goes through the header and ends in handOverBtnRefresh, which updates the
 * submit button's look. Submitting first uploads the footer panel's images, then posts the
 * selected items to /payAddNew.
 */
package com.oblarix.sdk.gift_in.sub_page.charge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.oblarix.core.SimpleListTinFragment
import com.oblarix.core.api_helper.ClazzParse
import com.oblarix.core.api_helper.Error
import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.ResultCall
import com.oblarix.core.api_helper.cancel
import com.oblarix.core.api_helper.failure
import com.oblarix.core.api_helper.success
import com.oblarix.core.api_helper.successRaw
import com.oblarix.core.recycler_adapter.TinsBaseViewHolder
import com.oblarix.core.utils.ToastView
import com.oblarix.core.widgets.abs_view_panel.ViewPanelProxy
import com.oblarix.core.widgets.abs_view_panel.ViewPanelRootView
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.charge.bean.ChargeBean
import com.oblarix.sdk.gift_in.sub_page.charge.bean.ChargeItem
import com.oblarix.sdk.gift_in.sub_page.charge.viewholder.ChargeFragmentHeader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.blankj.utilcode.util.DebouncingUtils
import com.oblarix.sdk.library.xpopup.XPopup
import com.oblarix.sdk.library.xpopup.core.BasePopupView
import com.oblarix.sdk.library.xpopup.interfaces.SimpleCallback
import com.oblarix.sdk.tingle.Tingle
import com.oblarix.sdk.utils.view_poss.ChargeFragmentFooterViewPanel

/**
 * Implements ViewPanelProxy so it can be handed to the footer's ViewPanelRootView, and
 * OnItemChildClickListener so taps on the quantity and custom controls inside a cell arrive in
 * onItemChildClick.
 */
class ChargeFragment : SimpleListTinFragment<ChargeItem>(), ViewPanelProxy,
    OnItemChildClickListener {
    /**
     * Built in addHeaderAndFooterInList; its image count is one of the two conditions for the
     * submit button, and it uploads the images before submitted runs.
     */
    private var mFooterViewHolder: ChargeFragmentFooterViewPanel? = null
    /**
     * Stays null until the first successful /payMain response; the header reads it through the
     * mEntityIdeal lambda, so it always sees the latest value.
     */
    private var mChargeBean: ChargeBean? = null
    /**
     * Keeps the description popup to at most one showing per fragment instance, even when the
     * request runs again.
     */
    private var isShowDesPop = false
    /**
     * The submit button; only its selected state changes, so onHandOver must do its own emptiness
     * check.
     */
    private var mHandOver: View? = null
    private var mListHeader: ChargeFragmentHeader? = null

    /**
     * The argument is ignored: every bound row is rebound, so the selection highlights of all
     * cells are redrawn, not just the tapped one.
     */
    private fun notifyItem(mItem: ChargeItem?) {
        mAdapter?.notifyDataSetChanged()
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        // Amount cells are laid out on a grid of spanCount (6) columns.
        return GridLayoutManager(_mActivity, spanCount)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
        // The whole amount list comes from one request and is set through loadListData, so paging
        // is turned off.
        isEnableLoadMore = false
        isAlwaysRefresh = false
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        addFixedHeader(R.layout.tingle_charge_fragment_header)
        val close = view.findViewById<TextView>(R.id.mNavBack)
        close?.setText(R.string.tingle_gift_floating_charge)
        close?.setOnClickListener { v: View? -> pop() }
        // Setting these to false keeps the adapter's header and footer from being placed as grid
        // cells.
        mAdapter?.headerViewAsFlow = false
        mAdapter?.footerViewAsFlow = false
        // Taps on these ids inside a cell go to onItemChildClick instead of onItemClick.
        mAdapter?.addChildClickViewIds(R.id.mCusLay, R.id.dis_num, R.id.add_num, R.id.num_text)
        mAdapter?.setOnItemChildClickListener(this)
        val itemAnimator = mRecyclerView?.itemAnimator
        if (itemAnimator != null) {
            // A zero change duration avoids the cross-fade flicker when a row is rebound after a
            // quantity or selection change.
            itemAnimator.changeDuration = 0
        }
        mListHeader = ChargeFragmentHeader(_mActivity)
        // A lambda rather than a value, so the header reads mChargeBean after onFills has set it.
        mListHeader?.mEntityIdeal = { mChargeBean }
        headerFixed?.addView(mListHeader)
        // An index of -1 means no account type is selected; the grid then keeps its current data,
        // but the scroll and button refresh still run.
        mListHeader?.mCallback = {
            val index = mListHeader?.accountTypeListIndexOfSelected() ?: -1
            if (index >= 0) {
                loadListData(mChargeBean?.info?.accountTypeList?.get(index)?.moneyList)
            }
            if (mAdapter?.data?.isNotEmpty() == true) {
                // Goes back to the top so the new type's list starts at its first amount.
                mRecyclerView?.scrollToPosition(0)
            }
            handOverBtnRefresh()
        }
        addFixedFoot(R.layout.tingle_charge_fragment_footer_submit)
        mHandOver = footerFixed?.findViewById(R.id.mHandOver)
        // DebouncingUtils drops quick repeat taps, so one press cannot start two uploads and
        // submissions.
        mHandOver?.setOnClickListener { v: View ->
            if (DebouncingUtils.isValid(v)) {
                onHandOver()
            }
        }
        // Loading overlay shown over the screen while images upload and the order is posted;
        // onHandOver shows it and submitted's callbacks hide it.
        addFixedContent(R.layout.tingle_charge_fragment_footer_submit_loading)
        mContent?.setVisibility(View.GONE)
        addBagLayout(R.layout.tingle_cs_bg_layout)
    }

    /**
     * The image footer is added as an adapter footer, so it scrolls below the amount grid; it is
     * inflated against the root view for layout params but not attached to it.
     */
    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        val mChargeFootContainer = LayoutInflater.from(_mActivity)
            .inflate(R.layout.tingle_charge_fragment_footer, requireView() as ViewGroup, false)
        mAdapter?.addFooterView(mChargeFootContainer)

        val mPanelRoot = mChargeFootContainer.findViewById<ViewPanelRootView>(R.id.mChargeFootContainer)
        mFooterViewHolder =
            ChargeFragmentFooterViewPanel(_mActivity, mPanelRoot)
        // Adding or removing images can change whether the submit button should look ready.
        mFooterViewHolder?.mCallback = { handOverBtnRefresh() }
        val viewPanel = mFooterViewHolder
        viewPanel?.attachFragment = this
        if (viewPanel != null) {
            // Registers the panel with its root, with this fragment as proxy; skipped if
            // construction produced nothing.
            mPanelRoot.addViewHolder(this, viewPanel)
        }
    }

    private fun handOverBtnRefresh() {
        // Elvis binds tighter than ">", so this reads (size ?: 0) > 0; a missing panel counts as
        // zero images.
        val haveImg = mFooterViewHolder?.getImgSize() ?: 0 > 0
        val haveNum = mListHeader?.accountTypeSelectedItem()?.chargeItemSelectedList?.isNotEmpty() ?: false
        // Selected only when both hold; for example, two amounts chosen but no image gives false.
        mHandOver?.setSelected(haveNum && haveImg)
    }

    /**
     * Custom cells show the typed amount and hide the quantity controls, and other cells do the
     * reverse; a cell is highlighted when the header reports it as selected.
     */
    override fun convertItem(helper: TinsBaseViewHolder, item: ChargeItem) {
        helper
            ?.setText(R.id.textMoney, item.name)
            ?.setText(R.id.mValueTv, item.onMoney())
            ?.setText(R.id.num_text, item.goodsNumText())
            ?.setText(R.id.mCusTv, item.money.toString())
            ?.setViewVisible(R.id.mCusLay, item.isCus)
            ?.setViewVisible(R.id.num_lay, !item.isCus)
            ?.setViewSelect(R.id.mItemPanel, mListHeader?.containItem(item) ?: false)
    }

    override fun getItemLayout(): Int = R.layout.tingle_charge_fragment_list_item

    override fun onNetRequest() {
        val request = HttpHelper
            .newInstance()
            .url("/payMain")
        // Posted with no parameters; the parsed ChargeBean arrives in the success branch.
        request.post<ChargeBean>(
            null, ClazzParse(ChargeBean::class.java)
        ) { call: ResultCall<ChargeBean, Error> ->
            call.successRaw {
            }

            call.success {
                // onFills must run before the header is shown and before showDesPop, because both
                // read mChargeBean.
                onFills(it)
                mListHeader?.visibility = View.VISIBLE
                footerFixed?.visibility = View.VISIBLE
                showDesPop()
            }

            call.failure {
                // On failure or cancel the header and submit footer are hidden, so only the error
                // view of mLoading is left.
                mLoading?.setMErrorText(it.msg)
                mLoading?.showError()
                mListHeader?.visibility = View.GONE
                footerFixed?.visibility = View.GONE
            }

            call.cancel {
                mLoading?.setMErrorText(Tingle.getContext().getString(R.string.tingle_str_not_network))
                mLoading?.showError()
                mListHeader?.visibility = View.GONE
                footerFixed?.visibility = View.GONE
            }
        }
    }

    /**
     * For each account type it preselects the first non-custom amount and gives every amount a
     * parent link to its type; for example, a moneyList of [custom, 10, 20] starts with 10
     * selected, and an all-custom list starts with nothing selected.
     */
    private fun onFills(response: ChargeBean?) {
        response?.info?.accountTypeList?.forEach { accountType ->
            val arrList = accountType.moneyList
            if (!arrList.isNullOrEmpty()) {
                // Preselect the first non-custom amount of each account type
                arrList.firstOrNull {
                    !it.isCus
                }?.let {
                    accountType.addItem(it)
                }

                arrList.forEach {
                    it.parent = accountType
                }
            }
        }
        // Stored only after the items are linked and preselected, so upData builds the header from
        // the prepared data.
        mChargeBean = response
        mListHeader?.upData()
    }

    /**
     * Reads info.usdMoney and info.currencyUsd from the /payRate reply; a missing key or
     * non-object throws, and upDataCus catches that and clears the custom amount.
     */
    private fun onParse(result: String, text: String, mItem: ChargeItem?) {
        // The "info" object carries the converted amount and its currency
        val element = JsonParser().parse(result).asJsonObject.get("info").asJsonObject
        val usdMoney = element["usdMoney"].asString
        val currencyUsd = element["currencyUsd"].asString
        mItem?.mCusMoney = text
        mItem?.mCusMoneyRate = usdMoney
        mItem?.mCusMoneyUnit = currencyUsd
        // The custom item is selected only after its converted rate is known.
        mListHeader?.addItem(mItem)
        mListHeader?.upDataMoney(mItem)
        notifyItem(mItem)
        handOverBtnRefresh()
    }

    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // Adapter positions count header rows, so the header count is subtracted to get the data
        // index.
        val pos = position - (mAdapter?.headerLayoutCount ?: 0)
        if (pos < (mAdapter?.data?.size ?: 0)) {
            val item = mAdapter?.getItem(pos)
            // Stores the adapter position, header offset included, so upDataCus can later refresh
            // just this row with notifyItemChanged.
            item?.ui_pos = position
            when (view.id) {
                R.id.mCusLay -> {
                    if (DebouncingUtils.isValid(view)) setCustom(item)
                }

                R.id.num_text -> {
                    if (DebouncingUtils.isValid(view)) {
                        // The "GoodsNum" type makes the popup edit a quantity; on dismiss its text
                        // goes into goodsNum, with no check for empty input.
                        val pop = NumberInputPop(_mActivity)
                            .apply {
                                mSelectedItem = item
                                mType = "GoodsNum"
                            }
                        XPopup.Builder(_mActivity)
                            .hasStatusBar(false)
                            .hasNavigationBar(false)
                            .maxWidth(requireView().width)
                            .autoOpenSoftInput(true)
                            .setPopupCallback(object : SimpleCallback() {
                                override fun onDismiss(popupView: BasePopupView) {
                                    super.onDismiss(popupView)
                                    item?.goodsNum = pop.text
                                    mListHeader?.addItem(item)
                                    mListHeader?.upDataMoney(item)
                                    notifyItem(item)
                                }
                            })
                            .asCustom(pop).show()
                    }
                }

                R.id.dis_num -> {
                    // Each step of one re-adds the item to the header selection and recomputes the
                    // total money before redrawing.
                    item?.goods_num = (item?.goods_num ?: 0) - 1
                    mListHeader?.addItem(item)
                    mListHeader?.upDataMoney(item)
                    notifyItem(item)
                }

                R.id.add_num -> {
                    item?.goods_num = (item?.goods_num ?: 0) + 1
                    mListHeader?.addItem(item)
                    mListHeader?.upDataMoney(item)
                    notifyItem(item)
                }
            }
        }
    }

    /**
     * Opens the number popup for a custom amount; dismissing with empty text leaves the item as it
     * was, and any other text starts a rate lookup.
     */
    private fun setCustom(item: ChargeItem?) {
        val pop = NumberInputPop(_mActivity)
            .apply {
                mSelectedItem = item
            }
        XPopup.Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .maxWidth(requireView().width)
            .autoOpenSoftInput(true)
            .setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView) {
                    super.onDismiss(popupView)
                    if (pop.text.isNotEmpty())
                        upDataCus(pop.text, item)
                }
            })
            .asCustom(pop).show()
    }

    private fun upDataCus(
        text: String,
        mItem: ChargeItem?
    ) {
        // Sends the selected account type's currency, or an empty string if none is selected,
        // together with the raw typed text.
        val type = mListHeader?.accountTypeSelectedItem()
        HttpHelper.newInstance()
            .url("/payRate")
            .addParam("currency", type?.currency ?: "")
            .addParam("money", text)
            .also {
                it.postString(_mActivity) { call: ResultCall<String, Error> ->
                    call.successRaw {
                        try {
                            onParse(it, text, mItem)
                        } catch (e: Exception) {
                            // A reply that fails to parse is handled like a failed request: the
                            // custom amount and rate are cleared and the row and button refreshed;
                            // mCusMoneyUnit is left as it was.
                            e.printStackTrace()

                            mItem?.mCusMoney = ""
                            mItem?.mCusMoneyRate = ""
                            mListHeader?.upDataMoney(mItem)
                            // ui_pos is only set by a click, so a negative value skips the row
                            // refresh.
                            if ((mItem?.ui_pos ?: -1) >= 0) {
                                mAdapter?.notifyItemChanged(mItem?.ui_pos ?: 0)
                            }
                            handOverBtnRefresh()
                        }
                    }

                    call.failure {
                        ToastView.toastInfo(_mActivity, it.msg)

                        mItem?.mCusMoney = ""
                        mItem?.mCusMoneyRate = ""
                        mListHeader?.upDataMoney(mItem)
                        if ((mItem?.ui_pos ?: -1) >= 0) {
                            mAdapter?.notifyItemChanged(mItem?.ui_pos ?: 0)
                        }
                        handOverBtnRefresh()
                    }

                    call.cancel {
                        ToastView.toastInfo(_mActivity, Tingle.getContext()
                            .getString(R.string.tingle_str_not_network))

                        mItem?.mCusMoney = ""
                        mItem?.mCusMoneyRate = ""
                        mListHeader?.upDataMoney(mItem)
                        if ((mItem?.ui_pos ?: -1) >= 0) {
                            mAdapter?.notifyItemChanged(mItem?.ui_pos ?: 0)
                        }
                        handOverBtnRefresh()
                    }
                }
            }
    }

    /**
     * A custom cell whose amount is zero opens the input popup instead of toggling; any other cell
     * toggles its selection, and deselecting resets goods_num to 0.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val pos = position - (mAdapter?.headerLayoutCount ?: 0)
        if (pos < (mAdapter?.data?.size ?: 0)) {
            val item = mAdapter?.getItem(pos)
            item?.ui_pos = position
            if (item != null && item.isCus && item.isCusMoneyZero) {
                setCustom(item)
                return
            }

            // Toggle selection of the tapped amount
            if (mListHeader?.containItem(item) == true) {
                mListHeader?.removeItem(item)
                item?.goods_num = 0
            } else {
                mListHeader?.addItem(item)
            }
            mListHeader?.upDataMoney(item)
            notifyItem(item)
        }
        // Runs even when the position is past the data, such as a footer tap.
        handOverBtnRefresh()
    }

    private fun onHandOver() {
        val type = mListHeader?.accountTypeSelectedItem()
        // With no selected account type the flag is false, so the flow goes on to the upload.
        val flag = type?.chargeItemSelectedList?.isEmpty() ?: false
        if (flag) {
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.tingle_game_leve))
            return
        }

        mContent?.visibility = View.VISIBLE
        // The uploaded image URLs are passed to submitted only after the upload finishes.
        mFooterViewHolder?.uploadImg { submitted(it) }
    }

    /**
     * Each selected item becomes "payId:goodsNumText", joined by commas; for example, ids 3 and 5
     * with quantities 2 and 1 give "3:2,5:1". When the type has a custom item, pay_id is only that
     * item's payId and money carries its mCusMoney.
     */
    private fun submitted(urls: List<String>) {
        val type = mListHeader?.accountTypeSelectedItem()
        val mChargeItemSelectedList = type?.chargeItemSelectedList
        val params: ArrayList<String> = ArrayList()
        mChargeItemSelectedList?.forEachIndexed { _, chargeItem ->
            params.add("${chargeItem?.payId()}:${chargeItem?.goodsNumText()}")
        }
        HttpHelper.newInstance()
            .url("/payAddNew")
            .addParam("transfer_id", type?.transfer_id ?: "")
            .addParam(
                "pay_id",
                if (type?.cusItem() == null) {
                    params.joinToString(",")
                } else {
                    type?.cusItem()?.payId() ?: ""
                }
            )
            .addParam("money", type?.cusItem()?.mCusMoney ?: "")
            .addParam("pic", urls.joinToString(","))
            .also {
                it.postString(requireContext()) { call: ResultCall<String, Error> ->
                    call.successRaw {
                        // On success the overlay is hidden, the panel cleared and the fragment
                        // popped before the toast.
                        mContent?.visibility = View.GONE
                        mFooterViewHolder?.clear()
                        pop()
                        ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.tingle_send_success))
                    }

                    call.failure {
                        // Failure and cancel only hide the overlay and show a toast, so the screen
                        // stays open and the user can submit again.
                        mContent?.visibility = View.GONE
                        ToastView.toastInfo(_mActivity, it.msg)
                    }

                    call.cancel {
                        mContent?.visibility = View.GONE
                        ToastView.toastInfo(_mActivity,
                            Tingle.getContext()
                                .getString(R.string.tingle_str_not_network))
                    }
                }
            }
    }

    private fun showDesPop() {
        // The flag is set before the popup is built, so a second successful load never shows it
        // again.
        if (isShowDesPop) return
        isShowDesPop = true
        // Takes the bean as it is now, so it must run after onFills.
        val pop = ChargeFragmentDesPop(_mActivity).apply {
            this.mChargeBean = this@ChargeFragment.mChargeBean
        }
        XPopup.Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .hasBlurBg(true)
            .asCustom(pop).show()
    }

    companion object {
        private const val TAG = "ChargeFragment"
        private const val spanCount = 6
        /**
         * Returns the fragment with an empty arguments bundle; the fragment does not read it.
         */
        fun newInstance(): ChargeFragment {
            val args = Bundle()
            val fragment = ChargeFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
