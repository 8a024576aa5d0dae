package com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.oblarix.core.utils.netUrl
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.bean.OnLineBean

/**
 * The work order above the chat: state and date, and a part that folds open with the order's text,
 * pictures and queue note. The list keeps two: one that scrolls as its first row and a fixed one
 * over the list, shown once the first has scrolled away.
 */
class OnLineMsgListHeaderTwo @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), View.OnClickListener {

    private val mState: TextView
    private val mTime: TextView
    private val mArrow: ImageView
    private val mContentFra: View
    private val mWaiting: TextView
    private val mContentTv: TextView
    private val mMediaLs: LinearLayout
    private var isFixed = false
    private var isExpand = true

    init {
        orientation = VERTICAL
        inflate(context, R.layout.tingle_on_line_msg_list_header_two, this)
        mState = findViewById(R.id.mTitleTxt)
        mTime = findViewById(R.id.mTime)
        mArrow = findViewById(R.id.iv_arrow)
        mContentFra = findViewById(R.id.mContentFra)
        mWaiting = findViewById(R.id.mWaitingTxt)
        mContentTv = findViewById(R.id.tv_content)
        mMediaLs = findViewById(R.id.mMediaLs)
        findViewById<View>(R.id.ex_header).setOnClickListener(this)
        setExpand(isExpand)
    }

    /**
     * Makes this the fixed header: as wide as the list, hidden until the scrolling one leaves.
     */
    fun onFixed() {
        isFixed = true
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        visibility = View.GONE
    }

    fun upData(info: OnLineBean) {
        mState.text = info.stateName
        mTime.text = info.date
        mWaiting.text = info.queueContent
        mWaiting.visibility = if (info.queueContent.isEmpty()) View.GONE else View.VISIBLE
        mContentTv.text = info.content
        mMediaLs.removeAllViews()
        info.mediaLs().forEach { url ->
            val item = LayoutInflater.from(context)
                .inflate(R.layout.tingle_on_line_msg_list_header_two_sub, mMediaLs, false)
            item.findViewById<ImageView>(R.id.mImag).netUrl(url)
            mMediaLs.addView(item)
        }
        mMediaLs.visibility = if (mMediaLs.childCount > 0) View.VISIBLE else View.GONE
    }

    /**
     * Hands the fold state between the two headers when the fixed one appears or goes: the fixed
     * header takes the scrolling one's state and shows; the scrolling one takes it back and hides
     * the fixed one. Calls in between change nothing.
     */
    fun upDataState(other: OnLineMsgListHeaderTwo?) {
        other ?: return
        val fixed = if (isFixed) this else other
        if (isFixed == (fixed.visibility == View.VISIBLE)) return
        setExpand(other.isExpand)
        fixed.visibility = if (isFixed) View.VISIBLE else View.GONE
    }

    /**
     * Height of the folding part, 0 while it is folded.
     */
    fun contentFraHeight(): Int = if (mContentFra.visibility == View.VISIBLE) mContentFra.height else 0

    private fun setExpand(expand: Boolean) {
        isExpand = expand
        mContentFra.visibility = if (expand) View.VISIBLE else View.GONE
        mArrow.setImageResource(if (expand) R.mipmap.tingle_july_drop_up_icon else R.mipmap.tingle_july_drop_down_icon)
    }

    override fun onClick(v: View?) {
        setExpand(!isExpand)
    }
}
