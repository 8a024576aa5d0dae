package com.oblarix.core.data_clzz

/**
 * 登入用户: the user that /login, /register, /mobile, /tourist, /loginthird and /token answer,
 * also kept as JSON in the saved account list.
 */
class AuthUser {
  var userid: String? = null
  var token: String? = null
  var user: String? = null
  var lastLogInTime: Long = 0

  /** login_type of a third-party login, set locally */
  var mLogInType: String? = null
  var tips: String? = null

  /** update prompt: newest version, 1 = forced, its edition name and download url */
  var version: Int = 0
  var force: Int = 0
  var edition: String? = null
  var download: String? = null

  /**
   * A user handed to AuthInfoHolder has just been issued or restored with its token; one that
   * carries no login time yet is stamped now.
   */
  fun refreshToken() {
    if (lastLogInTime == 0L) {
      lastLogInTime = System.currentTimeMillis()
    }
  }

  /** The account's identity, used to find it again in the saved list. */
  override fun toString(): String = userid ?: user ?: ""

  companion object {
    /** Saved accounts, the most recently logged in first. */
    @JvmStatic
    fun order(list: List<AuthUser>): List<AuthUser> = list.sortedByDescending { it.lastLogInTime }
  }
}
