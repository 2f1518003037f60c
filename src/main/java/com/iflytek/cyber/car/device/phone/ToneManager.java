/*
 * Plays one fixed raw clip through a single reused MediaPlayer and tracks playback in the public
 * state field. play loads the clip and prepares it synchronously. The prepared listener sets
 * STATE_VOICE and starts playback, and the completion listener sets STATE_IDLE again.
 */
package com.iflytek.cyber.car.device.phone;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.util.logger.L;

import java.io.IOException;

public class ToneManager {

    public static final int STATE_IDLE = 0;
    public static final int STATE_VOICE = 1;

    private Context context;
    public int state = 0;
    private MediaPlayer mediaPlayer;

    public ToneManager(Context context) {
        this.context = context;
        mediaPlayer = new MediaPlayer();
    }

    // 播放提示音
    public void play() {
        // A call while the clip is playing is ignored rather than restarting it.
        if (mediaPlayer.isPlaying()) {
            return;
        }
        // reset returns the player to idle so a new data source can be set on each call.
        mediaPlayer.reset();
        AssetFileDescriptor descriptor = context.getResources().openRawResourceFd(
                R.raw.am_here
        );
        try {
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
                    descriptor.getStartOffset(), descriptor.getLength());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // MediaPlayer allows the descriptor to be closed once setDataSource returns, so it
                // is closed in every case.
                descriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        mediaPlayer.setOnCompletionListener(player -> {
            // 播放完毕
            L.e("播音结束");
            state = STATE_IDLE;
        });

        // Playback starts only from this listener; play never calls start directly.
        mediaPlayer.setOnPreparedListener(player -> {
            // 准备完毕
            L.e("播音开始");
            state = STATE_VOICE;
            mediaPlayer.start();
        });

        try {
            // 准备，等待准备好后播音
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
