package com.oblarix.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The install channel that the login requests send as "inv": the name of the entry
 * META-INF/channel_NAME that the distribution writes into the APK. Null when the APK has none.
 */
public class ChannelUtil {

    private static final String CHANNEL_PREFIX = "META-INF/channel_";

    private static String mChannel;
    private static boolean isRead;

    public static synchronized String getChannel(Context context) {
        if (!isRead) {
            mChannel = readChannel(context);
            isRead = true;
        }
        return mChannel;
    }

    private static String readChannel(Context context) {
        String apk = context.getApplicationInfo().sourceDir;
        if (TextUtils.isEmpty(apk)) {
            return null;
        }
        try (ZipFile zip = new ZipFile(apk)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(CHANNEL_PREFIX) && name.length() > CHANNEL_PREFIX.length()) {
                    return name.substring(CHANNEL_PREFIX.length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
