/*
 * Acts as the SDK's entry point. It exposes the Application through TinsContext and hands out
 * agents for login, payment, updates, game roles and media picking. init runs its body only on the
 * first call. It sets up toasts, screen adaptation, shared preferences, Twitter login, emoji, page
 * tracking, the network configurator and crash collection. Screen adaptation treats the longer
 * side as width and the shorter as height, for both the real screen and the design size. It
 * recomputes these before each adaptation and on each configuration change.
 */
package com.oblarix.sdk.tingle

import android.app.Activity
import android.app.Application
import android.content.res.Configuration

import com.oblarix.core.jin_equips.TinsEquips
import com.oblarix.core.tins_context.TinsContext
import com.oblarix.core.utils.SpUtils
import com.oblarix.core.widgets.toasty.Toasty
import com.oblarix.sdk.R
import com.oblarix.sdk.analytics.https.VFHttpListener
import com.oblarix.sdk.analytics.page.PageListen
import com.oblarix.sdk.bargain.proxy.BargainAgent
import com.oblarix.sdk.dangle.KXF
import com.oblarix.sdk.library.autosize.AutoSize
import com.oblarix.sdk.library.autosize.AutoSizeConfig
import com.oblarix.sdk.library.autosize.DefaultAutoAdaptStrategy
import com.oblarix.sdk.library.autosize.onAdaptListener
import com.blankj.utilcode.util.ScreenUtils
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.google.GoogleEmojiProvider
import org.xutils.DbManager
import org.xutils.x
import com.oblarix.sdk.renew.Vers
import com.oblarix.sdk.semblance.GamePartDelegate
import com.oblarix.sdk.testimony.proxy.TestimonyAgent
import com.oblarix.sdk.utils.GameParamDecrypt
import com.oblarix.sdk.utils.af_support.KKLibUtil
import com.oblarix.sdk.utils.crash.KKCrashUtils
import com.oblarix.sdk.utils.pick_up_media.PickUpMediaHolder
import com.oblarix.sdk.utils.third_auth.SevenPlayTwitterManager

import kotlin.jvm.JvmStatic
import kotlin.math.max
import kotlin.math.min

object Tingle {

    /**
     * Set before any setup work, so every later call to init returns at once, even if a step below
     * threw.
     */
    private var isInit: Boolean = false

    @JvmStatic
    fun getContext(): Application = TinsContext.getContext()

    @JvmStatic
    fun getConfigurator(): TinsEquips = TinsEquips.instance

    // The property forms of getContext() and getConfigurator() that Kotlin callers use
    @get:JvmName("context")
    val context: Application get() = getContext()

    @get:JvmName("configurator")
    val configurator: TinsEquips get() = getConfigurator()

    /**
     * Each accessor returns the agent's getInstance() result.
     */
    @JvmStatic
    fun userEvent(): TestimonyAgent = TestimonyAgent.getInstance()

    @JvmStatic
    fun onPaying(): BargainAgent = BargainAgent.getInstance()

    @JvmStatic
    fun updateEvent(): Vers = Vers.getInstance()

    @JvmStatic
    fun onGameRole(): GamePartDelegate = GamePartDelegate.getInstance()

    @JvmStatic
    fun onPickUpMedia(): PickUpMediaHolder = PickUpMediaHolder.getInstance()

