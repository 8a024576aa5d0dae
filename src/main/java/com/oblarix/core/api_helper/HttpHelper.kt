/*
 * Builds one HTTP request step by step and sends it through the xUtils `x.http()` client. Chained
 * setters store the url, body params, headers, query params and a file path in this instance. Each
 * send method calls `createRequestParams`, may show a `TinsLoading` dialog for an Activity
 * context, and starts the request. It then hands the parsed body, a cancel or an error to either a
 * `ResultCall` lambda or a `JavaResultHandler`. `onFinished` dismisses the dialog through
 * `hideLoading`, which also sets `isHideLoading` so later dialog cancels stop reaching the
 * request. `urlString` and `webUrl` build url strings from the same state without sending
 * anything.
 */
package com.oblarix.core.api_helper

import android.app.Activity
import android.content.Context
import android.util.Log
import com.oblarix.core.jin_equips.TinsEquips
import com.oblarix.core.loadings.TinsLoading
import com.oblarix.core.tins_context.TinsContext
import com.oblarix.sdk.R
import org.xutils.common.Callback
import org.xutils.http.RequestParams
import org.xutils.x
import java.io.File
import java.net.URLEncoder

/**
 * Callers get instances only through `newInstance`. Nothing here clears the maps, so entries stay
 * for every later send or url build on the same instance.
 */
class HttpHelper private constructor() {

    companion object {
        private const val TAG = "HttpHelper"

        @JvmStatic
        fun newInstance() = HttpHelper()
    }

    /**
     * A `LinkedHashMap` iterates in insertion order, so params go out in the order they were
     * added. Re-adding a key replaces its value but keeps its first position.
     */
    private val param = LinkedHashMap<String, Any>()
    private val mHeader = LinkedHashMap<String, Any>()
    private val mQuery = LinkedHashMap<String, Any>()

    private var url = ""
    private var mFile = ""
    /**
     * It becomes true in `hideLoading`, and nothing in this class sets it back to false. While it
     * is true, cancelling the dialog no longer cancels the request.
     */
    var isHideLoading = false
    /**
     * This string is read from `TinsContext` when the object is built, so `TinsContext` must be
     * ready before `newInstance`. It is the fallback text when a cancel or error carries no
     * message.
     */
    val defMsg = TinsContext.getContext().getString(R.string.g_base_not_network)

    /**
     * Returns null when no url was set. Every send method then returns at once, with no dialog
     * shown and no handler call.
     */
    private fun createRequestParams(): RequestParams? {
        if (url.isEmpty()) {
            Log.d(TAG, "url is Empty")
            return null
        }

        // The request goes to the url wrapped by `TinsEquips`, not to the raw url that was stored.
        val params = RequestParams(onUrl())
        params.cacheDirName = TinsContext.getContext().cacheDir.path
        // The body params pass through `onEncrypt`, keyed by the raw url. The map that `onEncrypt`
        // returns is what gets sent, not `param` itself.
        TinsEquips.instance.paramDecrypt.onEncrypt(url, param).forEach { (key, value) ->
            params.addBodyParameter(key, value)
        }
        // Header values are turned into strings with `toString`, while query values are passed to
        // xUtils as they are.
        mHeader.forEach { (key, value) ->
            params.addHeader(key, value.toString())
        }
        mQuery.forEach { (key, value) ->
            params.addQueryStringParameter(key, value)
        }
        return params
    }

    fun hideLoading() {
        // The flag is set before the dialog stops. If stopping the dialog raises its cancel
        // callback, the listener sees the flag and leaves the request alone.
        isHideLoading = true
        TinsLoading.stopLoading()
    }

    /**
     * URL-encodes a value as UTF-8 form data. Empty input, or any exception, gives "". For
     * example, "a b&c" becomes "a+b%26c".
     */
    private fun toURLEncoded(paramString: String): String {
        if (paramString.isEmpty()) {
            Log.d("LUO", "toURLEncoded error:$paramString")
            return ""
        }
        return try {
            URLEncoder.encode(String(paramString.toByteArray(), Charsets.UTF_8), "UTF-8")
                ?: ""
        } catch (e: Exception) {
            e.printStackTrace()

            ""
        }
    }

