/*
 * Holds the relative path segments of the platform's HTTP endpoints and pages as string constants.
 * Three static methods build full page URLs: each passes a page path through TinsEquips.urlWrapper
 * and appends the current game id as a "game" query parameter. This class only joins strings, so
 * anything beyond the path, such as host and scheme, comes from urlWrapper.
 */
package com.oblarix.core.jin_equips;

/**
 * API
 */
public class TinsApi {

    // 前缀路径
    public static final String API = "/api";
    /**
     * Neither prefix is included in the endpoint constants below.
     */
    public static final String API_NEW = "/apiNew";
    // 登录
    public static final String LOGIN = "/login";
    // 注册
    public static final String register = "/register";
    // 短信登录/绑定、短信重置密码/换绑
    public static final String SMS = "/sms";
    // 短信注册
    public static final String MOBILE = "/mobile";
    // 短信注册绑定
    public static final String MOBILE_BIND = "/bind";
    // 游客体验
    public static final String TOURIST = "/tourist";
    // 获取充值数据rmb
    public static final String PAY_RATE = "/payRate";
    // 用户菜单小红点、领取游戏币、领取游戏币明细
    public static final String ACCESS = "/access";
    // 更换手机绑定
    public static final String BIND = "/bind";
    // 获取支付方式
    public static final String PAYMENTS = "/payments";
    // 校验token1、邮箱是否存在2、判断注册手机是否注册
    public static final String TOKEN = "/token";
    // 充值支付提交
    public static final String PAYING_TO_ORDER = "/pay";
    public static final String GIFT = "/gift";
    // 礼品包
    public static final String GIFT_PACKAGE = "/package";
    // 角色 角色登录
    public static final String ROLE = "/role";

    /**
     * The three callback paths differ only in their first segment (callbacknew, callback or
     * callbacks); the rest of the path is identical.
     */
    public static final String callback_new = "/callbacknew/gopay/type/orders.html";
    public static final String callback_v1 = "/callback/gopay/type/orders.html";
    public static final String callback_v2 = "/callbacks/gopay/type/orders.html";

    // 重置密码---邮箱信息
    public static final String EDIT_PWD_INFO = "/editPwdInfo";
    // 重置密码---重置密码
    public static final String EDIT_PWD = "/editPwd";
    // id卡
    public static final String CARD = "/card";
    // 会员中心
    public static final String USER_MAIN_CENTER = "/userMainCenter";
    public static final String ACCOUNT_LIST = "/accountList";
    public static final String ACCOUNT_THIRD = "/accountThird";
    public static final String LOGIN_THIRD = "/loginthird";
    public static final String IMAGES_UPLOAD = "/imagesUpload";
    public static final String edit_Account = "/editAccount";
    // 转账游戏列表
    public static final String TRANSFER_PAY_LIST = "/transferPayList";
    public static final String MENU_READ = "/menuRed";
    public static final String config = "/config";
    public static final String error = "/error";
    public static final String SERVICE_LIST = "/serviceMainList";
    public static final String SERVICE_QUESTION_INFO = "/serviceQuestionInfo";
    public static final String SERVICE_QUESTION_INFO_OPERATE = "/serviceQuestionInfoOperate";
    public static final String SERVICE_QUESTION_SEARCH = "/serviceQuestionSearch";
    public static final String SERVICE_WORK_ORDER_ADD = "/serviceWorkOrderAdd";
    public static final String SERVICE_WORK_ORDER_LIST = "/serviceWorkOrderList";
    public static final String SERVICE_WORK_ORDER_CHAT_ADD = "/serviceWorkOrderChatAdd";
    public static final String SERVICE_WORK_ORDER_CHAT_STATE = "/serviceWorkOrderChatState";
    /**
     * The chat-list pair reads in two directions: SERVICE_WORK_ORDER_CHAT_LIST maps to the Next
     * path and SERVICE_WORK_ORDER_CHAT_LIST_HISTORY to the Pre path.
     */
    public static final String SERVICE_WORK_ORDER_CHAT_LIST = "/serviceWorkOrderChatListNext";
    public static final String SERVICE_WORK_ORDER_CHAT_LIST_HISTORY = "/serviceWorkOrderChatListPre";
    public static final String SERVICE_WORK_ORDER_CHAT_INFO = "/serviceWorkOrderChatInfo";
    public static final String SERVICE_QUESTION_LIST = "/serviceQuestionList";
    public static final String USER_DELETE = "/userDelete";
    public static final String PACKAGE_GAME_BANNER = "/packageGameBanner";
    public static final String SYSTEM_MESSAGE_LIST = "/systemMessageList";
    /**
     * PAY_ADD points at the payAddNew path. PAY_ORDER is a two-segment path, unlike the
     * single-segment constants around it.
     */
    public static final String PAY_ADD = "/payAddNew";
    public static final String PAY_MAIN = "/payMain";
    public static final String PAY_ORDER = "/pay/order";
    public static final String SERVICE_LIST_NEW = "/serviceMainListNew";
    /**
     * These .html constants name pages rather than API calls; POLICY, REGISTER_PROTOCOL and
     * SERVICE are turned into full URLs by the methods below.
     */
    public static final String POLICY = "/policy.html";
    public static final String REGISTER_PROTOCOL = "/registerProtocol.html";
    public static final String SERVICE = "/service.html";
    public static final String WEBSITE = "/website";
    public static final String AUTH = "/auth";
    public static final String AUTHORIZE = "/authorize";
    public static final String RESETS = "/resets";
    /**
     * CONVERSION already ends in a question mark, so query parameters can follow it directly;
     * CONVERSION_HTML is the page form.
     */
    public static final String CONVERSION = "/conversion?";
    public static final String CONVERSION_HTML = "/conversion.html";
    /**
     * The evaluate page exists both without an extension and in a .html form.
     */
    public static final String EVALUATE_INDEX = "/evaluate/index";
    public static final String EVALUATE_INDEX_HTML = "/evaluate/index.html";

    /**
     * 隐私政策地址，附带游戏id
     */
    public static String policyIdeal() {
        // The result is urlWrapper("/policy.html") followed by "?game=" and the game id. The id is
        // read again on each call, so the URL follows the current TinsEquips state.
        return TinsEquips.getInstance().urlWrapper(POLICY) + "?game=" + TinsEquips.getInstance().getGameId();
    }

    public static String registerProtocol() {
        // Follows the same pattern as policyIdeal for the registration agreement page.
        return TinsEquips.getInstance().urlWrapper(REGISTER_PROTOCOL) + "?game=" + TinsEquips.getInstance().getGameId();
    }

    public static String serviceIdeal() {
        // Follows the same pattern for the service page.
        return TinsEquips.getInstance().urlWrapper(SERVICE) + "?game=" + TinsEquips.getInstance().getGameId();
    }
}
