/*
 * Lets the user sign in again with a saved account token, and falls back to the password login
 * panel (AuthViewPanel) when that is not possible. The saved accounts are loaded into mLs, newest
 * login first, and selectedItemPosition marks the one whose name is shown. A dropdown
 * HistoryAccountViewPanel shares that same mLs, so picking or deleting there changes the selection
 * and the list in place. The login button first passes the protocol dialog gate, then posts the
 * selected uid and token to "/token". On success it broadcasts the finish event, saves the user
 * and closes the activity. mLs is written back to AuthInfo on success and whenever the panel is
 * removed, so deletions made in the popup are kept. The host context is cast both to Activity and
 * to AuthEventProxy, so it must be both.
 */
package com.oblarix.sdk.testimony.user_account_switch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.oblarix.core.api_helper.ClazzParse
import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.cancel
import com.oblarix.core.api_helper.failure
import com.oblarix.core.api_helper.success
import com.oblarix.core.data_clzz.AuthInfo
import com.oblarix.core.data_clzz.AuthUser
import com.oblarix.core.jin_equips.TinsApi
import com.oblarix.core.utils.ToastView
import com.oblarix.core.widgets.abs_view_panel.AbsViewPanel
import com.oblarix.core.widgets.abs_view_panel.ViewPanelRootView
import com.oblarix.core.widgets.abs_view_panel.ViewPanelView
import com.oblarix.sdk.R
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SizeUtils
import com.oblarix.sdk.library.xpopup.XPopup
import com.oblarix.sdk.library.xpopup.core.BasePopupView
import com.oblarix.sdk.library.xpopup.interfaces.SimpleCallback
import com.oblarix.sdk.testimony.AuthAlertDialog
import com.oblarix.sdk.testimony.AuthAnim
import com.oblarix.sdk.testimony.AuthEventProxy
import com.oblarix.sdk.testimony.receiver.AuthFinishReceiver
import com.oblarix.sdk.testimony.view_panel.AuthViewPanel
import com.oblarix.sdk.testimony.view_panel.KKWebViewViewUserDealPanel
import com.oblarix.sdk.tingle.Tingle

class TokenAuthViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener {

    private var mDropIcon: View? = null
    private var username: TextView? = null
    private var mUserList: View? = null
    private var mCheckbox: CheckBox? = null

    /**
     * Working copy of the saved accounts. The popup reads this same list object, so its positions
     * match selectedItemPosition, and edits reach storage only through AuthInfo.setAccounts.
     */
    private val mLs: MutableList<AuthUser> = ArrayList()

    private var mAdapter: ArrayAdapter<AuthUser>? = null

    /**
     * Index into mLs of the account shown in the username field. It stays 0 while the list is
     * empty.
     */
    private var selectedItemPosition = 0


    /**
     * Opens the password login panel on top of this panel's content view. It is used when no saved
     * account is left or the server rejects the token.
     */
    private fun intoLogin() {
        val authPanel = AuthViewPanel(mContext, mParentView)
        authPanel.addToParent(mContentView)
    }


    // Saved accounts, most recently logged in first.
    private fun onAccountList(): List<AuthUser> {
        // The !! throws if AuthInfo has no list. Sorting ascending by lastLogInTime and then
        // reversing gives newest first: times 5, 9, 2 become 2, 5, 9 and then 9, 5, 2.
        val accounts = AuthInfo.getAccountList()!!
        if (accounts.size > 1) {
            accounts.sortBy { it.lastLogInTime }
        }
        return accounts.reversed()
    }

    private fun onDelete(position: Int) {
        mAdapter?.remove(mAdapter?.getItem(position))
        if (mLs.isEmpty()) {
            intoLogin()
        }
    }

    /**
     * The agreement checkbox gates the request. A null checkbox compares as not equal to false, so
     * the request still goes out. A null token is sent as an empty string.
     */
    private fun onLogIn(token: String?, uid: String) {
        if (mCheckbox?.isChecked == false) {
            ToastView.toastInfo(mContext, mContext.getString(R.string.tingle_tip))
            return
        }
        HttpHelper.newInstance()
            .url("/token")
            .addParam("uid", uid)
            .addParam("token", token ?: "")
            .post(mContext, ClazzParse(AuthUser::class.java)) { resultCall ->
                resultCall.success { response ->
                    onLogInUser(response)
                }
                resultCall.failure {
                    ToastView.toastInfo(Tingle.getContext(), it.msg)
                    // A 400 response sends the user to the password login panel; other failures
                    // only show the message.
                    if (it.code == 400) {
                        intoLogin()
                    }
                }
                resultCall.cancel {
                    ToastView.toastInfo(
                        Tingle.getContext(),
                        Tingle.getContext().getString(R.string.tingle_str_network_connection_exception)
                    )
                }
            }
    }

