// Stand-in for Fragmentation's FragmentAnimator (not served by any registry): the four animations
// of a started fragment (enter, exit of the one it covers, and their reverse on pop).
package com.oblarix.sdk.library.fragmentation.anim

import androidx.annotation.AnimRes

open class FragmentAnimator(
    @AnimRes val enter: Int,
    @AnimRes val exit: Int,
    @AnimRes val popEnter: Int,
    @AnimRes val popExit: Int
)
