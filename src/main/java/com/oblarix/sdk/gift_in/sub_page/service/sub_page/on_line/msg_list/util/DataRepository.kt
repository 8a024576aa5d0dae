/*
 * Loads and keeps in step the message list of one work-order chat, keyed by workId and the current
 * user. Cached messages are read from the local database first and seed msgSet. History before the
 * first chat is then fetched, after which a coroutine keeps polling for messages after the last
 * chat, and every batch passes through addChatLs so each chatId is delivered once. Results reach
 * the screen through mRepositoryCallback, and coroutines run in the fragment given to
 * withFragment, so withFragment and workId must be set before loading starts; onDestroy clears
 * these references and writes the final list back.
 */
package com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.util

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.oblarix.core.TinBaseFragment
import com.oblarix.core.api_helper.ClazzParse
import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.cancel
import com.oblarix.core.api_helper.failure
import com.oblarix.core.api_helper.success
import com.oblarix.core.data_clzz.AuthInfo
import com.oblarix.core.utils.ToastView
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.bean.ChatListBeanLs
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.bean.OnLineBean
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.bean.OnLineBeanInfo
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.blankj.utilcode.util.GsonUtils
import com.oblarix.sdk.steer.data_base.DbHelper
import com.oblarix.sdk.tingle.Tingle
import ikidou.reflect.TypeBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DataRepository {
    companion object {
        private const val TAG = "OnLineMsgListFragment"
    }

    /**
     * Filled by getServiceWorkOrderChatInfo; its onLoopTime sets the polling interval.
     */
    var info: OnLineBean? = null
    @JvmField
    var isFirstReadStatusLoader = true
    /**
     * Holds the running poll loop so that a new call to chatLsLooperFromService cancels the old
     * one and only one loop runs.
     */
    private var job: Job? = null

    private var mFragment: TinBaseFragment? = null
    var workId: String = ""

    /**
     * The same key is used by onSave and getCacheFromLocal, so each user and work order has its
     * own cache.
     */
    private fun onKeyTag(): String {
        return "OnLineMsgListFragment-${AuthInfo.getUserid()}-${workId}"
    }

    fun withFragment(mFragment: TinBaseFragment) {
        this.mFragment = mFragment
    }

    var mUnfilledHeight: UnfilledHeight? = null

    /**
     * 从服务器更新 集合完整列表
     */
    private fun onChatLsFromService() {
        // The last chat id is the cursor for newer messages. Unread ids are joined with
        // joinToString's default separator, so ids "5" and "7" are sent as "5, 7".
        val lastChatId = mRepositoryCallback?.lastChat?.chatId ?: ""
        val list = mRepositoryCallback?.chatListUnRead
        val noreadList = arrayListOf<String>()
        list?.onEach { noreadList.add(it.chatId) }
        val apiOrder = HttpHelper.newInstance()
            .url("/serviceWorkOrderChatListNext")
            .addParam("work_id", workId)
            .addParam("chat_id", lastChatId)
            .addParam("noreadList", noreadList.joinToString())
        apiOrder.post(null, ClazzParse<ChatListBeanLs>(ChatListBeanLs::class.java)) { r ->
            r.success {
                // readList is turned into a Map<String, String> by a JSON round trip; the linked
                // map keeps its order and stays empty when readList is null.
                val readListMap = linkedMapOf<String, String>()
                it.readList?.also { map ->
                    GsonUtils.fromJson<Map<String, String>>(
                        GsonUtils.toJson(map),
                        TypeBuilder.newInstance(MutableMap::class.java)
                            .addTypeParam(String::class.java)
                            .addTypeParam(String::class.java)
                            .build()
                    ).also { toReadMap ->
                        readListMap.putAll(toReadMap)
                    }
                }
                // The update runs on the main dispatcher in the fragment's scope; once onDestroy
                // has cleared mFragment, the response is dropped.
                mFragment?.also { fragment ->
                    fragment.lifecycleScope.launch(Dispatchers.Main) {
                        chatLsFromServiceUpdate(this@DataRepository, readListMap, it)
                    }
                }
            }
        }
    }

    /**
     * 同步数据到本地
     */
    private fun onSave(ls: Collection<OnLineMsgBean>) {
        DbHelper.withDbHelper().saveOnLineMsg(onKeyTag(), ls)
    }

    /** 验证是否已经有数据了 */
    private val msgSet: HashSet<String> = hashSetOf()

    /**
     * 数据添加，除重
     */
    fun addChatLs(list: List<ChatListBean>?): List<OnLineMsgBean> {
        val newList = arrayListOf<OnLineMsgBean>()
        list?.onEach {
            Log.d(TAG, "addChatLs: ${GsonUtils.toJson(it)}")
            // HashSet.add returns false for an id already seen, which drops duplicates across
            // cache, history and polls. If onCreate returns null, the entry is skipped but its id
            // stays in the set.
            if (msgSet.add(it.chatId)) {
                newList.add(OnLineMsgBean.onCreate(it) ?: return@onEach)
            }
        }
        return newList
    }

    /**
     * 轮询拉取新消息
     */
    fun chatLsLooperFromService() {
        job?.cancel()
        // Seconds become milliseconds: onLoopTime 3 gives 3000 ms, and no info gives 2000 ms.
        val loopTime = (info?.onLoopTime() ?: 2L) * 1000L
        job = mFragment?.lifecycleScope?.launch(Dispatchers.IO) {
            // The loop ends only when the job is cancelled, either by the next call here or when
            // the fragment's lifecycleScope is cancelled.
            for (i in 0 until Int.MAX_VALUE) {
                Log.d(TAG, "getChatLsFormService: 111")
                onChatLsFromService()
                delay(loopTime)
            }
        }
    }

    /**
     * 从本地获取缓存
     */
    fun getCacheFromLocal(res: (list: List<OnLineMsgBean>) -> Unit) {
        val list = arrayListOf<OnLineMsgBean>()
        DbHelper.withDbHelper().findOnLineMsg(onKeyTag()) {
            it.onEach { bean ->
                val chatId = bean.mChatModel?.chatId ?: ""
                // Seeding the set with cached ids makes addChatLs skip them when server pages
                // repeat them.
                msgSet.add(chatId)
                list.add(bean)
            }
            Log.d(TAG, "getCacheFromLocal: $list")
            res(list)
        }
    }

    /**
     * 从服务器获取以前的信息
     */
    fun getHistoryFromService(showToast: Boolean) {
        // The first chat id is the cursor for older messages.
        val firstChat = mRepositoryCallback?.firstChat?.chatId ?: ""
        val api = HttpHelper.newInstance().url("/serviceWorkOrderChatListPre")
            .addParam("work_id", workId)
            .addParam("chat_id", firstChat)
        api.post(null, ClazzParse<ChatListBeanLs>(ChatListBeanLs::class.java)) { r ->
            r.success {
                // History is ordered by chatId before dedupe. In all three outcomes chatFormer is
                // called and polling starts afterwards, so the callback always hears back.
                mRepositoryCallback?.chatFormer(addChatLs(it.list?.sortedBy { chat -> chat.chatId }))
                chatLsLooperFromService()
            }
            r.failure {
                if (showToast) {
                    ToastView.toastInfo(Tingle.getContext(), it.msg)
                }
                mRepositoryCallback?.chatFormer(emptyList())
                chatLsLooperFromService()
            }
            r.cancel {
                if (showToast) ToastView.toastInfo(
                    Tingle.getContext(),
                    Tingle.getContext().getString(R.string.tingle_str_not_network)
                )
                mRepositoryCallback?.chatFormer(emptyList())
                chatLsLooperFromService()
            }
        }
    }

    /**
     * Listener told whether the base info request succeeded or failed.
     */
    var mServiceWorkOrderChatInfo: ServiceWorkOrderChatInfo? = null

    /**
     * 从服务器拉取在线客服基本信息
     */
    fun getServiceWorkOrderChatInfo() {
        val api = HttpHelper.newInstance()
            .url("/serviceWorkOrderChatInfo").addParam("work_id", workId)
        api.post(null, ClazzParse<OnLineBeanInfo>(OnLineBeanInfo::class.java)) { r ->
            r.success {
                info = it.info
                // info is assigned before onSuccess, so the listener sees the new value.
                mServiceWorkOrderChatInfo?.onSuccess()
            }
            r.failure {
                mServiceWorkOrderChatInfo?.onError(it.msg)
            }
            r.cancel {
                mServiceWorkOrderChatInfo?.onError(
                    Tingle.getContext().getString(R.string.tingle_str_not_network)
                )
            }
        }
    }

    /**
     * 数据处理
     */
    internal var mRepositoryCallback: DataRepositoryCallback? = null

    fun setRepositoryCallback(mRepositoryCallback: DataRepositoryCallback?) {
        this.mRepositoryCallback = mRepositoryCallback
    }


    /**
     * 销毁
     */
    fun onDestroy(ls: Collection<OnLineMsgBean>) {
        // After this, callbacks reached through these references find null and do nothing. An
        // empty list skips the save and leaves the earlier cache as it was.
        mFragment = null
        mUnfilledHeight = null
        mRepositoryCallback = null
        mServiceWorkOrderChatInfo = null
        if (ls.isNotEmpty()) onSave(ls)
    }
}
