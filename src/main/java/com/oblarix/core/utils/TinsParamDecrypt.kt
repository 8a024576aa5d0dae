/*
 * Turns a request's action path and parameters into a three-entry map holding the game id, a
 * signature and an encrypted JSON payload. onEncrypt gathers device, app and session fields plus
 * the caller's parameters into a TreeMap. It concatenates the map's values into a Base64 string
 * whose MD5 becomes the signature. It then drops three fields and encrypts the rest as JSON with
 * ApiCrypter, using keys derived from gameId and gameKey. Each result entry is named by
 * generateKey, so the names change on every call; subclasses can replace source, generateKey and
 * onEncrypt.
 */
package com.oblarix.core.utils

import android.os.Build
import android.text.TextUtils
import android.util.Base64

import com.google.gson.Gson
import com.oblarix.core.data_clzz.AuthInfo
import com.oblarix.core.jin_equips.TinsEquips
import com.oblarix.core.tins_context.TinsContext
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.PhoneUtils

import java.util.TreeMap
import java.util.HashMap

open class TinsParamDecrypt {

    /**
     * Pool of distinct characters that generateKey draws its random filler from, so a drawn run
     * never repeats a character.
     */
    protected open val source = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

    // Game id, then a random run of source chars with the tag inserted, then the insertion index
    protected open fun generateKey(tag: String): String {
        val key = StringBuilder(TinsEquips.instance.gameId)
        // The range is inclusive, so the run has two to eight characters and random indexes one of
        // them.
        val slength = (2..8).random()
        val subList = source.toList().map { it.toString() }.shuffled().subList(0, slength)
        val random = (0 until slength).random()
        // The tag replaces the element at index random of the reversed run, so after reversing
        // back it sits random places from the end: run "xYz" with random 0 becomes "zYx", then
        // "gYx", then "xYg", and the key ends "xYg0".
        val newList = subList.joinToString("").reversed().toMutableList().map { it.toString() }.toMutableList().apply { set(random, tag) }
        key.append(newList.joinToString("").reversed()).append("$random")
        return key.toString()
    }

    open fun onEncrypt(url: String, param: Map<String, Any>): MutableMap<String, Any> {
        val gson = Gson()
        val paramMap = mutableMapOf<String, Any>()
        paramMap.putAll(param)
        // Always 0..9; its parity picks the key order below, and it is also stored as the "rand"
        // field.
        val rand = ((Math.random() * 10).toInt())
        // Even rand sorts keys ascending and odd rand descending, which changes the order in which
        // values are concatenated into the signature.
        val treeMap = TreeMap<String, String> { s1, s2 ->
            if (rand % 2 == 0) (s1 ?: "").compareTo(s2 ?: "") else (s2 ?: "").compareTo(s1 ?: "")
        }
        treeMap["rand"] = rand.toString()
        treeMap["aps"] = TinsEquips.instance.gameId
        treeMap["device"] = DeviceUtil.getUUID(TinsContext.getContext())
        treeMap["idfa"] = DeviceUtils.getUniqueDeviceId()
        if (url == "/auth" || url == "/authorize") {
            paramMap["onlyident"] = DeviceUtils.getUniqueDeviceId()
        }
        treeMap["game"] = TinsEquips.instance.gameId.orEmpty()
        treeMap["isPhone"] = if (PhoneUtils.isPhone()) "1" else "0"
        treeMap["imei"] = DeviceUtil.getUUID(TinsContext.getContext())
        treeMap["phoneModel"] = if (TextUtils.isEmpty(Build.BRAND)) "" else Build.BRAND
        treeMap["model"] = if (TextUtils.isEmpty(Build.MODEL)) "" else Build.MODEL
        treeMap["androidVersion"] = "${Build.VERSION.SDK_INT}"
        treeMap["sdkVersion"] = AppInfo.gameVersion(TinsContext.getContext())
        treeMap["key"] = TinsEquips.instance.gameKey
        treeMap["action"] = url
        treeMap["encrypt"] = "1"
        treeMap["uid"] = AuthInfo.getUserid()
        treeMap["token"] = AuthInfo.getToken()
        // Caller parameters are written after the fixed fields, so a caller key such as "uid"
        // overrides them; "time" is set afterwards and cannot be overridden.
        paramMap.forEach { key, value ->
            treeMap[key] = value.toString()
        }
        treeMap["time"] = "${System.currentTimeMillis() / 1000}"

        val sb = StringBuilder()
        for (value in treeMap.values) {
            sb.append(value)
        }
        // Base64.DEFAULT wraps its output with newlines, which are stripped so the signed string
        // is one line.
        val sign = Base64.encodeToString(sb.toString().toByteArray(), Base64.DEFAULT).replace("\n", "")
        // action, key and game take part in the signature but are left out of the encrypted
        // payload.
        treeMap.remove("action")
        treeMap.remove("key")
        treeMap.remove("game")
        val data = gson.toJson(treeMap)
        var encrypt_data = ""
        try {
            val one = MD5Util.toMd5(TinsEquips.instance.gameId)
            // If the digest is 24 characters or shorter, or anything throws, encrypt_data stays
            // empty and the "d" entry is sent as an empty string.
            if (one.length > 24) {
                val onekey = MD5Util.toMd5(TinsEquips.instance.gameKey)
                // Characters 5 through 23, nineteen in all, become the third ApiCrypter argument.
                val onepass = one.substring(5, 24)
                encrypt_data = ApiCrypter.encrypt(data, onekey, onepass)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val map = HashMap<String, Any>()
        map.putAll(mapOf(generateKey("g") to TinsEquips.instance.gameId, generateKey("s") to MD5Util.toMd5(sign), generateKey("d") to encrypt_data))
        return map
    }
}
