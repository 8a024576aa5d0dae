package com.oblarix.sdk.utils.trade

/**
 * A host of the pay web view panel: pageBack sets its result for a page left by the back button.
 */
interface PayWebViewActivityIdeal {
    fun pageBack()
}
