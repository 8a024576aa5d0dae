/*
 * Abstract list panel of saved accounts: initView fills mLs from the subclass's onAccountList and
 * binds it through an ArrayAdapter that shows each user name. A row tap hands its position to
 * onAction. The row's delete icon removes that account from the adapter, then hands the same
 * position to onItemDeleteAction. Width and height set on the fields are applied in layoutParams.
 */
package com.oblarix.sdk.testimony.user_account_switch

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import com.oblarix.core.data_clzz.AuthUser
import com.oblarix.core.widgets.abs_view_panel.AbsViewPanel
import com.oblarix.sdk.R

abstract class HistoryAccountViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), AdapterView.OnItemClickListener {
    private var mListView: ListView? = null
    private var mArrayAdapter: ArrayAdapter<AuthUser>? = null
    private val mLs: MutableList<AuthUser> = ArrayList()
    /**
     * -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so by default the panel fills its parent in
     * both directions.
     */
    var mViewWidth = -1
    var mViewHeight = -1

    fun getOnAction(): ((Int) -> Unit)? {
        return onAction
    }

    fun setOnAction(onAction: ((Int) -> Unit)?) {
        this.onAction = onAction
    }

    fun getOnItemDeleteAction(): ((Int) -> Unit)? {
        return onItemDeleteAction
    }

    fun setOnItemDeleteAction(onItemDeleteAction: ((Int) -> Unit)?) {
        this.onItemDeleteAction = onItemDeleteAction
    }

    private var onAction: ((Int) -> Unit)? = null
    private var onItemDeleteAction: ((Int) -> Unit)? = null
    /**
     * The adapter wraps mLs, so removing through it shrinks mLs and refreshes the list; the
     * listener gets the index as it was before removal.
     */
    private fun onDelete(index: Int) {
        mArrayAdapter?.let {
            it.remove(it.getItem(index))
        }
        onItemDeleteAction?.invoke(index)
    }

    override fun getLayoutId(): Int {
        return R.layout.tingle_july_history_account_view_holder
    }

    abstract fun onAccountList(): List<AuthUser>

    override fun initView() {
        mListView = mContentView?.findViewById(R.id.mListView)
        mLs.addAll(onAccountList())

        mArrayAdapter = object : ArrayAdapter<AuthUser>(
                mContext,
                R.layout.tingle_july_login_option_item, R.id.login_oi_tv, mLs
        ) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val itemView = super.getView(position, convertView, parent)
                // A null user name shows as empty text; the delete listener is set again on each
                // bind, so a recycled row deletes its current position.
                itemView.findViewById<TextView>(R.id.login_oi_tv).text = mLs[position].user ?: ""
                itemView.findViewById<View>(R.id.img_login_delete).setOnClickListener { onDelete(position) }
                return itemView
            }
        }
        mListView?.adapter = mArrayAdapter
        mListView?.onItemClickListener = this@HistoryAccountViewPanel
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        onAction?.invoke(position)
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().also {
            it.width = mViewWidth
            it.height = mViewHeight
        }
    }
}
