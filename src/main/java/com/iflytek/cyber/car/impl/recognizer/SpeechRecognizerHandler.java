/*
 * Captures 16 kHz mono PCM from either the phone microphone or a Bluetooth headset over SPP, and
 * passes each frame to both the wake engine (IvwHandler) and the base recognizer's write.
 * startAudioInput picks the source. The phone path runs an AudioReader task on the executor. The
 * headset path receives Opus packets in onReceive and decodes them here. Wake results return
 * through onWakeUp, which maps recognised keywords to media actions or starts a session through
 * onTapToTalk. The shared isWakeup flag suppresses keyword actions from onTapToTalk until
 * endOfSpeechDetected, idle or changeRecordDevice clears it. While the tone manager is not idle,
 * audio frames are dropped rather than fed to either consumer.
 */
package com.iflytek.cyber.car.impl.recognizer;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.support.v4.app.ActivityCompat;

import cn.zenvemex.iace.zenvemex.SpeechRecognizer;

import com.google.gson.Gson;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.core.EngineAction;
import com.iflytek.cyber.car.device.bluetooth.HeadsetChecker;
import com.iflytek.cyber.car.device.bluetooth.headset.Command;
import com.iflytek.cyber.car.device.bluetooth.headset.ReceiveData;
import com.iflytek.cyber.car.device.bluetooth.headset.ReceiveDataUtils;
import com.iflytek.cyber.car.device.bluetooth.headset.SendDataUtils;
import com.iflytek.cyber.car.device.bluetooth.spp.SppController;
import com.iflytek.cyber.car.device.phone.ToneManager;
import com.iflytek.cyber.car.impl.logger.LoggerHandler;
import com.iflytek.cyber.car.impl.media.VolumeUtils;
import com.iflytek.cyber.car.impl.utils.RecordVolumeUtils;
import com.iflytek.cyber.car.util.logger.L;
import com.iflytek.cyber.car.util.logger.Logger;
import com.iflytek.cyber.iot.show.core.ivw.IvwHandler;
import com.iflytek.cyber.iot.show.core.model.IvwMessage;
import com.score.rahasak.utils.OpusDecoder;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for wake results and as the receiver of raw SPP packets from the headset.
 */
public class SpeechRecognizerHandler extends SpeechRecognizer implements IvwHandler.IvwHandlerListener, SppController.OnReceiveCallback {
    private final static String sTag = "SpeechRecognizer";

    /**
     * Used for the phone AudioRecord. The Opus decoder in the constructor is given the same rate
     * as a literal, so both must change together.
     */
    private final static int SAMPLE_RATE = 16000;
    private Context mContext;
    private final LoggerHandler mLogger;
    private String mWakeResPath;
    private AudioRecord mAudioInput;
    private IvwHandler mIvwHandler;
    /**
     * Runs the AudioReader tasks; startRecording submits a new one on each successful phone start.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private AudioReader mReader;

    /**
     * Set from startRecording's result on the phone path and cleared by the stop paths.
     * startAudioInput returns false while it is true, and stopAudioInput returns false while it is
     * false.
     */
    private boolean isStartRecord = false;
    /**
     * 当前录音是否处于唤醒状态
     */
    private boolean isWakeup = false;
    /**
     * Turns headset Opus frames into 16 kHz mono PCM for the same consumers as the phone
     * microphone.
     */
    private OpusDecoder decoder;
    /**
     * Becomes part of the file name for saved headset PCM; only sequencePlus advances it.
     */
    private int sequence = 0;
    /**
     * 是否保存录音数据
     */
    private boolean isRecording = true;

    public SpeechRecognizerHandler(Context context, LoggerHandler logger,
                                   String ivwConfig, String wakewordResPath) {
        super(true);
        mContext = context;
        mLogger = logger;
        mWakeResPath = wakewordResPath;

        // Created eagerly and may be null, or not initialised, if creation failed; startAudioInput
        // handles both cases.
        mAudioInput = createAudioInput();
        mIvwHandler = new IvwHandler(ivwConfig, this);

        decoder = new OpusDecoder();
        decoder.init(16000, 1);
    }

