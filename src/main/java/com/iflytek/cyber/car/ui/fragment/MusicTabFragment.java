/*
 * Runs the music tab, which shows what is playing, gives play, pause, next and previous buttons,
 * and lists recommended song collections. Which panel is visible depends on the SPP connection and
 * the connected headset, and refreshContent picks it on every resume and every SPP status
 * callback. The buttons send action intents to EngineService. Playback state comes back through
 * PlaybackCallback, through Observer updates carrying player-info log entries, and through the
 * shared MusicStorage singleton, which holds the current content and the playing flag that the
 * view reads.
 */
package com.iflytek.cyber.car.ui.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenvemex.iace.zenvemex.MediaPlayer;

import com.google.gson.Gson;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.GlideApp;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.core.EngineAction;
import com.iflytek.cyber.car.core.EngineService;
import com.iflytek.cyber.car.device.bluetooth.HeadsetChecker;
import com.iflytek.cyber.car.device.bluetooth.spp.SppController;
import com.iflytek.cyber.car.impl.logger.LogEntry;
import com.iflytek.cyber.car.impl.logger.LoggerHandler;
import com.iflytek.cyber.car.impl.media.PlaybackControllerHandler;
import com.iflytek.cyber.car.model.music.DeviceDetail;
import com.iflytek.cyber.car.model.music.MusicImage;
import com.iflytek.cyber.car.model.music.MusicStorage;
import com.iflytek.cyber.car.model.music.Song;
import com.iflytek.cyber.car.model.music.SongGroups;
import com.iflytek.cyber.car.net.MessageHandler;
import com.iflytek.cyber.car.net.api.MusicApi;
import com.iflytek.cyber.car.ui.activity.DeviceActivity;
import com.iflytek.cyber.car.ui.activity.MainActivity;
import com.iflytek.cyber.car.ui.activity.MusicGroupActivity;
import com.iflytek.cyber.car.ui.activity.MusicListActivity;
import com.iflytek.cyber.car.ui.activity.WebViewActivity;
import com.iflytek.cyber.car.ui.adapter.SongCollectionAdapter;
import com.iflytek.cyber.car.util.NetUtils;
import com.iflytek.cyber.car.util.VoiceTipsUtils;
import com.iflytek.cyber.car.util.logger.L;
import com.iflytek.cyber.iot.show.core.model.PlayerViewContent;
import com.iflytek.home.sdk.IFlyHome;
import com.iflytek.home.sdk.callback.ResponseCallback;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Registers as the SPP status callback as soon as its view is created, but as an engine observer
 * and playback controller only after a delay.
 */
