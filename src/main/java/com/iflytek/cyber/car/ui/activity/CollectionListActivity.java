/*
 * Shows one song collection, chosen by the "id" and "type" intent extras, as a paged list under a
 * collapsing header. The header's cover and scrim colours come from the collection image. Songs
 * are fetched PAGE_LIMIT at a time. The first page replaces the adapter's list; later pages come
 * through onLoadMore and are appended. The fields page, isLoading and hasMoreResult are shared by
 * the scroll trigger and the network callbacks. Tapping a song or the play-all row asks the server
 * to play on the connected device while a progress dialog shows.
 */
package com.iflytek.cyber.car.ui.activity;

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
import com.iflytek.cyber.car.model.music.MusicRequest;
import com.iflytek.cyber.car.model.music.MusicState;
import com.iflytek.cyber.car.model.music.Song;
import com.iflytek.cyber.car.model.music.SongList;
import com.iflytek.cyber.car.net.api.MusicApi;
import com.iflytek.cyber.car.ui.adapter.LoadMoreDelegate;
import com.iflytek.cyber.car.ui.adapter.SongsAdapter;
import com.iflytek.cyber.car.ui.view.InsetDividerDecoration;
import com.iflytek.cyber.car.ui.view.MusicProgressDialog;
import com.iflytek.cyber.car.impl.auth.DeviceId;
import com.iflytek.cyber.car.util.L;
import com.iflytek.cyber.car.net.MessageHandler;
import com.iflytek.cyber.car.util.ScreenUtils;
import com.iflytek.cyber.car.util.VoiceTipsUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CollectionListActivity extends BaseActivity implements LoadMoreDelegate.LoadMoreSubject {

    /**
     * Number of songs asked for per request. If the adapter's whole list is still shorter than
     * this after a response, the load-more footer is finished.
     */
    public static final int PAGE_LIMIT = 20;

    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView cover;
    /**
     * Last header state seen by the offset listener, so the title changes only when the header
     * flips between collapsed and expanded, not on every offset callback.
     */
    private boolean isExpanded;
    private SongsAdapter songsAdapter;
    private StateView stateView;
    private String id;
    private String type;
    /**
     * Both pending calls are kept in fields so onDestroy can cancel them.
     */
    private Call<SongList> listCall;
    private Call<MusicState> stateCall;
    /**
     * One-based number of the last page requested. onLoadMore increments it before requesting, and
     * the failure paths decrement it so the same page is asked for again.
     */
    private int page = 1;
    /**
     * True while a list request is in flight. onLoadMore checks it so continued scrolling cannot
     * start a second request for the next page.
     */
    private boolean isLoading = false;
    /**
     * Cleared when a response has no songs while the adapter reports more than one item. After
     * that, onLoadMore does nothing.
     */
    private boolean hasMoreResult = true;
    private MusicProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_collection_list);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        cover = findViewById(R.id.song_list_album);

        final AppBarLayout layout = findViewById(R.id.app_bar);
        layout.addOnOffsetChangedListener((appBarLayout, offset) -> {
            // The offset goes negative as the header scrolls up. Reaching the total scroll range
            // means fully collapsed: with a range of 300, an offset of -300 shows the collection
            // name and adds a 4dp shadow.
            if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
                if (isExpanded) {
                    isExpanded = false;
                    // The adapter has no list before the first page arrives, so collapsing that
                    // early leaves the title empty.
                    if (songsAdapter.getSongList() != null) {
                        collapsingToolbar.setTitle(songsAdapter.getSongList().name);
                        ViewCompat.setElevation(layout, ScreenUtils.dpToPx(4));
                    }
                }
            } else {
                // Any partly expanded position removes the shadow. Crossing back from collapsed
                // also clears the title, so the name appears only while collapsed.
                ViewCompat.setElevation(layout, 0);
                if (!isExpanded) {
                    isExpanded = true;
                    collapsingToolbar.setTitle("");
                }
            }
        });

        FrameLayout playAllContent = findViewById(R.id.play_all_content);
        playAllContent.setOnClickListener(v -> {
            // Null song with playAll true builds a request with no song id, which asks for the
            // whole collection.
            playMusic(null, true);
        });

        RecyclerView songList = findViewById(R.id.song_list);
        stateView = StateView.inject(songList);
        stateView.setEmptyResource(R.layout.view_empty);
        stateView.setRetryResource(R.layout.view_retry);
        stateView.setLoadingResource(R.layout.view_loading);
        // Retry starts again from the first page and shows the full-screen loading view.
        stateView.setOnRetryClickListener(() -> {
            page = 1;
            loadSongs(type, id, 1, true);
        });

        // The delegate gets this activity as its LoadMoreSubject, whose onLoadMore fetches the
        // next page.
        LoadMoreDelegate loadMoreDelegate = new LoadMoreDelegate(this);
        loadMoreDelegate.attach(songList);

        songList.addItemDecoration(new InsetDividerDecoration(SongsAdapter.SongHolder.class,
                getResources().getDimensionPixelSize(R.dimen.divider_height),
                getResources().getDimensionPixelSize(R.dimen.left_inset),
                ContextCompat.getColor(this, R.color.gray_line_color)));
        songsAdapter = new SongsAdapter();
        songList.setAdapter(songsAdapter);
        songsAdapter.setOnItemClickListener(item -> {
            playMusic(item, false);
        });
        // The extras are stored in fields because onLoadMore, retry and playMusic reuse them after
        // this first load.
        if (getIntent() != null) {
            id = getIntent().getStringExtra("id");
            type = getIntent().getStringExtra("type");
        }

        loadSongs(type, id, 1);
    }

    @Override
    public void onLoadMore() {
        // With page at 2 and a request running, extra scroll events are ignored until isLoading
        // clears, so page 3 is asked for only once.
        if (!isLoading && hasMoreResult) {
            page++;
            loadSongs(type, id, page, false);
        }
    }

    private void showProgress() {
        progressDialog = new MusicProgressDialog();
        progressDialog.show(getSupportFragmentManager(), "Progress");
    }

    private void hideProgress() {
        // dismissAllowingStateLoss avoids the exception a plain dismiss throws if the response
        // arrives after state was saved. Clearing the field makes a second call do nothing.
        if (progressDialog != null && getSupportFragmentManager() != null) {
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
    }

    /**
     * Loads the collection image as a bitmap and derives both toolbar scrims from its colours. It
     * also tags the cover view with the image URL so loadSongs does not reload the same image for
     * later pages.
     */
    private void setCover(SongList songList) {
        Glide.with(this)
                .asBitmap()
                .load(songList.image)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource,
                                                @Nullable Transition<? super Bitmap> transition) {
                        Palette.from(resource).generate(palette -> {
                            // Falls back to content_scrim_color when the palette finds no dark
                            // muted swatch.
                            int c = palette.getDarkMutedColor(ContextCompat.getColor(
                                    CollectionListActivity.this, R.color.content_scrim_color));
                            collapsingToolbar.setContentScrimColor(c);

                            // The status-bar scrim keeps 80% of each channel: rgb(100, 50, 20)
                            // becomes rgb(80, 40, 16), slightly darker than the toolbar.
                            int cl = Color.rgb(
                                    Math.max((int) (Color.red(c) * 0.8), 0),
                                    Math.max((int) (Color.green(c) * 0.8), 0),
                                    Math.max((int) (Color.blue(c) * 0.8), 0));
                            collapsingToolbar.setStatusBarScrimColor(cl);
                        });
                        cover.setImageBitmap(resource);
                        cover.setTag(songList.image);
                    }
                });
    }

    /**
     * Always shows the full-screen loading view; used for the first page.
     */
    private void loadSongs(String type, String id, int page) {
        loadSongs(type, id, page, true);
    }

    /**
     * showLoading also acts as the first-page flag. True replaces the adapter's list; false
     * appends a later page to it.
     */
    private void loadSongs(String type, String id, int page, boolean showLoading) {
        // Set before enqueueing so onLoadMore cannot fire a duplicate request while this one runs.
        isLoading = true;
        if (showLoading) {
            stateView.showLoading();
        }
        listCall = getMusicApi().getSongs(type, id, page, PAGE_LIMIT);
        listCall.enqueue(new Callback<SongList>() {
            @Override
            public void onResponse(Call<SongList> call, Response<SongList> response) {
                isLoading = false;
                SongList songList = response.body();
                L.e("音乐列表：" + (new Gson()).toJson(songList));
                if (songList != null) {
                    // The tag holds the URL of the image now shown, or an empty string before any
                    // has loaded, so the cover is fetched only when the collection image changes.
                    String cover = CollectionListActivity.this.cover.getTag() != null ? CollectionListActivity.this.cover.getTag().toString() : "";
                    if (!TextUtils.equals(cover, songList.image)) {
                        setCover(songList);
                    }
                    if (showLoading) {
                        songsAdapter.setSongList(songList);
                    } else {
                        // An empty later page finishes the footer instead of appending nothing.
                        if (songList.songs.size() > 0) {
                            songsAdapter.appendSongs(songList.songs);
                        } else {
                            songsAdapter.loadingFinish(true);
                        }
                    }
                    // A first page of 12 songs is under PAGE_LIMIT of 20, so the footer finishes
                    // at once. A full page of 20 keeps it open for another request.
                    if (songsAdapter.getSongList().songs.size() < CollectionListActivity.PAGE_LIMIT) {
                        songsAdapter.loadingFinish(true);
                    }
                    // An empty response while the adapter holds more than one item means the end
                    // was reached. Further loading stops and a toast says so.
                    if (songsAdapter.getItemCount() > 1 && songList.songs.size() == 0) {
                        hasMoreResult = false;
                        Toast.makeText(CollectionListActivity.this, R.string.no_more_result, Toast.LENGTH_SHORT).show();
                    }
                    // The empty view is shown only when a first-page load returns no songs and the
                    // adapter is left with a single item. Every other case shows the list.
                    if (songsAdapter.getItemCount() == 1 && songList.songs.size() == 0 && showLoading) {
                        stateView.showEmpty();
                    } else {
                        stateView.showContent();
                        songsAdapter.notifyDataSetChanged();
                    }
                } else if (!response.isSuccessful()) {
                    // Only a failed first page swaps the list for the retry view. A failed later
                    // page keeps the songs already shown.
                    if (page == 1) {
                        stateView.showRetry();
                    }
                    // The field is decremented, not the page parameter, undoing onLoadMore's
                    // increment so the next scroll asks for the same page.
                    CollectionListActivity.this.page--;
                    try {
                        // The server's error body text is shown through MessageHandler. An
                        // IOException while reading it is only logged.
                        MessageHandler.showError(CollectionListActivity.this, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<SongList> call, Throwable t) {
                // A failed call is rolled back the same way as an unsuccessful response, but shows
                // a fixed message instead of the server's.
                isLoading = false;
                if (page == 1) {
                    stateView.showRetry();
                }
                CollectionListActivity.this.page--;
                t.printStackTrace();
                Toast.makeText(CollectionListActivity.this, "暂时无法正确访问服务，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void playMusic(Song item, boolean playAll) {
        // Without a connected device nothing is sent to the server; a voice tip plays instead.
        if (SppController.get().getState() != SppController.STATE_CONNECT) {
            VoiceTipsUtils.play(this, VoiceTipsUtils.Type.NO_DEVICE);
            return;
        }
        String deviceId = DeviceId.get(this);

        // item is read only for a single-song request, which comes from a row click; play-all
        // sends a null song id.
        MusicRequest body = playAll ? new MusicRequest(deviceId, null, id) : new MusicRequest(deviceId, item.id, id);

        showProgress();
        stateCall = getMusicApi().playGroupMusic(body);
        stateCall.enqueue(new Callback<MusicState>() {
            @Override
            public void onResponse(Call<MusicState> call, Response<MusicState> response) {
                // The dialog is dismissed first on every outcome so it never outlives the request.
                hideProgress();
                if (response.isSuccessful()) {
                    MusicState music = response.body();
                    if (music != null && music.music != null) {
                        // The reply names the song that started playing; for play-all, that reply
                        // is what tells the adapter which row to mark.
                        songsAdapter.updateItemPlayState(music.music.id);
                    }
                    if (playAll) {
                        Toast.makeText(CollectionListActivity.this, R.string.start_playing_all,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CollectionListActivity.this,
                                getString(R.string.playing_music, item.name),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        MessageHandler.showError(CollectionListActivity.this, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<MusicState> call, Throwable t) {
                hideProgress();
                t.printStackTrace();
            }
        });
    }

    private MusicApi getMusicApi() {
        return CarApp.from(this).createApi(MusicApi.class);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the activity; super still handles the item afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any list or play request still in flight when the activity is destroyed.
        if (listCall != null) {
            listCall.cancel();
        }
        if (stateCall != null) {
            stateCall.cancel();
        }
    }
}