    /**
     * Shows the loading dialog only when the context is an Activity. A dialog cancel runs the
     * given callback unless `hideLoading` has already run.
     */
    private fun withLoading(context: Context?, mOnCancelListener: () -> Unit) {
        // 等待加载框
        if (context is Activity) {
            TinsLoading.showLoading(context, object : TinsLoading.OnCancelListener {
                override fun onCanceled() {
                    if (!isHideLoading) {
                        mOnCancelListener()
                    }
                }
            })
        }
    }

    /**
     * Adding the same key again overwrites the earlier header value.
     */
    fun addHeader(key: String, value: Any): HttpHelper {
        mHeader[key] = value
        return this
    }

    fun addParam(key: String, value: Any): HttpHelper {
        param[key] = value
        return this
    }

    /**
     * A null map changes nothing; keys in the map overwrite existing params of the same name.
     */
    fun addParam(map: Map<String, Any>?): HttpHelper {
        map?.forEach { (key, value) ->
            param[key] = value
        }
        return this
    }

    fun addQuery(key: String, value: Any): HttpHelper {
        mQuery[key] = value
        return this
    }

    fun addQuery(map: Map<String, Any>?): HttpHelper {
        map?.forEach { (key, value) ->
            mQuery[key] = value
        }
        return this
    }

    /**
     * Only the path is stored here; the file itself is opened when `upLoad` builds its multipart
     * body.
     */
    fun file(mFile: String): HttpHelper {
        this.mFile = mFile
        return this
    }

