/*
 * Shows a profile page made of a header view and a list of function entries loaded from the
 * "/userMainCenter" endpoint, and loads them again each time the page becomes visible. A
 * successful response goes through upData, which stores the bean, refreshes the header, fills
 * mList in place (putting the current cache size on entry "5") and notifies the adapter. Row taps
 * are mapped past the header into mList, then open a sub-page fragment, clear the cache and
 * reload, or hand the entry to webEvent. mProfileBean also acts as a flag: once one load has
 * succeeded, later failures keep the old content instead of showing an error.
 */
package com.oblarix.sdk.gift_in.sub_page.profile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import android.widget.AdapterView
import android.widget.ListView

import com.oblarix.core.TinBaseFragment
import com.oblarix.core.api_helper.ClazzParse
import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.cancel
import com.oblarix.core.api_helper.failure
import com.oblarix.core.api_helper.success
import com.oblarix.core.buffered.ACache
import com.oblarix.core.utils.ToastView
import com.oblarix.core.utils.listview_adapter.CommonListviewAdapter
import com.oblarix.core.utils.listview_adapter.ListviewViewHolder
import com.oblarix.core.widgets.statelayout.StateLayout
import com.oblarix.sdk.R
import com.oblarix.sdk.browse.WebViewActivity
import com.oblarix.sdk.gift_in.sub_page.PresentPackSubPageIdeal
import com.oblarix.sdk.gift_in.sub_page.profile.account_band.AccountBandSettingFragment
import com.oblarix.sdk.gift_in.sub_page.profile.account_setting.AccountSettingFragment
import com.oblarix.sdk.gift_in.sub_page.profile.password_setting.PasswordSettingFragment
import com.oblarix.sdk.gift_in.sub_page.profile.sys_msg.SysMsgFragment
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.my_issue_history.MyHistoryFragment
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.LogUtils
import com.oblarix.sdk.tingle.Tingle

/**
 *Tingle Profile主页面
 */
