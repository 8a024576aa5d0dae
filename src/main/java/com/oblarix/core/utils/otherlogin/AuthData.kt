package com.oblarix.core.utils.otherlogin

/**
 * What a third-party sign-in hands back: the account's open id, the provider (login type) and the
 * display name.
 */
class AuthData @JvmOverloads constructor(
    var mOpenID: String = "",
    var mType: String = "",
    var mNickName: String = ""
)
