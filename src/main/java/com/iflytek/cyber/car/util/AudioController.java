/*
 * Pauses playback by sending a pause action to EngineService, using a forced-pause action instead
 * when NetUtils reports no network.
 */
package com.iflytek.cyber.car.util;

import android.content.Context;
import android.content.Intent;

import com.iflytek.cyber.car.core.EngineService;

public class AudioController {
    public static void pauseAudio(Context context) {
        Intent audioService = new Intent(context, EngineService.class);
        if (NetUtils.isAvailable(context)) {
            audioService.setAction("com.iflytek.cyber.iot.show.core.service.action.PAUSE_MUSIC");
        } else {
            // 无网时强制暂停
            audioService.setAction("com.iflytek.cyber.iot.show.core.service.action.FORCE_PAUSE_MUSIC");
        }
        context.startService(audioService);
    }
}
