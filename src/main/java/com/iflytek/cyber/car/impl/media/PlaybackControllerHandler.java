package com.iflytek.cyber.car.impl.media;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.zenvemex.iace.zenvemex.MediaPlayer;
import cn.zenvemex.iace.zenvemex.PlaybackController;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.impl.logger.LoggerHandler;
import com.iflytek.cyber.car.util.logger.L;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementation of the {@link PlaybackController} platform interface.
 * <p>
 * Forwards button presses to the base controller, manages audio focus for music playback,
 * and reports playback state and position to a {@link PlaybackCallback}. The position of the
 * player is read roughly every second while it is playing.
 */
public class PlaybackControllerHandler extends PlaybackController {
    private static final int SHOW_PROGRESS = 0;

    private static final String sTag = "PlaybackController";

    private MediaPlayerHandler mMediaPlayer;

    public interface PlaybackCallback {
        void onPositionUpdated(long position);

        void onPlaybackStateChanged(MediaPlayer.MediaState mediaState);
    }

    private final Context mContext;

    private final ProgressHandler mProgressHandler;

    private final LoggerHandler mLogger;

    private PlaybackCallback playbackCallback;

    private final StringBuilder mStringBuilder;
    private final Formatter mFormatter;
    public int playState = STATE_NORMAL;
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PHONE = 1;



    private Handler mUIHandler;
    public PlaybackControllerHandler(Context context, LoggerHandler logger) {
        this.mContext = context;
        this.mLogger = logger;

        this.mUIHandler = new Handler(Looper.getMainLooper());
        // A no-argument Handler binds to the looper of the calling thread, so the constructor must
        // run on a thread that has one.
        this.mProgressHandler = new ProgressHandler(this);
        this.mStringBuilder = new StringBuilder();
        this.mFormatter = new Formatter(mStringBuilder, Locale.US);
    }

    public void setPlaybackCallback(PlaybackCallback callback) {
        this.playbackCallback = callback;
    }

    /**
     * Forwards the play button press to the base controller and logs it.
     */
    @Override
    public void playButtonPressed() {
        super.playButtonPressed();
        mLogger.postVerbose(sTag, "Calling playButtonPressed()");
    }

    /**
     * Pause whatever audio is currently playing if possible.
     * When the app is not connected, the local player is stopped as well.
     */
    @Override
    public void pauseButtonPressed() {
        super.pauseButtonPressed();
        // The local player is also stopped only when the app state is anything other than
        // "CONNECTED".
        if (!CarApp.from(mContext).getState().equals("CONNECTED")) {
            mMediaPlayer.localStop();
        }
        mLogger.postVerbose(sTag, "Calling pauseButtonPressed()");
    }

    public void pause() {
        // Abandoning focus after the press means no further focus callbacks arrive, so a later
        // GAIN cannot resume playback.
        pauseButtonPressed();
        abandonFocus();
    }

