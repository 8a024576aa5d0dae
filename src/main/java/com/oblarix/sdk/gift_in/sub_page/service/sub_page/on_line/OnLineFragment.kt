/*
 * Hosts the online service chat for one work order. After lazy init it shows a loading state and
 * asks the embedded message-list fragment to fetch the chat info. The result comes back through
 * onSuccess or onError: onSuccess attaches the list once and switches the input controls to match
 * the chat's state. Text, image and video messages all go through chatAdd, which posts to the
 * chat-add endpoint and appends the returned messages to the list. PanelSwitchHelper coordinates
 * the keyboard and the emoji panel, using the unfilled height the list reports to adjust
 * scrolling.
 */
package com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import com.oblarix.core.TinBaseFragment
import com.oblarix.core.api_helper.ClazzParse
import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.cancel
import com.oblarix.core.api_helper.failure
import com.oblarix.core.api_helper.success
import com.oblarix.core.api_helper.successRaw
import com.oblarix.core.utils.EventNotify
import com.oblarix.core.utils.ToastView
import com.oblarix.core.widgets.statelayout.StateLayout
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.issue.IssueFragment
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.bean.ChatAddListBean
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.bean.OnLineBean
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.OnLineMsgListFragment
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.util.ServiceWorkOrderChatInfo
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.util.UnfilledHeight
import com.oblarix.sdk.library.panel.PanelSwitchHelper
import com.oblarix.sdk.library.panel.view.panel.PanelView
import com.blankj.utilcode.util.DebouncingUtils
import com.vanniktech.emoji.Emoji
import com.vanniktech.emoji.recent.NoRecentEmoji
import com.vanniktech.emoji.search.NoSearchEmoji
import com.vanniktech.emoji.EmojiTheming
import com.vanniktech.emoji.EmojiView
import com.vanniktech.emoji.backspace
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener
import com.vanniktech.emoji.listeners.OnEmojiClickListener
import com.oblarix.sdk.tingle.Tingle
import com.oblarix.sdk.utils.view.FileImageView
import com.oblarix.sdk.utils.view.FileImageViewCallback
import com.oblarix.sdk.utils.view.FileVideoView
import com.oblarix.sdk.utils.view.FileVideoViewCallBack

/**
 * The fragment registers itself with the message list for height reports and chat-info callbacks.
 * It also serves as the emoji panel's click and backspace listener.
 */
