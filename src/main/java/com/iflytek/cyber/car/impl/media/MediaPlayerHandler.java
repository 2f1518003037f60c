/*
 * Plays engine-supplied URLs through a lazily built ExoPlayer and reports state back via
 * mediaStateChanged and mediaError. Each player call goes through onMain, which runs the task
 * inline on the main thread, or posts it there and blocks the caller until it finishes. Listener
 * callbacks map player states to MediaState, and setState reports only changes. An optional
 * playback controller is started on play and stopped on pause, stop, end of track and error.
 */
package com.iflytek.cyber.car.impl.media;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.iflytek.cyber.car.impl.logger.LoggerHandler;
import com.iflytek.cyber.car.impl.utils.CarUrlTransformer;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import cn.zenvemex.iace.zenvemex.MediaPlayer;
import cn.zenvemex.iace.zenvemex.Speaker;

/**
 * 引擎驱动的播放器（音乐、语音合成、提醒），用 ExoPlayer 播放引擎给出的地址并把播放状态报告给引擎。
 * ExoPlayer 只能在主线程使用，引擎线程的调用都转到主线程执行。
 */
public class MediaPlayerHandler extends MediaPlayer implements Player.EventListener {

    public enum SpeakerType {
        SYNCED, LOCAL
    }

    private final Context mContext;
    private final LoggerHandler mLogger;
    private final String mName;
    private final PlaybackControllerHandler mPlaybackController;
    private final SpeakerHandler mSpeaker;
    private final MediaSourceFactory mMediaSourceFactory;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Built on first use by getPlayer; until then the getters return defaults without creating it.
     */
    private SimpleExoPlayer mPlayer;
    /**
     * Last state sent to the engine; because it starts at STOPPED, an initial STOPPED is never
     * sent.
     */
    private MediaState mState = MediaState.STOPPED;

    public MediaPlayerHandler(Context context, LoggerHandler logger, String name,
                              SpeakerType speakerType, PlaybackControllerHandler playbackController) {
        mContext = context;
        mLogger = logger;
        mName = name;
        mPlaybackController = playbackController;
        mSpeaker = new SpeakerHandler(context);
        mMediaSourceFactory = new MediaSourceFactory(context, logger, name);
        // Lets the controller hold a reference back to this player.
        if (playbackController != null) {
            playbackController.setMediaPlayer(this);
        }
    }

    public Speaker getSpeaker() {
        return mSpeaker;
    }

    /**
     * Only reached inside onMain tasks, so the player is built on the main thread and gets its
     * listener there, once.
     */
    private SimpleExoPlayer getPlayer() {
        if (mPlayer == null) {
            mPlayer = new SimpleExoPlayer.Builder(mContext).build();
            mPlayer.addListener(this);
        }
        return mPlayer;
    }

    /**
     * Off the main thread, the task is posted as a FutureTask and get() blocks until it has run.
     * Any failure there, including interruption, is logged and gives null, which callers turn into
     * false, 0 or 1f. On the main thread, a checked exception is rethrown wrapped in a
     * RuntimeException.
     */
    private <T> T onMain(Callable<T> task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                return task.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        FutureTask<T> future = new FutureTask<>(task);
        mMainHandler.post(future);
        try {
            return future.get();
        } catch (Exception e) {
            mLogger.postError(mName, e);
            return null;
        }
    }

    /**
     * migu:// 地址先换成可播放的地址（可能阻塞数秒，在调用线程上完成）
     */
    @Override
    public boolean prepare(String url) {
        mLogger.postVerbose(mName, "prepare: " + url);
        // Done before switching threads, so a slow transform holds up only the caller, not the
        // main looper.
        String playUrl = CarUrlTransformer.get().transform(mContext, url);
        return Boolean.TRUE.equals(onMain(() -> {
            getPlayer().setMediaSource(mMediaSourceFactory.createHttpMediaSource(Uri.parse(playUrl)));
            getPlayer().prepare();
            return true;
        }));
    }

    @Override
    public boolean play() {
        return Boolean.TRUE.equals(onMain(() -> {
            // Only requests playback; PLAYING or BUFFERING is reported later from
            // onPlayerStateChanged.
            getPlayer().setPlayWhenReady(true);
            if (mPlaybackController != null) {
                mPlaybackController.start();
            }
            return true;
        }));
    }

    @Override
    public boolean stop() {
        return Boolean.TRUE.equals(onMain(() -> {
            // Already on the main thread, so the nested onMain in localStop runs inline; STOPPED
            // is reported afterwards.
            localStop();
            setState(MediaState.STOPPED);
            return true;
        }));
    }

    /**
     * 只停止本地播放，不通知引擎
     */
    public void localStop() {
        onMain(() -> {
            if (mPlayer != null) {
                mPlayer.stop();
            }
            if (mPlaybackController != null) {
                mPlaybackController.stop();
            }
            return null;
        });
    }

    @Override
    public boolean pause() {
        return Boolean.TRUE.equals(onMain(() -> {
            getPlayer().setPlayWhenReady(false);
            if (mPlaybackController != null) {
                mPlaybackController.stop();
            }
            // Pause reports STOPPED; the READY callback that follows with playWhenReady false then
            // changes nothing.
            setState(MediaState.STOPPED);
            return true;
        }));
    }

    @Override
    public boolean resume() {
        return play();
    }

    @Override
    public long getPosition() {
        Long position = onMain(() -> mPlayer == null ? 0L : mPlayer.getCurrentPosition());
        return position == null ? 0 : position;
    }

    public boolean isPlaying() {
        // True only while playback is requested and the player is READY or BUFFERING; a paused
        // READY player gives false.
        Boolean playing = onMain(() -> mPlayer != null && mPlayer.getPlayWhenReady()
                && (mPlayer.getPlaybackState() == Player.STATE_READY || mPlayer.getPlaybackState() == Player.STATE_BUFFERING));
        return Boolean.TRUE.equals(playing);
    }

    public float getVolume() {
        Float volume = onMain(() -> mPlayer == null ? 1f : mPlayer.getVolume());
        return volume == null ? 1f : volume;
    }

    public void setVolume(float volume) {
        onMain(() -> {
            getPlayer().setVolume(volume);
            return null;
        });
    }

    /**
     * Duplicates are dropped: pause followed by stop reports STOPPED only once.
     */
    private void setState(MediaState state) {
        if (mState != state) {
            mState = state;
            mediaStateChanged(state);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // IDLE, and READY while paused, leave the state unchanged.
        if (playbackState == Player.STATE_BUFFERING && playWhenReady) {
            setState(MediaState.BUFFERING);
        } else if (playbackState == Player.STATE_READY && playWhenReady) {
            setState(MediaState.PLAYING);
        } else if (playbackState == Player.STATE_ENDED) {
            if (mPlaybackController != null) {
                mPlaybackController.stop();
            }
            setState(MediaState.STOPPED);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        mLogger.postError(mName, error);
        // String.valueOf turns a null message into the text null.
        mediaError(MediaError.MEDIA_ERROR_INTERNAL_DEVICE_ERROR, String.valueOf(error.getMessage()));
        if (mPlaybackController != null) {
            mPlaybackController.stop();
        }
        setState(MediaState.STOPPED);
    }
}
