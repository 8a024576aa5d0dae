package com.oblarix.sdk.dangle

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.oblarix.core.utils.ToastView
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.PresentPackActivity
import com.oblarix.sdk.tingle.Tingle
import java.lang.ref.WeakReference

/**
 * The float ball: a small button laid over the game's activity while a user is logged in. A tap
 * opens the user centre. Its badges, a dot with the yz count and the VIP level, come from
 * setFloat. The SDK's own activities never carry it.
 */
class KXF private constructor() {

    companion object {
        private var mInstance: KXF? = null

        @JvmStatic
        fun getInstance(): KXF {
            return mInstance ?: KXF().also {
                mInstance = it
            }
        }
    }

    /**
     * Set when a login has just called back; the next hintUserInfo greets the user once.
     */
    var mHintUserInfo: Boolean = false

    private var mYz = 0
    private var mVip = 0
    private var mFloatView: View? = null
    private var mHost: WeakReference<Activity>? = null

    /**
     * Shows the ball over the activity on top, once per activity.
     */
    fun onCreate() {
        val activity = ActivityUtils.getTopActivity() ?: return
        if (Tingle.userEvent().isLogOut) {
            onDestroy(null)
            return
        }
        if (activity.javaClass.name.startsWith("com.oblarix.sdk.")) return
        if (mFloatView != null && mHost?.get() === activity) {
            upBadge()
            return
        }
        onDestroy(null)
        val content = activity.findViewById<FrameLayout>(android.R.id.content) ?: return
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.tingle_july_floating_view, content, false)
        view.setOnClickListener {
            if (DebouncingUtils.isValid(it)) {
                floatClick(activity, "")
            }
        }
        content.addView(view)
        mFloatView = view
        mHost = WeakReference(activity)
        upBadge()
    }

    /**
     * Removes the ball from the given activity; null removes it wherever it is shown.
     */
    fun onDestroy(activity: Activity?) {
        val view = mFloatView ?: return
        if (activity != null && mHost?.get() !== activity) return
        (view.parent as? ViewGroup)?.removeView(view)
        mFloatView = null
        mHost = null
    }

    /**
     * After a login, greets the user by account name once the ball is back over the game.
     */
    fun hintUserInfo() {
        if (!mHintUserInfo || mFloatView == null) return
        mHintUserInfo = false
        val user = Tingle.userEvent().loginUserInfo()?.user ?: return
        ToastView.toastInfo(
            Tingle.getContext(),
            Tingle.getContext().getString(R.string.tingle_float_hint_user, user)
        )
    }

    fun setFloat(yz: Int, vip: Int) {
        mYz = yz
        mVip = vip
        upBadge()
    }

    /**
     * What a tap on the ball does; the game may call it through Tingle.floatClick. arg names the
     * page: "2" the service centre, "4" the user's profile, anything else the first page. A
     * logged-out user is sent to the login instead.
     */
    fun floatClick(mActivity: Activity, arg: String) {
        when {
            arg == "2" -> Tingle.userEvent().enterServiceCenter(mActivity)
            arg == "4" -> Tingle.userEvent().enterUserCenter(mActivity)
            Tingle.userEvent().isLogOut -> Tingle.userEvent().onLogin(mActivity, null)
            else -> PresentPackActivity.entry(mActivity)
        }
    }

    private fun upBadge() {
        val view = mFloatView ?: return
        view.findViewById<TextView>(R.id.rtv_msg_tip)?.apply {
            visibility = if (mYz > 0) View.VISIBLE else View.GONE
            text = mYz.toString()
        }
        view.findViewById<TextView>(R.id.mIconText)?.apply {
            visibility = if (mVip > 0) View.VISIBLE else View.GONE
            text = context.getString(R.string.tingle_float_vip, mVip)
        }
    }
}