class OnLineFragment : TinBaseFragment(),
    View.OnClickListener,
    OnEmojiClickListener ,
    OnEmojiBackspaceClickListener,
    UnfilledHeight,
    ServiceWorkOrderChatInfo {

    // 底部状态高度
    private var unfilledHeight = 0

    /**
     * 面板切换
     */
    private var mHelper: PanelSwitchHelper? = null

    /**
     * 标题
     */
    private var mTitle: String = ""
    /**
     * Read from the arguments in onCreate and passed to the list. The add and state requests
     * instead take work_id from the list's loaded chat info.
     */
    private var workId: String = ""
    /**
     * Guards loadRootFragment so the list is attached to R.id.listMsg only on the first successful
     * fetch; later refreshes only update it.
     */
    private var isListMsg: Boolean = false
    /**
     * Set as soon as the continue or end button is tapped, before the request result is known.
     * While true, onDestroy posts the "To_Refresh" sticky event.
     */
    private var isServiceChange: Boolean = false

    private var mOnLineLoading: StateLayout? = null

    /**
     * Created when the fragment is constructed, so onCreate can hand it the workId before any view
     * exists.
     */
    private val mMsgList: OnLineMsgListFragment = OnLineMsgListFragment.newInstance()

    private var emjIcon: View? = null
    private var sendMsg: View? = null
    private var mUpLoadVideo: FileVideoView? = null
    private var mUpLoadImg: FileImageView? = null
    private var mInputEd: EditText? = null
    private var mServiceEndUp: View? = null
    private var mServiceGoOn: View? = null
    private var mUploadLay: View? = null
    // 在线聊天已结束
    private var mChatOver: View? = null
    private var mChatFrame: View? = null

    override fun getLayoutId(): Int {
        return R.layout.tingle_on_line_fragment
    }

    /**
     * The retry action reruns the same fetch, so an error screen can reload without recreating the
     * fragment.
     */
    override fun lazyInit() {
        super.lazyInit()
        mOnLineLoading?.setMRetryAction {
            getServiceWorkOrderChatInfo()
        }
        getServiceWorkOrderChatInfo()
    }

    /**
     * The panel helper gets the first chance to handle back, for example by closing the keyboard
     * or emoji panel. Otherwise the fragment pops itself. Either way the event is consumed.
     */
    override fun onBackPressedSupport(): Boolean {
        if (mHelper != null) {
            if (mHelper?.hookSystemBackByPanelSwitcher() == true){
                return true
            }
        }
        pop()
        return true
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> {
                pop()
            }
            // Both buttons call the same request; upDataService picks close or reopen from the
            // current chat info.
            R.id.july_service_go_on, R.id.july_end_up_service -> {
                upDataService()
                isServiceChange = true
            }
            R.id.sendMsg -> {
                // This is the same helper call the back handler uses, here with its result
                // ignored, so an open panel or keyboard is handled before the message goes out.
                mHelper?.hookSystemBackByPanelSwitcher()
                sendTxtMsg()
            }
            R.id.issue_title -> {
                // The key combines TAG and the view id, so a second tap within 2000 ms does not
                // start a second IssueFragment.
                if (DebouncingUtils.isValid(
                        TAG + "-" + v.id,
                        2000
                    )
                ) {
                    start(IssueFragment.newInstance(Tingle.getContext().getString(R.string.tingle_issue_title)))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The keys match those written by newInstance; a missing argument becomes an empty string.
        mTitle = arguments?.getString("mTitle", "") ?: ""
        workId = arguments?.getString("work_id", "") ?: ""
        mMsgList.setWorkId(workId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Upload views still reference this fragment through their callbacks, so those callbacks
        // are cleared when it is destroyed.
        mUpLoadImg?.setCallBack(null)
        mUpLoadVideo?.setCallBack(null)
        if (isServiceChange) {
            EventNotify.instance.with("To_Refresh").postStickyData("")
        }
    }

    /**
     * Drops the last character from the end of the text, wherever the cursor is; a whole emoji
     * counts as one character.
     */
    override fun onEmojiBackspaceClick() {
        val text = mInputEd?.text ?: ""
        if (text.toString().isNotEmpty()) {
            // 删除一个字符
            mInputEd?.setSelection(text.length)
            mInputEd?.backspace()
        }
    }

    /**
     * Always appends to the end of the text, whatever the cursor position, by replacing the whole
     * text and then moving the cursor to the end.
     */
    override fun onEmojiClick(emoji: Emoji) {
        val text = mInputEd?.text ?: ""
        val s = text.toString() + emoji.unicode
        mInputEd?.setText(s)
        mInputEd?.setSelection(s.length)
    }

    /**
     * Called when the list's chat-info fetch fails; shows the message on the state layout, whose
     * retry action refetches.
     */
    override fun onError(msg: String) {
        mOnLineLoading?.setErrorTextEx(msg)
        mOnLineLoading?.showError()
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)

        mChatOver = view.findViewById<View>(R.id.main_chat_over)
        mChatFrame = view.findViewById<View>(R.id.main_chat_frame)
        mUpLoadImg = view.findViewById<FileImageView>(R.id.img_v1)
        mUpLoadVideo = view.findViewById<FileVideoView>(R.id.video_v1)
        mUploadLay = view.findViewById<View>(R.id.mUploadLay)

        mServiceEndUp = view.findViewById(R.id.july_end_up_service)
        mServiceGoOn = view.findViewById(R.id.july_service_go_on)
        mInputEd = view.findViewById(R.id.mInputEd)
        emjIcon = view.findViewById(R.id.emj_icon)
        sendMsg = view.findViewById(R.id.sendMsg)


        mOnLineLoading = view.findViewById(R.id.mOnLineLoading)
        mOnLineLoading?.setNoBackground(true)

        val mMeNavBackView = view.findViewById<TextView?>(R.id.mNavBack)
        mMeNavBackView?.text = mTitle

        // Every listed view gets this fragment as its click listener, so each id needs a case in
        // onClick. The issue entry is hidden for logged-out users.
        intArrayOf(R.id.mNavBack, R.id.issue_title, R.id.july_service_go_on, R.id.july_end_up_service, R.id.sendMsg).forEach {
            val clickView = view.findViewById<View>(it)
            clickView.setOnClickListener(this)
            if (it == R.id.issue_title && Tingle.userEvent().isLogOut) {
                clickView.visibility = View.GONE
            }
        }

        // The helper must exist before it is handed to the list, because the list gets the same
        // instance and can use it for panel actions.
        onCreatePanelSwitchHelper()
        mMsgList.mHelper = mHelper
        mMsgList.setOnUnfilledHeight(this)
        // 聊天信息
        mMsgList.setServiceWorkOrderChatInfo(this)

        // Pressing the keyboard's send action behaves like the send button. Returning false leaves
        // the action to the default editor handling as well.
        mInputEd?.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                mHelper?.hookSystemBackByPanelSwitcher()
                sendTxtMsg()
                return@OnEditorActionListener false
            }
            return@OnEditorActionListener false
        })


        mUpLoadVideo?.attachFragment = this
        mUpLoadImg?.attachFragment = this
        // Only the first returned path is sent as a message; the upload overlay shown in
        // onShowLoading is hidden again when the chat-add request completes.
        mUpLoadImg?.setCallBack(object : FileImageViewCallback{
            override fun onResult(ls: List<String>) {
                if (ls.isNotEmpty()) {
                    chatAdd(ChatListBean.CONTENT_IMG, ls[0])
                }
            }

            override fun onShowLoading() {
                mUploadLay?.visibility = View.VISIBLE
            }
        })
        mUpLoadVideo?.setCallBack(object : FileVideoViewCallBack{

            override fun onResult(ls: List<String>) {
                if (ls.isNotEmpty()) {
                    chatAdd(ChatListBean.CONTENT_VIDEO, ls[0])
                }
            }

            override fun onShowLoading() {
                mUploadLay?.visibility = View.VISIBLE
            }
        })
    }

    /**
     * Runs after the list has loaded chat info. It refreshes the controls from that info and
     * attaches the list to its container on first success.
     */
    override fun onSuccess() {
        mOnLineLoading?.showContent()
        // 数据回调
        upData(mMsgList.getChatInfo())
        if (!isListMsg) {
            loadRootFragment(R.id.listMsg, mMsgList)
            isListMsg = true
        }
    }

    override fun setUnfilledHeight(newUnfilledHeight: Int) {
        unfilledHeight = newUnfilledHeight
    }


    private var emojiView: EmojiView? = null

    /**
     * Returns early if the helper already exists, so a repeated view init does not build a second
     * helper.
     */
    private fun onCreatePanelSwitchHelper() {

        if (mHelper != null) {
            return
        }

        mHelper = PanelSwitchHelper.Builder(this)
            .contentScrollOutsideEnable(true) //可选
            .addEditTextFocusChangeListener {
                // When the input gains focus, the list scrolls to its newest message, so it stays
                // visible above the keyboard.
                onFocusChange { _, hasFocus ->
                    if (hasFocus) {
                        mMsgList.scrollToBottom()
                    }
                }
            }
            .addViewClickListener {
                onClickBefore { v ->
                    if (v?.id == emjIcon?.id) {
                        mMsgList.scrollToBottom()
                    }
                }
            }
            .addKeyboardStateListener {
                // Once the keyboard shows, the emoji view is torn down; onPanelSizeChange sets it
                // up again the next time the emoji panel is sized.
                onKeyboardChange { visible, _ ->
                    if (visible) {
                        emojiView?.tearDown()
                        emojiView = null
                    }
                }
            }
            .addPanelChangeListener {
                onKeyboard {
                    emjIcon?.isSelected = false
                }
                onNone {
                    emjIcon?.isSelected = false
                }
                // The emoji icon is selected only while the open panel is the one bound to that
                // icon.
                onPanel { panelView1 ->
                    emjIcon?.isSelected = panelView1?.bindingTriggerViewId == emjIcon?.id
                }
                // The emoji view is set up only when the emoji panel gets a positive body height,
                // and its frame is sized to that height. A zero or negative height tears it down
                // instead. The theme keeps the library colours except for a zero background
                // colour, and recent and search emoji are disabled.
                onPanelSizeChange { panelView, _, _, _, _, panelBodyHeightStyleHeight ->
                    if (panelView?.bindingTriggerViewId == emjIcon?.id && panelView is PanelView) {
                        if (panelBodyHeightStyleHeight > 0) {
                            val emojiFrame = panelView.findViewById<View>(R.id.emojiViewFrame)
                            val lp = emojiFrame.layoutParams
                            lp.height = panelBodyHeightStyleHeight
                            emojiFrame.layoutParams = lp

                            emojiView = panelView.findViewById(R.id.emojiView)
                            emojiView?.setUp(emojiFrame, this@OnLineFragment, this@OnLineFragment, null, EmojiTheming.from(requireContext()).copy(backgroundColor = 0), NoRecentEmoji, NoSearchEmoji)
                        } else {
                            emojiView?.tearDown()
                            emojiView = null
                        }
                    }
                }
            }
            .addContentScrollMeasurer {
                // The distance is the scroll area's height minus the height the list reports as
                // unfilled. For example, 800 minus 200 gives 600, so content moves by less when
                // the list does not fill its area.
                getScrollDistance { height ->
                    /*滚动区域内的高度*/
                    height - unfilledHeight
                }
                getScrollViewId {
                    /*列表id*/
                    R.id.listMsg
                }
            }
            .build()
    }

    /**
     * An empty input sends nothing. The field is cleared before the request, so the text is not
     * restored if the send fails.
     */
    private fun sendTxtMsg() {
        val content = (mInputEd?.text ?: "").toString()
        if (content.isEmpty()) {
            return
        }
        mInputEd?.setText("")
        hideSoftInput()
        chatAdd(ChatListBean.CONTENT_TEXT, content)
    }

    /**
     * The type is one of the ChatListBean content constants. Without loaded chat info, work_id is
     * sent as an empty string. Success, failure and cancel all hide the upload overlay and let the
     * panel helper react; only failure and cancel show a toast.
     */
    private fun chatAdd(type: String, content: String) {
        // contenttype 0文本 1图片 2视频
        HttpHelper.newInstance().url("/serviceWorkOrderChatAdd")
            .addParam("contenttype", type)
            .addParam("content", content)
            .addParam("work_id", mMsgList.getChatInfo()?.work_id ?: "")
            .post(null, ClazzParse<ChatAddListBean>(ChatAddListBean::class.java), { resultCall ->
                resultCall.success { response ->
                    mUploadLay?.visibility = View.GONE
                    // The server's list is appended rather than the local content, so what appears
                    // is what the server stored.
                    mMsgList.addChatModel(response.list)
                    mHelper?.hookSystemBackByPanelSwitcher()
                }
                resultCall.failure {
                    mUploadLay?.visibility = View.GONE
                    mHelper?.hookSystemBackByPanelSwitcher()
                    ToastView.toastInfo(
                        _mActivity,
                        it.msg
                    )
                }
                resultCall.cancel {
                    mUploadLay?.visibility = View.GONE
                    mHelper?.hookSystemBackByPanelSwitcher()
                    ToastView.toastInfo(
                        _mActivity, _mActivity.getString(
                            R.string.tingle_str_not_network
                        )
                    )
                }

            })
    }

    /**
     * Only the loading state is shown here. The list does the request and reports back through
     * onSuccess or onError.
     */
    private fun getServiceWorkOrderChatInfo() {
        mOnLineLoading?.showLoading()
        // 聊天信息
        mMsgList.getServiceWorkOrderChatInfo()
    }

    /**
     * All controls are first reset to the active chat layout. Only the hand-over state changes
     * that layout: it locks input, hides the upload, emoji and send controls, and shows the
     * chat-over view with the continue button. Waiting and handling both show the end button. With
     * null info, the two service buttons keep their previous visibility.
     */
    private fun upData(chatInfo: OnLineBean?) {
        mMsgList.onUpData()
        sendMsg?.visibility = View.VISIBLE
        mInputEd?.inputType = InputType.TYPE_CLASS_TEXT
        emjIcon?.visibility = View.VISIBLE
        mUpLoadImg?.visibility = View.VISIBLE
        mUpLoadVideo?.visibility = View.VISIBLE
        mChatOver?.visibility = View.GONE
        mChatFrame?.isEnabled = true
        when {
            chatInfo?.onWaiting() == true -> {
                mServiceGoOn?.visibility = View.GONE
                mServiceEndUp?.visibility = View.VISIBLE
            }
            chatInfo?.isHanding() == true -> {
                mServiceGoOn?.visibility = View.GONE
                mServiceEndUp?.visibility = View.VISIBLE
            }
            chatInfo?.isHandOver() == true -> {
                mServiceGoOn?.visibility = View.VISIBLE
                mInputEd?.inputType = InputType.TYPE_NULL
                mServiceEndUp?.visibility = View.GONE
                mUpLoadImg?.visibility = View.GONE
                mUpLoadVideo?.visibility = View.GONE
                emjIcon?.visibility = View.INVISIBLE
                mChatOver?.visibility = View.VISIBLE
                mChatFrame?.isEnabled = false
                sendMsg?.visibility = View.GONE
            }
        }
    }

    /**
     * Sends state 2, closing the chat, when the current info reports serviceEndUp, and state 1,
     * opening a new chat, otherwise. On success it refetches the chat info, which updates the
     * controls through onSuccess.
     */
    private fun upDataService() {
        // state 状态  1-开启新对话 2-关闭对话
        HttpHelper.newInstance().url("/serviceWorkOrderChatState")
            .addParam("work_id", mMsgList.getChatInfo()?.work_id ?: "")
            .addParam("state", if (mMsgList.getChatInfo()?.serviceEndUp() == true) {
                2
            } else {
                1
            })
            .postString{ resultCall ->
                resultCall.successRaw { _ ->
                    getServiceWorkOrderChatInfo()
                }
                resultCall.failure {
                    ToastView.toastInfo(_mActivity,it.msg)
                }
                resultCall.cancel {
                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.tingle_str_not_network))
                }
            }
    }

    companion object {
        private const val TAG = "OnLineFragment"

        /**
         * The argument keys must stay in step with the ones read in onCreate.
         */
        fun newInstance(mTitle: String, work_id: String): OnLineFragment {
            val fragment = OnLineFragment()
            fragment.arguments = bundleOf("mTitle" to mTitle,"work_id" to work_id)
            return fragment
        }
    }
}
