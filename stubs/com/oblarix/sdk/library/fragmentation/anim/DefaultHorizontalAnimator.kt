// Stand-in for Fragmentation's DefaultHorizontalAnimator (not served by any registry): the new
// fragment slides in from the right, and out to the right on pop.
package com.oblarix.sdk.library.fragmentation.anim

import com.oblarix.sdk.R

class DefaultHorizontalAnimator : FragmentAnimator(
    R.anim.tingle_h_fragment_enter,
    R.anim.tingle_h_fragment_exit,
    R.anim.tingle_h_fragment_pop_enter,
    R.anim.tingle_h_fragment_pop_exit
)
