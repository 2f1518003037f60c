/*
 * Shows a paged list of songs for the id taken from the launching intent, fetching pages through
 * the IFlyHome SDK and feeding them into a SongAdapter. loadSongs is the one fetch path. onCreate
 * calls it for page 0 with a reset, the retry view calls it again for the current page, and
 * onLoadMore advances the page while isLoading and hasMoreResult allow it. Each parsed response
 * updates the adapter, the StateView and, when the image changes, the cover art, and setCover also
 * tints the collapsing toolbar from that art. Tapping a song or the play-all area goes through
 * playMusic, which needs a connected SPP device and shows a progress dialog until the play request
 * returns.
 */
package com.iflytek.cyber.car.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.nukc.stateview.StateView;
import com.google.gson.Gson;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.device.bluetooth.spp.SppController;
import com.iflytek.cyber.car.device.phone.ScreenUtils;
import com.iflytek.cyber.car.model.music.MusicState;
import com.iflytek.cyber.car.model.music.Song;
import com.iflytek.cyber.car.model.music.SongList;
import com.iflytek.cyber.car.net.MessageHandler;
import com.iflytek.cyber.car.net.api.MusicApi;
import com.iflytek.cyber.car.ui.adapter.LoadMoreDelegate;
import com.iflytek.cyber.car.ui.adapter.SongAdapter;
import com.iflytek.cyber.car.ui.view.InsetDividerDecoration;
import com.iflytek.cyber.car.ui.view.MusicProgressDialog;
import com.iflytek.cyber.car.util.VoiceTipsUtils;
import com.iflytek.cyber.car.util.logger.L;
import com.iflytek.home.sdk.IFlyHome;
import com.iflytek.home.sdk.callback.ResponseCallback;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

public class MusicListActivity extends BaseActivity implements LoadMoreDelegate.LoadMoreSubject {
    /**
     * Page size sent with every getSongs request.
     */
    public static final int PAGE_LIMIT = 20;
    private Call<SongList> listCall;
    private Call<MusicState> stateCall;
    private MusicProgressDialog progressDialog;
    private SongAdapter songsAdapter;
    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView albumImage;
    private StateView stateView;
    private String id;
    /**
     * Zero-based index of the last requested page; onLoadMore increments it and a failed later
     * page steps it back, so the next scroll asks for the same page.
     */
    private int page = 0;
    /**
     * Last app bar state seen by the offset listener, so the title changes only on a transition;
     * it starts false, so the first expanded callback clears the title.
     */
    private boolean isExpanded;

