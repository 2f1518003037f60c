/*
 * Sends the set of registered capabilities to a remote endpoint as the JSON body of a PUT request
 * with a bearer token. Callers add or remove Capability entries, then call report. report builds
 * the body, waits for any earlier upload and its retries to finish, and starts a worker thread for
 * the request. The worker passes the outcome to the RequestCallback on that thread and retries 5xx
 * responses with a growing delay, kept in retryDelay across calls. destroy blocks until the
 * current upload chain ends.
 */
package com.iflytek.cyber.car.impl.capabilities

import android.os.Build
import android.util.Log
import com.iflytek.cyber.car.impl.utils.Tls12SocketFactory
import com.iflytek.cyber.car.net.OkHttpFactory
import com.iflytek.cyber.car.util.logger.L
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import okhttp3.OkHttpClient
import okhttp3.OkUrlFactory
import org.json.JSONArray
import org.json.JSONObject

class CapabilitiesProvider {
    /**
     * Volatile so that a caller's join loop sees a thread that a retry stored from a worker
     * thread.
     */
    @Volatile
    private var thread: Thread? = null
    private val capabilities: MutableSet<Capability> =
        HashSet()
    /**
     * Delay in milliseconds before the next 5xx retry. It carries over between report calls and
     * goes back to 2000 only after a 2xx response.
     */
    private var retryDelay: Long = 2000
    private val mOkHttpClient: OkHttpClient
    private val mOkHttpFactory: OkUrlFactory

    interface RequestCallback {
        fun onSuccess()
        fun onFailed(code: Int, errorBody: String)
    }

    /**
     * As a data class, set membership compares both fields, so the same interface at two versions
     * counts as two entries.
     */
    data class Capability(val _interface: String, val version: String)

    private fun getConn(url: URL): HttpURLConnection {
        /**
         * Below API 21 the connection comes from the OkHttp client built in init. Newer versions
         * use the platform's own connection.
         */
        return if (Build.VERSION.SDK_INT < 21) mOkHttpFactory.open(url) else url.openConnection() as HttpURLConnection
    }

    fun registerCapability(capability: Capability) {
        if (!capabilities.contains(capability)) {
            capabilities.add(capability)
        }
    }

    fun unregisterCapability(capability: Capability) {
        L.e("取消注册")
        if (capabilities.contains(capability)) {
            capabilities.remove(capability)
        }
    }

