// Stand-in for Fragmentation's DefaultVerticalAnimator (not served by any registry): the new
// fragment slides up from the bottom, and back down on pop.
package com.oblarix.sdk.library.fragmentation.anim

import com.oblarix.sdk.R

class DefaultVerticalAnimator : FragmentAnimator(
    R.anim.tingle_v_fragment_enter,
    R.anim.tingle_v_fragment_exit,
    R.anim.tingle_v_fragment_pop_enter,
    R.anim.tingle_v_fragment_pop_exit
)
