/*
 * A LinearLayoutManager that attaches a PagerSnapHelper so flings stop on a single page. It
 * listens to child attach and detach to report pages shown and released, records the sign of the
 * last scroll so releases know the direction, and reports the snapped page when scrolling comes to
 * rest.
 */
package com.oblarix.sdk.album.utils

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * A linear layout manager that snaps one page at a time and reports the pages to its listener.
 */
class ViewPagerLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    private val mPagerSnapHelper = PagerSnapHelper()
    private var mOnViewPagerListener: OnViewPagerListener? = null
    /** Sign of the last scroll: positive when moving on to the next page. */
    private var mDrift = 0

    private val mChildAttachStateChangeListener = object : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {
            // Runs whenever an attach leaves exactly one child, such as when the first page
            // appears.
            if (childCount == 1) {
                mOnViewPagerListener?.onInitComplete()
            }
        }

        override fun onChildViewDetachedFromWindow(view: View) {
            // A zero drift counts as moving on, because the test is >= 0.
            mOnViewPagerListener?.onPageRelease(mDrift >= 0, getPosition(view))
        }
    }

    fun setOnViewPagerListener(listener: OnViewPagerListener?) {
        mOnViewPagerListener = listener
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        // A RecyclerView accepts only one fling listener and attachToRecyclerView throws when
        // another is set, so the snap helper is skipped then.
        if (view.onFlingListener == null) {
            mPagerSnapHelper.attachToRecyclerView(view)
        }
        // Removed again in onDetachedFromWindow, so repeated attaches do not stack listeners.
        view.addOnChildAttachStateChangeListener(mChildAttachStateChangeListener)
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        super.onDetachedFromWindow(view, recycler)
        view.removeOnChildAttachStateChangeListener(mChildAttachStateChangeListener)
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // With no snap view there is no page to report.
            val snapView = mPagerSnapHelper.findSnapView(this) ?: return
            val position = getPosition(snapView)
            // With 5 items, resting on position 4 reports isBottom as true.
            mOnViewPagerListener?.onPageSelected(position, position == itemCount - 1)
        }
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        mDrift = dx
        return super.scrollHorizontallyBy(dx, recycler, state)
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        mDrift = dy
        return super.scrollVerticallyBy(dy, recycler, state)
    }
}