    /**
     * True while a getSongs request is in flight; onLoadMore checks it so a second page is not
     * requested on top of the first.
     */
    private boolean isLoading = false;
    /**
     * Cleared once a later page comes back empty, after which onLoadMore requests nothing more.
     */
    private boolean hasMoreResult = true;
    private String type;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.i("进入专辑歌曲列表界面");
        setContentView(R.layout.activity_music_list);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        albumImage = findViewById(R.id.image_album);
        final AppBarLayout layout = findViewById(R.id.app_bar);
        layout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            // Collapsed means scrolled by at least the whole scroll range: with a range of 600 px,
            // an offset of -600 counts as collapsed and -599 as expanded.
            if (Math.abs(verticalOffset) >= layout.getTotalScrollRange()) {
                // 折叠
                if (isExpanded) {
                    isExpanded = false;
                    // The list name and the 4 dp elevation are applied only after a list has
                    // loaded, because the title comes from the adapter's list.
                    if (songsAdapter.getSongList() != null) {
                        collapsingToolbar.setTitle(songsAdapter.getSongList().name);
                        ViewCompat.setElevation(layout, ScreenUtils.dpToPx(4));
                    }
                }
            } else {
                // 展开
                ViewCompat.setElevation(layout, 0);
                if (!isExpanded) {
                    isExpanded = true;
                    collapsingToolbar.setTitle("");
                }
            }
        });

        FrameLayout playAllContent = findViewById(R.id.play_all_content);
        playAllContent.setOnClickListener(v -> {
            // Play all songs
            playMusic(null, true);
        });

        RecyclerView songList = findViewById(R.id.song_list);
        // StateView wraps the RecyclerView and swaps it for the loading, empty or retry layouts
        // set below.
        stateView = StateView.inject(songList);
        stateView.setEmptyResource(R.layout.view_music_empty);
        stateView.setRetryResource(R.layout.view_music_retry);
        stateView.setLoadingResource(R.layout.view_music_loading);
        // Retry requests the current page with reset true, so the loading view shows and the
        // response replaces the adapter's list.
        stateView.setOnRetryClickListener(() -> loadSongs(type, id, page, true));

        // The delegate calls back into onLoadMore on this activity when the list needs more items.
        LoadMoreDelegate loadMoreDelegate = new LoadMoreDelegate(this);
        loadMoreDelegate.attach(songList);

        // 添加歌曲列表Divider
        int height = getResources().getDimensionPixelSize(R.dimen.divider_height);
        int leftInset = getResources().getDimensionPixelSize(R.dimen.left_inset);
        int color = ContextCompat.getColor(this, R.color.gray_line_color);
        // Dividers are drawn only for SongHolder items, indented by left_inset from the start
        // edge.
        songList.addItemDecoration(new InsetDividerDecoration(
                SongAdapter.SongHolder.class, height, leftInset, color));

        songsAdapter = new SongAdapter();
        songList.setAdapter(songsAdapter);
        songsAdapter.setOnItemClickListener(song -> {
            playMusic(song, false);
        });
        if(getIntent() != null) {
            // id is the list id for getSongs and the group id for playMusic; both extras stay null
            // when there is no intent.
            id = getIntent().getStringExtra("id");
            type = getIntent().getStringExtra("type");
        }


        // First load of page 0, through the overload that passes reset as true.
        loadSongs(type, id, page);
    }


    @Override
    public void onLoadMore() {
        if (!isLoading && hasMoreResult) {
            page++;
            loadSongs(type, id, page, false);
        }
    }

    private void showProgress() {
        // A new dialog is made on each call and kept in progressDialog so hideProgress can dismiss
        // it.
        progressDialog = new MusicProgressDialog();
        progressDialog.show(getSupportFragmentManager(), "Progress");
    }

    private void hideProgress() {
        // A dialog handed to the fragment manager is dismissed whether or not it is resumed yet.
        // dismissAllowingStateLoss still works after the activity state has been saved.
        if (progressDialog != null && progressDialog.getFragmentManager() != null) {
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
    }

    private void setCover(final SongList songList) {
        // Glide decodes the cover URL as a bitmap; Palette then extracts colours on a background
        // task and reports back through the lambda.
        Glide.with(this).asBitmap().load(songList.image).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                Palette.from(resource).generate(palette -> {
                    int defaultColor = ContextCompat.getColor(MusicListActivity.this, R.color.content_scrim_color);
                    // The dark muted swatch is used for the collapsed toolbar, with
                    // content_scrim_color when the image has none.
                    int contentScrimColor = palette.getDarkMutedColor(defaultColor);
                    collapsingToolbar.setContentScrimColor(contentScrimColor);
                    // The status bar scrim is each channel scaled to 80 percent and truncated, for
                    // example rgb(100, 50, 200) becomes rgb(80, 40, 160).
                    int statusBarScrimColor = Color.rgb(
                            Math.max((int) (Color.red(contentScrimColor) * 0.8), 0),
                            Math.max((int) (Color.green(contentScrimColor) * 0.8), 0),
                            Math.max((int) (Color.blue(contentScrimColor) * 0.8), 0)
                    );
                    collapsingToolbar.setStatusBarScrimColor(statusBarScrimColor);
                });
                albumImage.setImageBitmap(resource);
                // The tag records the loaded URL so onResponse can skip reloading the same cover
                // for later pages.
                albumImage.setTag(songList.image);
            }
        });
    }

    private void loadSongs(final String type, final String id, final int page) {
        loadSongs(type, id, page, true);
    }

    private void loadSongs(final String type, String id, final int page, final boolean reset) {
        // Logs only whether a token is present, never its value.
        L.e("token:" + (TextUtils.isEmpty(IFlyHome.INSTANCE.getToken()) ? "none" : "set"));
        L.e("音乐列表 id:" + id + ",page" + page);
        isLoading = true;
        // Only a reset shows the loading view; later pages keep the current list on screen while
        // they load.
        if (reset) {
            stateView.showLoading();
        }
        IFlyHome.INSTANCE.getSongs(id, page, PAGE_LIMIT, new ResponseCallback() {
            @Override
            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                isLoading = false;
                // Undoes the page++ from onLoadMore, so the next scroll asks for the same page
                // again. A failed first page shows the retry view instead.
                if (page == 0) {
                    stateView.showRetry();
                } else {
                    MusicListActivity.this.page--;
                }
                t.printStackTrace();
                Toast.makeText(MusicListActivity.this, "暂时无法正确访问服务，请稍候再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(@NotNull Response<String> response) {
                isLoading = false;
                L.e("音乐列表：" + response.body());
                // The body is parsed with Gson; a null body gives a null songList, which skips
                // both branches below.
                SongList songList = new Gson().fromJson(response.body(), SongList.class);
                if (songList != null) {
                    // Copies the items reference into songs, so both fields name the same list.
                    songList.songs = songList.items;
                }

                // Any parsed page changes the list: an empty first page shows the empty view, an
                // empty later page ends paging. An unparsable body matches neither branch.
                if(songList != null && songList.items != null) {
                    String albumImageTag = albumImage.getTag() != null ? albumImage.getTag().toString() : "";
                    // For example, a tag of a.jpg and a response image of a.jpg skips setCover,
                    // while a different or missing tag loads the cover.
                    if (!TextUtils.equals(albumImageTag, songList.image)) {
                        setCover(songList);
                    }
                    // A reset replaces the adapter's list; otherwise a non-empty page is appended
                    // and an empty one marks the footer as finished.
                    if(reset) {
                        songsAdapter.setSongList(songList);
                    }else{
                        if(songList.items.size() > 0 ) {
                            songsAdapter.appendSongs(songList.items);
                        }else{
                            songsAdapter.loadingFinish(true);
                        }
                    }
                    //表示已经没有更多的数据了
                    if(songsAdapter.getSongList().items.size() < 20){
                        songsAdapter.loadingFinish(true);
                    }

                    // An empty later page while the adapter already shows more than one item stops
                    // paging and tells the user.
                    if(songsAdapter.getItemCount() > 1 && songList.items.size() == 0){
                        //没有更多数据了
                        hasMoreResult = false;
                        Toast.makeText(MusicListActivity.this, R.string.no_more_result, Toast.LENGTH_SHORT).show();
                    }
                    // One adapter item after an empty reset page shows the empty view; any other
                    // result shows the content and refreshes the whole list.
                    if(songsAdapter.getItemCount() == 1 && songList.items.size() == 0 && reset) {
                        //空数据
                        stateView.showEmpty();
                    }else{
                        //存在数据时，正常显示
                        stateView.showContent();
                        songsAdapter.notifyDataSetChanged();
                    }
                }else if(!response.isSuccessful()){
                    // The retry view is shown only when the failed request was for the first page (0).
                    if(page == 0) {
                        stateView.showRetry();
                    } else {
                        // Undoes the page++ from onLoadMore; the first page had none.
                        MusicListActivity.this.page--;
                    }

                    try {
                        // The raw error body goes to MessageHandler; reading it can throw
                        // IOException, which is only printed.
                        MessageHandler.showError(MusicListActivity.this, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 点击某个Item或播放全部
     *
     * @param song 如果没有，则播放全部
     *
     */
    private void playMusic(final Song song, boolean isPlayAll) {
        // Without a connected SPP link, a voice tip plays and no play request is sent.
        if (SppController.get().getState() != SppController.STATE_CONNECT) {
            VoiceTipsUtils.play(this, VoiceTipsUtils.Type.NO_DEVICE);
            return;
        }
        // deviceId 格式：客户端ID.DSN（去掉 _ 和 -）

        String deviceId = "YOUR_CLIENT_ID." + getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString("PRODUCT_DSN", "")
                .replace("_", "")
                .replace("-", "");
        // Playing all sends a null music id, so the request names only the group id.
        String musicId = isPlayAll ? null : song.id;
        L.e("deviceId："+deviceId+",musicId:"+musicId+",groupId:"+id);
        // The dialog is shown before the request, and both callbacks hide it.
        showProgress();
        IFlyHome.INSTANCE.musicControlPlayGroup(deviceId, musicId, id, new ResponseCallback() {
            @Override
            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                hideProgress();
            }

            @Override
            public void onResponse(@NotNull Response<String> response) {
                L.e("播放音乐："+response.body());
                hideProgress();
                if (response.isSuccessful()) {
                    MusicState state = new Gson().fromJson(response.body(), MusicState.class);
                    if (state != null && state.music != null) {
                        // Marks the song the service reports as now playing, found by its id.
                        songsAdapter.updateItemPlayState(state.music.id);
                    }
                    // Only item clicks reach the else branch, and they always pass a song, so
                    // song.name is available there.
                    if (isPlayAll) {
                        Toast.makeText(MusicListActivity.this, R.string.start_playing_all, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MusicListActivity.this, getString(R.string.playing_music, song.name),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        String error = response.errorBody().string();
                        L.e("response error:"+response.code()+" "+error);
                        MessageHandler.showError(MusicListActivity.this, error);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private MusicApi getMusicApi() {
        return CarApp.from(this).createApi(MusicApi.class);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home finishes the activity; the super call still runs afterwards.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listCall != null) {
            listCall.cancel();
        }
        if (stateCall != null) {
            stateCall.cancel();
        }
    }
}
