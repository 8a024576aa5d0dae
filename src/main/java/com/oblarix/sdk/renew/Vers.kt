/*
 * Shows an update prompt on the current top activity when the logged-in user's record reports a
 * newer version than the number bundled in string resources. A lazily created singleton is reached
 * through getInstance, and callers then call showDialog. When the user's force flag is 1, the
 * dialog cannot be dismissed by back press or outside touch and has no cancel button. Confirming
 * opens the user's download address through an ACTION_VIEW intent.
 */
package com.oblarix.sdk.renew

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.oblarix.core.data_clzz.AuthInfo
import com.oblarix.core.utils.AppInfo
import com.oblarix.sdk.R
import com.blankj.utilcode.util.ActivityUtils
import com.oblarix.sdk.library.xpopup.XPopup

class Vers private constructor(){

    companion object{

        private var mInstance : Vers? = null

        @JvmStatic
        fun getInstance(): Vers {
            return mInstance ?: Vers().also { mInstance = it }
        }

    }

    fun showDialog(){
        ActivityUtils.getTopActivity()?.let { act: Activity ->
            AuthInfo.getLogInUser()?.let { user ->
                if (TextUtils.isDigitsOnly(act.getString(R.string.tingle_july_sdk_update_num))) {
                    val version = act.getString(R.string.tingle_july_sdk_update_num).toInt()
                    // Example: with a bundled number of 5, user.version 6 shows the dialog, while
                    // 5 or lower does nothing.
                    if (user.version > version) {
                        XPopup.Builder(act)
                            .dismissOnBackPressed(user.force != 1)
                            .dismissOnTouchOutside(user.force != 1)
                            .asConfirm(
                                act.getString(R.string.tingle_str_app_update),
                                act.getString(
                                    R.string.tingle_str_app_update_message,
                                    AppInfo.getAppVersionName(act),
                                    user.edition
                                )
                            ) {
                                // The address is handed to whatever activity handles viewing it.
                                val intent = Intent()
                                intent.action = Intent.ACTION_VIEW
                                intent.data = Uri.parse(user.download)
                                act.startActivity(intent)
                            }
                            .setConfirmText(act.getString(R.string.tingle_str_immediately_update))
                            .setCancelText(act.getString(R.string.tingle_str_not_update))
                            .apply {
                            isHideCancel = user.force == 1
                        }.show()
                        return
                    }
                }

            }

        }

    }

}
