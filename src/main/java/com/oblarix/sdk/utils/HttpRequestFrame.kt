/*
 * Wraps content in a full-size loading overlay that showLoading reveals and showContent hides. A
 * 15-second countdown hides the overlay by itself if showContent never comes. The overlay is found
 * or inflated in onFinishInflate, and visibility changes only after setShowLoading(true), though
 * isRequesting is tracked either way. The countdown is cancelled by showContent and on detach.
 */
package com.oblarix.sdk.utils

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.oblarix.core.utils.ToastView
import com.oblarix.core.utils.goneAlphaAnimation
import com.oblarix.core.utils.visibleAlphaAnimation
import com.oblarix.sdk.R
import com.oblarix.sdk.tingle.Tingle

class HttpRequestFrame : FrameLayout {
    private var showLoading = false
    private var mPanel: View? = null
    private var countDownTimer: CountDownTimer? = null
    private var mLoading: View? = null

    constructor(context: Context) : this(context = context, set = null)

    constructor(context: Context, set: AttributeSet?) : this(
        context = context,
        set = set,
        defStyleAttr = 0
    )

    constructor(context: Context, set: AttributeSet?, defStyleAttr: Int) : super(
        context,
        set,
        defStyleAttr
    )

    var isRequesting: Boolean = false
        private set

    private var mLeftTime: Long = 15000L


    fun setShowLoading(showLoading: Boolean) {
        this.showLoading = showLoading
    }

    fun showContent() {
        isRequesting = false
        endTimer()
        checkRequesting()
    }

    fun showLoading() {
        isRequesting = true
        startTimer()
        checkRequesting()
    }


    fun endTimer() {
        countDownTimer?.cancel()
        countDownTimer = null
    }


    private fun checkRequesting() {
        if (showLoading) {
            if (isRequesting) {
                mLoading.visibleAlphaAnimation()
                mPanel?.visibility = View.VISIBLE
            } else {
                mLoading.goneAlphaAnimation()
                mPanel?.visibility = View.GONE
            }

        }
    }

    private fun startTimer() {
        // A running countdown is kept, so repeated showLoading calls never push the timeout past
        // 15 s from the first call.
        if (countDownTimer != null) return
        // Each wait gets the full 15 s, not what an ended or cancelled one left over.
        mLeftTime = 15000L
        countDownTimer = object : CountDownTimer(mLeftTime, 1000L) {
            // Timeout path: clearing the field lets the next showLoading start a fresh countdown,
            // and the overlay is hidden just as showContent would hide it.
            override fun onFinish() {
                countDownTimer = null
                isRequesting = false
                checkRequesting()
            }

            override fun onTick(millisUntilFinished: Long) {
                mLeftTime = (millisUntilFinished)
            }

        }.start()
    }

    /**
     * Stops the countdown so that onFinish cannot change a detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        endTimer()
    }

    /**
     * Uses a child with id HttpRequestFrameLoading if the layout has one. Otherwise it inflates
     * the default loading layout and adds it filling the frame, since -1 is MATCH_PARENT. Either
     * way both views start hidden, and taps on mPanel show the tingle_on_request_waiting toast.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        mLoading = findViewById(R.id.HttpRequestFrameLoading)
        mPanel = mLoading?.findViewById(R.id.mPanel)
        if (mLoading != null) {
            mLoading?.visibility = View.GONE
            mPanel?.visibility = View.GONE
            mPanel?.setOnClickListener {
                ToastView.toastInfo(
                    context,
                    Tingle.context.getString(R.string.tingle_on_request_waiting)
                )
            }
        } else {
            mLoading = inflate(
                context,
                R.layout.tingle_request_frame_loading,
                null
            )
            mLoading?.setId(R.id.HttpRequestFrameLoading)
            mPanel = mLoading?.findViewById(R.id.mPanel)
            addView(mLoading, FrameLayout.LayoutParams(-1, -1))
            mLoading?.visibility = View.GONE
            mPanel?.visibility = View.GONE
            mPanel?.setOnClickListener {
                ToastView.toastInfo(
                    context,
                    Tingle.context.getString(R.string.tingle_on_request_waiting)
                )
            }
        }

    }

    companion object {
        private const val TAG = "HttpRequestFrame"
    }
}
