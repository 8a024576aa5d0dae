/*
 * Hosts the sign-in flow as a stack of view panels inside one root container. It picks the
 * saved-account panel when accounts exist and the login type is not auth login, and the regular
 * auth panel otherwise. Panels call back through the proxy interfaces to pop themselves, close the
 * screen or share the agreement flag. A local broadcast receiver finishes the activity once login
 * completes; onDestroy unregisters it and ends the login event. The game API config is fetched on
 * create and again on each GameApi callback while it is still missing.
 */
package com.oblarix.sdk.testimony

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oblarix.core.TinBaseActivity
import com.oblarix.core.data_clzz.AuthInfo
import com.oblarix.core.utils.callback.CallbackManager
import com.oblarix.core.widgets.abs_view_panel.ViewPanelProxy
import com.oblarix.core.widgets.abs_view_panel.ViewPanelRootView
import com.oblarix.core.widgets.abs_view_panel.ViewPanelView
import com.oblarix.core.widgets.loading_layout.LoadingLayout
import com.oblarix.sdk.R
import com.oblarix.sdk.global_api.WorkGround
import com.oblarix.sdk.testimony.receiver.AuthFinishListenerReceiver
import com.oblarix.sdk.testimony.receiver.AuthFinishReceiver
import com.oblarix.sdk.testimony.user_account_switch.TokenAuthViewPanel
import com.oblarix.sdk.testimony.view_panel.AuthViewPanel
import com.oblarix.sdk.tingle.Tingle

class AuthActivity : TinBaseActivity(), ViewPanelProxy, AuthEventProxy, AuthFinishListenerReceiver {

    companion object {
        const val TAG = "AuthActivity"
        const val switch_account = "switch_account"
        const val auth_login = "auth_login"
        const val out_token = "out_token"
        /**
         * From an Activity, CLEAR_TOP reuses an existing instance on the stack; from any other
         * context NEW_TASK is set, because Android requires it to start an activity outside an
         * activity task.
         */
        fun entry(context: Context){
            if (context is Activity) {
                Intent(context, AuthActivity::class.java).let {
                    it.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    context.startActivity(it)
                }
            }else{
                Intent(context, AuthActivity::class.java).let {
                    it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(it)
                }
            }
        }
        /**
         * Marks the launch with the out_token type extra and, unlike entry, sets no intent flags.
         */
        fun outTokenEntry(context: Context){
            Intent(context, AuthActivity::class.java).let {
                it.putExtra("type", out_token)
                context.startActivity(it)
            }
        }
    }

    private var mRootContainer: ViewPanelRootView? = null
    private var mLoading: LoadingLayout? = null
    /**
     * Starts true and changes only when a panel calls setUserIdeAgree.
     */
    private var userIdeAgree = true

    private fun onHandle() {
        if (Tingle.configurator.gameApiUrl == null){
            WorkGround.getGameApi(this)
        }
    }

    private var mAuthFinishReceiver: AuthFinishReceiver? = null

    /**
     * Any earlier receiver is unregistered first, so at most one instance stays registered.
     */
    private fun onRegisterBroadcast(){
        if (mAuthFinishReceiver != null) onUnRegisterBroadcast()
        mAuthFinishReceiver = AuthFinishReceiver()
        mAuthFinishReceiver?.setListenerReceiver(this)
        LocalBroadcastManager
            .getInstance(Tingle.context)
            .registerReceiver(mAuthFinishReceiver!!, AuthFinishReceiver.getIntentFilter())
    }

    private fun onUnRegisterBroadcast(){
        mAuthFinishReceiver?.let {
            it.setListenerReceiver(null)
            LocalBroadcastManager
                .getInstance(Tingle.context)
                .unregisterReceiver(it)
            mAuthFinishReceiver = null
        }
    }

    override fun addToParent(proxy: ViewPanelProxy) {
        super<ViewPanelProxy>.addToParent(proxy)
    }

    override fun addToParent(view: ViewPanelView) {
        super<ViewPanelProxy>.addToParent(view)
    }

    /**
     * True only when the login type recorded by the user event equals auth_login.
     */
    override fun isAuthLogin(): Boolean {
        return auth_login == Tingle.userEvent().mLogInType
    }

    override fun onBackPressedSupport() {
        // A panel that has a previous view is popped back to that view; only the first panel lets
        // back press leave the activity.
        if (mRootContainer?.lastViewHolderContentView?.mPreView != null) {
            mRootContainer?.lastViewHolderContentView?.mCurrentProxy?.removeFromParent()
        } else {
            super.onBackPressedSupport()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tingle_july_login_frame)
        mRootContainer = findViewById(R.id.mRootContainer)
        mLoading = findViewById(R.id.mLoading)
        mLoading?.showContent()
        onHandle()
        // Re-runs the check whenever the GameApi callback fires, so a fetch starts again only
        // while the URL is still null.
        CallbackManager.getInstance().addCallback("GameApi") { onHandle() }

        val accountList = AuthInfo.getAccountList()

        // Saved accounts lead to the token panel unless the login type is auth_login. This branch
        // returns early, so the outside-tap close and the finish receiver are set up only on the
        // AuthViewPanel path.
        if (accountList.isNotEmpty() && !isAuthLogin()) {
            mRootContainer?.addViewHolder(this,
                TokenAuthViewPanel(this, mRootContainer!!))
            return
        } else {
            mRootContainer?.addViewHolder(this,
                AuthViewPanel(this, mRootContainer!!))
        }

        findViewById<View>(R.id.mZone).setOnClickListener {
            finish()
        }
        onRegisterBroadcast()
    }

    override fun onDestroy() {
        super.onDestroy()
        onUnRegisterBroadcast()
        // Runs after unregistering, whichever path onCreate took.
        Tingle.userEvent().endLogin()
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        // The dim backdrop is set only once the enter animation has finished.
        findViewById<View>(R.id.mZone).setBackgroundResource(R.color.tingle_black_06)
    }

    override fun onLogInFinish() {
        finish()
    }

    override fun onReViews() {
        super<ViewPanelProxy>.onReViews()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super<ViewPanelProxy>.onStateChanged(source, event)
    }

    /**
     * Clearing every panel closes the whole screen rather than emptying the container.
     */
    override fun removeAllFromParent() {
        finish()
    }

    override fun removeFromParent() {
        super<ViewPanelProxy>.removeFromParent()
    }

    override fun setUserIdeAgree(flag: Boolean) {
        userIdeAgree = flag
    }

    override fun userIdeAgree(): Boolean {
        return userIdeAgree
    }

}