    /**
     * The finish broadcast goes out through LocalBroadcastManager with action "AuthFinishReceiver"
     * and LogInFinish=true, before the user is saved and the login callback receives the user as
     * JSON.
     */
    private fun onLogInUser(mAuthUser: AuthUser) {
        val mLocalBroadcastManager = LocalBroadcastManager.getInstance(Tingle.getContext())
        val mIntent = Intent(Tingle.getContext(), AuthFinishReceiver::class.java).apply {
            action = "AuthFinishReceiver"
            putExtra("LogInFinish", true)
        }
        mLocalBroadcastManager.sendBroadcast(mIntent)

        AuthInfo.saveLogInUser(mAuthUser)
        Tingle.userEvent().onLogInCallBack(GsonUtils.toJson(mAuthUser))

        // This persists the account list, including deletions made in the popup, before the
        // activity closes. Its entry of this user takes the one just saved, with its login time.
        mLs.forEachIndexed { i, it -> if (it.userid == mAuthUser.userid) mLs[i] = mAuthUser }
        AuthInfo.setAccounts(mLs)
        (mContext as Activity).finish()
    }

    private fun onPolicy() {
        KKWebViewViewUserDealPanel(mContext, mParentView)
            .setWebUrl(TinsApi.policyIdeal())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    /**
     * The drop icon's selected state marks the popup as open and is cleared in the dismiss
     * listener. The popup is as wide as mUserList (0 if that view is missing) and 160dp tall.
     */
    private fun onShowPop() {
        mDropIcon?.isSelected = true
        val mContentPop = LayoutInflater.from(mContext).inflate(
            R.layout.tingle_july_history_account_view_pop,
            null
        )
        val mContentP =
            mContentPop.findViewById<ViewPanelRootView>(R.id.mContentP)
        val mHistoryAccountViewPanel =
            object : HistoryAccountViewPanel(mContext, mContentP) {
                // Returning mLs itself, rather than a fresh read from AuthInfo, keeps the popup's
                // positions in step with this panel's selection.
                override fun onAccountList(): List<AuthUser> {
                    return mLs
                }
            }
        mHistoryAccountViewPanel.mViewWidth = mUserList?.width ?: 0
        mHistoryAccountViewPanel.mViewHeight = SizeUtils.dp2px(160f)
        mContentP.addViewHolder(
            this,
            mHistoryAccountViewPanel
        )
        val mPoP = PopupWindow(
            mContentPop,
            mHistoryAccountViewPanel.mViewWidth,
            mHistoryAccountViewPanel.mViewHeight
        )
        // The picked account becomes the selection, and the popup closes.
        mHistoryAccountViewPanel.setOnAction { position ->
            selectedItemPosition = position
            username?.text = mLs[selectedItemPosition].user
            mPoP.dismiss()
        }
        // A null position is ignored. Example: with the selection at 2, deleting 0 moves it to 1,
        // so the same account stays selected; deleting 3 leaves it at 2.
        mHistoryAccountViewPanel.setOnItemDeleteAction { position ->
            position?.let {
                // Deleting the selected entry moves the selection to index 0; deleting one above it
                // keeps the same account selected. The name is set once the entry is gone.
                mLs.removeAt(position)
                if (position < selectedItemPosition) {
                    selectedItemPosition--
                } else if (position == selectedItemPosition) {
                    selectedItemPosition = 0
                }
                if (mLs.isNotEmpty()) username?.text = mLs[selectedItemPosition].user
                // Once the last entry is deleted there is nothing to sign in with, so the popup
                // closes and the password login panel opens.
                if (mLs.isEmpty()) {
                    mPoP.dismiss()
                    intoLogin()
                }
            }
        }
        mPoP.setOnDismissListener { mDropIcon?.isSelected = false }
        mPoP.isOutsideTouchable = true
        mPoP.isTouchable = true
        // A transparent background lets the popup draw only its own layout, and together with
        // isOutsideTouchable it lets a touch outside close the popup.
        mPoP.setBackgroundDrawable(ColorDrawable(0))
        mPoP.animationStyle = android.R.style.Animation_Toast
        mPoP.showAsDropDown(mUserList, 0, 10)

    }

    private fun onVanish() {
        (mContext as Activity).finish()
    }


    /**
     * The agreement dialog appears only on first launch and only when a protocol URL is
     * configured. The callback runs after the dialog closes, and only if the user agreed; the
     * first-launch flag is then cleared so the dialog is not shown again. Closing it without
     * agreeing does nothing. In every other case the callback runs at once.
     */
    private fun showProtocol(mCallBack: (() -> Unit)?) {
        val mPolicyUrl = Tingle.getConfigurator().gameApiUrl?.protocol
        if (!mPolicyUrl.isNullOrEmpty() && Tingle.getConfigurator().isFirstLaunched) {
            val mDialog = AuthAlertDialog(mContext)
            XPopup.Builder(mContext)
                .hasStatusBar(false)
                .hasNavigationBar(false)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss(popupView: BasePopupView?) {
                        super.onDismiss(popupView)
                        if (mDialog.isAgree) {
                            Tingle.getConfigurator().firstLaunched(false)
                            mCallBack?.invoke()
                        }
                    }
                })
                .shadowBgColor(0)
                .asCustom(mDialog)
                .show()
        } else {
            mCallBack?.invoke()
        }
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        AuthAnim.enterInAnim(mPreView, mContentView)
    }

    /**
     * Left empty; the exit animation runs in onRemove instead.
     */
    override fun exitAnim() {

    }

    override fun getLayoutId(): Int {
        return R.layout.tingle_july_token_view_holder
    }

    override fun initView() {
        mDropIcon = mContentView?.findViewById(R.id.mDropIcon)
        username = mContentView?.findViewById(R.id.tv_username)
        mUserList = mContentView?.findViewById(R.id.mUserList)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        // The agreement state belongs to the host through AuthEventProxy. It is read here, written
        // back on each toggle, and read again in onReViews.
        mCheckbox?.isChecked = (mContext as AuthEventProxy).userIdeAgree()
        mCheckbox?.setOnCheckedChangeListener { _, isChecked ->
            (mContext as AuthEventProxy).setUserIdeAgree(isChecked)
        }
        intArrayOf(
            R.id.btn_login,
            R.id.rl_other_login,
            R.id.tv_username,
            R.id.cs_page_back,
            R.id.btn_tip
        ).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
        // The selection starts at the most recently used account.
        mLs.addAll(onAccountList())
        if (mLs.isNotEmpty()) {
            selectedItemPosition = 0
            username?.text = mLs[selectedItemPosition].user
        }
    }

    /**
     * The panel fills its parent.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val mParams = super.layoutParams()
        mParams.gravity = Gravity.CENTER
        mParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        mParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        return mParams
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            // Back, policy and other-login clicks are debounced; login and the username dropdown
            // are not.
            R.id.cs_page_back -> if (DebouncingUtils.isValid(v)) {
                onVanish()
            }
            R.id.btn_tip -> if (DebouncingUtils.isValid(v)) {
                onPolicy()
            }
            R.id.rl_other_login -> if (DebouncingUtils.isValid(v)) {
                intoLogin()
            }
            R.id.btn_login -> showProtocol {
                // The range check skips the action when mLs is empty. If the selected account is
                // already the logged-in user, the activity just closes and no request is sent. A
                // null userid is compared and sent as "".
                if (selectedItemPosition in 0 until mLs.size) {
                    val mToken = mLs[selectedItemPosition].token
                    val mUserId = mLs[selectedItemPosition].userid ?: ""
                    if (AuthInfo.getUserid() != mUserId) {
                        onLogIn(mToken, mUserId)
                    } else {
                        (mContext as Activity).finish()
                    }

                }
            }
            R.id.tv_username -> onShowPop()
        }
    }

    override fun onReViews() {
        super.onReViews()
        // Picks up agreement changes made while this panel was not in front.
        mCheckbox?.isChecked = (mContext as AuthEventProxy).userIdeAgree()
    }

    override fun onRemove() {
        // The base removal is passed as the callback to AuthAnim.exitAnim, so it runs whenever
        // that animation invokes it, not right away.
        AuthAnim.exitAnim(mContentView) {
            super.onRemove()
        }
    }

    // Persist the (possibly edited) account list when the panel goes away.
    override fun removeFromParent() {
        super.removeFromParent()
        AuthInfo.setAccounts(mLs)
    }

    override fun removeAllFromParent() {
        // Writes the account list back here as well, so deletions are kept whichever removal path
        // is taken.
        super.removeAllFromParent()
        AuthInfo.setAccounts(mLs)
    }


}