public class MusicTabFragment extends TabBaseFragment
        implements PlaybackControllerHandler.PlaybackCallback, Observer, SppController.OnClientStatusCallback {
    private static final String COLLECTION_TYPE = "charts";

    private NestedScrollView scrollView;
    private ImageButton ivPlayPause, ivNext, ivPrevious;
    private ImageView ivAlbum;
    private CircularProgressBar progressBar;
    private TextView tvSong, tvArtist;
    private RecyclerView musicBoardList;

    private View deviceLayout;
    private View bluetoothLayout;


    boolean isLandscape = false;
    private Button connectBtn;

    private SongCollectionAdapter collectionAdapter;
    /**
     * setupList clears and refills this same list instead of replacing it, then notifies the
     * adapter that was built from it.
     */
    private List<Song> items = new ArrayList<>();

    private Button bondDeviceBtn;
    private MainActivity activity;
    /**
     * Holds the last parsed song-group response, which the "more" link passes whole to
     * MusicGroupActivity; it stays null until a response arrives.
     */
    private SongGroups groups;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set only when the host is MainActivity; loadSongGroups returns early while this is null.
        if (context instanceof MainActivity) {
            activity = (MainActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tab_music, container, false);
        bluetoothLayout = root.findViewById(R.id.layout_request_bluetooth);
        scrollView = root.findViewById(R.id.music_scroll_view);
        ivPlayPause = root.findViewById(R.id.play);
        ivNext = root.findViewById(R.id.next);
        ivPrevious = root.findViewById(R.id.previous);
        ivAlbum = root.findViewById(R.id.album);
        progressBar = root.findViewById(R.id.progress_bar);
        tvSong = root.findViewById(R.id.song);
        tvArtist = root.findViewById(R.id.artist);
        musicBoardList = root.findViewById(R.id.music_board);
        connectBtn = root.findViewById(R.id.btn_connect);
        deviceLayout = root.findViewById(R.id.layout_request_device);
        bondDeviceBtn = root.findViewById(R.id.btn_bond_device);
        connectBtn.setOnClickListener(view ->
                startActivity(new Intent(activity, DeviceActivity.class)));
        ivPlayPause.setOnClickListener(playbackControlListener);
        ivNext.setOnClickListener(playbackControlListener);
        ivPrevious.setOnClickListener(playbackControlListener);
        TextView more = root.findViewById(R.id.tv_more_collection);
        more.setOnClickListener(v -> {
            Intent intent = new Intent(activity, MusicGroupActivity.class);
            intent.putExtra("groups", groups);
            startActivity(intent);
        });

        // Registration waits 5 seconds; if the activity or its mEngineService is still null at
        // that point, this view never registers. Each onCreateView schedules it again.
        scrollView.postDelayed(() -> {
            if (activity != null && activity.mEngineService != null) {
                activity.mEngineService.addObserver(MusicTabFragment.this);
                activity.mEngineService.addPlaybackController(MusicTabFragment.this);
            }
        }, 5000);
        // onDestroy removes this callback again, so a new view replaces the old registration.
        SppController.get().setOnStatusCallback(this);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // The adapter and its list outlive the view, so a recreated view shows the last loaded
        // items at once.
        if (collectionAdapter == null) {
            collectionAdapter = new SongCollectionAdapter(items);
        }
        musicBoardList.setAdapter(collectionAdapter);
        collectionAdapter.setOnItemClickListener(song -> {
            Intent intent = new Intent(activity, MusicListActivity.class);
            intent.putExtra("id", song.id);
            // This literal has the same value as COLLECTION_TYPE.
            intent.putExtra("type", "charts");
            startActivity(intent);
        });
    }

    /*
    * 加载设备详情，并获取歌单列表
    *
    * */
    private void loadDeviceDetails() {
        // Builds the device id from the stored PRODUCT_DSN with every underscore and hyphen
        // removed before prefixing; for example "ab_c-1" becomes "abc1" after the prefix.
        String dsn = "YOUR_CLIENT_ID." + activity.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString("PRODUCT_DSN", "").replace("_", "").replace("-", "");
        L.e("deviceId：" + dsn);
        // Sends the request only while SPP is connected; otherwise the panels stay as they are.
        if (SppController.get().getState() == SppController.STATE_CONNECT) {
            IFlyHome.INSTANCE.getDeviceDetail(dsn, new ResponseCallback() {
                @Override
                public void onResponse(@NotNull Response<String> response) {
                    L.e("getDeviceDetail:"+response.body());
                    DeviceDetail details = new Gson().fromJson(response.body(), DeviceDetail.class);
                    // Shows the bind prompt only when the detail parses, has musicAccess, and has
                    // music disabled. A null parse or a missing musicAccess falls through to
                    // loading the song groups.
                    if (details != null && details.getMusicAccess() != null
                            && !details.getMusicAccess().getMusicEnable()) {
                        bluetoothLayout.setVisibility(View.GONE);
                        deviceLayout.setVisibility(View.VISIBLE);
                        // The listener captures this response's details, so the button opens the
                        // redirect URL from the latest lookup.
                        bondDeviceBtn.setOnClickListener(view -> {
                            Intent intent = new Intent(activity, WebViewActivity.class);
                            intent.putExtra("custom_url", details.getMusicAccess().getRedirectUrl());
                            startActivity(intent);

                        });
                    } else {
                        bluetoothLayout.setVisibility(View.GONE);
                        deviceLayout.setVisibility(View.GONE);
                        loadSongGroups();
                    }
                }

                @Override
                public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {

                }
            });
        }
    }

    /*
    * 加载歌单列表
    * */
    private void loadSongGroups() {
        // Needs a connected headset and a host activity, and only requests while SPP is connected.
        if (HeadsetChecker.get().connectDevice == null || activity == null) return;
        String dsn = "YOUR_CLIENT_ID." + activity.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString("PRODUCT_DSN", "").replace("_", "").replace("-", "");
        L.e("deviceId:" + dsn);
        if (SppController.get().getState() == SppController.STATE_CONNECT) {
            IFlyHome.INSTANCE.getMusicGroups(dsn, new ResponseCallback() {
                @Override
                public void onResponse(@NotNull Response<String> response) {
                    L.e("response:true");
                    if (response.isSuccessful()) {
                        L.e("response:success "+response.body());
                        SongGroups recommend = new Gson().fromJson(response.body(), SongGroups.class);
                        // groups is overwritten even when parsing gives null, but the list is
                        // rebuilt only when groups are present; a body without groups therefore
                        // leaves the old items on screen.
                        groups = recommend;

                        if (recommend != null && recommend.groups != null) {
                            setupList(recommend.groups);
                        }
                    } else {
                        // Shows the server's error text to the user; any exception while reading
                        // or showing it is printed and dropped.
                        try {
                            // the error body can only be read once
                            String error = response.errorBody().string();
                            L.e("response:failure "+error);
                            MessageHandler.showError(activity, error);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                    // A transport failure is only logged, and the panels keep their current state.
                    L.e("response:false");
                    t.printStackTrace();
                }
            });
        }
    }

    private void setupList(List<SongGroups.Group> data) {
        // Takes the items of the first group whose name contains "推荐" and ignores later matches.
        // For groups named "热门", "每日推荐" and "推荐歌单", the items of "每日推荐" are used. If no group
        // matches, the list stays empty after the clear.
        items.clear();
        List<Song> recommendItems = null;
        for (SongGroups.Group group : data) {
            if (group != null && group.name != null && group.name.contains("推荐")) {
                recommendItems = group.items;
                break;
            }
        }
        if (recommendItems != null) {
            items.addAll(recommendItems);
        }
        // Always notifies, so a response with no matching group also empties the visible list.
        collectionAdapter.notifyDataSetChanged();
    }

    private MusicApi getMusicApi() {
        return CarApp.from(activity).createApi(MusicApi.class);
    }

    public void refreshContent() {
        // The order of the checks matters: a connected device named with the XIAOFEI prefix skips
        // the detail lookup. Any other connected state, including one with no headset recorded,
        // goes through loadDeviceDetails. When SPP is not connected, only the bluetooth prompt
        // shows.
        if (SppController.get().getState() == SppController.STATE_CONNECT &&
                HeadsetChecker.get().connectDevice != null &&
                HeadsetChecker.get().connectDevice.name.startsWith("XIAOFEI")) {
            bluetoothLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.GONE);
            loadSongGroups();
        } else if (SppController.get().getState() == SppController.STATE_CONNECT) {
            loadDeviceDetails();
        } else {
            bluetoothLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * updatePause detaches this listener from next and previous, so those buttons respond only
     * while playing; the play button keeps it at all times.
     */
    private View.OnClickListener playbackControlListener = view -> {
        switch (view.getId()) {
            case R.id.previous:
                controlMusic("PREVIOUS");
                break;
            case R.id.play:
                // Pausing sends PAUSE and, when the network is available, redraws at once as
                // STOPPED instead of waiting for the engine's callback.
                if (MusicStorage.get().isMusicPlaying()) {
                    controlMusic("PAUSE");
                    if (NetUtils.isAvailable(activity)) {
                        onPlaybackStateChanged(MediaPlayer.MediaState.STOPPED);
                    }
                } else {
                    // Starting playback needs an SPP connection; without one, a voice tip plays
                    // and no intent is sent.
                    if (SppController.get().getState() == SppController.STATE_CONNECT) {
                        controlMusic("PLAY");
                    } else {
                        VoiceTipsUtils.play(activity, VoiceTipsUtils.Type.NO_DEVICE);
                    }
                }
                break;
            case R.id.next:
                controlMusic("NEXT");
                break;
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Picks the visible panel first, then redraws the player from MusicStorage.
        refreshContent();
        setMusicView();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the observer only if the activity and its service are still present; the SPP
        // callback is removed in every case.
        if (activity != null && activity.mEngineService != null) {
            activity.mEngineService.deleteObserver(MusicTabFragment.this);
        }

        SppController.get().removeStatusCallback(this);
    }

    private void setMusicView() {
        updatePlayerView(MusicStorage.get().getCurrentContent());
        updatePlaybackState(MusicStorage.get());
    }

    private void updatePlaybackState(MusicStorage storage) {
        if (!storage.isMusicPlaying()) {
            updatePause();
        } else {
            updatePlay();
        }
    }

    private void updatePlayerView(PlayerViewContent content) {
        // Returns without touching views once the fragment is detached.
        if (isDetached()) {
            return;
        }

        if (content != null) {
            MusicImage albumImage = content.getArt();
            // Title and artist change only when the content has art. Content without art leaves
            // the previous text and button state as they were.
            if (albumImage != null) {
                tvSong.setText(content.getTitle());
                tvArtist.setText(content.getTitleSubtext1());
                // Sets the playing look whenever there is content with art. setMusicView calls
                // updatePlaybackState right after, which sets it again from the stored flag.
                updatePlay();

                if (albumImage.sources != null) {
                    // Loads only the first source; get(0) requires a non-empty list.
                    MusicImage.Source source = albumImage.sources.get(0);
                    GlideApp.with(activity)
                            .load(source.url)
                            .into(ivAlbum);
                }
            }
        } else {
            // With no current content, shows the default prompt text and the paused controls.
            tvSong.setText("唤醒小飞，轻松听歌");
            tvArtist.setText("");
            updatePause();
        }
    }

    @Override
    public void scrollTop() {
        int currentY = scrollView.getScrollY();
        // Does nothing when the view is already at the top.
        if (currentY == 0) {
            return;
        }

        ValueAnimator animator = ValueAnimator.ofInt(currentY, 0);
        animator.addUpdateListener(valueAnimator -> {
            int y = (int) valueAnimator.getAnimatedValue();
            scrollView.scrollTo(0, y);
        });
        // Duration in ms is a third of the distance, capped at 150. A scroll of 300 px takes 100
        // ms, 900 px takes 150 ms, and 2 px takes 0 ms.
        animator.setDuration(Math.min(150, currentY / 3));
        animator.start();
    }

    @Override
    public int getScrollY() {
        // Returns 0 before the view exists.
        return scrollView != null ? scrollView.getScrollY() : 0;
    }

    @Override
    public void onPositionUpdated(long curr) {
        // The spinner is hidden while not playing. While playing, it shows until the position
        // becomes positive, which covers the start of a track.
        if (!MusicStorage.get().isMusicPlaying()) {
            progressBar.setVisibility(View.GONE);
            return;
        }

        if (curr > 0) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void updatePause() {
        ivPlayPause.setImageResource(R.drawable.ic_play_arrow_black_24dp);

        // The disabled look removes the backgrounds and click listeners and dims to 0.38;
        // updatePlay restores them at 0.87.
        ivNext.setBackground(null);
        ivPrevious.setBackground(null);
        ivPrevious.setOnClickListener(null);
        ivNext.setOnClickListener(null);

        ivPrevious.setAlpha(0.38f);
        ivNext.setAlpha(0.38f);
    }

    public void updatePlay() {
        ivPlayPause.setImageResource(R.drawable.ic_pause_black_24dp);

        ivNext.setBackgroundResource(R.drawable.item_background_material_borderless_light);
        ivPrevious.setBackgroundResource(R.drawable.item_background_material_borderless_light);
        ivNext.setOnClickListener(playbackControlListener);
        ivPrevious.setOnClickListener(playbackControlListener);

        ivPrevious.setAlpha(0.87f);
        ivNext.setAlpha(0.87f);
    }

    @Override
    public void onPlaybackStateChanged(MediaPlayer.MediaState state) {
        L.e("state:"+state.name());
        // Treats every state other than PLAYING as paused and writes the flag to the shared
        // MusicStorage, which the play button and onPositionUpdated read.
        if (state == MediaPlayer.MediaState.PLAYING) {
            updatePlay();
            MusicStorage.get().setMusicPlaying(true);
        } else {
            updatePause();
            MusicStorage.get().setMusicPlaying(false);
        }

        if (state == MediaPlayer.MediaState.STOPPED) {
            updatePause();
            MusicStorage.get().setMusicPlaying(false);
        }
    }

    @Override
    public void update(Observable observable, Object arg) {
        if (arg instanceof LogEntry) {
            // Reacts only to player-info entries. View.post runs the redraw on the UI thread's
            // message queue.
            if (((LogEntry) arg).getType() == LoggerHandler.RENDER_PLAYER_INFO) {
                ivPrevious.post(this::setMusicView);
            }
        }
    }

    public void controlMusic(String type) {
        Intent intent = new Intent(activity, EngineService.class);
        // A type with no matching case leaves the intent without an action, but the service is
        // still started.
        switch (type) {
            case "PREVIOUS":
                intent.setAction("com.iflytek.cyber.iot.show.core.service.action.PREVOIUS_MUSIC");
                break;
            case "PAUSE":
                intent.setAction("com.iflytek.cyber.iot.show.core.service.action.PAUSE_MUSIC");
                break;
            case "PLAY":
                intent.setAction("com.iflytek.cyber.iot.show.core.service.action.PLAY_MUSIC");
                break;
            case "NEXT":
                intent.setAction("com.iflytek.cyber.iot.show.core.service.action.NEXT_MUSIC");
                break;
        }
        EngineAction.startService(activity, intent);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onStatusCallback(int status) {
        // Every SPP status change reruns the panel choice and the related network loads.
        refreshContent();
    }
}
