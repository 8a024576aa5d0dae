package com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.util;

import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.bean.ChatListBean;
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean;

import java.util.List;
import java.util.Map;

/**
 * What the message list gives and takes from DataRepository. Java, so that the repository reads
 * the getters as properties (lastChat, firstChat, chatListUnRead).
 */
public interface DataRepositoryCallback {

    /** Older messages, from the history. */
    void chatFormer(List<OnLineMsgBean> ls);

    /** A whole list, e.g. the local cache. */
    void chatList(List<OnLineMsgBean> ls);

    /** New messages found by polling. */
    void chatListLooper(List<OnLineMsgBean> ls);

    /** The user's own messages not yet read by the service. */
    List<ChatListBean> getChatListUnRead();

    ChatListBean getFirstChat();

    ChatListBean getLastChat();

    /** Chat id to read-status label, for the messages read since the last poll. */
    void refreshReadList(Map<String, String> map);
}
