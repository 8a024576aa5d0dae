package com.oblarix.sdk.global_api

/**
 * State of the 15 s token refresh (WorkGround.refreshToken). toRefreshToken: the next tick posts
 * /token, so a session restored at start is refreshed once; isRefreshToken: the token of this
 * session is fresh, so /menuRed may be asked.
 */
class Hole private constructor() {

    var isRefreshToken: Boolean = false

    var toRefreshToken: Boolean = true

    companion object {
        @JvmStatic
        val ins: Hole by lazy { Hole() }
    }
}
