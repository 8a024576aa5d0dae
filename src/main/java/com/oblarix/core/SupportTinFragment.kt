/*
 * Fragment base that hands its lifecycle and navigation to one SupportFragmentDelegate. onCreate,
 * onResume, onPause and onHiddenChanged each call super first and then the delegate's matching
 * method. start, startWithPop, pop, popChild, loadRootFragment and hideSoftInput pass straight
 * through to the delegate. The ISupportFragment hooks have empty or default bodies for subclasses
 * to override.
 */
package com.oblarix.core

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.oblarix.sdk.library.fragmentation.ISupportFragment
import com.oblarix.sdk.library.fragmentation.SupportFragmentDelegate
import com.oblarix.sdk.library.fragmentation.anim.DefaultVerticalAnimator
import com.oblarix.sdk.library.fragmentation.anim.FragmentAnimator

/**
 * Fragmentation base of TinBaseFragment: starts and pops fragments in its container, loads child
 * roots, and reports visibility through onSupportVisible/onSupportInvisible.
 */
open class SupportTinFragment : Fragment(), ISupportFragment {

    /**
     * Created along with the fragment and returned by getSupportDelegate, so it exists before
     * onAttach.
     */
    private val mDelegate = SupportFragmentDelegate(this)

    /**
     * Set in onAttach from requireActivity; reading it before the fragment is attached throws
     * UninitializedPropertyAccessException.
     */
    lateinit var _mActivity: FragmentActivity

    override fun getSupportDelegate(): SupportFragmentDelegate = mDelegate

    override fun onAttach(context: Context) {
        super.onAttach(context)
        _mActivity = requireActivity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDelegate.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        mDelegate.onResume()
    }

    override fun onPause() {
        super.onPause()
        mDelegate.onPause()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        mDelegate.onHiddenChanged()
    }

    override fun onSupportVisible() {}

    override fun onSupportInvisible() {}

    override fun onLazyInitView(savedInstanceState: Bundle?) {}

    /**
     * Every fragment on this base animates with DefaultVerticalAnimator unless it overrides this.
     */
    override fun onCreateFragmentAnimator(): FragmentAnimator = DefaultVerticalAnimator()

    /**
     * False declines the back press by default; a subclass returns true to consume it.
     */
    override fun onBackPressedSupport(): Boolean = false

    /**
     * Of the navigation calls, only this one is open for subclasses to override.
     */
    open fun start(toFragment: ISupportFragment) {
        mDelegate.start(toFragment)
    }

    fun startWithPop(toFragment: ISupportFragment) {
        mDelegate.startWithPop(toFragment)
    }

    fun pop() {
        mDelegate.pop()
    }

    fun popChild() {
        mDelegate.popChild()
    }

    fun loadRootFragment(containerId: Int, toFragment: ISupportFragment) {
        mDelegate.loadRootFragment(containerId, toFragment)
    }

    fun hideSoftInput() {
        mDelegate.hideSoftInput()
    }
}