    @JvmStatic
    fun init() {
        if (isInit) return
        isInit = true
        // 初始化Toasty
        Toasty.Config.getInstance()
            .tintIcon(false)
            .allowQueue(true)
            .setRTL(true)
            .setInfoTextColor(R.color.tingle_white)
            .setInfoBgtColor(R.color.tingle_cs_line)
            .apply()

        // Screen adaptation is started here; its sizes and listener are configured further down.
        AutoSize.initCompatMultiProcess(getContext())
        AutoSize.checkAndInit(getContext())

        //Xutils
        x.Ext.init(getContext())
        x.Ext.setDebug(true) // 输出debug日志

        //自适应
        val config = AutoSizeConfig.getInstance().setCustomFragment(true).setAutoAdaptStrategy(DefaultAutoAdaptStrategy())
            .setExcludeFontScale(true).setBaseOnWidth(true)
        // Starting values only; the listener below recomputes the same four before each
        // adaptation.
        config.setScreenHeight(onScreenHeight())
            .setScreenWidth(onScreenWidth())
            .setDesignWidthInDp(onDesignWidth())
            .setDesignHeightInDp(onDesignHeight())
            .setOnAdaptListener(object : onAdaptListener {
                // The sizes are re-read from ScreenUtils, so a change since init is picked up;
                // restart applies the new values.
                override fun onAdaptBefore(target: Any, activity: Activity) {
                    val onScreenHeight = onScreenHeight()
                    val onScreenWidth = onScreenWidth()
                    val onDesignHeight = onDesignHeight()
                    val onDesignWidth = onDesignWidth()
                    AutoSizeConfig.getInstance()
                        .setScreenWidth(onScreenWidth)
                        .setScreenHeight(onScreenHeight)
                        .setDesignWidthInDp(onDesignWidth)
                        .setDesignHeightInDp(onDesignHeight)
                        .setBaseOnWidth(true)
                        .restart()
                }

                override fun onAdaptAfter(target: Any, activity: Activity) {
                }

                // Clears the vertical flag first, then does the same recomputation and restart as
                // onAdaptBefore.
                override fun onConfigurationChanged(newConfig: Configuration?) {
                    AutoSizeConfig.getInstance().setVertical(false)
                    val onScreenHeight = onScreenHeight()
                    val onScreenWidth = onScreenWidth()
                    val onDesignHeight = onDesignHeight()
                    val onDesignWidth = onDesignWidth()
                    AutoSizeConfig.getInstance()
                        .setScreenWidth(onScreenWidth)
                        .setScreenHeight(onScreenHeight)
                        .setDesignWidthInDp(onDesignWidth)
                        .setDesignHeightInDp(onDesignHeight)
                        .setBaseOnWidth(true)
                        .restart()
                }
            })
            .unitsManager.setSupportDP(true).setSupportSP(true)

        SpUtils.getInstance().init()
        SevenPlayTwitterManager.getInstance().twitterInit()
        KKLibUtil.onInit()
        EmojiManager.install(GoogleEmojiProvider())
        PageListen.get().initialize()
        //加载布局
        getConfigurator().withLoadingLayoutId(R.layout.tingle_july_loader_layout)
            //请求框提示文字
            .withRequestWaitingMsgId(R.string.tingle_july_state_layout_no_data)
            //游戏参数解密
            .setGameParamDecrypt(GameParamDecrypt())
            //网络请求监听
            .setHttpListener(VFHttpListener()).configure()
        //初始化崩溃收集
        KKCrashUtils.getInstance().init(getContext())
    }

    /**
     * Forwards the activity and argument unchanged to KXF's instance.
     */
    fun floatClick(mActivity: Activity, arg: String) {
        KXF.getInstance().floatClick(mActivity, arg)
    }

    @JvmStatic
    fun addProductConfig(vararg productIds: String) {
    }

    /**
     * Always the shorter screen side, whatever the rotation. A 1080×2400 screen gives height 1080
     * and width 2400 either way.
     */
    fun onScreenHeight(): Int {
        return min(ScreenUtils.getScreenHeight(), ScreenUtils.getScreenWidth())
    }

    fun onScreenWidth(): Int {
        return max(ScreenUtils.getScreenHeight(), ScreenUtils.getScreenWidth())
    }

    /**
     * Same min/max rule applied to the design size from integer resources, so the two resources
     * may hold the sides in either order.
     */
    fun onDesignHeight(): Int {
        val tingleScreenHeight = getContext().resources.getInteger(R.integer.tingle_screen_height)
        val tingleScreenWidth = getContext().resources.getInteger(R.integer.tingle_screen_width)
        return min(tingleScreenHeight, tingleScreenWidth)
    }

    fun onDesignWidth(): Int {
        val tingleScreenHeight = getContext().resources.getInteger(R.integer.tingle_screen_height)
        val tingleScreenWidth = getContext().resources.getInteger(R.integer.tingle_screen_width)

        return max(tingleScreenHeight, tingleScreenWidth)
    }

    /**
     * The database file is named after the game id plus ".adb", and write-ahead logging is turned
     * on each time it opens.
     */
    fun getDaoConfig(): DbManager.DaoConfig {
        return DbManager.DaoConfig()
            .setDbName(getConfigurator().gameId + ".adb")
            .setDbOpenListener { db -> db.database.enableWriteAheadLogging() }//开启wal
    }
}
