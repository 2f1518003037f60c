/*
 * Runs the voice engine inside a foreground Android service and turns incoming intents into calls
 * on its platform handlers. Startup goes in order: recreate checks the microphone permission,
 * create copies device settings from the bundled JSON into shared preferences, and startEngine
 * copies assets into the cache, configures the Engine and registers each handler before starting
 * it. Every handler field stays null until startEngine reaches it, and most calls on them are safe
 * calls, so before a successful start most public methods and intent actions do nothing. Bound
 * clients reach the service object through EngineBinder, and other components send actions through
 * onStartCommand. The observer list is kept so observers can be detached and reattached when the
 * engine restarts.
 */
package com.iflytek.cyber.car.core

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.support.v4.content.PermissionChecker
import android.text.TextUtils
import android.util.Log
import cn.zenvemex.iace.core.Engine
import cn.zenvemex.iace.zenvemex.AuthProvider
import cn.zenvemex.iace.zenvemex.config.ZenvemexConfiguration
import cn.zenvemex.iace.logger.Logger
import cn.zenvemex.iace.logger.config.LoggerConfiguration
import com.iflytek.cyber.car.CarApp
import com.iflytek.cyber.car.R
import com.iflytek.cyber.car.database.PreferenceManager
import com.iflytek.cyber.car.device.bluetooth.HeadsetChecker
import com.iflytek.cyber.car.device.bluetooth.spp.SppController
import com.iflytek.cyber.car.impl.alerts.AlertsHandler
import com.iflytek.cyber.car.impl.audio.AudioPlayerHandler
import com.iflytek.cyber.car.impl.auth.AuthProviderHandler
import com.iflytek.cyber.car.impl.auth.DeviceId
import com.iflytek.cyber.car.impl.capabilities.CapabilitiesProvider
import com.iflytek.cyber.car.impl.client.IflyosClientHandler
import com.iflytek.cyber.car.impl.logger.LoggerHandler
import com.iflytek.cyber.car.impl.media.MediaPlayerHandler
import com.iflytek.cyber.car.impl.media.NaviTtsController
import com.iflytek.cyber.car.impl.media.PlaybackControllerHandler
import com.iflytek.cyber.car.impl.recognizer.SpeechRecognizerHandler
import com.iflytek.cyber.car.impl.synthesizer.SpeechSynthesizerHandler
import com.iflytek.cyber.car.impl.template.TemplateRuntimeHandler
import com.iflytek.cyber.car.model.version.CollectionRequest
import com.iflytek.cyber.car.observer.custom.CustomContext
import com.iflytek.cyber.car.util.logger.L
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.util.Observer
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EngineService : Service() {
    private val binder = EngineBinder()

    /**
     * Opened in create and read back in startEngine for the client and product ids; while it is
     * null, updateDevicePreferences skips all writes.
     */
    private var mPreferences: SharedPreferences? = null
    /**
     * Set through create and startEngine, and set back to null after stop and dispose in
     * deviceRestart and onDestroy; the configure and registration checks treat a null engine as a
     * failure.
     */
    private var mEngine: Engine? = null
    private var mLogger: LoggerHandler? = null
    private var mZenvemexClient: IflyosClientHandler? = null
    private var mPlaybackController: PlaybackControllerHandler? = null
    /** 设置观察者 */
    private var os: List<Observer>? = null
    private var mSpeechRecognizer: SpeechRecognizerHandler? = null
    private var mAudioPlayer: AudioPlayerHandler? = null
    private var mSpeechSynthesizer: SpeechSynthesizerHandler? = null
    private var mAlerts: AlertsHandler? = null
    private var mAuthProvider: AuthProviderHandler? = null
    private var mTemplateRuntime: TemplateRuntimeHandler? = null
    /**
     * The audio player's media handler is kept in its own field because PLAY_PAUSE_MUSIC reads its
     * isPlaying state to choose between pause and play.
     */
    private var mMediaPlayerHandler: MediaPlayerHandler? = null
    private var mCapabilitiesProvider: CapabilitiesProvider? = null
    private var mNaviTtsController: NaviTtsController? = null
    /** 能力,可以添加 */
    private val capabilities = arrayOf(
        CapabilitiesProvider.Capability("Alerts", "1.0"),
        CapabilitiesProvider.Capability("AudioPlayer", "1.0"),
        CapabilitiesProvider.Capability("Notifications", "1.0"),
        CapabilitiesProvider.Capability("PlaybackController", "1.0"),
        CapabilitiesProvider.Capability("Settings", "1.0"),
        CapabilitiesProvider.Capability("Speaker", "1.0"),
        CapabilitiesProvider.Capability("SpeechRecognizer", "1.0"),
        CapabilitiesProvider.Capability("SpeechSynthesizer", "1.0"),
        CapabilitiesProvider.Capability("System", "1.0"),
        CapabilitiesProvider.Capability("TemplateRuntime", "1.0"),
        CapabilitiesProvider.Capability("AppMigu", "1.0")
    )

    /**
     * Returned from onBind so that clients bound in the same process can call the service's public
     * methods directly, such as recreate, setObservers and startAudio.
     */
    inner class EngineBinder : Binder() {
        val service: EngineService
            get() = this@EngineService
    }

    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    /** 通知栏 */
    @SuppressLint("ObsoleteSdkInt")
    override fun onCreate() {
        // The service enters the foreground at creation, before any engine exists, so the
        // notification shows even if the permission check in recreate later stops startup.
        L.e("启动通知")
        super.onCreate()
        val mNotificationManager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from Android O; older versions skip channel creation,
        // and the channel id set on the builder has no effect there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                "com.yihong.iflytek", "Cyber", NotificationManager.IMPORTANCE_LOW
            )

            mNotificationManager.createNotificationChannel(notificationChannel)
        }

        // The builder's second argument is its channel id, but setChannelId then replaces it with
        // the id of the channel created above, so the notification is posted to that channel.
        val flag = NotificationCompat.Builder(this, "Cyber")
            .setChannelId("com.yihong.iflytek")
            .setContentTitle("小飞智驾正在运行")
            .setSmallIcon(R.mipmap.ic_launcher)
            .build()

        // The notification stays while the service runs and is removed in onDestroy through
        // stopForeground(true).
        startForeground(NOTIFICATION_ID, flag)
    }

    /**********************  流程 1. recreate -> 2. create -> 3. startEngine */

    /**
     * 1.recreate
     * 检查权限
     */
    fun recreate() {
        // Without RECORD_AUDIO nothing is built and no error is reported, so every handler stays
        // null and later actions are silent no-ops until START_ENGINE arrives again after the
        // permission is granted.
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            create()
        }
    }


    /**
     * 2.create
     * 获取本地版本信息
     */
    private fun create() {
        // Preferences must be opened here, before updateDevicePreferences runs (it writes nothing
        // while this is null) and before startEngine reads the ids back.
        mPreferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
        // 获取JSON对象
        var clientId = ""
        var clientSecret = ""
        var productId = ""
        var productDsn = ""
        val config = getConfigFromFile()

        // If the config file or its config object is missing, all four values stay empty strings
        // and are still written to preferences.
        if (config != null) {
            clientId = "YOUR_CLIENT_ID"

            // Keys are read in order, and the first missing one aborts the rest: with productId
            // absent, clientSecret is stored but productId and productDsn stay empty.
            try {
                //必填，设备注册时的"Client Secret"
                clientSecret = config.getString("clientSecret")
                productId = config.getString("productId")
                //自定义的唯一的设备序列号.
                productDsn = config.getString("productDsn")
            } catch (e: JSONException) {
                Log.w(TAG, "Missing device info in app_config.json")
            }
        }
        updateDevicePreferences(clientId, clientSecret, productId, productDsn)

        // Only RuntimeException is caught, which covers the configure and registration failures
        // thrown in startEngine; the engine and any handlers assigned before the throw stay in
        // their fields.
        try {
            startEngine()
        } catch (e: RuntimeException) {
            Log.e(TAG, "Could not start engine. Reason: " + e.message)
        }
    }

    /**
     * Login and both logout variants delegate to the auth handler and do nothing before
     * startEngine has assigned it.
     */
    fun login() {
        mAuthProvider?.login()
    }

    /**
     * 退出
     */
    fun logout() {
        mAuthProvider?.logout()
    }

    fun logoutWithNotNotify() {
        mAuthProvider?.logoutWithNotNotify()
    }

    /**
     * The list is stored even when the engine is not running. Attaching then does nothing because
     * the logger and recognizer are null, but deleteObservers and reloadObservers later work from
     * this stored list.
     */
    fun setObservers(os: List<Observer>) {
        L.e("设置Observers:" + os.size)
        this.os = os
        this.os?.forEach {
            addObserver(it)
        }
    }

    /**
     * Reattaches the stored list to the current logger and recognizer; changeDevice calls it after
     * the engine is stopped and started again.
     */
    private fun reloadObservers() {
        L.e("重新读取Observers：" + this.os?.size)
        this.os?.forEach {
            addObserver(it)
        }
    }

    /**
     * Detaches the stored observers from the current handlers before an engine stop; the list
     * itself is kept for reloadObservers.
     */
    private fun deleteObservers() {
        L.e("清除Observers：" + this.os?.size)
        this.os?.forEach {
            deleteObserver(it)
        }
    }

    /**
     * Each observer is attached to both the logger and the speech recognizer, so a single observer
     * receives both log and recognizer notifications.
     */
    fun addObserver(observer: Observer) {
        Log.d(TAG, "addObserver")
        mLogger?.addLogObserver(observer)
        mSpeechRecognizer?.addObserver(observer)
    }

    fun deleteObserver(observer: Observer) {
        mLogger?.deleteLogObserver(observer)
        mSpeechRecognizer?.deleteObserver(observer)
    }

    /**
     * Null until startEngine creates the playback handler, so callers must check it before use.
     */
    val playbackController: PlaybackControllerHandler?
        get() = mPlaybackController

    /**
     * Has no effect if called before startEngine, because the callback is not kept here to be
     * applied later.
     */
    fun addPlaybackController(playbackCallback: PlaybackControllerHandler.PlaybackCallback) {
        mPlaybackController?.setPlaybackCallback(playbackCallback)
    }

    /**
     * 3.startEngine
     */
    @Throws(Throwable::class)
    private fun startEngine() {
        // Allocate folders in cache
        val cacheDirFile = cacheDir

        // All engine data lives under cache/appdata: the certificate, the wake resources, the
        // wake-up files and the sqlite stores named in the configuration below.
        val appDataFile = File(cacheDirFile, "appdata")

        val certsDirFile = File(appDataFile, "certs")

        val curlLogsDirFile = File(appDataFile, "curlLogs")

        val wakeresDirFile = File(appDataFile, "wakeres")

        val wakeupDirFile = File(appDataFile, "wakeup")

        // mkdirs returns false when a directory already exists, so its results are ignored;
        // copyAsset also creates any missing parent itself.
        certsDirFile.mkdirs()
        curlLogsDirFile.mkdirs()
        wakeresDirFile.mkdirs()
        wakeupDirFile.mkdirs()

        var certFile: File? = null
        // Load certificate from cache
        try {
            // AssetManager.list may return null, which is replaced by an empty array so the checks
            // and loops below need no null handling.
            var certs = assets.list("certs")
            certs = if (certs != null) certs else emptyArray<String>()
            if (certs.isNotEmpty()) {
                // Only the first file under certs is used, and it is copied with override false,
                // so a certificate already in the cache is kept on later starts.
                val cert = certs[0]
                certFile = File(certsDirFile, cert)
                val assetPath = "certs/$cert"
                copyAsset(assetPath, certFile, false)
            }
        } catch (e: IOException) {
            Log.w(TAG, "Cannot copy certs to cache directory. Error: " + e.message)
        }

        // Load data files from cache
        try {
            var wakeres = assets.list("wakeres")
            wakeres = if (wakeres != null) wakeres else emptyArray<String>()
            // Wake resources and wake-up files are copied with override true, so each start
            // replaces the cached copies with the bundled assets.
            for (it in wakeres) {
                val res = File(wakeresDirFile, it)
                val assetPath = "wakeres/$it"
                copyAsset(assetPath, res, true)
            }
        } catch (e: IOException) {
            Log.w(TAG, "Cannot copy wakeres to cache directory. Error: " + e.message)
        }

        try {
            var wakeup = assets.list("wakeup")
            wakeup = if (wakeup != null) wakeup else emptyArray<String>()
            for (it in wakeup) {
                val res = File(wakeupDirFile, it)
                val assetPath = "wakeup/$it"
                copyAsset(assetPath, res, true)
            }
        } catch (e: IOException) {
            Log.w(TAG, "Cannot copy wakeup to cache directory. Error: " + e.message)
        }

        // Create and configure pointer to Engine object
        mEngine = Engine.create()
        // The device id and the two ids read from the preferences just written in create feed the
        // device-info config; a missing preference key gives an empty string.
        val deviceId = DeviceId.get(this)
        L.e("deviceId:$deviceId")
        val clientId = mPreferences?.getString(getString(R.string.preference_client_id), "")
        val productId = mPreferences?.getString(getString(R.string.preference_product_id), "")

        // Configuration must succeed before any platform interface is registered; each sqlite
        // store is a separate file under appdata.
        val result = mEngine?.configure(
            arrayOf(
                // 注入了 ssl 配置
                ZenvemexConfiguration.createCurlConfig(certFile!!.absolutePath),
                // 设备识别信息
                ZenvemexConfiguration.createDeviceInfoConfig(deviceId, clientId, productId),
                ZenvemexConfiguration.createMiscStorageConfig("$appDataFile/miscStorage.sqlite"),
                ZenvemexConfiguration.createCertifiedSenderConfig("$appDataFile/certifiedSender.sqlite"),
                ZenvemexConfiguration.createAlertsConfig("$appDataFile/alerts.sqlite"),
                ZenvemexConfiguration.createSettingsConfig("$appDataFile/settings.sqlite"),
                LoggerConfiguration.createSyslogSinkConfig("syslog", Logger.Level.VERBOSE)
            )
        )
        // Comparing against Boolean.TRUE treats both false and a null result, which comes from a
        // null engine, as failure.
        if (!java.lang.Boolean.TRUE.equals(result)) {
            throw RuntimeException("Engine configuration failed")
        } else {
            Log.d(TAG, "Configure succeeded")
        }

        // Create our own instance of platform interfaces
        mLogger = LoggerHandler(this)
        // The logger is registered first because every handler below takes mLogger. Any
        // registration that does not return true aborts startup with a RuntimeException, which
        // create catches.
        if (mEngine?.registerPlatformInterface(mLogger) != true) {
            throw RuntimeException("Could not register Logger platform interface")
        }

        mZenvemexClient = IflyosClientHandler(this, mLogger)
        if (mEngine?.registerPlatformInterface(mZenvemexClient) != true) {
            throw RuntimeException("Could not register ZenvemexClient platform interface")
        }

        mPlaybackController = PlaybackControllerHandler(this, mLogger)
        if (mEngine?.registerPlatformInterface(mPlaybackController) != true) {
            throw RuntimeException("Could not register PlaybackController platform interface")
        }

        // setRecognizer is called on mZenvemexClient, so the client handler must be built before
        // this line. Its return value is what gets registered and what receives observers.
        mSpeechRecognizer = mZenvemexClient?.setRecognizer(
            SpeechRecognizerHandler(
                this,
                mLogger,
                wakeupDirFile.absolutePath,
                wakeresDirFile.absolutePath
            )
        )
        if (mEngine?.registerPlatformInterface(mSpeechRecognizer) != true) {
            throw RuntimeException("Could not register SpeechRecognizer platform interface")
        }

        // This media handler backs the audio player and receives the playback controller, which is
        // why mPlaybackController is created earlier; the speech and alert players below receive
        // null instead.
        mMediaPlayerHandler = MediaPlayerHandler(
            this,
            mLogger,
            "Audio Player",
            MediaPlayerHandler.SpeakerType.SYNCED,
            mPlaybackController
        )

        mAudioPlayer = AudioPlayerHandler(mMediaPlayerHandler)
        if (mEngine?.registerPlatformInterface(mAudioPlayer) != true) {
            throw RuntimeException("Could not register AudioPlayer platform interface")
        }

        val speechSynthesizerMediaPlayer = MediaPlayerHandler(
            this,
            mLogger,
            "Speech Synthesizer",
            MediaPlayerHandler.SpeakerType.SYNCED,
            null
        )

        mSpeechSynthesizer = SpeechSynthesizerHandler(speechSynthesizerMediaPlayer)
        if (mEngine?.registerPlatformInterface(mSpeechSynthesizer) != true) {
            throw RuntimeException("Could not register SpeechSynthesizer platform interface")
        }

        // Alerts use the LOCAL speaker type, while the audio player and speech synthesizer use
        // SYNCED.
        val alertsMediaPlayer =
            MediaPlayerHandler(this, mLogger, "Alerts", MediaPlayerHandler.SpeakerType.LOCAL, null)
        mAlerts = AlertsHandler(this, mLogger!!, alertsMediaPlayer)
        if (mEngine?.registerPlatformInterface(mAlerts) != true) {
            throw RuntimeException("Could not register Alerts platform interface")
        }

        // Capabilities must be registered before the auth handler is built, because it receives
        // this provider. The list includes AppMigu, so that capability starts registered until
        // changeMusicSource removes it.
        mCapabilitiesProvider = CapabilitiesProvider()
        capabilities.forEach {
            mCapabilitiesProvider?.registerCapability(it)
        }

        mAuthProvider = AuthProviderHandler(this, mLogger!!, mCapabilitiesProvider!!)
        if (mEngine?.registerPlatformInterface(mAuthProvider) != true) {
            throw RuntimeException("Could not register AuthProvider platform interface")
        }

        mTemplateRuntime = TemplateRuntimeHandler(mLogger!!)
        if (mEngine?.registerPlatformInterface(mTemplateRuntime) != true) {
            throw RuntimeException("Could not register mTemplateRuntime platform interface")
        }

        // The navigation TTS controller shares the playback controller but is never registered
        // with the engine; only the NAVI_TTS and NAVI_TTS_RELEASE actions drive it.
        mNaviTtsController = NaviTtsController(this, mLogger!!, mPlaybackController)

        // Start engine
        if (mEngine?.start() != true) {
            throw RuntimeException("Could not start engine")
        }   // 以上arrayOf配置完成 -> 注册平台接口 -> 开始 -> 初始化
    }


    // Reports the device info and initialises again; skipped while no user has logged in (no user name).
    fun restart() {
        val userName = PreferenceManager.getString(this, "username") ?: return
        this.postCollectionInfo(this, userName)
        mAuthProvider?.onInitialize()
    }

    /**
     * Rebuilds from scratch. It stops input, detaches observers from the old handlers, disposes
     * the engine and runs create, which rereads the config and makes new handler instances, then
     * passes the connected headset name to SppController.
     */
    private fun deviceRestart() {
        mSpeechRecognizer?.stopAudioInput()
        deleteObservers()
        mEngine?.stop()
        mEngine?.dispose()
        mEngine = null
        create()
        SppController.get().setEngineByConnected(HeadsetChecker.name)
    }

    /**
     * Lighter than deviceRestart: it reports the headset name, stops and starts the same engine
     * without re-registering handlers, reattaches the stored observers to the existing handlers
     * and asks the auth handler to reinitialise.
     */
    private fun changeDevice() {
        val deviceName = HeadsetChecker.name
        this.postCollectionInfo(this, deviceName)
        mSpeechRecognizer?.stopAudioInput()
        deleteObservers()
        mEngine?.stop()
        mEngine?.start()
        reloadObservers()
        mAuthProvider?.onReInit()
    }

    /**
     * A null intent, an empty action or an unknown action does nothing. Most actions reach their
     * handler through a safe call, so actions that arrive before startEngine are dropped.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action
        if (intent != null && !action.isNullOrEmpty()) {
            when (action) {
                // Registers AppMigu and then reports capabilities along with the content extra;
                // REFRESH_DEVICE does the same steps with a source value that unregisters AppMigu.
                ACTION_CHANGE_MUSIC_SOURCE -> {
                    changeMusicSource("migu")
                    val type = intent.getStringExtra(EXTRA_CONTENT)
                    mAuthProvider?.reportCapabilitiesAndRefresh(type)
                }
                ACTION_WAKEUP_BUSY -> {
                    L.e("设置未唤醒")
                    mSpeechRecognizer?.endOfSpeechDetected()
                }
                ACTION_LOGOUT -> logout()
                ACTION_IVS_VOLUME_RESUME -> mPlaybackController?.setVolume(1.0f)
                ACTION_START_AUDIO_INPUT -> startAudio()
                ACTION_UPDATE_VOLUME -> {
                    // The volume extra is read as a byte, defaults to 50 when absent, and is
                    // applied to both the audio player and speech synthesizer speakers, as the
                    // mute action below is.
                    val volume = intent.getByteExtra(EXTRA_VOLUME, 50)
                    mAudioPlayer?.speaker?.localVolumeSet(volume)
                    mSpeechSynthesizer?.speaker?.localVolumeSet(volume)
                }
                ACTION_PREVOIUS_MUSIC -> mPlaybackController?.previousButtonPressed()
                ACTION_UPDATE_MUTE -> {
                    val mute = intent.getBooleanExtra(EXTRA_MUTE, false)
                    mAudioPlayer?.speaker?.localMuteSet(mute)
                    mSpeechSynthesizer?.speaker?.localMuteSet(mute)
                }
                ACTION_PAUSE_MUSIC -> mPlaybackController?.pause()
                ACTION_POST_DIRECT_EVENT -> {
                    val event = intent.getStringExtra(EXTRA_EVENT)
                    L.e("发送指令 event:" + event)
                    mZenvemexClient?.sendCustomEvent(event)
                }
                ACTION_NAVI_TTS_RELEASE -> mNaviTtsController?.releasePlayer()
                ACTION_RECONNECT -> mAuthProvider?.onInitialize()
                ACTION_CANCEL_EXTRA_QUESTION -> {
                    mSpeechRecognizer?.onTapToTalk(SpeechRecognizerHandler.WAKE_TYPE_CANCEL)
                    mSpeechRecognizer?.stopCapture()
                }
                ACTION_DEVICE_RESTART -> {
                    L.e("重启设备")
                    deviceRestart()
                }
                ACTION_LOGOUT_NOT_NOTIFY -> logoutWithNotNotify()
                ACTION_POST_CONTEXT -> {
                    val customContext = CustomContext.getCustomContext(this, true)
                    if (customContext != null) {
                        mZenvemexClient?.updateCustomContext(customContext)
                    }
                }
                ACTION_PLAY_MUSIC -> mPlaybackController?.playButtonPressed()
                // Records the time in milliseconds, then refreshes the custom context with the
                // false flag before sending the event; POST_DIRECT_EVENT sends the event with no
                // context update.
                ACTION_POST_EVENT -> {
                    lastCommandTime = System.currentTimeMillis()
                    val event = intent.getStringExtra(EXTRA_EVENT)
                    L.e("发送指令 event:" + event)
                    mZenvemexClient?.updateCustomContext(CustomContext.getCustomContext(this, false))
                    mZenvemexClient?.sendCustomEvent(event)
                }
                ACTION_TAP_TO_TALK -> mSpeechRecognizer?.onTapToTalk(SpeechRecognizerHandler.WAKE_TYPE_TAP)
                ACTION_STOP_AUDIO_INPUT -> stopAudio()
                ACTION_NAVI_TTS -> {
                    val content = intent.getStringExtra(EXTRA_CONTENT)
                    mNaviTtsController?.playTts(content)
                }
                // Toggles on the audio player's media handler: it pauses while that handler is
                // playing and otherwise presses play.
                ACTION_PLAY_PAUSE_MUSIC -> {
                    if (mMediaPlayerHandler!!.isPlaying) {
                        mPlaybackController?.pause()
                    } else {
                        mPlaybackController?.playButtonPressed()
                    }
                }
                // Passes REFRESHED with NO_ERROR straight to the auth handler, with no call into
                // the engine.
                ACTION_CONNECT_IVS -> mAuthProvider?.onAuthStateChanged(
                    AuthProvider.AuthState.REFRESHED,
                    AuthProvider.AuthError.NO_ERROR
                )
                ACTION_LOGIN -> login()
                ACTION_START_ENGINE -> recreate()
                ACTION_POST_NAVI_CONTEXT -> {
                    // Missing extras default to 0.0f. The values go to getCustomContext in zoom,
                    // max, min order, and a null context is not sent.
                    val max = intent.getFloatExtra("max", 0.0f)
                    val min = intent.getFloatExtra("min", 0.0f)
                    val zoom = intent.getFloatExtra("zoom", 0.0f)
                    val customContext = CustomContext.getCustomContext(this, zoom, max, min)
                    if (customContext != null) {
                        mZenvemexClient?.updateCustomContext(customContext)
                    }
                }
                ACTION_REFRESH_DEVICE -> {
                    changeMusicSource("kugou")
                    val type = intent.getStringExtra(EXTRA_CONTENT)
                    mAuthProvider?.reportCapabilitiesAndRefresh(type)
                }
                ACTION_STOP_TO_TALK -> mSpeechRecognizer?.stopCapture()
                ACTION_RESTART_ENGINE -> {
                    L.e("重新连接")
                    changeDevice()
                }
                ACTION_NEXT_MUSIC -> mPlaybackController?.nextButtonPressed()
                ACTION_CHANGE_RECORD_DEVICE -> {
                    val content = intent.getStringExtra(EXTRA_CONTENT)
                    mSpeechRecognizer?.changeRecordDevice(content)
                }
                ACTION_FORCE_PAUSE_MUSIC -> mPlaybackController?.forcePause()
            }
        }
        // Returns the base Service result, so restart behaviour after the process is killed is the
        // platform default.
        return super.onStartCommand(intent, flags, startId)
    }

    // 发送信息
    private fun postCollectionInfo(context: Context, deviceName: String) {
        // Underscores and hyphens are removed from the name first; for example, BT_Head-01 becomes
        // BTHead01.
        val collectionRequest = CollectionRequest.getRequest(context, deviceName.replace("_", "").replace("-", ""))
        // The upload runs asynchronously through Retrofit's enqueue; success or failure is only
        // logged and does not affect the caller.
        CarApp.from(context).createVersionApi().collection(collectionRequest).enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                L.e("上传成功")
            }
            override fun onFailure(call: Call<Void>, t: Throwable) {
                L.e("上传失败" + t.message)
            }
        })
    }

    //////////////////////////////////////////////////// 音频
    fun startAudio() {
        // Starting and stopping microphone input go straight to the recognizer and do nothing
        // before startEngine; the START_AUDIO_INPUT and STOP_AUDIO_INPUT actions call these
        // methods.
        L.e("启动收音")
        mSpeechRecognizer?.startAudioInput()
    }

    fun stopAudio() {
        L.e("关闭收音")
        mSpeechRecognizer?.stopAudioInput()
    }

    /**
     * @param clientId 注册设备的id
     * @param clientSecret 注册设备的密码
     * @param productId 产品id
     * @param productDsn 设备序列号前缀，会追加随机UUID
     *
     * 保存设备信息
     */
    private fun updateDevicePreferences(
        clientId: String,
        clientSecret: String,
        productId: String,
        productDsn: String
    ) {
        if (mPreferences != null) {
            val editor = mPreferences?.edit()
            if (editor != null) {
                editor.putString(getString(R.string.preference_client_id), clientId)
                    .putString(getString(R.string.preference_client_secret), clientSecret)
                    .putString(getString(R.string.preference_product_id), productId)
            }

            // Generate a unique device serial number if not already set
            val existingProductDsn = mPreferences?.getString(getString(R.string.preference_product_dsn), "")
            // A serial number is generated only when none is stored, so the first value survives
            // later starts; a prefix of abc becomes abc followed by a 36-character random UUID.
            if (TextUtils.isEmpty(existingProductDsn)) {
                val uniqueProductDsn = productDsn + UUID.randomUUID().toString()
                editor?.putString(getString(R.string.preference_product_dsn), uniqueProductDsn)
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the reads in startEngine right afterwards see the new ids.
            editor?.apply()
        }
    }


    /**
     * Returns the config object from the bundled JSON, or null when the file cannot be read or
     * parsed or has no config key.
     */
    private fun getConfigFromFile(): JSONObject? {
        val jsonObject: JSONObject?

        jsonObject = try {
            assets.open(DEVICE_CONFIG_FILE).use { configStream ->
                val size = configStream.available()
                val buffer = ByteArray(size)
                configStream.read(buffer)
                JSONObject(String(buffer))
            }
        } catch (e: Exception) {
            Log.w(TAG, String.format(
                "Cannot read %s from assets directory. Error: %s",
                DEVICE_CONFIG_FILE,
                e.message
            ))
            return null
        }
        var config: JSONObject? = null
        try {
            config = jsonObject.getJSONObject("config")
        } catch (e: JSONException) {
            Log.w(TAG, "No device config specified in $DEVICE_CONFIG_FILE")
        }
        return config
    }

    /**
     * Wake-word detection is turned off before the engine stops. The stop result is logged through
     * the engine logger when one exists, and the foreground notification is removed last.
     */
    override fun onDestroy() {
        super.onDestroy()
        mSpeechRecognizer?.disableWakewordDetection()
        val result = mEngine?.stop()
        if (mLogger != null) {
            mLogger?.postInfo(TAG, "Engine stopped with result: $result")
        } else {
            Log.i(TAG, "Engine stopped")
        }
        mEngine?.dispose()
        mEngine = null
        stopForeground(true)
    }

    /**
     * @param assetPath 拷贝路径
     * @param outputFile 拷贝到目标路径
     * @param override 是否覆盖
     *
     * 拷贝文件
     */
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    private fun copyAsset(assetPath: String, outputFile: File, override: Boolean) {
        // Existing files are kept unless override is set, and a parent directory that cannot be
        // created makes the copy return early with a warning.
        if (outputFile.exists() && !override) {
            Log.w(
                TAG,
                String.format("Skipping existing file in cache: %s to: %s", assetPath, outputFile)
            )
            return
        }

        // Make sure that the parent directory exists
        if (!outputFile.parentFile.exists()) {
            if (!outputFile.parentFile.mkdirs()) {
                Log.w(TAG, "Could not create cache directory: " + outputFile.parentFile)
                return
            }
        }

        try {
            assets.open(assetPath).use { inputStream ->
                FileOutputStream(outputFile).use {
                    // Copies in 1024-byte chunks until read stops returning bytes, which is -1 at
                    // the end of the stream.
                    val buffer = ByteArray(1024)
                    var read = inputStream.read(buffer)
                    while (read > 0) {
                        it.write(buffer, 0, read)
                        read = inputStream.read(buffer)
                    }
                }
            }
        } catch (e: IOException) {
            // Read and write errors are only logged, so callers carry on as if the copy had run.
            Log.w(TAG, e.message)
        }

    }


    /************************************************** 交互 */
    // 开始录音
    fun startRecord() {
        // startRecord and endRecord only toggle the recognizer's recording flag; endRecord also
        // calls sequencePlus after clearing it.
        mSpeechRecognizer?.setIsRecording(true)
    }

    // 结束录音
    fun endRecord() {
        mSpeechRecognizer?.setIsRecording(false)
        mSpeechRecognizer?.sequencePlus()
    }


    /**
     * Only the exact value passed by CHANGE_MUSIC_SOURCE registers AppMigu, and any other value,
     * including the one REFRESH_DEVICE passes, unregisters it. The change is not reported here;
     * the intent handlers follow with reportCapabilitiesAndRefresh.
     */
    fun changeMusicSource(str: String) {
        if ("migu" == str) {
            mCapabilitiesProvider?.registerCapability(CapabilitiesProvider.Capability("AppMigu", "1.0"))
        } else {
            mCapabilitiesProvider?.unregisterCapability(CapabilitiesProvider.Capability("AppMigu", "1.0"))
        }
    }

    /**
     * 全局时间
     */
    var lastCommandTime:Long=0
    /**
     * The ACTION constants are the full intent action strings that onStartCommand matches, all
     * built from one prefix, and the EXTRA keys name the values that some of those actions read.
     */
    companion object {
        private const val ACTION_PREFIX = "com.iflytek.cyber.iot.show.core.service.action."
        const val ACTION_START_ENGINE = ACTION_PREFIX + "START"
         /** 自定义 */
        const val ACTION_POST_EVENT = ACTION_PREFIX + "POST_EVENT"
         /** 自定义 */
        const val ACTION_POST_CONTEXT = ACTION_PREFIX + "POST_CONTEXT"
         /** 自定义 */
        const val ACTION_POST_DIRECT_EVENT = ACTION_PREFIX + "POST_DIRECT_EVENT"
        private const val DEVICE_CONFIG_FILE = "app_config.json"
        private const val TAG = "EngineService"
        const val NOTIFICATION_ID = 98193201

        const val ACTION_START_AUDIO_INPUT = ACTION_PREFIX + "START_AUDIO_INPUT" // 启动收音
        const val ACTION_STOP_AUDIO_INPUT = ACTION_PREFIX + "STOP_AUDIO_INPUT" // 关闭收音
        const val ACTION_RECONNECT = ACTION_PREFIX + "RECONNECT"
        const val ACTION_LOGIN = ACTION_PREFIX + "LOGIN"
        const val ACTION_CONNECT_IVS = ACTION_PREFIX + "CONNECT_IVS"
        const val ACTION_LOGOUT = ACTION_PREFIX + "LOGOUT"
        const val ACTION_TAP_TO_TALK = ACTION_PREFIX + "TAP_TO_TALK"
        const val ACTION_STOP_TO_TALK = ACTION_PREFIX + "STOP_TO_TALK"
        const val ACTION_CANCEL_EXTRA_QUESTION = ACTION_PREFIX + "CANCEL_EXTRA_QUESTION"
        const val ACTION_NAVI_TTS = ACTION_PREFIX + "NAVI_TTS"
        const val ACTION_NAVI_TTS_RELEASE = ACTION_PREFIX + "NAVI_TTS_RELEASE"
        const val ACTION_POST_NAVI_CONTEXT = ACTION_PREFIX + "POST_NAVI_CONTEXT"
        const val ACTION_UPDATE_VOLUME = ACTION_PREFIX + "VOLUME"
        const val ACTION_FORCE_PAUSE_MUSIC = ACTION_PREFIX + "FORCE_PAUSE_MUSIC"
        const val ACTION_IVS_VOLUME_RESUME = ACTION_PREFIX + "IVS_VOLUME"
        const val ACTION_UPDATE_MUTE = ACTION_PREFIX + "MUTE"
        const val ACTION_PLAY_MUSIC = ACTION_PREFIX + "PLAY_MUSIC"
        const val ACTION_PAUSE_MUSIC = ACTION_PREFIX + "PAUSE_MUSIC"
        const val ACTION_NEXT_MUSIC = ACTION_PREFIX + "NEXT_MUSIC"
        const val ACTION_PREVOIUS_MUSIC = ACTION_PREFIX + "PREVOIUS_MUSIC"
        const val ACTION_PLAY_PAUSE_MUSIC = ACTION_PREFIX + "PLAY_PAUSE_MUSIC"
        const val ACTION_CHANGE_MUSIC_SOURCE = ACTION_PREFIX + "CHANGE_MUSIC_SOURCE"
        const val ACTION_LOGOUT_NOT_NOTIFY = ACTION_PREFIX + "LOGOUT_NOT_NOTIFY"
        const val ACTION_WAKEUP_BUSY = ACTION_PREFIX + "WAKEUP_BUSY"
        const val ACTION_REFRESH_DEVICE = ACTION_PREFIX + "REFRESH_DEVICE"
        const val ACTION_RESTART_ENGINE = ACTION_PREFIX + "RESTART_ENGINE"
        const val ACTION_DEVICE_RESTART = ACTION_PREFIX + "DEVICE_RESTART" // 重启设备
        const val ACTION_CHANGE_RECORD_DEVICE = ACTION_PREFIX + "CHANGE_RECORD_DEVICE" // 选择录音设备

        /**
         * Absent extras default to false for mute and 50 for volume; event and content are read as
         * nullable strings and passed on unchanged.
         */
        const val EXTRA_EVENT = "event"
        const val EXTRA_VOLUME = "volume"
        const val EXTRA_MUTE = "mute"
        const val EXTRA_CONTENT="content"
    }
}
