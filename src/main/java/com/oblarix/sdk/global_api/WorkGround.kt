/*
 * Java-static entry points that start the SDK's startup requests. getGameApi fetches the game API
 * address only when the configurator is ready and still has none. onConfig sends the config and
 * crash-report requests, plus the menu-read request when the user is logged in and Hole.ins marks
 * the token refreshed.
 */
package com.oblarix.sdk.global_api

import android.content.Context

import com.oblarix.core.data_clzz.AuthInfo
import com.oblarix.sdk.tingle.Tingle

class WorkGround {

    companion object {

        const val GAME_API = "GameApi"

        @JvmStatic
        fun getGameApi(context: Context?) {
            if (Tingle.getConfigurator().isReady &&
                Tingle.getConfigurator().gameApiUrl == null) {
                gameApi(Tingle.getContext())
            }
        }


        @JvmStatic
        fun onConfig(context: Context) {
            wuYiConfig()
            historyClash()
            if (!AuthInfo.isLoginOut() && Hole.ins.isRefreshToken) {
                msgReadCount()
            }
        }

        /**
         * A logged-out user gets the flags reset and a plain config reload. A pending refresh
         * posts /token instead, and onConfig is not called here because that request's success
         * path runs it.
         */
        @JvmStatic
        fun refreshToken() {
            if (AuthInfo.isLoginOut()) {
                Hole.ins.toRefreshToken = false
                Hole.ins.isRefreshToken = true
                onConfig(Tingle.getContext())
            } else if (Hole.ins.toRefreshToken) {
                onRefreshToken()
                Hole.ins.toRefreshToken = false
            } else {
                onConfig(Tingle.getContext())
            }
        }
    }
}