    /**
     * Returns null only if building the JSON throws. An empty capability set gives an empty
     * capabilities array, not null.
     */
    private fun makeRequestBody(): String? {
        val reqJson = JSONObject()
        try {
            // 2.构建envelopeVersion
            reqJson.put(KEY_ENVELOPE_VERSION, IVS_VERSION)
            val jCapabilities = JSONArray()
            capabilities.map {
                // 3.构建capability
                val jCapability = JSONObject()
                jCapability.put(KEY_TYPE, ZENVEMEX_INTERFACE_TYPE)
                jCapability.put(KEY_INTERFACE, it._interface)
                jCapability.put(KEY_VERSION, it.version)
                jCapabilities.put(jCapability)
            }
            reqJson.put(KEY_CAPABILITIES, jCapabilities)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        L.e("makeRequestBody:$reqJson")
        return reqJson.toString()
    }

    /**
     * 上报能力接口
     * @param token zenveMex token
     */
    fun report(token: String, callback: RequestCallback) {
        val body = makeRequestBody()
        // A null body ends the call quietly: no request is sent and the callback is never invoked.
        body?.also { params ->
            try {
                var t = thread
                // Re-reads thread after each join because a 5xx retry replaces it. This blocks the
                // caller until the whole earlier chain has finished.
                while (t != null && t.isAlive) {
                    t.join()
                    t = thread
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            report(token, params, callback)
        }
    }

    private fun report(token: String, params: String, callback: RequestCallback) {
        L.e("有没有调用1")
        // Both callback methods run on this worker thread, not on the thread that called report.
        thread = Thread {
            val url = URL(OkHttpFactory.url(REQUEST_URL))
            val conn = getConn(url)
            var dos: DataOutputStream? = null
            try {
                // 1.PUT 请求
                conn.requestMethod = "PUT"
                // 2.设置头信息
                conn.setRequestProperty("Content-Type", "application/json")
                // 3.设置access_token
                conn.setRequestProperty("Authorization", "Bearer $token")

                // write json body
                conn.doOutput = true
                dos = DataOutputStream(conn.outputStream)
                dos.writeBytes(params)
                dos.flush()
                val responseCode = conn.responseCode
                Log.d(TAG, "body: $params")
                Log.d(TAG, "responseCode: $responseCode")
                when (responseCode) {
                    in 200..299 -> {
                        retryDelay = 2000
                        callback.onSuccess()
                    }
                    in 400..499 -> {
                        // A 4xx response with no error stream gives an empty error body instead of
                        // a failed read.
                        val reader = BufferedReader(InputStreamReader(conn.errorStream ?: "".byteInputStream()))
                        val errorResponse = StringBuilder()
                        var line: String? = reader.readLine()
                        while (line != null) {
                            errorResponse.append(line)
                            line = reader.readLine()
                        }
                        Log.e(
                            TAG,
                            errorResponse.toString()
                        )
                        callback.onFailed(responseCode, errorResponse.toString())
                    }
                    in 500..599 -> {
                        // 服务端错误时按指数退避重试，间隔不超过 MAX_RETRY_DELAY
                        retryDelay =
                            if (retryDelay * 2 > MAX_RETRY_DELAY) retryDelay else retryDelay * 2
                        // Starting from 2000, the waits go 4000, 8000 and so on up to 256000 ms,
                        // then stay at 256000 because doubling would pass the cap. Retries
                        // continue until a response outside 500..599 or an IOException.
                        try {
                            Log.d(TAG, "Retry after " + retryDelay + "ms")
                            Thread.sleep(retryDelay)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Each retry starts a new thread and stores it in thread before the
                        // current thread ends, so a join waits for each stored attempt in turn.
                        report(token, params, callback)
                    }
                    else -> callback.onFailed(responseCode, "INTERNAL_ERROR")
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // Network failures report code -1, which lies outside every HTTP range handled
                // above.
                callback.onFailed(-1, "REQUEST_CANCEL")
            } finally {
                conn.disconnect()
                dos?.flush()
                dos?.close()
            }
        }.also { it.start() }
    }

    // 等待上报线程结束
    fun destroy() {
        try {
            var t = thread
            // Uses the same re-read loop as report, so it returns only after the latest retry
            // thread has ended. A request that keeps getting 5xx keeps this waiting.
            while (t != null && t.isAlive) {
                t.join()
                t = thread
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val TAG = "CapabilitiesProvider"
        private const val REQUEST_URL = "https://api.zenvemex.cn/v1/devices/capabilities"
        private const val IVS_VERSION = "v20180810"
        private const val KEY_ENVELOPE_VERSION = "envelopeVersion"
        private const val KEY_CAPABILITIES = "capabilities"
        private const val ZENVEMEX_INTERFACE_TYPE = "zenveMex.Interface"
        private const val KEY_TYPE = "type"
        private const val KEY_INTERFACE = "interface"
        private const val KEY_VERSION = "version"
        /**
         * Caps the retry delay at 256000 ms.
         */
        private const val MAX_RETRY_DELAY = 4 * 64000L
    }

    init {
        val builder = OkHttpClient.Builder()
        mOkHttpClient = Tls12SocketFactory.enableTls12OnPreLollipop(builder).build()
        // Built once at construction; getConn uses it only on devices below API 21.
        mOkHttpFactory = OkUrlFactory(mOkHttpClient)
    }
}