    public static class AudioCueObservable extends Observable {

        /**
         * set changed
         *
         * @param state START_TOUCH, START_VOICE, END
         */
        void playAudioCue(AudioCueState state) {
            // Observable only notifies after setChanged, so without this line observers would
            // receive nothing.
            setChanged();
            notifyObservers(state);
        }
    }

    private AudioCueObservable mAudioCueObservable = new AudioCueObservable();

    public enum AudioCueState {
        START_TOUCH, START_VOICE, END
    }

    @Override
    public boolean wakewordDetected(String s) {
        return false;
    }

    @Override
    public void onWakeUp(boolean wakeup, @NotNull String oriMsg) {
        L.e("wakeup:" + wakeup + ",oriMsg:" + oriMsg);
        Gson gson = new Gson();
        // Only the first entry of the parsed result list is used as the recognised keyword.
        IvwMessage message = gson.fromJson(oriMsg, IvwMessage.class);
        // While a session is active (isWakeup true), every keyword, including the wake words, is
        // ignored.
        if (!isWakeup) {
            // A switch on a String compares with equals, so the keyword must equal a KeyWord
            // constant character for character; any keyword with no matching case does nothing.
            switch (message.getRlt().get(0).getKeyword()) {
                case KeyWord.WAKE_UP_1:
                case KeyWord.WAKE_UP_2:
                case KeyWord.WAKE_UP_3:
                case KeyWord.WAKE_UP_4:
                    onTapToTalk(WAKE_TYPE_VOICE);
                    break;
                case KeyWord.PAUSE_MUSIC:
                    EngineAction.pauseSong(mContext);
                    break;
                case KeyWord.VOLUME_UP:
                    AudioManager manager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                    int currentVol = VolumeUtils.getStreamVolumePercent(manager, AudioManager.STREAM_MUSIC);
                    L.e("当前音量：" + currentVol);
                    // Raises the music volume by 20 points and clamps it at 100, e.g. 50 becomes
                    // 70 and 90 becomes 110, which is sent as 100.
                    currentVol += 20;
                    EngineAction.setVolume(mContext, currentVol <= 100 ? (byte) currentVol : (byte) 100);
                    break;
                case KeyWord.VOLUME_DOWN:
                    AudioManager manager1 = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                    int currentVol1 = VolumeUtils.getStreamVolumePercent(manager1, AudioManager.STREAM_MUSIC);
                    L.e("当前音量：" + currentVol1);
                    // Lowers by 20 points and clamps at 0, e.g. 30 becomes 10 and 10 becomes -10,
                    // which is sent as 0.
                    currentVol1 -= 20;
                    EngineAction.setVolume(mContext, currentVol1 >= 0 ? (byte) currentVol1 : (byte) 0);
                    break;
                case KeyWord.START_MUSIC:
                    EngineAction.playSong(mContext);
                    break;
                case KeyWord.NEXT_SONG:
                    EngineAction.nextSong(mContext);
                    break;
                case KeyWord.LAST_SONG:
                    EngineAction.previousSong(mContext);
                    break;
            }
        }
    }

    public void enableWakewordDetection() {
        // Uses the wake-word resource path given to the constructor.
        enableWakewordDetection(mWakeResPath);
    }

    /**
     * Uses a 4096-byte internal buffer. Returns null if the constructor rejects the arguments; a
     * non-null result can still be uninitialised, which startAudioInput checks.
     */
    private AudioRecord createAudioInput() {
        AudioRecord audio = null;
        try {
            audio = new AudioRecord(
                    AudioSource.MIC,
                    SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    4096);
        } catch (IllegalArgumentException e) {
            mLogger.postError(sTag, "Cannot create audio input. Error: " + e.getMessage());
        }
        return audio;
    }

