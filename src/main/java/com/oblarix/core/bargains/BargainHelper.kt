package com.oblarix.core.bargains

import android.app.Activity
import android.content.Context

import com.oblarix.core.data_clzz.play_param.PlayingParam

/**
 * N is the type the success callback of getPayListChanel receives.
 */
interface BargainHelper<N> {


    /**
     * Results arrive through callbacks: mISuccess on success, or mIError with an int code and a
     * message.
     */
    fun   getPayListChanel(  mParam: PlayingParam?,
                             mISuccess: (suc:N) -> Unit,
                             mIError: (err:Int,errMsg:String) -> Unit) //获得支付渠道列表

    fun    toPay(mContext: Context?,
                 mParam: PlayingParam?) //支付开始

    fun    init(activity: Activity?)

    fun queryHistoryOrder(activity: Activity?, ignoredConsumed: Boolean)


    fun onDestroy()


    fun isImmediacyToPay():Boolean

    fun onPayIngVersion(mVersion:Int):Unit

    fun setPlayResultListener(playResultListener:OnBargainResultListener?)
    fun getPlayResListener():OnBargainResultListener?

}
