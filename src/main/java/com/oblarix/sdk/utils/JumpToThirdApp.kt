/*
 * Launches other installed apps from the SDK's context and shows a toast instead when the target
 * package is not installed. Each launch adds FLAG_ACTIVITY_NEW_TASK, which starting an activity
 * from a non-activity context requires.
 */
package com.oblarix.sdk.utils

import android.content.ComponentName
import android.content.Intent
import com.oblarix.core.tins_context.TinsContext
import com.oblarix.core.utils.ToastView
import com.oblarix.sdk.R
import com.blankj.utilcode.util.AppUtils
import com.oblarix.sdk.tingle.Tingle

object JumpToThirdApp {
    /**
     * Set only by onJumpToWechat, and only after its launch call has returned.
     */
    var mWechatId = ""

    /**
     * Read when the object is first used, so Tingle.context must already be available by then.
     */
    private val wechatPackage = Tingle.context.getString(R.string.tingle_service_wechat_package)


    fun onJumpToWechat(mWechatId: String) {
        if (AppUtils.isAppInstalled(wechatPackage)) {
            val context = Tingle.context
            val intent = Intent(Intent.ACTION_VIEW)
            // Targets the LauncherUI activity inside wechatPackage directly, instead of asking the
            // package manager for a launch intent. If no such activity exists, startActivity
            // throws ActivityNotFoundException.
            val cmp = ComponentName(wechatPackage, "$wechatPackage.ui.LauncherUI")
            intent.component = cmp
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            context.startActivity(intent)
            // The parameter shadows the property, so this. is needed to assign the property.
            this.mWechatId = mWechatId
        } else {
            ToastView.toastInfo(
                Tingle.context,
                Tingle.context.getString(R.string.tingle_no_wei_chat_app)
            )
        }
    }

    /**
     * 跳转第三方应用
     * @param mPackageName  跳转的包名
     * @param appName  包名对应的应用名字，未安装时用于提示
     */
    fun jumpToAPP(mPackageName: String, appName: String) {
        if (AppUtils.isAppInstalled(mPackageName)) {
            val intent: Intent? =
                TinsContext.getContext().packageManager.getLaunchIntentForPackage(mPackageName)
            // A package with no launcher activity yields null; nothing is started and no toast is
            // shown.
            if (intent != null) {
                // Assigning flags replaces any flags the launch intent already had.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                TinsContext.getContext().startActivity(intent)
            }
        } else {
            ToastView.toastInfo(
                TinsContext.getContext(),
                TinsContext.getContext().getString(R.string.tingle_no_app, appName)
            )
        }
    }

    fun onJumpToWechatAdd(mWechatId: String) {
        if (AppUtils.isAppInstalled(wechatPackage)) {
            val intent: Intent? = Tingle.context.packageManager.getLaunchIntentForPackage(wechatPackage)
            if (intent != null) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                Tingle.context.startActivity(intent)
            }
        } else {
            ToastView.toastInfo(
                Tingle.context,
                Tingle.context.getString(R.string.tingle_no_wei_chat_app)
            )
        }
    }

    //打开line 跳转
    fun onJumpToLineAdd(mLineId: String) {
        val packageName = "jp.naver.line.android" //line
        if (AppUtils.isAppInstalled(packageName)) {
            val intent: Intent? = Tingle.context.packageManager.getLaunchIntentForPackage(packageName)
            if (intent != null) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                Tingle.context.startActivity(intent)
            }
        } else {
            ToastView.toastInfo(
                Tingle.context,
                Tingle.context.getString(R.string.tingle_no_line_app)
            )
        }
    }
}
