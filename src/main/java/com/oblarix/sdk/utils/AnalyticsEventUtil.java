/*
 * Holds analytics event name constants and hands out one shared instance through getInstance. The
 * only method with a body, receiveLevelPackageEvent, matches a player level against a fixed list
 * of milestone levels, picks the matching level-package event name and writes a debug log line
 * naming it. Level-package names are built by appending an underscore and the level to the
 * level_package base, so level 30 gives "level_package_30".
 */
package com.oblarix.sdk.utils;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Cannot be built from outside; every caller shares the instance that getInstance returns.
 */
public class AnalyticsEventUtil {

    private static AnalyticsEventUtil sInstance;

    private final static String USD = "USD";
    //创建角色
    private final static String CREATE_ROLE = "create_role";

    //成功完成任务
    private final static String SUCCESS_TASK_EVENT = "success_task_event";

    //加入部落
    private final static String JOIN_TRIBE = "join_tribe";

    //改变头像
    private final static String CHANGE_AVATAR = "change_avatar";

    //创建仙盟
    private final static String CREATE_XIAN_MENG = "create_xianmeng";

    //充值0元购买活动
    private final static String BUY_0_YUAN_PURCHASE_ACTIVITY = "bug_0_yuan_purchase_activity";

    //点击悬浮球
    private final static String CLICK_FLOAT_BALL = "click_float_ball";
    /**
     * Base for PLATFORM_PACKAGES, which appends an underscore to give "platform_package_".
     */
    private final static String PLATFORM_PACKAGE = "platform_package";

    private final static String RECHARGE = "recharge_";

    //充值转盘
    private final static String RECHARGE_ZHUANSHI_LUNPANG = "recharge_zhuanshi_lunpang";

    //充值砖石
    private final static String RECHARGE_ZHUANSHI = "recharge_zhuanshi";

    //充值代金卷
    private final static String RECHARGE_DAIJINJUAN = "recharge_daijinjuan";

    //充值情人卡
    private final static String RECHARGE_COUPLE_GIFT_CARD = "recharge_couple_gift_card";

    //充值赔偿卡
    private final static String RECHARGE_TX_GIFT_CARD = "recharge_tx_gift_card";

    //充值赔偿王
    private final static String RECHARGE_GIFT_CARD = "recharge_gift_card";

    //充值爱情箱子:
    private final static String RECHARGE_LOVE_BOX = "recharge_love_box";

    //充值永久月卡
    private final static String RECHARGE_STAR_PRIVILEGE_CARD = "recharge_star_privilege_card";

    private final static String ROLE = "role_level_";

    //符合条件的礼包
    private final static String LEVEL_PACKAGE = "level_package";

    /*等级礼包*/
    //登陆30级给30礼包
    private final static String LEVEL_PACKAGE_30 = LEVEL_PACKAGE + "_30";

    //登陆50级给50礼包
    private final static String LEVEL_PACKAGE_50 = LEVEL_PACKAGE + "_50";

    //登陆70级给70礼包
    private final static String LEVEL_PACKAGE_70 = LEVEL_PACKAGE + "_70";

    //登陆90级给90礼包
    private final static String LEVEL_PACKAGE_90 = LEVEL_PACKAGE + "_90";

    //登陆120级给120礼包
    private final static String LEVEL_PACKAGE_120 = LEVEL_PACKAGE + "_120";

    //登陆150级给150礼包
    private final static String LEVEL_PACKAGE_150 = LEVEL_PACKAGE + "_150";

    //登陆170级给170礼包
    private final static String LEVEL_PACKAGE_170 = LEVEL_PACKAGE + "_170";

    //登陆200级给200礼包
    private final static String LEVEL_PACKAGE_200 = LEVEL_PACKAGE + "_200";

    //登陆220级给220礼包
    private final static String LEVEL_PACKAGE_220 = LEVEL_PACKAGE + "_220";

    //登陆250级给250礼包
    private final static String LEVEL_PACKAGE_250 = LEVEL_PACKAGE + "_250";

    //登陆270级给270礼包
    private final static String LEVEL_PACKAGE_270 = LEVEL_PACKAGE + "_270";

    //登陆300级给300礼包
    private final static String LEVEL_PACKAGE_300 = LEVEL_PACKAGE + "_300";

    /*任务*/

    //30级任务
    private final static String ROLE_30 = 30 + "_role";

    //50级任务
    private final static String ROLE_50 = 50 + "_role";

    //70级任务
    private final static String ROLE_70 = 70 + "_role";

    //90级任务
    private final static String ROLE_90 = 90 + "_role";