class ProfileFragment : TinBaseFragment(),
    PresentPackSubPageIdeal,
    AdapterView.OnItemClickListener {
    /**
     * The adapter is built over this same list object, so upData clears and refills it in place
     * rather than replacing it.
     */
    val mList = mutableListOf<UserProfileFun>()
    private var mLoading: StateLayout? = null
    private var mListView: ListView? = null
    private var mListViewAdapter: CommonListviewAdapter<UserProfileFun>? = null
    private var mProfileHeaderView: ProfileHeaderView? = null
    /**
     * Stays null until the first successful response; getUserProfile and its callbacks check it to
     * decide whether loading or error states may be shown.
     */
    private var mProfileBean: UserProfileBean? = null

    /**
     * 请求数据
     */
    private fun getUserProfile() {
        // Only the first load shows the loading state; later reloads keep the current rows on
        // screen while the request runs.
        if (mProfileBean == null) {
            mLoading?.showLoading()
        }
        HttpHelper.newInstance().url("/userMainCenter").post(
            mClazz = ClazzParse<UserProfileBean>(UserProfileBean::class.java)
        ) { resultCall ->
            resultCall.success {
                mLoading?.showContent()
                upData(it)
            }
            // After an earlier success, a failure changes nothing visible and the last loaded data
            // stays.
            resultCall.failure {
                if (mProfileBean == null) {
                    mLoading?.setErrorTextEx(it.msg)
                    mLoading?.showError()
                }
            }
            resultCall.cancel {
                if (mProfileBean == null) {
                    // A cancelled request is reported with the no-network message, but only before
                    // any data has loaded.
                    mLoading?.setErrorTextEx(Tingle.getContext().getString(R.string.tingle_str_not_network))
                    mLoading?.showError()
                }
            }
        }
    }

    private fun upData(bean: UserProfileBean?) {
        mProfileBean = bean
        mProfileHeaderView?.upData(bean)

        // The list is rebuilt from the bean each time, so a reload never duplicates rows.
        mList.clear()
        bean?.list?.forEach {
            // The entry with id "5" gets the current ACache size, formatted by Formatter as a
            // readable size string, in place of the description from the server.
            if (it.id == "5") {
                val descriptionEx = Formatter.formatFileSize(
                    Tingle.getContext(), ACache.get().cacheSize()
                )
                it.description = descriptionEx
            }
        }
        // A null bean or a null list leaves mList empty, while the header is still updated with
        // the null bean.
        mList.addAll(bean?.list ?: emptyList())
        mListViewAdapter?.notifyDataSetChanged()
    }

    override fun getLayoutId(): Int {
        return R.layout.tingle_profile_fragment
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mLoading = view.findViewById(R.id.mLoading)
        mListView = view.findViewById(R.id.mListView)

        // The header becomes the ListView's first position, which is why onItemClick subtracts
        // headerViewsCount.
        mProfileHeaderView = ProfileHeaderView(_mActivity)
        mLoading?.setNoBackground(true)
        mListViewAdapter = object : CommonListviewAdapter<UserProfileFun>(
            requireActivity(),
            R.layout.tingle_profile_fragment_item_list,
            mList
        ) {
            override fun convert(
                viewHolder: ListviewViewHolder?,
                item: UserProfileFun?,
                position: Int
            ) {
                // With 3 items, positions 0 and 1 show mLine and position 2 shows mZone.
                // Backgrounds follow first, mid and end. With a single item, the when matches 0
                // first, so that row gets the first-row background.
                viewHolder?.setImageByUrl(R.id.mAvatar, item?.images)
                    ?.setText(R.id.mTitle, item?.name)
                    ?.setText(R.id.mTitleEx, item?.description)
                    ?.setVisible(R.id.mLine, position in 0 until mList.size - 1)
                    ?.setVisible(R.id.mZone, position >= mList.size - 1)
                    ?.setBgResource(
                        R.id.mPanelView,
                        when (position) {
                            0 -> R.drawable.tingle_profile_fragment_item_bg_first
                            mList.size - 1 -> R.drawable.tingle_profile_fragment_item_bg_end
                            else -> R.drawable.tingle_profile_fragment_item_bg_mid
                        }
                    )
            }
        }
        mListView?.adapter = mListViewAdapter
        mListView?.addHeaderView(mProfileHeaderView)
        // Taps on the header's system-message entry are debounced against the root view before
        // SysMsgFragment is pushed.
        mProfileHeaderView?.mIntoSysMsg = {
            if (DebouncingUtils.isValid(requireView())) {
                start(SysMsgFragment.newInstance())
            }
        }
        mListView?.onItemClickListener = this
    }

    /**
     * 条目点击
     */
    override fun onItemClick(
        parent: AdapterView<*>?, view: View?, position: Int, id: Long
    ) {
        // ListView positions count header views too. With one header, tapping position 3 gives
        // index 2. A tap on the header itself gives a negative index and is ignored.
        val index = position - (mListView?.headerViewsCount ?: 0)
        if (index >= 0) {
            val item = mList[index]
            when (item.id) {
                "1" -> {//Account Settings:账号设置
                    // view can be null, so the debounce falls back to the fragment's root view.
                    if (DebouncingUtils.isValid(view ?: requireView())) {
                        start(
                            AccountSettingFragment.newInstance(item.name)
                        )
                    }
                }
                "2" -> {//Password Settings：密码设置
                    if (DebouncingUtils.isValid(view ?: requireView())) {
                        start(
                            PasswordSettingFragment.newInstance()
                        )
                    }
                }
                "3" -> {//Accounts Binding：账号绑定
                    if (DebouncingUtils.isValid(view ?: requireView())) {
                        start(AccountBandSettingFragment.newInstance())
                    }
                }
                "4" -> {//Online Issue History:在线咨询记录
                    if (DebouncingUtils.isValid(view ?: requireView())) {
                        start(
                            MyHistoryFragment.newInstance(
                                Tingle.getContext().getString(R.string.tingle_m_on_line_issue)
                            )
                        )
                    }
                }
                "5" -> {//Clear Cache：清除缓存
                    // Not debounced. After the cache is cleared, the profile is requested again,
                    // so upData rebuilds the rows and entry "5" shows the new cache size.
                    ACache.get().clear()
                    getUserProfile()
                }
                else -> {
                    // Any id outside "1" to "5" is treated as a link entry.
                    webEvent(item)
                }
            }
        }
    }

    private fun webEvent(mItem: UserProfileFun) {
        val url = mItem.url
        // Only an empty url stops here. A null url passes this check and is then used as "".
        if (url != null && url.isEmpty()) {
            return
        }
        val httpHelper = HttpHelper.newInstance()
        // "webview" opens the in-app WebViewActivity titled with the app name, and "web" opens an
        // external viewer. Any other type does nothing. In both cases the url gets the entry's own
        // fields added as parameters.
        if (mItem.type == "webview") {
            val webUrl = httpHelper.url(mItem.url ?: "").addParam(mItem.toMap()).webUrl()
            LogUtils.dTag(TAG, "web $webUrl")
            WebViewActivity.entry(requireContext(), AppUtils.getAppName(), url = webUrl)
        } else {
            if (mItem.type == "web") {
                val webUrl = httpHelper.url(mItem.url ?: "").addParam(mItem.toMap()).webUrl()
                LogUtils.dTag(TAG, "web $webUrl")
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(webUrl))
                // The intent is started only if some app can handle it; otherwise the user sees a
                // retry hint.
                if (intent.resolveActivity(requireContext().packageManager) != null) {
                    requireContext().startActivity(intent)
                } else {
                    ToastView.toastInfo(
                        Tingle.getContext(),
                        Tingle.getContext().getString(R.string.tingle_str_url_error_and_retry_hint)
                    )
                }
            }
        }
    }

    /**
     * The host sets this through onPageOpenedStatus and reads it back through isPageOpened.
     */
    private var isViewOpened: Boolean = false
    override fun isPageOpened(): Boolean = isViewOpened
    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        isViewOpened = mOpenedStatus
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    override fun onPageSupportInvisible() {
        super.onPageSupportInvisible()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
        // Reloads on every visibility change, not just the first, so cache size and entries stay
        // current.
        getUserProfile()
    }

    override fun onPageSupportVisible() {
        super.onPageSupportVisible()

    }

    override fun onDestroy() {
        super.onDestroy()
        isInitView = false
        isLoaded = false
    }

    override fun onRootView(): View {
        return requireView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
    }
    override fun icon(): Int {
        return R.drawable.tingle_gift_floating_profile
    }

    override fun title(): Int {
        return R.string.tingle_gift_floating_profile
    }

    override fun pageId(): Int {
        return 4
    }

    companion object {
        private const val TAG = "ProfileFragment"
        /**
         * Attaches an empty argument bundle, so arguments is never null for this fragment.
         */
        fun newInstance(): ProfileFragment {
            val mArguments = Bundle()
            val mFragment = ProfileFragment()
            mFragment.arguments = mArguments
            return mFragment
        }
    }
}
