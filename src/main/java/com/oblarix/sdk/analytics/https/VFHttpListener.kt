/*
 * Inspects each HTTP response and treats a code of 400 as an ended session. On the main thread it
 * broadcasts a local out-of-token intent, clears the current user against the top activity and
 * toasts the server message. Responses from the token URL are skipped before the code is checked.
 */
package com.oblarix.sdk.analytics.https

import android.content.Intent
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.blankj.utilcode.util.ActivityUtils
import com.oblarix.core.api_helper.DataFrameEntity
import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.HttpListener
import com.oblarix.core.tins_context.TinsContext
import com.oblarix.core.utils.ToastView
import com.oblarix.sdk.gift_in.receiver.PresentPackReceiver
import com.oblarix.sdk.tingle.Tingle

class VFHttpListener : HttpListener {

    private fun notifyUi(mEntity: DataFrameEntity) {
        // The broadcast, the user clearing and the toast all touch UI, so they are posted to the
        // main thread whatever thread the response arrives on.
        ArchTaskExecutor.getInstance().executeOnMainThread {
            //已经退出登陆状态
            LocalBroadcastManager.getInstance(TinsContext.getContext()).sendBroadcast(Intent(TinsContext.getContext(), PresentPackReceiver::class.java).apply {
                action = "user_out_of_token"
                putExtra("GiftBagV2Result", true)
            })

            //登录过期
            Tingle.userEvent().userClear(ActivityUtils.getTopActivity())
            ToastView.toastInfo(TinsContext.getContext(), mEntity.message)
        }
    }

    override fun onListener(url: String, mEntity: DataFrameEntity): Boolean {
        if (HttpHelper.newInstance().url("/token").onUrl() == url) return true //登录接口不需要做任何处理

        // Only code 400 returns false. For example, a code of 200 or 401 falls through to true
        // with no side effects.
        when (mEntity.code.toLong()) {
            400L            -> {
                notifyUi(mEntity)
                return false
            }
            else            -> {
            }
        }
        return true
    }
}