    @Override
    public boolean startAudioInput() {
        // Repeated starts are refused until a stop path clears the flag.
        if (isStartRecord) {
            return false;
        }
        // Any earlier headset receiver is detached first, so headset packets only flow again if
        // the headset branch below re-registers.
        SppController.get().removeReceiveCallback();
        L.e("录音：" + (SppController.get().getState() == SppController.STATE_CONNECT) + " canRecord:" + HeadsetChecker.get().canRecord());
        //当前使用蓝牙设备录音
        if (SppController.get().getState() == SppController.STATE_CONNECT && HeadsetChecker.get().canRecord()) {
            stopPhoneInput();
            L.e("当前使用蓝牙设备录音");
            if (HeadsetChecker.get().canWakeByVoice()) {
                L.e("蓝牙录音开启");
                // The start request is only sent when voice wake is allowed, but the callback
                // below is registered either way, so WAKE_UP commands still reach onReceive.
                SppController.get().sendCommand(SendDataUtils.startRecordRequest(1));
            }
            SppController.get().setOnReceiveCallback(this);
            return true;
        }
        L.e("当前使用手机录音");
        if (mAudioInput == null) {
            mLogger.postWarn(sTag, "Cannot start audio input. AudioRecord could not be created");
            return false;
        }
        // An uninitialised recorder is rebuilt once, but only after confirming the microphone
        // permission.
        if (mAudioInput.getState() != AudioRecord.STATE_INITIALIZED) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_DENIED) {
                mLogger.postWarn(sTag, "Cannot start audio input. Microphone permission not granted");
                return false;
            }
            mAudioInput = createAudioInput();
            if (mAudioInput.getState() != AudioRecord.STATE_INITIALIZED) {
                mLogger.postWarn(sTag, "Cannot initialize AudioRecord");
                return false;
            }
        }
        isStartRecord = startRecording();
        return isStartRecord;
    }

    @Override
    public boolean stopCapture() {
        return super.stopCapture();
    }

    private boolean startRecording() {
        // Blocks a second reader while one is running. A cancelled reader reports not running even
        // if its thread has not yet left the loop.
        if (mReader != null && mReader.isRunning()) {
            mLogger.postWarn(sTag, "startRecording() called but AudioRecorder thread is already running");
            return false;
        }
        try {
            // The recorder is started before the reader is submitted so its reads return data; if
            // starting fails, no reader is created.
            mAudioInput.startRecording();
        } catch (IllegalStateException e) {
            mLogger.postError(sTag, "AudioRecord cannot start recording. Error: " + e.getMessage());
            return false;
        }
        try {
            // Each start gets a fresh reader with its own noise estimate; the previous one is
            // ended through cancel in stopPhoneInput.
            mReader = new AudioReader();
            mExecutor.submit(mReader);
            return true;
        } catch (RejectedExecutionException e) {
            mLogger.postError(sTag, "Audio reader task cannot be scheduled for execution. Error: " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean stopAudioInput() {
        if (!isStartRecord) {
            return false;
        }
        // The headset branch here depends on isNewDevice, not on canRecord as in startAudioInput.
        if (SppController.get().getState() == SppController.STATE_CONNECT && HeadsetChecker.get().isNewDevice()) {
            L.e("当前使用耳机收音:关闭");
            SppController.get().removeReceiveCallback();
            if (HeadsetChecker.get().canWakeByVoice()) {
                L.e("蓝牙录音停止");
                SppController.get().sendCommand(SendDataUtils.stopRecordRequest(2));
            }
            isStartRecord = false;
            return true;
        }
        L.e("当前使用手机收音:关闭");
        SppController.get().removeReceiveCallback();
        isStartRecord = false;
        return stopPhoneInput();
    }

    /**
     * Cancels the reader before stopping the recorder. A read that returns after cancel is
     * discarded by the mRunning check in the loop.
     */
    private boolean stopPhoneInput() {
        isStartRecord = false;
        if (mAudioInput == null) {
            mLogger.postWarn(sTag, "stopAudioInput() called but AudioRecord was never initialized");
            return false;
        }
        if (mReader != null) {
            mReader.cancel();
        }
        try {
            mAudioInput.stop();
            return true;
        } catch (IllegalStateException e) {
            mLogger.postError(sTag, "AudioRecord cannot stop recording. Error: " + e.getMessage());
            return false;
        }
    }

    @Override
    public void endOfSpeechDetected() {
        L.e("录音结束");
        // Ends the session so onWakeUp acts on keywords again.
        isWakeup = false;
    }

    /**
     * 恢复状态
     */
    public void idle() {
        isWakeup = false;
    }

    /**
     * Loops reading 640-byte frames until cancel, feeding each full frame to the engines and
     * posting a level for display.
     */
    private class AudioReader implements Runnable {
        /* 640 bytes hold 320 samples of 16-bit PCM, i.e. 20 ms of audio at 16 kHz. */

        private boolean mRunning = true;
        private byte[] mBuffer = new byte[640];
        /**
         * Running background RMS estimate, starting at 75 and kept across all frames of this
         * reader.
         */
        private float noiseLevel = 75;

        void cancel() {
            mRunning = false;
        }

        boolean isRunning() {
            return mRunning;
        }

        @Override
        public void run() {
            while (mRunning) {
                int bytes = mAudioInput.read(mBuffer, 0, mBuffer.length);
                // Frames shorter than 320 bytes are skipped, as is any read that finishes after
                // cancel.
                if (bytes < 0 || bytes < 320 || !mRunning) {
                    continue;
                }
                // While a tone plays, frames are discarded, not queued.
                if (CarApp.from(mContext).getToneManager().state != ToneManager.STATE_IDLE) {
                    continue;
                }
                // The same frame and byte count go to the wake engine and then to the base
                // recognizer.
                mIvwHandler.write(mBuffer, bytes);
                write(mBuffer, bytes);
                float rms = RecordVolumeUtils.calculateRms(mBuffer, bytes);
                // The noise estimate rises slowly (0.1% weight) and falls quickly (5% weight).
                // From 75, an RMS of 175 gives 75.1, while an RMS of 35 gives 73.0.
                if (noiseLevel < rms) {
                    noiseLevel = noiseLevel * 0.999f + 0.001f * rms;
                } else {
                    noiseLevel = noiseLevel * 0.95f + 0.05f * rms;
                }
                // Signal level is 10·log10(rms/noise), e.g. rms 750 over noise 75 gives 10 dB. It
                // stays at -120 when the noise is not positive or the ratio is at most 1e-6.
                float signalDb = -120.0f;
                if (noiseLevel > 0.0f) {
                    float radio = rms / noiseLevel;
                    if (radio > 0.000001) {
                        signalDb = 10.0f * (float) Math.log10(radio);
                    }
                }
                // One {"volume": n} card is posted per processed frame.
                int nVolume = RecordVolumeUtils.convertRmsDbToVolume(signalDb);
                JSONObject playload = new JSONObject();
                try {
                    playload.put("volume", nVolume);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mLogger.postDisplayCard(playload, LoggerHandler.RECORD_VOLUME);
            }
        }
    }

    public static final int WAKE_TYPE_TAP = 1;
    public static final int WAKE_TYPE_VOICE = 2;
    public static final int WAKE_TYPE_CANCEL = 3;

    /**
     * 触发唤醒
     *
     * @param wakeType WAKE_TYPE_TAP, WAKE_TYPE_VOICE or WAKE_TYPE_CANCEL
     */
    public void onTapToTalk(int wakeType) {
        // isWakeup is set before the tone check, so keywords are suppressed even when this call
        // returns early.
        L.e("唤醒");
        isWakeup = true;
        if (CarApp.from(mContext).getToneManager().state != ToneManager.STATE_IDLE) {
            return;
        }
        // The tone is played for tap and voice wakes but not for cancel. The START_TOUCH cue
        // follows any type whose tapToTalk succeeds.
        if (wakeType == WAKE_TYPE_TAP || wakeType == WAKE_TYPE_VOICE) {
            CarApp.from(mContext).getToneManager().play();
        }
        boolean ret = tapToTalk();

        if (ret) {
            mAudioCueObservable.playAudioCue(AudioCueState.START_TOUCH);
        }
    }

    public void setIsRecording(boolean isRecording) {
        // Controls whether decoded headset PCM is written to files; it starts as true.
        this.isRecording = isRecording;
    }

    public void sequencePlus() {
        sequence++;
    }

    @Override
    public void onReceive(byte[] data) {
        ReceiveData receiveData = ReceiveDataUtils.convertData(data);
        if (receiveData.command == Command.RECORD_DATA) {
            // One 640-byte buffer is reused for every frame. 320 samples of 16-bit PCM fill it
            // exactly.
            byte[] pcm = new byte[640];
            // Unlike AudioReader's field, this estimate restarts at 75 for every received packet.
            float noiseLevel = 75;
            for (byte[] opusFrame : receiveData.data) {
                decoder.decode(opusFrame, pcm, 320);
                if (isRecording) {
                    // Saving happens before the tone check, so frames dropped during a tone are
                    // still written.
                    Logger.createFileWithByte(pcm, "devicerecord_" + (sequence) + ".pcm");
                }
                if (CarApp.from(mContext).getToneManager().state != ToneManager.STATE_IDLE) {
                    continue;
                }
                // The full buffer length is passed on for every frame.
                mIvwHandler.write(pcm, pcm.length);
                write(pcm, pcm.length);
                float rms = RecordVolumeUtils.calculateRms(pcm, pcm.length);
                if (noiseLevel < rms) {
                    noiseLevel = noiseLevel * 0.999f + 0.001f * rms;
                } else {
                    noiseLevel = noiseLevel * 0.95f + 0.05f * rms;
                }
                float signalDb = -120.0f;
                if (noiseLevel > 0.0f) {
                    float radio = rms / noiseLevel;
                    if (radio > 0.000001) {
                        signalDb = 10.0f * (float) Math.log10(radio);
                    }
                }
                int nVolume = RecordVolumeUtils.convertRmsDbToVolume(signalDb);
                JSONObject playload = new JSONObject();
                try {
                    playload.put("volume", nVolume);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mLogger.postDisplayCard(playload, LoggerHandler.RECORD_VOLUME);
            }
        } else if (receiveData.command == Command.WAKE_UP && CarApp.from(mContext).getToneManager().state == ToneManager.STATE_IDLE) {
            L.e("是唤醒数据:" + new Gson().toJson(receiveData));
            onTapToTalk(WAKE_TYPE_TAP);
        } else {
            L.e("不是录音数据:" + new Gson().toJson(receiveData));
        }
    }

    /**
     * "PHONE" detaches the headset and, if SPP is connected, asks it to stop recording.
     * "BLUETOOTH" stops the phone microphone. Any other value does neither. startAudioInput then
     * chooses the source from SPP state and HeadsetChecker, not from this argument, and returns
     * early if isStartRecord is still set.
     */
    public void changeRecordDevice(String device) {
        if (device.equals("PHONE")) {
            SppController.get().removeReceiveCallback();
            if (SppController.get().getState() == SppController.STATE_CONNECT) {
                L.e("蓝牙录音停止");
                SppController.get().sendCommand(SendDataUtils.stopRecordRequest(2));
            }
        } else if (device.equals("BLUETOOTH")) {
            L.e("关闭手机，打开蓝牙");
            stopPhoneInput();
        }
        startAudioInput();
        isWakeup = false;
    }

    public void addObserver(Observer o) {
        // Recreated here if it is null, so observers can be added at any time.
        if (mAudioCueObservable == null) {
            mAudioCueObservable = new AudioCueObservable();
        }
        mAudioCueObservable.addObserver(o);
    }

    public void deleteObserver(Observer o) {
        if (mAudioCueObservable == null) {
            return;
        }
        mAudioCueObservable.deleteObserver(o);
    }
}
