/*
 * Shows a list of account-binding rows and help questions loaded from "/accountList", and lets the
 * user bind or unbind each third-party login or a mobile number. Loading starts in lazyInit, and
 * the response reaches both grid adapters through fillData while the StateLayout switches between
 * loading, content and error. Tapping a row sends it by id to the matching sign-in SDK, and the
 * returned AuthData is posted to "/accountThird". Every successful change, including one from the
 * mobile dialog, re-runs requestBandSetting so the rows show the new bound state.
 */
package com.oblarix.sdk.gift_in.sub_page.profile.account_band

import android.os.Bundle
import android.util.Log
import android.view.View
import com.oblarix.core.TinBaseFragment
import com.oblarix.core.api_helper.ClazzParse
import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.cancel
import com.oblarix.core.api_helper.failure
import com.oblarix.core.api_helper.success
import com.oblarix.core.api_helper.successRaw
import com.oblarix.core.utils.ToastView
import com.oblarix.core.utils.otherlogin.AuthData
import com.oblarix.core.widgets.statelayout.StateLayout
import com.oblarix.core.widgets.xview.XGridLayout
import com.oblarix.core.widgets.xview.adapter.CommAdapter
import com.oblarix.core.widgets.xview.adapter.XQuickViewHolder
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.profile.account_band.bean.AccountBandSettingData
import com.oblarix.sdk.gift_in.sub_page.profile.account_band.bean.AccountBandSettingList
import com.oblarix.sdk.gift_in.sub_page.profile.account_band.bean.AccountBandSettingQuestion
import com.blankj.utilcode.util.DebouncingUtils
import com.oblarix.sdk.tingle.Tingle
import com.oblarix.sdk.utils.third_auth.FaceBookSdkManager
import com.oblarix.sdk.utils.third_auth.GoogleSdkManager
import com.oblarix.sdk.utils.third_auth.LineSdkManager
import com.oblarix.sdk.utils.third_auth.SevenPlayTwitterManager

