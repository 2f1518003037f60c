/*
 * Builds the alerts channel from a media player handler and that handler's own speaker, so alerts
 * play and set volume through that one player.
 */
package com.iflytek.cyber.car.impl.alerts;

import android.content.Context;

import com.iflytek.cyber.car.impl.logger.LoggerHandler;
import com.iflytek.cyber.car.impl.media.MediaPlayerHandler;

import cn.zenvemex.iace.zenvemex.Alerts;

/**
 * 闹钟、提醒：由引擎驱动自己的播放器播放提示音
 */
public class AlertsHandler extends Alerts {

    public AlertsHandler(Context context, LoggerHandler logger, MediaPlayerHandler mediaPlayer) {
        super(mediaPlayer, mediaPlayer.getSpeaker());
    }
}
