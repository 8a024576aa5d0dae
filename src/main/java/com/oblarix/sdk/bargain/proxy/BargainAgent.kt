/*
 * Holds one shared payment listener: onPlayingParam stores it and returns a new
 * BargainParamBuilder, iPayListener exposes it, and payingEnd clears it.
 */
package com.oblarix.sdk.bargain.proxy

class BargainAgent private constructor() {
    private var mBargainListener: BargainListener? = null

    companion object {
        private var mInstance: BargainAgent? = null

        @JvmStatic
        fun getInstance(): BargainAgent {
            // Lazy creation without any locking, so threads racing here could each build an
            // instance.
            return mInstance ?: kotlin.run {
                BargainAgent().also { mInstance = it }
            }
        }
    }

    val iPayListener get() = mBargainListener
    fun onPlayingParam(mPayListener: BargainListener?): BargainParamBuilder {
        this.mBargainListener = mPayListener
        return BargainParamBuilder()
    }

    /**支付完成*/
    fun payingEnd() {
        this.mBargainListener = null
    }
}