class AccountBandSettingFragment : TinBaseFragment(), View.OnClickListener {
    private var mLoading: StateLayout? = null
    private var funList: XGridLayout? = null
    private var questionList: XGridLayout? = null
    private var funListAdapter: CommAdapter<AccountBandSettingList>? = null
    private var questionListAdapter: CommAdapter<AccountBandSettingQuestion>? = null
    private var mAccountBand: AccountBandWithMobileDialog? = null
    /**
     * Copy of the rows last loaded. The fun-list adapter reads its size to decide divider
     * visibility, so fillData refreshes it before handing rows to the adapter.
     */
    private val list: ArrayList<AccountBandSettingList> = arrayListOf()
    companion object {
        private const val TAG = "AccountBandSettingFragm"
        fun newInstance(): AccountBandSettingFragment {
            val bundle = Bundle()
            val fragment = AccountBandSettingFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
    override fun getLayoutId()= R.layout.tingle_account_band_setting_fragment
    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<View>(R.id.mNavBack).setOnClickListener(this)
        funList = view.findViewById(R.id.funList)
        questionList = view.findViewById(R.id.questionList)
        mLoading = view.findViewById(R.id.mLoading)

        funListAdapter = object :
        CommAdapter<AccountBandSettingList>(_mActivity, R.layout.tingle_account_band_setting_fun_list) {
            override fun convert(holder: XQuickViewHolder?, item: AccountBandSettingList?, position: Int) {
                // The icon is logIn when isLogin is "1" and noLogin otherwise, with an empty URL
                // if that is null. The divider shows on every row but the last: with 3 rows,
                // positions 0 and 1 show mLine and position 2 hides it.
                holder?.setText(R.id.mTxt,item?.name)
                    ?.setImgNet(R.id.mImg,
                        (if (item?.isLogin=="1") item.logIn else item?.noLogin) ?: ""
                )?.setVisible(R.id.mLine,position<list.size-1)
                    ?.setOnClickListener {
                        // Rejects a repeated tap on the same view inside the debounce window, so a
                        // double tap can't start two sign-in flows.
                        if (!DebouncingUtils.isValid(it))
                            return@setOnClickListener
                        onFunEvent(item)
                }
            }
        }
        funList?.setAdapter(funListAdapter)
        questionListAdapter = object : CommAdapter<AccountBandSettingQuestion>(
            _mActivity, R.layout.tingle_account_band_setting_question_list)
        {
            override fun convert(holder: XQuickViewHolder?, item: AccountBandSettingQuestion?, position: Int) {
                holder?.setText(R.id.mTitle, item?.title)?.setText(R.id.mDesTv, item?.description)
            }
        }
        questionList?.setAdapter(questionListAdapter)
    }

    override fun lazyInit() {
        super.lazyInit()
        // The first load runs here rather than in onInitView, so the request waits for the base
        // fragment's lazy-init point.
        requestBandSetting()
    }
    private fun fillData(data: AccountBandSettingData?){
        list.clear()
        // A null response or list becomes an empty list, so the divider check sees size 0 instead
        // of failing.
        list.addAll(data?.list ?: ArrayList())
        funListAdapter?.replaceAll(data?.list)
        // When data or its list is null, the grid limit falls back to 10 rather than to the row
        // count.
        funList?.setMaxItem(data?.list?.size ?: 10)
        questionListAdapter?.replaceAll(data?.questionList)
        questionList?.setMaxItem(data?.questionList?.size ?: 10)
    }

    private fun onFunEvent(item: AccountBandSettingList?){
        Log.d(TAG, "onFunEvent: id ${item?.id}")
        Log.d(TAG, "onFunEvent: name ${item?.name}")
        // Ids "1" to "5" pick a provider, and any other id or a null item does nothing. The
        // third-party ids pass their AuthData on to accountThird, while "4" opens the mobile
        // dialog and only reloads afterwards.
        when(item?.id){
            "1"->onFaceBook{ accountThird(item, it)}
            "2"->onLine{ accountThird(item, it)}
            "3"->onGoogle{ accountThird(item, it)}
            "4"-> onMobile{ requestBandSetting() }
            "5"->onTwitter{ accountThird(item, it)}
        }
    }
    private fun onFaceBook(result: (authData: AuthData)->Unit){
        FaceBookSdkManager.getInstance().resultRegister(_mActivity){ result(it) }
    }
    private fun onGoogle(result: (authData: AuthData)->Unit){
        GoogleSdkManager.getInstance().auth(_mActivity){ result(it) }
    }
    private fun onLine(result: (authData: AuthData)->Unit){
        LineSdkManager.getInstance().auth(_mActivity){ result(it) }
    }
    private fun onTwitter(result: (authData: AuthData)->Unit){
        // Only success is handled, so result runs only after a successful Twitter sign-in.
        SevenPlayTwitterManager.getInstance().logIn(_mActivity, object : SevenPlayTwitterManager.AuthTwitterCallback{
            override fun success(mAuthData: AuthData) { result(mAuthData) }
        })
    }
    private fun onMobile(result: ()->Unit){
        // Keeps a single dialog open at a time. The reference is cleared in the bind callback, so
        // another dialog can open once that callback has fired.
        if (mAccountBand == null) {
            mAccountBand = AccountBandWithMobileDialog.newInstance()
            // Reloads the rows only when the dialog reports true, but clears the reference in both
            // cases.
            mAccountBand?.setBindOver { if (it) result(); mAccountBand = null }
            mAccountBand?.show(childFragmentManager, "AccountBandWithMobileDialog")
        }
    }
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.mNavBack ->{ pop() }
        }
    }

    private fun requestBandSetting(){
        // Also runs on each reload after a bind change, so the list is covered by the loading view
        // until the new response arrives.
        mLoading?.showLoading()
        HttpHelper.newInstance()
            .url("/accountList")
            .post(mClazz = ClazzParse(AccountBandSettingData::class.java)){ call ->
                call.success {
                    mLoading?.showContent()
                    fillData(it)
                }
                call.failure {
                    // Shows the server's message in the error view, while a cancelled call shows
                    // the no-network string instead.
                    mLoading?.setErrorTextEx(it.msg)
                    mLoading?.showError()
                }
                call.cancel {
                    mLoading?.setErrorTextEx(Tingle.context.getString(R.string.tingle_str_not_network))
                    mLoading?.showError()
                }
            }
    }
    /**
     * Sends the provider's openid and nickname with the bind or unbind request. On success the
     * rows are fetched again, and on failure or cancel only a toast appears, leaving the current
     * rows as they were.
     */
    private fun accountThird(item: AccountBandSettingList,authData: AuthData){
        // `type` is "unbind" when `isLogin` is "1" (bound), otherwise "bind". `login_type` is the
        // row name lowercased, so "Google" becomes "google".
        HttpHelper.newInstance()
            .url("/accountThird")
            .addParam("type",if (item.isLogin=="1") "unbind" else "bind")
            .addParam("login_type",item.name.lowercase())
            .addParam("openid_login_type",authData.mOpenID)
            .addParam("nickname",authData.mNickName)
            .postString(_mActivity){ call ->
                call.successRaw { requestBandSetting() }
                call.failure { ToastView.toastInfo(_mActivity,it.msg) }
                call.cancel { ToastView.toastInfo(_mActivity,
                    _mActivity.getString(R.string.tingle_str_not_network)) }
            }
    }
}
