/*
 * Holds one system message as Gson fills it from the serialized keys. It has getters only, and
 * each returns null when its key was absent.
 */
package com.oblarix.sdk.gift_in.sub_page.profile.sys_msg;

import com.google.gson.annotations.SerializedName;

/**
 * One system message.
 */
public class SysMsgBean {

    @SerializedName("avatarImages")
    private String avatarImages;
    @SerializedName("title")
    private String title;
    @SerializedName("date")
    private String date;
    @SerializedName("content")
    private String content;

    public String getAvatarImages() {
        return avatarImages;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }
}