    //120级任务
    private final static String ROLE_120 = 120 + "_role";

    //130级任务
    private final static String ROLE_130 = 130 + "_role";

    //150级任务
    private final static String ROLE_150 = 150 + "_role";

    //170级任务
    private final static String ROLE_170 = 170 + "_role";

    //200级任务
    private final static String ROLE_200 = 200 + "_role";

    //220级任务
    private final static String ROLE_220 = 220 + "_role";

    //250级任务
    private final static String ROLE_250 = 250 + "_role";

    //270级任务
    private final static String ROLE_270 = 270 + "_role";

    //300级任务
    private final static String ROLE_300 = 300 + "_role";

    //闪购
    private final static String PLATFORM_PACKAGES = PLATFORM_PACKAGE + "_";

    /**
     * Private so that SInstanceHolder's initializer is the only place an instance is created.
     */
    private AnalyticsEventUtil() {
    }

    public static AnalyticsEventUtil getInstance() {
        // The first call loads SInstanceHolder, and the JVM runs its static initializer once,
        // under its own class-init lock, so concurrent first calls still get the same object
        // without explicit locking.
        return SInstanceHolder.sInstance;
    }


    /**
     * Holder class: it is not loaded until getInstance touches it, which delays construction until
     * the instance is first needed.
     */
    private static final class SInstanceHolder {
        static final AnalyticsEventUtil sInstance = new AnalyticsEventUtil();
    }

    public void appsFlyerAnalyticsOrder(String orderNo, String amount, String productId, String productName) {
    }

    /**
     * 充值0元购买活动
     */
    public void buy0YuanPurchaseActivityEvent() {
    }

    /**
     * 点击充值对话框 等级礼包
     */
    public void clickPayDialogPurchaseActivityEvent(final String eventId) {
    }

    /**
     * 点击闪购窗口
     */
    public void platformPackageEvent(String packageDetailsId) {

    }

    /**
     * 点击悬浮球
     */
    public void clickFloatBallEvent() {
    }

    /**
     * 加入部落
     */
    public void joinTribeEvent() {
    }

    /**
     * 改变头像
     */
    public void changeAvatarEvent() {
    }

    /**
     * 创建仙盟
     */
    public void createXianMengEvent() {
    }

    /**
     * 创建角色
     */
    public void createRoleEvent() {
    }

    /**
     * 首次进入游戏
     */
    public void firstIntoGameEvent() {
    }

    /**
     * 成功完成任务
     */
    public void successTaskEvent() {
    }

    /**
     * 执行角色以及升级任务
     */
    public void roleEvent(int level) {
    }

    /**
     * 登录礼包判断
     */
    public void receiveLevelPackageEvent(int level) {
        // The map records the raw level under the level_package key; for level 50 it holds
        // {"level_package": "50"}.
        Map<String, String> map = new HashMap<>();
        map.put(LEVEL_PACKAGE, String.valueOf(level));
        // Stays null unless the level exactly equals one of the listed milestones, so levels like
        // 49, 51 or 130 pick no event.
        String activeEvent = null;
        // Only exact milestones match, with no ranges; for example level 120 selects
        // LEVEL_PACKAGE_120, "level_package_120". Level 130 appears among the ROLE task constants
        // but has no case here, so it selects nothing.
        switch (level) {
            case 30:
                activeEvent = LEVEL_PACKAGE_30;
                break;

            case 50:
                activeEvent = LEVEL_PACKAGE_50;
                break;

            case 70:
                activeEvent = LEVEL_PACKAGE_70;
                break;

            case 90:
                activeEvent = LEVEL_PACKAGE_90;
                break;

            case 120:
                activeEvent = LEVEL_PACKAGE_120;
                break;

            case 150:
                activeEvent = LEVEL_PACKAGE_150;
                break;

            case 170:
                activeEvent = LEVEL_PACKAGE_170;
                break;

            case 200:
                activeEvent = LEVEL_PACKAGE_200;
                break;

            case 220:
                activeEvent = LEVEL_PACKAGE_220;
                break;

            case 250:
                activeEvent = LEVEL_PACKAGE_250;
                break;

            case 270:
                activeEvent = LEVEL_PACKAGE_270;
                break;

            case 300:
                activeEvent = LEVEL_PACKAGE_300;
                break;

        }

        // Non-milestone levels end here with activeEvent still null, so they produce no log
        // output.
        if (activeEvent != null) {
            // For level 120 this logs "success=level_package_120" at debug level.
            Log.d("成功了嘛", "success=" + activeEvent);
        }
    }

}
