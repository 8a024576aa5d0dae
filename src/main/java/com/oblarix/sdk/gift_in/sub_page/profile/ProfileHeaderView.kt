/*
 * Inflates the header layout into itself once and keeps its views. Each UserProfileBean passed to
 * upData rewrites those views. Taps on the message entry go to whatever mIntoSysMsg holds.
 */
package com.oblarix.sdk.gift_in.sub_page.profile

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.oblarix.core.utils.netUrl
import com.oblarix.sdk.R

/**
 * Header of the user centre: avatar, name, account and VIP level, and the entry to the system
 * messages with its unread dot.
 */
class ProfileHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    /**
     * Read at tap time, so it can be set or replaced after construction. While it is null, a tap
     * does nothing.
     */
    var mIntoSysMsg: (() -> Unit)? = null

    private val mAvatar: ImageView?
    private val mUserName: TextView?
    private val mUserAccount: TextView?
    private val mVip: TextView?
    private val mNotify: View?

    init {
        inflate(context, R.layout.tingle_july_profile_header_view, this)
        mAvatar = findViewById(R.id.mAvatar)
        mUserName = findViewById(R.id.mInfoUserName)
        mUserAccount = findViewById(R.id.mInfoUserAccount)
        mVip = findViewById(R.id.mInfoWage)
        mNotify = findViewById(R.id.mNotify)
        findViewById<View>(R.id.mNotifyFrame)?.setOnClickListener { mIntoSysMsg?.invoke() }
    }

    fun upData(bean: UserProfileBean?) {
        mAvatar.netUrl(bean?.avatar ?: "")
        mUserName?.text = bean?.nick
        mUserAccount?.text = bean?.user
        // A missing level shows as level "0".
        mVip?.text = context.getString(R.string.tingle_profile_vip, bean?.vip ?: "0")
        // The dot shows for any isMessage other than "0", for example "2". A missing value counts
        // as "0" and hides it.
        mNotify?.visibility = if ((bean?.isMessage ?: "0") != "0") View.VISIBLE else View.GONE
    }
}
