package com.oblarix.core.jin_equips

import android.content.Context
import android.util.ArrayMap
import android.webkit.URLUtil
import com.oblarix.core.api_helper.HttpListener
import com.oblarix.core.data_clzz.ApiEntity
import com.oblarix.core.tins_context.TinsContext
import com.oblarix.core.utils.ApiCrypter
import com.oblarix.core.utils.AppInfo
import com.oblarix.core.utils.GameConfigBean
import com.oblarix.core.utils.GameConfigHolder
import com.oblarix.core.utils.MD5Util
import com.oblarix.core.utils.MenuButtonReadSatuWrapper
import com.oblarix.core.utils.SpUtils
import com.oblarix.core.utils.TinsParamDecrypt
import com.oblarix.sdk.R
import com.blankj.utilcode.util.AppUtils

/**
 * Process-wide settings holder. Values are stored in one map keyed by EquipsTinsKeys, and getters
 * fall back to defaults when a key is unset.
 */
class TinsEquips private constructor() {

    /**
     * Holder is initialised on the first getInstance call, and JVM class initialisation runs it
     * once.
     */
    private object Holder {
        val INSTANCE = TinsEquips()
    }

    /**
     * ArrayMap is not synchronised, so concurrent writers must coordinate outside this class.
     */
    private val mConfigs: ArrayMap<Any, Any?> = ArrayMap()
    private var mDecrypt: TinsParamDecrypt? = null
    private var mHttpListener: HttpListener? = null

    /**
     * 检查配置是否准备好了-
     */
    private fun checkConfiguration() {
        val ready: Boolean = mConfigs[EquipsTinsKeys.CONFIG_READY] as Boolean? ?: false
        if (!ready) {
            throw RuntimeException("Configuration is not ready,call configure")
        }
    }

    /**
     * 获取api入口
     */
    private val baseUrl: String
        get() {
            // Until configure has stored a value, this decrypts the AppInfo value again on every
            // access.
            return mConfigs[EquipsTinsKeys.MatchBaseUrl] as String? ?: onBaseUrl()
        }

    /**
     * 获取BaseUrlCrypt
     */
    private val baseUrlCrypt: String
        get() {
            var burl = mConfigs[EquipsTinsKeys.MatchBaseUrlCrypt] as String?
            if (burl == null) {
                burl = AppInfo.baseUrlCrypt(TinsContext.getContext())
            }
            // Throws NullPointerException when neither the map nor AppInfo supplies a value.
            return burl!!
        }

    /**
     * Gets configuration.
     *
     * @param <T>   the type parameter
     * @param key the key
     * @return the configuration
     */
    private inline fun <reified T> getConfiguration(key: Any?): T? {
        if (mConfigs[key] == null) {
            return null
        }
        return mConfigs[key] as T?
    }

    /**
     * Gets game api url.
     *
     * @return the game api url
     */
    val gameApiUrl: ApiEntity? get() = mConfigs[EquipsTinsKeys.MatchApiUrl] as ApiEntity?

    /**
     * Gets game background.
     *
     * @return the game background
     */
    val gameBackground: GameConfigBean? get() = mConfigs[EquipsTinsKeys.MatchBgImg] as GameConfigBean?

    /**
     * Gets game read satu.
     *
     * @return the game read satu
     */
    val gameReadSatu: MenuButtonReadSatuWrapper? get() = mConfigs[EquipsTinsKeys.MatchMsgRead] as MenuButtonReadSatuWrapper?

    /**
     * Gets loading layout id.
     *
     * @return the loading layout id
     */
    private val loadingLayoutId: Int
        get() {
            return mConfigs[EquipsTinsKeys.MatchLoadingLayout] as Int? ?: R.layout.tins_core_tins_load_view
        }

    private val requestWaitingMsgId: Int
        get() {
            return mConfigs[EquipsTinsKeys.MatchRequestWaiting] as Int? ?: R.string.g_base_state_layout_no_data
        }

    val httpListener: HttpListener?
        get() {
            return mHttpListener
        }

    val initReFreshToken: Boolean
        get() {
            return mConfigs[EquipsTinsKeys.InitReFreshToken] as Boolean? ?: false
        }

