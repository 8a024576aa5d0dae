/*
 * Top-level request helpers, exposed to Java as WorkGroundKt, that each post to one relative
 * endpoint through HttpHelper and pass a successful result to Tingle's configurator or to
 * CallbackManager listeners. Order matters twice: onRefreshToken saves the new user before
 * rerunning WorkGround.onConfig, and onSaveConfig stores the config before notifying "BgView".
 */
@file:JvmName("WorkGroundKt")

package com.oblarix.sdk.global_api

import android.app.Activity
import android.content.Context

import com.oblarix.core.api_helper.ClazzParse
import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.failure
import com.oblarix.core.api_helper.success
import com.oblarix.core.api_helper.successRaw
import com.oblarix.core.data_clzz.ApiEntity
import com.oblarix.core.data_clzz.AuthInfo
import com.oblarix.core.data_clzz.AuthUser
import com.oblarix.core.utils.GameConfigBean
import com.oblarix.core.utils.MenuButtonReadSatuWrapper
import com.oblarix.core.utils.ToastView
import com.oblarix.core.utils.callback.CallbackManager
import com.oblarix.core.utils.callback.IGlobalCallback
import com.blankj.utilcode.util.ActivityUtils
import com.oblarix.sdk.tingle.Tingle
import com.oblarix.sdk.utils.KKUtil
import com.oblarix.sdk.utils.trade.BargainHelperIpm

internal fun gameApi(context: Context) {

    HttpHelper.newInstance()
        .url("/api").post(
        mClazz = ClazzParse(ApiEntity::class.java)) { res ->
        res.success {
            // Stores the returned ApiEntity as the game API URL, the value WorkGround.getGameApi
            // checks for null, then notifies the "BgView" and GameApi listeners; either may be
            // unregistered, hence the safe calls.
            Tingle.getConfigurator().withGameApiUrl(it)
            val callback = CallbackManager.getInstance().getCallback<IGlobalCallback>("BgView")
            callback?.executeCallback(true)
            CallbackManager.getInstance().getCallback<IGlobalCallback>(WorkGround.GAME_API)?.executeCallback(true)
        }
    }
}

fun historyClash() {

    val clashInfo = KKUtil.getCrashInfo()!!

    // An empty stored crash report means there is nothing to send; on success the stored report is
    // overwritten with an empty string, so the same report is not uploaded again on a later
    // onConfig.
    if (clashInfo.isEmpty()) return

    HttpHelper.newInstance().url("/error")
        .addParam("error", clashInfo)
        .postString { res ->
        res.successRaw {
            KKUtil.saveCrash("")
        }
    }
}

fun msgReadCount() {
    // Returns without a request when Tingle reports the user logged out; otherwise the reply
    // replaces the configurator's menu-read state.
    if (Tingle.userEvent().isLogOut) return
    HttpHelper.newInstance()
        .url("/menuRed").post(
        mClazz = ClazzParse(MenuButtonReadSatuWrapper::class.java)) { res ->
        res.success {
            onSaveReadSatu(it)
        }
    }
}

internal fun onRefreshToken() {
    HttpHelper.newInstance()
        .url("/token").post(
        mClazz = ClazzParse(AuthUser::class.java)) { res ->

        res.success {
            // The flag is set before WorkGround.onConfig runs, so onConfig's isRefreshToken check
            // passes and msgReadCount is requested for the newly saved user.
            Hole.ins.isRefreshToken = true
            AuthInfo.saveLogInUser(it)
            WorkGround.onConfig(Tingle.getContext())

            val user = Tingle.userEvent().loginUserInfo()
            // A non-empty tips string on the new user is shown as a toast over the top activity,
            // if there is one.
            if (null != user && !user.tips.isNullOrEmpty()) {
                val topActivity: Activity? = ActivityUtils.getTopActivity()
                if (null != topActivity) {
                    ToastView.toastUserInfo(topActivity, user.tips)
                }
            }

        }

        // Any failure leaves toRefreshToken set, so the next WorkGround.refreshToken tries again;
        // code 400 clears the flag and clears the user instead.
        res.failure {
            Hole.ins.toRefreshToken = true
            if (it.code == 400) {
                Hole.ins.toRefreshToken = false
                Tingle.userEvent().userClear(null, false)
            }
        }
    }
}

private fun onSaveConfig(gameConfig: GameConfigBean) {

    BargainHelperIpm.getInstance().onPayIngVersion(gameConfig.googlePayNews)

    Tingle.getConfigurator().withGameBackground(gameConfig)

    // The pay version and the config are stored before this check, so an empty or null
    // gameBackground only skips the "BgView" notice.
    if (gameConfig.gameBackground?.length == 0) return
    if (gameConfig.gameBackground != null) {
        val callback = CallbackManager.getInstance().getCallback<IGlobalCallback>("BgView")
        callback?.executeCallback(true)//通知背景视图更新
    }
}

private fun onSaveReadSatu(response: MenuButtonReadSatuWrapper) {
    Tingle.getConfigurator().withGameMsgRead(response)
}

/**
 * No failure handler is attached, so a failed request leaves the configurator's stored config
 * unchanged.
 */
fun wuYiConfig() {

    HttpHelper.newInstance().url("/config").post(
        mClazz = ClazzParse(GameConfigBean::class.java)) { res ->
        res.success {
            onSaveConfig(it)
        }
    }
}
