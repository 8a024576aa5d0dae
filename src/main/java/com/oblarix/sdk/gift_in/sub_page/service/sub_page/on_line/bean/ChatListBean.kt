package com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

/**
 * One chat message of a work order.
 */
open class ChatListBean {
    @SerializedName("chatId") val chatId: String = ""

    /**
     * 0 text, 1 image, 2 video, 3 emoji image, 4 "guess you want to ask" question.
     */
    @SerializedName("contenttype") val contenttype: String = CONTENT_TEXT

    /**
     * Text, or the image, video cover or emoji URL.
     */
    @SerializedName("content") val content: String? = null
    @SerializedName("title") val title: String? = null
    @SerializedName("description") val description: String? = null
    @SerializedName("questionId") val questionId: String? = null
    @SerializedName("video") val video: String? = null
    @SerializedName("serviceNick") val serviceNick: String? = null
    @SerializedName("dateStr") val dateStr: String? = null
    @SerializedName("avatarImages") val avatarImages: String? = null

    /**
     * Sent by the current user.
     */
    @SerializedName("isOnUserId") val isOnUserId: Boolean = false

    /**
     * "1" = read by the service.
     */
    @SerializedName("read") var read: String = "0"

    /**
     * Read-status label.
     */
    @SerializedName(value = "readContent", alternate = ["isReadContent"]) var readContent: String? = null

    /**
     * Adapter position of the row that shows this message.
     */
    @SerializedName("uiPos") var uiPos: Int = 0

    val isReadContent: String?
        get() = readContent

    val isUnRead: Boolean
        get() = read != "1"

    companion object {
        const val CONTENT_TEXT = "0"
        const val CONTENT_IMG = "1"
        const val CONTENT_VIDEO = "2"
        const val CONTENT_EMJ = "3"
        const val CONTENT_MORE = "4"
    }
}
