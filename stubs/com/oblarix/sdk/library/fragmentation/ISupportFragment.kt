// Stand-in for Fragmentation's ISupportFragment (not served by any registry): a fragment that the
// delegates can start, animate, tell about its visibility and hand back presses to.
package com.oblarix.sdk.library.fragmentation

import android.os.Bundle
import com.oblarix.sdk.library.fragmentation.anim.FragmentAnimator

interface ISupportFragment {

    fun getSupportDelegate(): SupportFragmentDelegate

    /**
     * true when the fragment handled the back press; false hands it to its parent, then the
     * activity.
     */
    fun onBackPressedSupport(): Boolean

    fun onCreateFragmentAnimator(): FragmentAnimator

    fun onSupportVisible()

    fun onSupportInvisible()

    /**
     * Called once, the first time the fragment becomes visible.
     */
    fun onLazyInitView(savedInstanceState: Bundle?)
}
