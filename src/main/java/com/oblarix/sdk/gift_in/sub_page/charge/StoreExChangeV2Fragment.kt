/*
 * Runs a charge sub-page inside a parent gift panel. onViewCreated calls onInit, which builds a
 * StoreExChangeV3ViewPanel on the root container, registers it with that container, and lets the
 * panel write the apply-order text into the main button. A tap on that button starts
 * ChargeFragment. Visibility callbacks from the parent first run the PresentPackSubPageIdeal
 * defaults, then ask the panel to load when shown and reset its first-load state when hidden. The
 * opened flag is stored by onPageOpenedStatus and read back by isPageOpened.
 */
package com.oblarix.sdk.gift_in.sub_page.charge

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.oblarix.core.TinBaseFragment
import com.oblarix.core.widgets.abs_view_panel.ViewPanelProxy
import com.oblarix.core.widgets.abs_view_panel.ViewPanelRootView
import com.oblarix.core.widgets.abs_view_panel.ViewPanelView
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.PresentPackSubPageIdeal
import com.oblarix.sdk.gift_in.sub_page.charge.viewholder.StoreExChangeV3ViewPanel
import com.blankj.utilcode.util.DebouncingUtils

/**
 * 充值金币
 */
class StoreExChangeV2Fragment : TinBaseFragment(), PresentPackSubPageIdeal, ViewPanelProxy {

    companion object {

        /**
         * Attaches an empty Bundle, so arguments is non-null from the start.
         */
        fun newInstance(): StoreExChangeV2Fragment {
            val args = Bundle()
            val fragment = StoreExChangeV2Fragment()
            fragment.arguments = args
            return fragment
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
    }

    override fun getLayoutId(): Int {
        return R.layout.tingle_store_exchange_v2_fragment_layout
    }

    override fun onDestroy() {
        super.onDestroy()
        isInit = false
    }

    private var isViewOpened: Boolean = false;
    private var isInit: Boolean = false
    /**
     * Stays null until onInit finds mRootContainer in the layout; every use goes through ?., so
     * calls made before the view exists do nothing.
     */
    private var mViewHolder: StoreExChangeV3ViewPanel? = null
    private var mRootContainer: ViewPanelRootView? = null
    private var mMainApplyOrder: Button? = null

    override fun onResume() {
        super.onResume()
        // Called on every resume as well as in onSupportVisible, so loading can be requested twice
        // for one return. resetFirstLoading in onSupportInvisible is its counterpart.
        mViewHolder?.onFirstLoading()
    }

    /**
     * 父页面切换事件
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
        mViewHolder?.onFirstLoading()
    }

    /**
     * 父页面打开
     */
    override fun onPageSupportVisible() {
        super<PresentPackSubPageIdeal>.onPageSupportVisible()
    }

    /**
     * 父页面切换事件
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
        mViewHolder?.resetFirstLoading()
    }

    /**
     * 父页面关闭
     */
    override fun onPageSupportInvisible() {
        super<PresentPackSubPageIdeal>.onPageSupportInvisible()
    }

    /**
     * The parent reports the open state here, and isPageOpened returns it unchanged.
     */
    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        isViewOpened = mOpenedStatus
    }

    override fun isPageOpened(): Boolean {
        return isViewOpened
    }

    override fun animateDuration(): Long {
        return super<PresentPackSubPageIdeal>.animateDuration()
    }

    override fun title(): Int {
        return R.string.tingle_gift_floating_charge;
    }

    override fun icon(): Int {
        return R.drawable.tingle_gift_floating_charge;
    }

    override fun pageId(): Int {
        return 3
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onInit(view)
    }

    private fun onInit(view: View) {
        // isInit is reset in onDestroy only, so a page the pager removes and adds again builds its
        // panel anew, while a second onViewCreated of the same instance does not.
        if (!isInit) {
            isInit = true
            view.findViewById<TextView>(R.id.mTitle)?.run {
                setText(title())
            }
            mRootContainer = view.findViewById(R.id.mRootContainer)
            mMainApplyOrder = view.findViewById(R.id.main_apply_order)
            // If the layout has no mRootContainer, no panel is created, and the registration, text
            // callback and load request below are all skipped.
            mRootContainer?.run {
                mViewHolder = StoreExChangeV3ViewPanel(_mActivity, this)
            }
            // The panel pushes its apply-order text through this lambda instead of holding the
            // button; the lambda does nothing if the button is missing from the layout.
            mViewHolder?.mApplyOrderText = { mMainApplyOrder?.text = it }

            mViewHolder?.let {
                mRootContainer?.addViewHolder(this, it)
            }

            mMainApplyOrder?.setOnClickListener {
                // DebouncingUtils.isValid rejects taps that come too soon after the last one, so a
                // quick double tap starts ChargeFragment only once.
                if (DebouncingUtils.isValid(it)) {
                    start(ChargeFragment.newInstance())
                }
            }
            // First load request for a new panel; onResume and onSupportVisible may request
            // loading again later.
            mViewHolder?.onFirstLoading()
        }
    }

    override fun onReViews() {
        super.onReViews()
    }

    override fun addToParent(proxy: ViewPanelProxy) {
        super.addToParent(proxy)
    }

    override fun removeFromParent() {
        super.removeFromParent()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent();
    }

    override fun onRootView(): View {
        // requireView throws IllegalStateException if it is called before onCreateView or after
        // the view is destroyed.
        return requireView()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super.onStateChanged(source, event)
    }

    /**
     * The qualified super call selects ViewPanelProxy's implementation of this ViewPanelView
     * overload.
     */
    override fun addToParent(vp: ViewPanelView) {
        super<ViewPanelProxy>.addToParent(vp)
    }

}
