package com.oblarix.core

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.oblarix.sdk.library.fragmentation.ISupportFragment
import com.oblarix.sdk.library.fragmentation.SupportActivityDelegate

/**
 * Fragmentation base of TinBaseActivity: loads the root fragment and routes back presses to the
 * visible fragments before onBackPressedSupport.
 */
open class SupportTinActivity : AppCompatActivity() {

    private val mDelegate by lazy { SupportActivityDelegate(this) }

    fun loadRootFragment(containerId: Int, toFragment: ISupportFragment) {
        mDelegate.loadRootFragment(containerId, toFragment)
    }

    override fun onBackPressed() {
        if (!mDelegate.dispatchBackPressed()) {
            onBackPressedSupport()
        }
    }

    /**
     * No fragment took the back press: pops the top fragment while more than the root is
     * stacked, else closes the activity.
     */
    open fun onBackPressedSupport() {
        if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStack()
        } else {
            ActivityCompat.finishAfterTransition(this)
        }
    }
}
