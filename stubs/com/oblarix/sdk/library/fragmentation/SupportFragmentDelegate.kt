// Stand-in for Fragmentation's SupportFragmentDelegate (not served by any registry): starts, pops
// and animates fragments in the fragment's container, and works out when the fragment is visible
// (resumed, not hidden, parent visible) to call onSupportVisible/onSupportInvisible.
package com.oblarix.sdk.library.fragmentation

import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Keeps the visibility state of one fragment, recomputed whenever the host forwards onResume,
 * onPause or onHiddenChanged, and then pushed down to its child ISupportFragments, so a child
 * turns invisible along with its parent. onLazyInitView runs before the first onSupportVisible and
 * gets the Bundle kept from onCreate. Each added fragment is tagged and named on the back stack by
 * class name and identity hash, which pop uses to pop inclusively. start, startWithPop and pop do
 * nothing while the fragment is not added.
 */
class SupportFragmentDelegate(private val support: ISupportFragment) {

    private val fragment: Fragment
        get() = support as Fragment

    private var resumed = false
    private var firstVisible = true
    private var savedState: Bundle? = null

    var isSupportVisible = false
        private set

    fun onCreate(savedInstanceState: Bundle?) {
        savedState = savedInstanceState
    }

    fun onResume() {
        resumed = true
        updateVisibility()
    }

    fun onPause() {
        resumed = false
        updateVisibility()
    }

    fun onHiddenChanged() {
        updateVisibility()
    }

    /**
     * Adds [to] over this fragment in the same container, hiding this one; back pops it again.
     */
    fun start(to: ISupportFragment) {
        if (!fragment.isAdded) return
        startOver(fragment.parentFragmentManager, fragment.id, to, fragment)
    }

    /**
     * Pops this fragment, then starts [to] over the one below; back from [to] goes there.
     */
    fun startWithPop(to: ISupportFragment) {
        if (!fragment.isAdded) return
        val fm = fragment.parentFragmentManager
        val containerId = fragment.id
        fm.popBackStackImmediate()
        val below = fm.fragments.lastOrNull { it.id == containerId && !it.isHidden }
        startOver(fm, containerId, to, below)
    }

    /**
     * Pops this fragment and whatever was started over it.
     */
    fun pop() {
        if (!fragment.isAdded) return
        val fm = fragment.parentFragmentManager
        val tag = fragment.tag
        val inStack = (0 until fm.backStackEntryCount).any { fm.getBackStackEntryAt(it).name == tag }
        if (tag != null && inStack) {
            fm.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } else {
            fm.popBackStack()
        }
    }

    fun popChild() {
        if (fragment.isAdded) fragment.childFragmentManager.popBackStack()
    }

    fun loadRootFragment(containerId: Int, to: ISupportFragment) {
        loadRoot(fragment.childFragmentManager, containerId, to)
    }

    fun hideSoftInput() {
        val activity = fragment.activity ?: return
        val view = fragment.view ?: activity.currentFocus ?: activity.window.decorView
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun updateVisibility() {
        val parent = fragment.parentFragment
        val parentVisible = when (parent) {
            null -> true
            is ISupportFragment -> parent.getSupportDelegate().isSupportVisible
            else -> parent.isResumed && !parent.isHidden
        }
        val visible = resumed && !fragment.isHidden && parentVisible
        if (visible == isSupportVisible) return
        isSupportVisible = visible
        if (visible) {
            if (firstVisible) {
                firstVisible = false
                support.onLazyInitView(savedState)
            }
            support.onSupportVisible()
        } else {
            support.onSupportInvisible()
        }
        if (fragment.isAdded) {
            fragment.childFragmentManager.fragments.forEach {
                if (it is ISupportFragment) it.getSupportDelegate().updateVisibility()
            }
        }
    }

    companion object {
        private fun tagOf(f: Fragment) = f.javaClass.name + "@" + System.identityHashCode(f)

        internal fun loadRoot(fm: FragmentManager, containerId: Int, to: ISupportFragment) {
            val toFragment = to as Fragment
            val tag = tagOf(toFragment)
            fm.beginTransaction()
                .add(containerId, toFragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss()
        }

        private fun startOver(fm: FragmentManager, containerId: Int, to: ISupportFragment, from: Fragment?) {
            val toFragment = to as Fragment
            val tag = tagOf(toFragment)
            val anim = to.onCreateFragmentAnimator()
            val ft = fm.beginTransaction()
                .setCustomAnimations(anim.enter, anim.exit, anim.popEnter, anim.popExit)
                .add(containerId, toFragment, tag)
            if (from != null) ft.hide(from)
            ft.addToBackStack(tag).commitAllowingStateLoss()
        }
    }
}
