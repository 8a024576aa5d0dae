/*
 * Header view that lists payment account types in a horizontal, selectable row and shows the
 * receiving name, account, remark and amounts of the selected one. The selection index is not kept
 * here but in the ChargeBean returned by mEntityIdeal, so that provider must be set before upData
 * or any click; until then every lookup yields -1 or null. upData chooses the default type and
 * loads the list, clicks change the index, and both paths refresh the texts and fire mCallback.
 */
package com.oblarix.sdk.gift_in.sub_page.charge.viewholder

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.oblarix.core.recycler_adapter.TinsBaseQuickAdapter
import com.oblarix.core.recycler_adapter.TinsBaseViewHolder
import com.oblarix.core.utils.ToastView
import com.oblarix.core.widgets.xview.LineLayout
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.charge.bean.ChargeBean
import com.oblarix.sdk.gift_in.sub_page.charge.bean.ChargeBeanFameAccountType
import com.oblarix.sdk.gift_in.sub_page.charge.bean.ChargeItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.blankj.utilcode.util.ClipboardUtils
import com.oblarix.sdk.tingle.Tingle

class ChargeFragmentHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : LineLayout(context, attrs, defStyle), OnItemClickListener {

    private val receiving: TextView
    private val account: TextView
    private val remark: TextView
    private val money: TextView
    private val to_money: TextView
    private val accountTypeList: RecyclerView
    /**
     * Each row shows an account type's name; the highlighted row is decided by the index stored in
     * the bean.
     */
    private var mAccountTypeAdapter: TinsBaseQuickAdapter<ChargeBeanFameAccountType>? = null
    /**
     * Provides the shared ChargeBean whose info holds the account type list and the selected
     * index.
     */
    var mEntityIdeal: (() -> ChargeBean?)? = null
    var mCallback: (() -> Unit)? = null

    init {
        inflate(context, R.layout.tingle_charge_fragment_list_header, this)
        receiving = findViewById(R.id.receiving)
        account = findViewById(R.id.account)
        remark = findViewById(R.id.remark)
        money = findViewById(R.id.money)
        to_money = findViewById(R.id.to_money)
        accountTypeList = findViewById(R.id.accountTypeList)
        accountTypeList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        accountTypeList.setHasFixedSize(true)

        mAccountTypeAdapter = object : TinsBaseQuickAdapter<ChargeBeanFameAccountType>(
                R.layout.tingle_charge_fragment_money_type) {
            override fun convert(holder: TinsBaseViewHolder?, item: ChargeBeanFameAccountType?) {
                super.convert(holder, item)
                if (holder != null) {
                    // Each bind compares its position with the stored index, so
                    // notifyDataSetChanged is what moves the highlight.
                    holder.setText(R.id.mAccountTv, item?.name)
                            ?.setViewSelect(R.id.mAccountTv, accountTypeListIndexOfSelected() == holder.layoutPosition)
                }
            }
        }
        accountTypeList.adapter = mAccountTypeAdapter
        mAccountTypeAdapter?.setOnItemClickListener(this)

        findViewById<View>(R.id.gift_bag_charge_copy)?.run {
            setOnClickListener {
                onCopy()
            }
        }
    }

    private fun onCopy() {
        // Nothing is copied and no toast is shown when no account type is selected.
        val selectedItem = accountTypeSelectedItem() ?: return
        ClipboardUtils.copyText(selectedItem.account)
        ToastView.toastInfo(Tingle.getContext(), Tingle.getContext().getString(R.string.tingle_july_copy))
    }

    private fun refreshTv() {
        if (accountTypeListIndexOfSelected() < 0) {
            return
        }
        val type = accountTypeSelectedItem()
        receiving.text = type?.receiving
        account.text = type?.account
        remark.text = type?.remark
        // An empty or null chargeItemSelectedList clears the money text.
        upDataMoney(type?.chargeItemSelectedList?.firstOrNull())
    }

    fun accountTypeListIndexOfSelected(): Int {
        return mEntityIdeal?.invoke()?.info?.accountTypeListIndexOfSelected ?: -1
    }

    fun accountTypeSelectedItem(): ChargeBeanFameAccountType? {
        val accountTypeListIndexOfSelected = accountTypeListIndexOfSelected()
        if (accountTypeListIndexOfSelected < 0) return null
        return mAccountTypeAdapter?.getItem(accountTypeListIndexOfSelected)
    }

    /**
     * addItem, containItem, isHaveAddCus and removeItem all act on the selected account type,
     * doing nothing or returning false when none is selected.
     */
    fun addItem(item: ChargeItem?) {
        accountTypeSelectedItem()?.addItem(item)
    }

    fun containItem(item: ChargeItem?): Boolean {
        return accountTypeSelectedItem()?.containsItem(item) ?: false
    }

    fun isHaveAddCus(): Boolean {
        return accountTypeSelectedItem()?.isHaveCus ?: false
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        mEntityIdeal?.invoke()?.info?.run {
            // The index is written to the shared bean first, so the rebind, the callback and
            // refreshTv all see the new choice.
            accountTypeListIndexOfSelected = position
        }
        mAccountTypeAdapter?.notifyDataSetChanged()
        mCallback?.invoke()
        refreshTv()
    }

    fun removeItem(item: ChargeItem?) {
        accountTypeSelectedItem()?.remove(item)
    }

    fun upData() {
        val bean = mEntityIdeal?.invoke()
        // Select the account type flagged as default
        bean?.info?.run {
            accountTypeList?.let { list ->
                var currentIndex = 0
                // Each entry with isDefault "1" overwrites the index, so the last flagged one
                // wins: flags 0, 1, 1 select index 2. With none flagged the stored index is
                // unchanged.
                for (accountType in list) {
                    if (accountType.isDefault == "1") {
                        accountTypeListIndexOfSelected = currentIndex
                    }
                    currentIndex++
                }
            }
        }
        // The list is loaded only when the index is non-negative; otherwise the adapter keeps its
        // rows and refreshTv returns early.
        if (accountTypeListIndexOfSelected() >= 0) {
            mAccountTypeAdapter?.setList(bean?.info?.accountTypeList)
        }
        refreshTv()
        mCallback?.invoke()
    }

    fun upDataMoney(item: ChargeItem?) {
        if (item == null) {
            money.text = ""
            return
        }
        val selectedItem = accountTypeSelectedItem()
        // The item gets the selected account type as its parent before the amounts are formatted.
        item.parent = selectedItem
        // Exceptions from the conversions are printed and swallowed, and text set before the
        // failure stays.
        try {
            money.text = selectedItem?.toAccountNum()
            to_money.text = selectedItem?.toMoney()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
