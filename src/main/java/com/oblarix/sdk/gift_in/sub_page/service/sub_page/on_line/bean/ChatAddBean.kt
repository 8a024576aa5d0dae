package com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.bean

/**
 * A message that /serviceWorkOrderChatAdd hands back after sending.
 */
class ChatAddBean : ChatListBean()