    val reFreshTokenOver: Boolean
        get() {
            return mConfigs[EquipsTinsKeys.ReFreshTokenOver] as Boolean? ?: false
        }

    val paramDecrypt: TinsParamDecrypt
        get() {
            // With no decrypter set, each access returns a new TinsParamDecrypt, so state is never
            // shared between calls.
            return mDecrypt ?: TinsParamDecrypt()
        }

    /**
     * Is first launched boolean, true by default.
     *
     * @return the boolean
     */
    val isFirstLaunched: Boolean
        get() {
            // Reads as true until firstLaunched has written the flag.
            return SpUtils.getInstance().getAppFlag("isFirstLaunched", true)
        }

    val isReady: Boolean
        get() {
            return mConfigs[EquipsTinsKeys.CONFIG_READY] as Boolean? ?: false
        }

    /**
     * Is box app installed boolean.
     *
     * @param context the context
     * @return the boolean
     */
    fun isBoxAppInstalled(context: Context): Boolean {
        return AppUtils.isAppInstalled(AppInfo.boxPackageName(context))
    }

    /**
     * Gets url.
     *
     * @param url the url
     * @return the url
     */
    fun urlWrapper(url: String?): String {
        // Unlike urlWrapperV2, this does not check for absolute URLs. Without an api url, the
        // input is returned unchanged.
        val urlEntity = gameApiUrl
        if (null != urlEntity) {
            return urlEntity.url + url
        }
        return url.toString()
    }

