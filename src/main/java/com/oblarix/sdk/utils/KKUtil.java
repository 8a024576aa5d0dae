/*
 * Static helpers that check mobile numbers against a pattern, build a CountryCodingV2 from the
 * app's locale, store and read crash text in ACache, and derive a device ID. getUUID first returns
 * the ID cached in AuthInfo. Otherwise it hashes ANDROID_ID and the hardware serial, or falls back
 * to a random ID kept in SpUtils per game, and caches the result.
 */
package com.oblarix.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.oblarix.core.buffered.ACache;
import com.oblarix.core.data_clzz.AuthInfo;
import com.oblarix.core.utils.MD5Util;
import com.oblarix.core.utils.SpUtils;
import com.blankj.utilcode.util.LanguageUtils;
import com.oblarix.sdk.tingle.Tingle;
import com.oblarix.sdk.utils.country_code.CountryCodingV2;
import com.oblarix.sdk.utils.country_code.CountryUtils;

import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KKUtil {

    /**
     * Matches exactly 11 digits: a 1, then a digit from 3 to 9, then eight more digits; a string
     * starting with "12" fails.
     */
    public static final String CHECK_MOBILE = "^((13[0-9])|(15[0-9])|(18[0-9])|(14[0-9])|(17[0-9])|(16[0-9])|(19[0-9]))\\d{8}$";
    public static final String NORMAL_ANDROID_ID = "9774d56d682e549c";
    public static final String UUID_FILE_NAME = "gameUUID.txt";


    public static final String CHAR_TYPE = "utf-8";
    public static final String CrashSave = "WuYiUtil_CrashSave";



    /**
     * 验证手机号码是否合法
     */
    public static boolean checkMobile(String phoneNumber) {
        // The pattern is compiled again on every call, and a null phoneNumber makes matcher()
        // throw NullPointerException.
        Pattern pattern = Pattern.compile(CHECK_MOBILE);
        Matcher matcher = pattern.matcher(phoneNumber);
        return matcher.matches();
    }


    /**
     * 获取当前国家编号语言等
     */
    public static CountryCodingV2 createCurrentCountryCode() {
        Locale appContextLanguage = LanguageUtils.getAppContextLanguage();
        String dialCode = CountryUtils.getCountryCodeByLanguage(appContextLanguage);
        // Locale.getCountry returns an empty string when the app locale has no region.
        String regionCode = appContextLanguage.getCountry();
        //当前语言下的国家名称
        String countryName = appContextLanguage.getDisplayCountry();
        //国家名称的英文
        String countryEnName = appContextLanguage.getDisplayCountry(Locale.US);
        String userCurrency = "";
        String userCountry = "";
        return new CountryCodingV2(dialCode, regionCode, countryEnName, countryName, userCountry, userCurrency, null);
    }


    /**
     * 自动生成唯一UUID
     */
    private static String generateUUID() {
        // Appending the game ID keeps a separate stored ID for each game on the same device.
        String key = UUID_FILE_NAME + "-" + Tingle.getConfigurator().getGameId();
        // The first call stores the MD5 of a random UUID; every later call returns that stored
        // value, so the fallback ID stays stable across launches.
        if (TextUtils.isEmpty(SpUtils.getInstance().getCustomAppProfile(key))) {
            String uuid = MD5Util.toMd5(UUID.randomUUID().toString());
            SpUtils.getInstance().addCustomAppProfile(key, uuid);
            return uuid;
        } else {
            return (SpUtils.getInstance().getCustomAppProfile(key));
        }

    }

    /**
     * 获取异常堆栈保存信息
     */
    public static String getCrashInfo() {
        return ACache.get().getAsString(CrashSave);
    }

    /**
     * 获取设备ID
     * 已保存则直接返回，否则生成并保存
     **/
    public static String getUUID(Context context) {
        if (TextUtils.isEmpty(AuthInfo.getUuid())) {
            // Recent Android versions report Build.UNKNOWN here, which the check below skips.
            String serialCode = Build.SERIAL;// 硬件序列号,有的设备没有
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String uuid;
            StringBuilder id = new StringBuilder();
            // An empty ANDROID_ID, or one equal to the NORMAL_ANDROID_ID constant, is left out of
            // the hash input.
            if (!TextUtils.isEmpty(androidId) && !NORMAL_ANDROID_ID.equals(androidId)) {
                id.append(androidId);
            }
            if (!TextUtils.isEmpty(serialCode) && !Build.UNKNOWN.equals(serialCode)) {
                id.append(serialCode);
            }
            // Neither source produced usable text, so the per-game random ID is used instead.
            if (TextUtils.isEmpty(id.toString())) {
                uuid = generateUUID();
            } else {
                // The usable parts are concatenated in a fixed order, ANDROID_ID first and then
                // the serial, and the MD5 of that string becomes the ID.
                uuid = MD5Util.toMd5(id.toString());
            }
            // Cached in AuthInfo, so later calls return it without reading device values again.
            AuthInfo.setUuid(uuid);
            return uuid;
        } else {
            return AuthInfo.getUuid();
        }

    }

    /**
     * 崩溃信息保存
     */
    public static void saveCrash(String info) {
        // Written under the same CrashSave key that getCrashInfo reads, so each save replaces the
        // previous text.
        ACache.get().put(CrashSave, info);
    }

}