    /**
     * Forwards the previous button press to the base controller. If the player is still not
     * playing four seconds later, a play button press is sent.
     */
    @Override
    public void previousButtonPressed() {
        super.previousButtonPressed();
        // Each press creates its own Timer. The check runs on that timer's thread 4000 ms after
        // the press.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                //如果没有播放 继续播放
                if (!mMediaPlayer.isPlaying()) {
                    // Calling super skips this class's override, so the automatic retry is not
                    // logged.
                    PlaybackControllerHandler.super.playButtonPressed();
                }
            }
        }, 4000);
        mLogger.postVerbose(sTag, "Calling previousButtonPressed()");
    }

    /**
     * Forwards the next button press to the base controller. If the player is still not
     * playing four seconds later, a play button press is sent.
     */
    @Override
    public void nextButtonPressed() {
        super.nextButtonPressed();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                //如果没有播放 继续播放
                if (!mMediaPlayer.isPlaying()) {
                    PlaybackControllerHandler.super.playButtonPressed();
                }
            }
        }, 4000);
        mLogger.postVerbose(sTag, "Calling nextButtonPressed()");
    }

    /**
     * Helper method stop the playback of any music currently playing.
     */
    public void forcePause() {
        mMediaPlayer.stop();
    }

    public void setMediaPlayer(MediaPlayerHandler player) {
        this.mMediaPlayer = player;


    }

    public MediaPlayerHandler getMediaPlayer() {
        return mMediaPlayer;
    }

    /**
     * Called when playback starts. Requests audio focus, starts the position updates and
     * notifies the callback of the playing state on the main thread.
     */
    public void start() {
        requestFocus();
        // Each call queues its own update chain. stop() removes every queued SHOW_PROGRESS
        // message.
        mProgressHandler.sendEmptyMessage(SHOW_PROGRESS);
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (playbackCallback != null) {
                    playbackCallback.onPlaybackStateChanged(MediaPlayer.MediaState.PLAYING);
                }
            }
        });
    }

    public void stop() {
        // Without a player nothing is reported, not even STOPPED.
        if (mMediaPlayer == null)
            return;
        mUIHandler.post(() -> {
            if (playbackCallback != null) {
                playbackCallback.onPlaybackStateChanged(MediaPlayer.MediaState.STOPPED);
            }
            // Removal runs on the main thread after the STOPPED callback, so an already queued
            // update can still fire before it.
            mProgressHandler.removeMessages(SHOW_PROGRESS);
        });
    }

    private static class ProgressHandler extends Handler {

        private final WeakReference<PlaybackControllerHandler> mController;

        ProgressHandler(PlaybackControllerHandler controller) {
            this.mController = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference lets the controller be collected while a progress message is
            // still queued.
            PlaybackControllerHandler controller = mController.get();

            switch (msg.what) {
                case SHOW_PROGRESS:
                    long pos = controller.getPosition();
                    if (controller.getMediaPlayer().isPlaying()) {
                        if (controller.playbackCallback != null) {
                            controller.playbackCallback.onPositionUpdated(pos);
                        }
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Schedules the next read at the next whole second of playback: at pos
                        // 2350 the delay is 650 ms, so the read lands near 3000. When the player
                        // is not playing, nothing is queued and updates stay stopped until start()
                        // sends a new message.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }

    }

    private long getPosition() {
        if (mMediaPlayer == null) {
            return 0;
        }

        return mMediaPlayer.getPosition();
    }

    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // Formatter appends to the shared builder, so it must be cleared first. For example,
        // 3725000 ms gives "1:02:05" and 65000 ms gives "01:05".
        mStringBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * 输出当前音量
     */
    public void getVolume() {
        L.e(mMediaPlayer.getVolume());
    }

    /**
     * Modifies the player's volume based on the volume passed in.
     *
     * @param volume the desired volume
     */
    public void setVolume(float volume) {
        mMediaPlayer.setVolume(volume);
    }

    /**
     * Only a transient loss marks STATE_PHONE, so a later GAIN resumes playback only after that
     * kind of loss. A permanent loss pauses and gives up focus without marking. Other focus change
     * codes are ignored.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = focusChange -> {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            //短暂丢失焦点，暂停播放并记录状态，重新获得焦点后恢复播放
            playState = STATE_PHONE;
            pauseButtonPressed();

        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            //重新获得焦点，若之前是短暂丢失焦点则恢复播放
            if (playState == STATE_PHONE) {
                playState = STATE_NORMAL;
                playButtonPressed();
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            //长时间丢失焦点，暂停播放并放弃焦点
            pauseButtonPressed();
            abandonFocus();
        }
    };

    /**
     * 请求获得焦点
     *
     * @return true表示获取成功，false失败
     */
    public boolean requestFocus() {
        L.e("AUDIOFOCUS " + "音乐，请求获取焦点");
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (afChangeListener != null) {
            // Requests long-term focus on the music stream. Returns true only when the request is
            // granted.
            return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus
                    (afChangeListener,
                            AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN);
        }
        return false;
    }


    /**
     * 放弃焦点
     */
    public boolean abandonFocus() {
        L.e("AUDIOFOCUS " + "音乐，放弃焦点");
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (afChangeListener != null) {
            return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(afChangeListener);
        }
        return false;
    }
}