    /**
     * Sends a GET request and reports the outcome to the lambda as `ResultCall.success`,
     * `successRaw`, `error` or `cancel`. The Context, if given, is used only to show the dialog.
     */
    fun <T> get(
            context: Context? = null,
            mClazz: Deserializable<out T>,
            mHandler: (ResultCall<out T, Error>) -> Unit
    ) {
        val params = createRequestParams() ?: return
        // This is a `var` because the dialog listener is created before the request exists and
        // reads it through the closure. Until the assignment, `?.` makes a cancel do nothing.
        var request: Callback.Cancelable? = null

        // 等待加载框
        if (context is Activity) {
            TinsLoading.showLoading(context, object : TinsLoading.OnCancelListener {
                override fun onCanceled() {
                    // A dialog cancel cancels the request, and its onCancelled tells the handler.
                    // After onFinished has run hideLoading, a dialog cancel no longer does so.
                    if (!isHideLoading) {
                        request?.cancel()
                    }
                }
            })
        }
        request = x.http().get(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String?) {
                Log.d(TAG, "onSuccess: $result")
                // A null body is parsed as "". The parser also gets the wrapped url, and the
                // result decides which of the three branches calls the handler.
                mClazz.parseResponse(result ?: "", onUrl()).run {
                    success { mHandler(ResultCall.success(it)) }
                    successRaw { mHandler(ResultCall.successRaw(it)) }
                    failure { mHandler(ResultCall.error(it)) }
                }
            }

            override fun onCancelled(cex: Callback.CancelledException?) {
                Log.d(TAG, "onCancelled: ${cex?.message}")

                // The handler gets the cancel message, or `defMsg` if there is none.
                mHandler(ResultCall.cancel(cex?.message ?: defMsg))
            }

            override fun onError(ex: Throwable?, isOnCallback: Boolean) {
                Log.d(TAG, "onError: ${ex?.message}")

                // The transport failure is wrapped in an `Error` whose message falls back to
                // `defMsg`.
                mHandler(ResultCall.error(Error(message = ex?.message ?: defMsg)))
            }

            // Runs after whichever outcome fired, so the dialog is dismissed on success, error and
            // cancel.
            override fun onFinished() {
                Log.d(TAG, "onFinished ")
                hideLoading()
            }
        })
    }

    /**
     * Rebuilt on every call. It supplies both the request target and the url passed to each
     * parser.
     */
    fun onUrl() = TinsEquips.instance.urlWrapperV2(url)

    /**
     * A POST for Java callers: the handler methods replace `ResultCall`, and `cancel()` gets no
     * message.
     */
    fun <T> post(
            context: Context? = null,
            mClazz: Deserializable<out T>,
            mHandler: JavaResultHandler<T>
    ) {
        val params = createRequestParams() ?: return

        var request: Callback.Cancelable? = null
        // 等待加载框
        if (context is Activity) {
            TinsLoading.showLoading(context, object : TinsLoading.OnCancelListener {
                override fun onCanceled() {
                    if (!isHideLoading) {
                        request?.cancel()
                    }
                }
            })
        }
        request = x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String?) {
                Log.d(TAG, "onSuccess: $result")
                mClazz.parseResponse(result ?: "", onUrl()).run {
                    success { mHandler.onResult(it) }
                    successRaw { mHandler.onResultRaw(it) }
                    failure { mHandler.failure(it) }
                }
            }

            override fun onCancelled(cex: Callback.CancelledException?) {
                Log.d(TAG, "onCancelled: ${cex?.message}")

                mHandler.cancel()
            }

            override fun onError(ex: Throwable?, isOnCallback: Boolean) {
                Log.d(TAG, "onError: ${ex?.message}")

                mHandler.failure(Error(message = ex?.message ?: defMsg))
            }

            override fun onFinished() {
                Log.d(TAG, "onFinished ")
                hideLoading()
            }
        })
    }

    /**
     * A POST that follows the same flow as `get`, with the outcome given to the lambda as a
     * `ResultCall`.
     */
    fun <T> post(
            context: Context? = null,
            mClazz: Deserializable<out T>,
            mHandler: (ResultCall<out T, Error>) -> Unit
    ) {
        val params = createRequestParams() ?: return

        var request: Callback.Cancelable? = null
        // 等待加载框
        if (context is Activity) {
            TinsLoading.showLoading(context, object : TinsLoading.OnCancelListener {
                override fun onCanceled() {
                    if (!isHideLoading) {
                        request?.cancel()
                    }
                }
            })
        }
        request = x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String?) {
                Log.d(TAG, "onSuccess: $result")
                mClazz.parseResponse(result ?: "", onUrl()).run {
                    success { mHandler(ResultCall.success(it)) }
                    successRaw { mHandler(ResultCall.successRaw(it)) }
                    failure { mHandler(ResultCall.error(it)) }
                }
            }

            override fun onCancelled(cex: Callback.CancelledException?) {
                Log.d(TAG, "onCancelled: ${cex?.message}")

                mHandler(ResultCall.cancel(cex?.message ?: defMsg))
            }

            override fun onError(ex: Throwable?, isOnCallback: Boolean) {
                Log.d(TAG, "onError: ${ex?.message}")

                mHandler(ResultCall.error(Error(message = ex?.message ?: defMsg)))
            }

            override fun onFinished() {
                Log.d(TAG, "onFinished ")
                hideLoading()
            }
        })
    }

    /**
     * Parses the body with `StringClazzPares(ignore)` instead of a caller-supplied deserializer,
     * and passes `ignore` (default true) on to it.
     */
    fun postString(
            context: Context? = null,
            ignore: Boolean = true,
            mHandler: JavaResultHandler<String>
    ) {
        val params = createRequestParams() ?: return

        var request: Callback.Cancelable? = null
        // 等待加载框
        if (context is Activity) {
            TinsLoading.showLoading(context, object : TinsLoading.OnCancelListener {
                override fun onCanceled() {
                    if (!isHideLoading) {
                        request?.cancel()
                    }
                }
            })
        }
        request = x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String?) {
                Log.d(TAG, "onSuccess: $result")
                StringClazzPares(ignore).parseResponse(result ?: "", onUrl()).run {
                    success { mHandler.onResult(it) }
                    successRaw { mHandler.onResultRaw(it) }
                    failure { mHandler.failure(it) }
                }
            }

            override fun onCancelled(cex: Callback.CancelledException?) {
                Log.d(TAG, "onCancelled: ${cex?.message}")

                mHandler.cancel()
            }

            override fun onError(ex: Throwable?, isOnCallback: Boolean) {
                Log.d(TAG, "onError: ${ex?.message}")

                mHandler.failure(Error(message = ex?.message ?: defMsg))
            }

            override fun onFinished() {
                Log.d(TAG, "onFinished ")
                hideLoading()
            }
        })
    }

    /**
     * The lambda form of the string POST, with results wrapped in `ResultCall<String, Error>`.
     */
    fun postString(
            context: Context? = null,
            ignore: Boolean = true,
            mHandler: (ResultCall<String, Error>) -> Unit
    ) {
        val params = createRequestParams() ?: return

        var request: Callback.Cancelable? = null
        // 等待加载框
        if (context is Activity) {
            TinsLoading.showLoading(context, object : TinsLoading.OnCancelListener {
                override fun onCanceled() {
                    if (!isHideLoading) {
                        request?.cancel()
                    }
                }
            })
        }
        request = x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String?) {
                Log.d(TAG, "onSuccess: $result")
                StringClazzPares(ignore).parseResponse(result ?: "", onUrl()).run {
                    success { mHandler(ResultCall.success(it)) }
                    successRaw { mHandler(ResultCall.successRaw(it)) }
                    failure { mHandler(ResultCall.error(it)) }
                }
            }

            override fun onCancelled(cex: Callback.CancelledException?) {
                Log.d(TAG, "onCancelled: ${cex?.message}")

                mHandler(ResultCall.cancel(cex?.message ?: defMsg))
            }

            override fun onError(ex: Throwable?, isOnCallback: Boolean) {
                Log.d(TAG, "onError: ${ex?.message}")

                mHandler(ResultCall.error(Error(message = ex?.message ?: defMsg)))
            }

            override fun onFinished() {
                Log.d(TAG, "onFinished ")
                hideLoading()
            }
        })
    }

    /**
     * Needs both a url and a file path. An empty path returns before any params are built, so the
     * handler is never called.
     */
    fun upLoad(
            context: Context? = null,
            ignore: Boolean = true,
            mHandler: (ResultCall<String, Error>) -> Unit
    ) {
        if (mFile.isEmpty()) {
            Log.d(TAG, "mFile is Empty")
            return
        }
        val params = createRequestParams() ?: return

        // Multipart encoding lets the file go as its own form-data part next to the encrypted body
        // params.
        params.isMultipart = true

        File(mFile).run {
            // Adds the file under the form field "name". The file's last path segment from
            // `File.name` is sent as its filename.
            params.addBodyParameter("name", this, null, name)
        }

        var request: Callback.Cancelable? = null
        // 等待加载框
        if (context is Activity) {
            TinsLoading.showLoading(context, object : TinsLoading.OnCancelListener {
                override fun onCanceled() {
                    if (!isHideLoading) {
                        request?.cancel()
                    }
                }
            })
        }
        request = x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String?) {
                Log.d(TAG, "onSuccess: $result")
                StringClazzPares(ignore).parseResponse(result ?: "", onUrl()).run {
                    success { mHandler(ResultCall.success(it)) }
                    successRaw { mHandler(ResultCall.successRaw(it)) }
                    failure { mHandler(ResultCall.error(it)) }
                }
            }

            override fun onCancelled(cex: Callback.CancelledException?) {
                Log.d(TAG, "onCancelled: ${cex?.message}")

                mHandler(ResultCall.cancel(cex?.message ?: defMsg))
            }

            override fun onError(ex: Throwable?, isOnCallback: Boolean) {
                Log.d(TAG, "onError: ${ex?.message}")

                mHandler(ResultCall.error(Error(message = ex?.message ?: defMsg)))
            }

            override fun onFinished() {
                Log.d(TAG, "onFinished ")
                hideLoading()
            }
        })
    }

    /**
     * Stores the raw url; it is wrapped by `TinsEquips` only when a request or url string is
     * built.
     */
    fun url(url: String): HttpHelper {
        this.url = url
        return this
    }

    /**
     * Only the query params are used; the body params are left out here. With query {a=1, b="x y"}
     * the result is the wrapped url followed by "&a=1&b=x+y".
     */
    fun urlString(): String {
        // The query params follow the url as "&key=value" pairs, the url itself holding the "?".
        return StringBuilder(TinsEquips.instance.urlWrapperV2(url)).append(
                mQuery.map { (k, v) -> "&$k=${toURLEncoded(v.toString())}" }.joinToString("")
        ).toString()
    }

    /**
     * Joins the `onEncrypt` output as key=value pairs. Values are URL-encoded and keys are not:
     * {k=v, n="a b"} gives the wrapped url plus "?k=v&n=a+b".
     */
    fun webUrl(): String {
        val builder = StringBuilder()
        val baseUrl = TinsEquips.instance.urlWrapperV2(url)
        val map = TinsEquips.instance.paramDecrypt.onEncrypt(url, param)
        var i = 0
        map.forEach { (key, value) ->
            builder.append(key).append("=").append(toURLEncoded(value.toString()))
            // `i` counts the entries already written, so "&" goes only between pairs. With 3
            // entries it follows the first and second pairs only.
            if (i < map.size - 1) {
                builder.append("&")
            }
            ++i
        }
        // The "?" is always added, so an empty param map gives the base url followed by a bare
        // "?".
        return "$baseUrl?$builder"
    }
}
