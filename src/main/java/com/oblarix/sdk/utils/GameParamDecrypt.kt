/*
 * Builds the signed and encrypted payload that stands in for a request's plain parameters, and
 * makes random key strings. onEncrypt merges caller parameters with device, app, account and role
 * fields into a TreeMap whose ascending or descending key order is chosen at random. From that map
 * it derives an MD5 sign over the values in key order and an encrypted JSON of the map. Only game,
 * sign and data are returned, and everything else travels inside data. Both methods read gameId
 * and gameKey from Tingle.configurator, so that must be set up first.
 */
package com.oblarix.sdk.utils

import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import com.oblarix.core.data_clzz.AuthInfo
import com.oblarix.core.tins_context.TinsContext
import com.oblarix.core.utils.ApiCrypter
import com.oblarix.core.utils.AppInfo
import com.oblarix.core.utils.DeviceUtil
import com.oblarix.core.utils.MD5Util
import com.oblarix.core.utils.TinsParamDecrypt
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.PhoneUtils
import com.oblarix.sdk.semblance.GamePartDelegate
import com.oblarix.sdk.tingle.Tingle
import java.util.LinkedHashMap
import java.util.TreeMap
import java.util.WeakHashMap

class GameParamDecrypt : TinsParamDecrypt() {

    /**
     * Returns gameId, then a random run of 2 to 8 elements of source with tag in place of one of
     * them, then the chosen index. For cs = "abcd" and random = 1, reversing gives "dcba", tag "T"
     * replaces "c", and reversing back gives "abTd", so the result is gameId + "abTd1". A tag of
     * several characters comes out reversed. source needs at least 8 elements, or subList can
     * throw.
     */
    override fun generateKey(tag: String): String {
        val builder = StringBuilder(Tingle.configurator.gameId)
        val count = (2..8).random()
        val cs = source.map { it.toString() }.shuffled().subList(0, count).joinToString("")
        val random = (0 until count).random()
        val str = cs.reversed().toCharArray().map { it.toString() }.toMutableList().also {
            it[random] = tag
        }.joinToString("").reversed() + random
        builder.append(str)
        return builder.toString()
    }

    override fun onEncrypt(url: String, param: Map<String, Any>): MutableMap<String, Any> {
        Log.d(
            TAG,
            "onEncrypt: url $url"
        )
        val gson = Gson()
        val mData = LinkedHashMap<String, Any?>()
        // Logged-out calls are marked as tourist calls; the putAll below lets caller parameters
        // overwrite these two keys.
        if (Tingle.userEvent().isLogOut) {
            mData["is_tourist"] = 1
            mData["idfaOnly"] = DeviceUtils.getUniqueDeviceId() //游客
        }
        mData.putAll(param)
        val rand =
            (Math.random() * 10).toInt() //0-9 的随机数字
        // An even rand, such as 4, sorts keys ascending, and an odd one, such as 7, sorts them
        // descending. rand is itself signed and is sent inside data.
        val signParams =
            (if ((rand % 2 == 0)) TreeMap<String, String>(Comparator { o1, o2 -> (o1 ?: "").compareTo(o2 ?: "") }) else  TreeMap<String, String>(Comparator { o1, o2 -> (o2 ?: "").compareTo(o1 ?: "") }))
        signParams["rand"] =
            rand.toString()
        signParams["aps"] = AppInfo.gameChannel(
            TinsContext.getContext()
        )
        signParams["device"] = DeviceUtil.getUUID(TinsContext.getContext()) //会改变的参数
        signParams["idfa"] = DeviceUtils.getUniqueDeviceId()
        // Set before mData is copied into signParams below, so onlyident ends up in both the sign
        // and the encrypted data.
        if (url == "/auth" || url == "/authorize") {
            mData["onlyident"] = DeviceUtils.getUniqueDeviceId()
        }
        signParams["game"] = Tingle.configurator.gameId ?: ""
        signParams["isPhone"] = if (PhoneUtils.isPhone()) "1" else "0"
        signParams["imei"] = DeviceUtil.getUUID(TinsContext.getContext())
        signParams["phoneModel"] = if (TextUtils.isEmpty(Build.BRAND)) "" else Build.BRAND
        signParams["model"] =
            if (TextUtils.isEmpty(Build.MODEL)) "" else Build.MODEL
        signParams["androidVersion"] = Build.VERSION.SDK_INT.toString()

        signParams["sdkVersion"] = AppInfo.gameVersion(
            TinsContext.getContext()
        )
        signParams["key"] = Tingle.configurator.gameKey
        signParams["action"] = url
        signParams["encrypt"] = "1"
        signParams["uid"] = AuthInfo.getUserid()
        signParams["token"] = AuthInfo.getToken()
        // Caller and tourist values overwrite fixed fields of the same name, and a null value
        // becomes the string "null".
        mData.forEach {
            signParams[it.key] = it.value.toString()
        }
        GamePartDelegate.getInstance().roleInfo()
            .forEach {
                signParams[it.key] = it.value.toString()
            }
        // Written last so that no parameter or role field can replace it; the value is in seconds.
        signParams["time"] =
            (System.currentTimeMillis()/1000).toString()
        val stringBuilder = StringBuilder()
        // Values are joined without separators in the map's key order and Base64-encoded. The line
        // breaks that Base64.DEFAULT inserts are then stripped, and the result is hashed into the
        // sign.
        for (value in signParams.values) {
            stringBuilder.append(value)
        }
        val encodedString: String =
            Base64.encodeToString(
                stringBuilder.toString().toByteArray(),
                Base64.DEFAULT
            )
        val signSource: String = encodedString.replace("\n", "")
        //对参数进行加密
        var dataSign = ""
        // These three fields count toward the sign but are left out of the encrypted JSON.
        signParams.remove("action")
        signParams.remove("key")
        signParams.remove("game")
        val toJson = gson.toJson(signParams)

        try { //对game 进行MD5
            val mGameIdCry =
                MD5Util.toMd5(Tingle.configurator.gameId)
            Log.d(
                TAG,
                "onEncrypt: mGameIdCry $mGameIdCry"
            )
            // The IV is characters 8 to 23 of the gameId hash and the key is the gameKey hash. If
            // that hash is 24 characters or shorter, or encryption throws, data is sent empty.
            if (mGameIdCry.length > 24) {
                val mGameKeyCry =
                    MD5Util.toMd5(Tingle.configurator.gameKey)
                val iv = mGameIdCry.substring(8, 24)
                dataSign = ApiCrypter.encrypt(toJson, mGameKeyCry, iv)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.d(
            TAG,
            "onEncrypt: dataSign $dataSign"
        )
        return WeakHashMap<String, Any>().also {
            it.putAll(
                mapOf(
                    "game" to Tingle.configurator.gameId,
                    "sign" to MD5Util.toMd5(signSource),
                    "data" to dataSign
                )
            )
        }
    }

    companion object {
        private const val TAG = "GameParamDecrypt"
    }
}