    /**
     * 链接格式化
     *
     * @param url 未格式化链接
     * @return 格式化后链接
     */
    fun urlWrapperV2(url: String?): String {
        // Absolute http or https links pass through untouched. Anything else is prefixed with the
        // api url, or with baseUrl when no api url is set.
        if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            return url ?: ""
        }
        val urlEntity = gameApiUrl
        return if (null != urlEntity) {
            urlEntity.url + url
        } else baseUrl + url
    }

    /**
     * 获取GameKey
     */
    val gameKey: String
        get() {
            var key = mConfigs[EquipsTinsKeys.MatchKey] as String?
            if (key == null) {
                key = AppInfo.gameKey(TinsContext.getContext())
            }
            // Throws NullPointerException when neither the map nor AppInfo supplies a key.
            return key!!
        }

    /**
     * 获取GameId
     */
    val gameId: String
        get() {
            var id = mConfigs[EquipsTinsKeys.MatchId] as String?
            if (id == null) {
                id = AppInfo.gameId(TinsContext.getContext())
            }
            // Throws NullPointerException when neither the map nor AppInfo supplies an id.
            return id!!
        }

    /**
     * 设置是否第一次启动
     *
     * @param isFirstLaunched
     */
    fun firstLaunched(isFirstLaunched: Boolean) {
        SpUtils.getInstance().setAppFlag("isFirstLaunched", isFirstLaunched)
    }

    /**
     * Configure.
     */
    fun configure() {
        // Repeated calls do nothing. CONFIG_READY is set only after onDefaultConfigure returns, so
        // a failed decrypt is retried on the next call. Check and set are not atomic.
        if (!isReady) {
            onDefaultConfigure()
            mConfigs[EquipsTinsKeys.CONFIG_READY] = true
        }
    }

    private fun onBaseUrl(): String {
        return getBaseUrl(AppInfo.baseUrlCrypt(TinsContext.getContext()))
    }

    // Decrypts the base url with keys derived from the reversed MD5 of game id and game key
    private fun getBaseUrl(urlCryt: String): String {
        // The second key is characters 12 to 27 of the reversed key digest, which is 16
        // characters. The call throws StringIndexOutOfBoundsException if that digest is shorter
        // than 28.
        return ApiCrypter.decrypt(
                urlCryt,
                StringBuilder(MD5Util.toMd5(gameId))
                        .reverse()
                        .toString(),
                StringBuilder(MD5Util.toMd5(gameKey))
                        .reverse()
                        .substring(12, 28)
        )
    }

    private fun onDefaultConfigure() {
        // Id and key are stored before getBaseUrl reads them through the gameId and gameKey
        // getters, so the decrypt uses the cached values.
        withGameId(gameId)
                .withGameKey(gameKey)
        // The same encrypted string is stored and decrypted, so MatchBaseUrlCrypt and MatchBaseUrl
        // stay consistent.
        val baseUrlCrypt = baseUrlCrypt
        withGameBaseUrlCrypt(baseUrlCrypt)
                .withGameBaseUrl(getBaseUrl(baseUrlCrypt))
    }

    /**
     * Sets game id.
     *
     * @param gameId the game id
     * @return the game id
     */
    private fun withGameId(gameId: String?): TinsEquips {
        mConfigs[EquipsTinsKeys.MatchId] = gameId
        return this
    }

    /**
     * Sets game key.
     *
     * @param gameKey the game key
     * @return the game key
     */
    private fun withGameKey(gameKey: String?): TinsEquips {
        mConfigs[EquipsTinsKeys.MatchKey] = gameKey
        return this
    }

    /**
     * 设置UrlCrypt
     *
     * @param gameBaseUrl
     * @return TinsEquips
     */
    private fun withGameBaseUrlCrypt(gameBaseUrl: String?): TinsEquips {
        mConfigs[EquipsTinsKeys.MatchBaseUrlCrypt] = gameBaseUrl
        return this
    }

    /**
     * 设置BaseUrl
     *
     * @param mBaseUrl
     */
    private fun withGameBaseUrl(mBaseUrl: String?): TinsEquips {
        mConfigs[EquipsTinsKeys.MatchBaseUrl] = mBaseUrl
        return this
    }

    /**
     * Sets loading layout id.
     *
     * @param layoutId the layout id
     * @return the loading layout id
     */
    fun withLoadingLayoutId(layoutId: Int): TinsEquips {
        mConfigs[EquipsTinsKeys.MatchLoadingLayout] = layoutId
        return this
    }

    /**
     * @param mInitReFreshToken
     */
    fun withInitReFreshToken(mInitReFreshToken: Boolean): TinsEquips {
        mConfigs[EquipsTinsKeys.InitReFreshToken] = mInitReFreshToken
        return this
    }

    /**
     * @param mReFreshTokenOver
     */
    fun withReFreshTokenOver(mReFreshTokenOver: Boolean): TinsEquips {
        mConfigs[EquipsTinsKeys.ReFreshTokenOver] = mReFreshTokenOver
        return this
    }

    /**
     * @param mRequestWaitingMsgId
     */
    fun withRequestWaitingMsgId(mRequestWaitingMsgId: Int): TinsEquips {
        mConfigs[EquipsTinsKeys.MatchRequestWaiting] = mRequestWaitingMsgId
        return this
    }

    /**
     * @param mHttpListener
     */
    fun setHttpListener(mHttpListener: HttpListener?): TinsEquips {
        this.mHttpListener = mHttpListener
        return this
    }

    /**
     * @param mDecrypt
     */
    fun setGameParamDecrypt(mDecrypt: TinsParamDecrypt?): TinsEquips {
        this.mDecrypt = mDecrypt
        return this
    }

    /**
     * Sets game background.
     *
     * @param mGameBackground the game background
     * @return the game background
     */
    fun withGameBackground(mGameBackground: GameConfigBean?): TinsEquips {
        // Also pushes the value to GameConfigHolder, so both places hold the same background
        // config, including null.
        GameConfigHolder.instance.config = mGameBackground
        mConfigs[EquipsTinsKeys.MatchBgImg] = mGameBackground
        return this
    }

    /**
     * Sets game read satu.
     *
     * @param mWrapper the m wrapper
     * @return the game read satu
     */
    fun withGameMsgRead(mWrapper: MenuButtonReadSatuWrapper?): TinsEquips {
        mConfigs[EquipsTinsKeys.MatchMsgRead] = mWrapper
        return this
    }

    /**
     * Sets game api url.
     *
     * @param mGameApiUrl the game api url
     * @return the game api url
     */
    fun withGameApiUrl(mGameApiUrl: ApiEntity?): TinsEquips {
        mConfigs[EquipsTinsKeys.MatchApiUrl] = mGameApiUrl
        return this
    }

    companion object {
        @JvmStatic
        val instance: TinsEquips
            get() = Holder.INSTANCE
    }
}
