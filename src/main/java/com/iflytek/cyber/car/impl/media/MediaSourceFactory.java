/*
 * Builds one progressive ExoPlayer media source per URI and logs each request under the player
 * name. The same name is passed to DefaultDataSourceFactory as the user agent.
 */
package com.iflytek.cyber.car.impl.media;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.iflytek.cyber.car.impl.logger.LoggerHandler;

/**
 * 为播放器创建网络音频源，name 作为请求的 User-Agent
 */
public class MediaSourceFactory {
    private final Context mContext;
    private final LoggerHandler mLogger;
    private final String mName;

    public MediaSourceFactory(Context context, LoggerHandler logger, String name) {
        mContext = context;
        mLogger = logger;
        mName = name;
    }

    public MediaSource createHttpMediaSource(Uri uri) {
        mLogger.postVerbose(mName, "create media source: " + uri);
        // A new data source factory is made on every call; a progressive source reads a single
        // media file rather than an adaptive manifest.
        return new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(mContext, mName))
                .createMediaSource(MediaItem.fromUri(uri));
    }
}
