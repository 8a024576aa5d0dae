/*
 * Produces a stable per-device identifier and caches it in AuthInfo. getUUID hashes the Android ID
 * and build serial into an MD5 hex string. When neither source is usable, it falls back to a
 * random MD5-hashed UUID kept in preferences under a key that includes the game ID.
 */
package com.oblarix.core.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.oblarix.core.data_clzz.AuthInfo;
import com.oblarix.core.jin_equips.TinsEquips;

import java.util.UUID;

public  class  DeviceUtil {
    public static final String CHAR_TYPE = "utf-8";

    /**
     * Used only as a prefix of the preference key, e.g. "gameUUID.txt-123" for game ID 123; no
     * file is written here.
     */
    public static final String UUID_FILE_NAME = "gameUUID.txt";
    public static final String NORMAL_ANDROID_ID = "9774d56d682e549c";
    /**
     * Gets the device uuid, computing and caching it on first use.
     */
    public static String getUUID(Context context) {

        String uuid = AuthInfo.getUuid();
        if (TextUtils.isEmpty(uuid)) {
            String serialNumber = Build.SERIAL;
            String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            StringBuffer sb = new StringBuffer();
            // An Android ID equal to NORMAL_ANDROID_ID is skipped just like an empty one; the
            // usable values are joined with the Android ID first.
            if (!TextUtils.isEmpty(androidId) && !NORMAL_ANDROID_ID.equals(androidId))
                sb.append(androidId);
            if (!TextUtils.isEmpty(serialNumber) && !"unknown".equals(serialNumber))
                sb.append(serialNumber);
            String id = sb.toString();
            if (TextUtils.isEmpty(id)) {    //若id为空则使用生成的uuid
               uuid =  generateUUID();
            }else{
               // Hashing the joined values gives a 32-character lowercase hex id, so the same
               // device inputs always produce the same uuid.
               uuid= MD5Util.toMd5(id);
            }
        }else {
            return uuid;
        }
        // Caching here lets later calls return from the early branch without reading device values
        // again.
        AuthInfo.setUuid(uuid);
        return uuid;
    }

    /**
     * Generates a random device uuid and saves it in preferences, or returns the saved one.
     */
    private static String generateUUID() {


        // Including the game ID in the key gives each game its own random fallback id.
        String key = UUID_FILE_NAME + "-" + TinsEquips.getInstance().getGameId();
        if (TextUtils.isEmpty(SpUtils.getInstance().getCustomAppProfile(key))) {
            String uuid = MD5Util.toMd5(UUID.randomUUID().toString());
            SpUtils.getInstance().addCustomAppProfile(key, uuid);
            return uuid;
        }
        return SpUtils.getInstance().getCustomAppProfile(key);

    }
}
