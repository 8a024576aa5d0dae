/*
 * Shows the gift bag pages inside a start-side drawer and finishes the activity once that drawer
 * closes. The launch helpers may pass an "mPageIndex" extra, which onCreate hands to
 * PresentPackFrameFragment. onCreate then sets up the drawer, the click listeners and the local
 * broadcast receiver, and onResume slides the drawer open. The receiver is registered in onCreate
 * and removed in onDestroy. While registered, an out-of-token broadcast sends the user to
 * AuthActivity and closes this screen.
 */
package com.oblarix.sdk.gift_in

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oblarix.core.TinBaseActivity
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.receiver.PresentPackListenerReceiver
import com.oblarix.sdk.gift_in.receiver.PresentPackReceiver
import com.oblarix.sdk.gift_in.sub_page.PresentPackFrameFragment
import com.oblarix.sdk.library.panel.utils.hideSoftInput
import com.blankj.utilcode.util.KeyboardUtils
import com.oblarix.sdk.testimony.AuthActivity
import com.oblarix.sdk.tingle.Tingle
import kotlin.math.abs

class PresentPackActivity : TinBaseActivity(),
    DrawerLayout.DrawerListener, View.OnClickListener,
    PresentPackListenerReceiver {
    
    companion object {
        
        @JvmStatic
        fun entry(mContext: Context) {
            mContext.startActivity(Intent(mContext, PresentPackActivity::class.java))
        }
        
        @JvmStatic
        fun entryForResult(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, PresentPackActivity::class.java),
                                            requestCode)
        }
        
        @JvmStatic
        fun entryService(mContext: Context) {
            // Page index 2 is matched against each sub page's pageId() in
            // PresentPackFrameFragment; entryUserCenter does the same with 4.
            entryPage(mContext, 2)
        }

        @JvmStatic
        fun entryUserCenter(mContext: Context) {
            entryPage(mContext, 4)
        }
        
        private fun entryPage(mContext: Context,
                              mPageIndex: Int) {
            mContext.startActivity(Intent(mContext, PresentPackActivity::class.java)
                               .apply {
                               putExtra("mPageIndex", mPageIndex)
                           })
        }
        
    }
    
    private var mRootContainer: DrawerLayout? = null
    private var mMenusFrame: View? = null
    private fun onRegisterBroadcast() {
        // Unregistering first keeps at most one receiver registered, so a broadcast is never
        // handled twice.
        if (mPresentPackReceiver != null) {
            onUnRegisterBroadcast()
        }
        mPresentPackReceiver = PresentPackReceiver().also {
            it.setListenerReceiver(this)
            val mBroadcastManager: LocalBroadcastManager =
                LocalBroadcastManager.getInstance(Tingle.getContext())
            mBroadcastManager.registerReceiver(it, PresentPackReceiver.getIntentFilter())
        }
    }
    
    private fun onUnRegisterBroadcast() {
        mPresentPackReceiver?.let {
            // The listener is cleared before unregistering, so a broadcast still being delivered
            // cannot call back into a destroyed activity.
            it.setListenerReceiver(null)
            val mBroadcastManager: LocalBroadcastManager =
                LocalBroadcastManager.getInstance(Tingle.getContext())
            mBroadcastManager.unregisterReceiver(it)
            mPresentPackReceiver = null
        }
    }
    
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.emptyLayout, R.id.mainLayout -> {
                // 双击空白区域：先收起键盘，否则关闭抽屉
                val currentTime = System.currentTimeMillis()
                // A tap counts only if it comes within 1000 ms of the previous one. For example,
                // taps at t=5000 and t=5800 give 800 < 1000 and act, while the very first tap
                // compares against 0 and never does.
                if (abs(currentTime - lastClickTime) < 1000) {
                    if (KeyboardUtils.isSoftInputVisible(this)) {
                        this.hideSoftInput()
                    } else {
                        mRootContainer?.closeDrawer(Gravity.START, true)
                    }
                }
                // This is updated on every tap, so in a run of quick taps each one pairs with the
                // tap before it.
                lastClickTime = currentTime
            }
            R.id.mCloseBackIcon -> {
                mRootContainer?.closeDrawer(Gravity.START, true)
            }
            else -> {}
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tingle_gift_bag_v2_activity)
        mRootContainer = findViewById(R.id.mRootContainer)
        mMenusFrame = findViewById(R.id.mMenusFrame)
        // Defaults to 1 when the screen is started by entry or entryForResult, which add no extra.
        val mPageIndex = this.intent.getIntExtra("mPageIndex", 1)
        loadRootFragment(
            R.id.mRootGiftContainer,
            PresentPackFrameFragment.newInstance(mPageIndex)
            )
        // Locked closed stops the user from swiping the drawer open or shut, but the openDrawer
        // and closeDrawer calls in this class still move it.
        mRootContainer?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        mRootContainer?.setDrawerShadow(ColorDrawable(Color.TRANSPARENT), Gravity.START)
        // A transparent scrim and transparent shadows leave the content behind the drawer
        // undimmed.
        mRootContainer?.setScrimColor(Color.TRANSPARENT)
        mRootContainer?.setDrawerShadow(ColorDrawable(Color.TRANSPARENT), Gravity.END)
        mRootContainer?.elevation = 0f
        mRootContainer?.addDrawerListener(this)
        intArrayOf(R.id.mCloseBackIcon, R.id.mainLayout, R.id.emptyLayout).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
        onRegisterBroadcast()
    }
    
    override fun onDestroy() {
        super.onDestroy()
        onUnRegisterBroadcast()
        mRootContainer?.removeDrawerListener(this)
    }
    
    override fun onDrawerSlide(drawerView: View,
                               slideOffset: Float) {}
    
    override fun onDrawerStateChanged(newState: Int) {}
    
    override fun onDrawerClosed(drawerView: View) {
        // Only the menu frame closing ends the activity, so closing by back icon or double tap
        // both lead to finish().
        if (mMenusFrame?.id == drawerView.id) {
            finish()
        }
    }
    
    override fun onDrawerOpened(drawerView: View) {}
    
    private var mPresentPackReceiver: PresentPackReceiver? = null
    override fun onListenerReceiver(context: Context?,
                                    intent: Intent?) {
        when (intent?.action) {
            PresentPackReceiver.USER_OUT_OF_TOKEN -> {
                // The out-of-token action is acted on only when "GiftBagV2Result" is true;
                // otherwise the broadcast is ignored.
                if (intent.getBooleanExtra("GiftBagV2Result", false)) {
                    AuthActivity.outTokenEntry(this)
                    this@PresentPackActivity.finish()
                }
            }
        }
    }
    
    /**
     * Holds the time of the last tap on the blank areas, in milliseconds; 0 until the first tap.
     */
    private var lastClickTime = 0L
    
    override fun onResume() {
        super.onResume()
        // The drawer opens only when it is not already open, so resuming with it open does not run
        // the animation again.
        if (mRootContainer?.isDrawerOpen(Gravity.START) != true) {
            mRootContainer?.openDrawer(Gravity.START, true)
        }
    }

}
