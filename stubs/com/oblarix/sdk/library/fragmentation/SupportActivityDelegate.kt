// Stand-in for Fragmentation's SupportActivityDelegate (not served by any registry): loads the
// root fragment of an activity and routes a back press to the top visible fragment, then up its
// parents.
package com.oblarix.sdk.library.fragmentation

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

class SupportActivityDelegate(private val activity: FragmentActivity) {

    fun loadRootFragment(containerId: Int, to: ISupportFragment) {
        SupportFragmentDelegate.loadRoot(activity.supportFragmentManager, containerId, to)
    }

    /**
     * true when a fragment handled the press.
     */
    fun dispatchBackPressed(): Boolean {
        var f: Fragment? = activeFragment(activity.supportFragmentManager)
        while (f != null) {
            if (f is ISupportFragment && f.onBackPressedSupport()) return true
            f = f.parentFragment
        }
        return false
    }

    private fun activeFragment(fm: FragmentManager): Fragment? {
        val top = fm.fragments.lastOrNull {
            it is ISupportFragment && it.isAdded && it.isResumed && !it.isHidden
        } ?: return null
        return activeFragment(top.childFragmentManager) ?: top
    }
}
