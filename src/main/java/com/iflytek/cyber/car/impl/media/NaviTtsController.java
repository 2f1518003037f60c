/*
 * Speaks short prompts over the media. playTts sends the text to a TTS web API through the app's
 * Retrofit service, and the URL from a successful reply is streamed by a private ExoPlayer. The
 * controller listens to its own player, and the player's state changes set the main playback's
 * volume through the shared PlaybackControllerHandler, lowering it while a prompt plays and
 * restoring it afterwards. A new prompt is dropped, not queued, while another is playing or a
 * phone call is active. releasePlayer pauses the prompt and restores full volume.
 */
package com.iflytek.cyber.car.impl.media;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.device.phone.PhoneUtils;
import com.iflytek.cyber.car.impl.logger.LoggerHandler;
import com.iflytek.cyber.car.model.tts.Tts;
import com.iflytek.cyber.car.model.tts.TtsRequest;
import com.iflytek.cyber.car.util.logger.L;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NaviTtsController implements Player.EventListener {
    private Context context;
    private int playbackState = Player.STATE_ENDED;
    private final LoggerHandler mLogger;
    private PlaybackControllerHandler playbackController;
    private SimpleExoPlayer exoPlayer;
    /**
     * Registering as a listener on its own player is what lets onPlayerStateChanged lower and
     * restore the main volume.
     */
    public NaviTtsController(Context context,LoggerHandler logger,PlaybackControllerHandler playbackController) {
        this.context=context;
        mLogger=logger;
        this.playbackController=playbackController;
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        exoPlayer = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
        exoPlayer.addListener(this);
    }
    public void playTts(String text){
        TtsRequest request=new TtsRequest();
        request.text=text;
       // The request is asynchronous; playback starts only inside the Retrofit callback.
       CarApp.from(context).createTtsApi().tts(request).enqueue(new Callback<Tts>() {
           @Override
           public void onResponse(Call<Tts> call, Response<Tts> response) {
               if(response!=null&&response.isSuccessful()){
                   play(response.body().url);
               }else {
                   try {
                       L.e("errorMessage:"+response.errorBody().string());
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
               }
           }

           @Override
           public void onFailure(Call<Tts> call, Throwable t) {

           }
       });
    }

    /**
     * True only while playback is requested and the player is buffering or ready. For example, a
     * paused player in READY returns false.
     */
    private boolean isPlaying() {
        return exoPlayer != null && exoPlayer.getPlayWhenReady()
                && (exoPlayer.getPlaybackState() == Player.STATE_BUFFERING
                || exoPlayer.getPlaybackState() == Player.STATE_READY);
    }

    private void play(String url){
        L.e("播放url："+url);
        // While a prompt is playing or a call is active, the new URL is discarded.
        if (isPlaying()||PhoneUtils.isTelephonyCalling(context)) {
            return;
        }
        MediaSourceFactory mediaSourceFactory = new MediaSourceFactory(context, mLogger, "tts");
        try {
            MediaSource source = mediaSourceFactory.createHttpMediaSource(Uri.parse(url));
            L.e("当前音量："+exoPlayer.getVolume());
            // The prompt always plays at full player volume.
            exoPlayer.setVolume(1f);
            // resetPosition=true starts each prompt from the beginning.
            exoPlayer.prepare(source,true,false);
            exoPlayer.setPlayWhenReady(true);
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        this.playbackState=playbackState;
        switch (playbackState) {
            // Full volume is restored once the prompt finishes.
            case Player.STATE_ENDED:
                playbackController.getVolume();
                playbackController.setVolume(1.0f);
                L.e("playerState:ended");
                break;
            // IDLE also restores volume, which covers a prompt that was stopped or failed.
            case Player.STATE_IDLE:
                playbackController.setVolume(1.0f);
                L.e("playerState:idle");
                break;
            // The main playback is lowered to 20% once the prompt is ready to play. Volume returns
            // to full on ENDED or IDLE.
            case Player.STATE_READY:
                L.e("playerState:ready");
                // A prepared but paused prompt leaves the main volume alone.
                if (playWhenReady) {
                    playbackController.getVolume();
                    playbackController.setVolume(0.2f);
                }
                break;
            case Player.STATE_BUFFERING:
                L.e("playerState:buffering");
                break;
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }
    public void releasePlayer(){
        if (exoPlayer == null) {
            return;
        }
        // Pausing reports READY with playWhenReady false, which does not restore the volume, so a
        // prompt cut off mid-play must restore it here.
        if (isPlaying()) {
            playbackController.setVolume(1.0f);
        }
        // Only pauses; the ExoPlayer instance is kept and can play again.
        exoPlayer.setPlayWhenReady(false);
        playbackState = Player.STATE_ENDED;
    }
}
