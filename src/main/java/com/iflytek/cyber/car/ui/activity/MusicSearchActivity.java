/*
 * Searches music by keyword through IFlyHome, pages the results into the song list the adapter
 * shows, and starts playback of a tapped song. Debounced text changes and the Enter key both run
 * search from the first page, and onLoadMore asks for the next page through searchMusic. page,
 * isLoading, hasMoreResult and the songs list are state shared by these paths. Each callback
 * captures the page and keyword it asked for and ignores its result if either has changed since.
 * Emptying the box clears the results and hides the list.
 */
package com.iflytek.cyber.car.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.device.phone.KeyboardUtils;
import com.iflytek.cyber.car.model.music.MusicSearchResponse;
import com.iflytek.cyber.car.model.music.Song;
import com.iflytek.cyber.car.net.MessageHandler;
import com.iflytek.cyber.car.net.api.MusicApi;
import com.iflytek.cyber.car.ui.adapter.LoadMoreDelegate;
import com.iflytek.cyber.car.ui.adapter.MusicSearchAdapter;
import com.iflytek.cyber.car.util.logger.L;
import com.iflytek.home.sdk.IFlyHome;
import com.iflytek.home.sdk.callback.ResponseCallback;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.rich.gson.Gson;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

public class MusicSearchActivity extends BaseActivity implements LoadMoreDelegate.LoadMoreSubject {
    /**
     * Results per page; a page with fewer than this many marks the list as finished.
     */
    private static final int LIMIT = 20;
    /**
     * Pages are counted from 1, and only this page shows the spinner and clears the old results.
     */
    private static final int MIN_PAGE = 1;
    private Call<List<Song>> serviceCall;
    private ImageButton ivClear;
    private EditText edtSearch;
    private ProgressBar loadingBar;
    private RecyclerView searchList;
    private LoadMoreDelegate loadMoreDelegate;
    private MusicSearchAdapter searchAdapter;
    /**
     * The list given to the adapter; the activity clears it and appends to it, then notifies the
     * adapter.
     */
    private List<Song> songs = new ArrayList<>();

    private int page = MIN_PAGE;
    private boolean isLoading = false;
    private boolean hasMoreResult = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_search);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });
        searchList = findViewById(R.id.search_list);
        loadingBar = findViewById(R.id.progressBar);
        ivClear = findViewById(R.id.clear_btn);
        edtSearch = findViewById(R.id.search_edit);
        ivClear.setOnClickListener(v -> {
            edtSearch.setText(null);
        });
        setupSearch();
        setupSearchList();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupSearchList() {
        // The delegate and adapter are created only once, even if this method runs again.
        if (loadMoreDelegate == null) {
            loadMoreDelegate = new LoadMoreDelegate(this);
        }
        if (searchAdapter == null) {
            searchAdapter = new MusicSearchAdapter(songs);
        }
        loadMoreDelegate.attach(searchList);
        searchList.setAdapter(searchAdapter);
        searchAdapter.setOnItemClickListener(this::playMusic);
        // Touching the list closes the keyboard; returning false lets the list still scroll.
        searchList.setOnTouchListener((v, event) -> {
            KeyboardUtils.closeKeyboard(edtSearch);
            return false;
        });
    }

    @Override
    public void onLoadMore() {
        // The next page is requested only when the box has text, no page is loading and the last
        // page was not empty.
        if (!isLoading && !TextUtils.isEmpty(edtSearch.getText()) && hasMoreResult) {
            page++;
            searchMusic(edtSearch.getText().toString());
        }
    }

    private void setupSearch() {
        edtSearch.setOnKeyListener((v, keyCode, event) -> {
            // Returning true for every event except ACTION_DOWN consumes key-up events, so Enter
            // and Back act once, on the down event.
            if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
            // Enter searches from the first page.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (!TextUtils.isEmpty(edtSearch.getText())) {
                    ivClear.setVisibility(View.VISIBLE);
                    page = MIN_PAGE;
                    search(edtSearch.getText().toString());
                }
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
            }
            return false;
        });
        // The subscription is disposed when the activity reaches STOP.
        RxTextView.textChanges(edtSearch)
                .compose(bindUntilEvent(ActivityEvent.STOP))
                .map(input -> {
                    searchList.stopScroll();
                    if (TextUtils.isEmpty(input)) {
                        ivClear.setVisibility(View.GONE);
                        searchList.setVisibility(View.GONE);
                        songs.clear();
                        searchAdapter.notifyDataSetChanged();
                        KeyboardUtils.openKeyboard(edtSearch);
                    } else {
                        page = MIN_PAGE;
                        ivClear.setVisibility(View.VISIBLE);
                        searchAdapter.loadingFinish(false);
                    }
                    return input;
                })
                .debounce(400, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .filter(input -> !TextUtils.isEmpty(input.toString().trim()))
                .switchMap(charSequence -> {
                    if (!TextUtils.isEmpty(charSequence)) {
                        // Each new search scrolls back to the top before the request is made.
                        searchList.scrollToPosition(0);
                        search(charSequence.toString());
                    }
                    return Observable.just(charSequence);
                })
                .subscribe();
    }

    private void searchMusic(String keyword){
        // Only the load-more path sets isLoading; searches from typing or Enter do not set it.
        isLoading = true;
        search(keyword);
    }

    private void search(String keyword) {
        if (page == MIN_PAGE) {
            loadingBar.setVisibility(View.VISIBLE);
        }

        // The device id is the prefix followed by the stored PRODUCT_DSN with underscores and
        // hyphens removed, as in playMusic.
        String deviceId = "YOUR_CLIENT_ID." + getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString("PRODUCT_DSN", "")
                .replace("_", "")
                .replace("-", "");

        // The captured page is compared with the current page in both callbacks to detect stale
        // results.
        final int requestPage = page;
        IFlyHome.INSTANCE.searchMusic(deviceId, keyword, page, LIMIT, new ResponseCallback() {
            @Override
            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                if (requestPage != page || !keyword.equals(edtSearch.getText().toString())) return;
                isLoading = false;
                loadingBar.setVisibility(View.GONE);
                // A failed later page steps back, so the next scroll asks for that page again.
                if (page > MIN_PAGE) page--;
                t.printStackTrace();
                Toast.makeText(MusicSearchActivity.this, R.string.cannot_visit_server, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(@NotNull Response<String> response) {
                // A response for an older page or keyword is dropped.
                if (requestPage != page || !keyword.equals(edtSearch.getText().toString())) return;
                L.e("response:" + response.body());
                isLoading = false;
                loadingBar.setVisibility(View.GONE);
                searchList.setVisibility(View.VISIBLE);
                // A first-page response clears the old results before anything is added, even when
                // the response is an error.
                if (page == MIN_PAGE) {
                    songs.clear();
                    searchAdapter.notifyDataSetChanged();
                }
                if (response.isSuccessful()) {
                    MusicSearchResponse musicSearchResponse = new Gson().fromJson(response.body(), MusicSearchResponse.class);
                    if (musicSearchResponse.getResults() != null && musicSearchResponse.getResults().size() > 0) {
                        hasMoreResult = true;
                        // For example, 12 results, which is fewer than 20, finish the footer but
                        // are still added.
                        if (musicSearchResponse.getResults().size() < LIMIT) {
                            // 加载完成，底部显示无更多数据
                            searchAdapter.loadingFinish(true);
                        }
                        songs.addAll(Song.getFromSearch(musicSearchResponse.getResults()));
                        L.e("songs.size:" + songs.size());
                        searchAdapter.notifyDataSetChanged();
                    } else {
                        // 刷新并滑动到底部显示“没有更多结果”
                        hasMoreResult = false;
                        searchAdapter.loadingFinish(true);
                        Toast.makeText(MusicSearchActivity.this, R.string.no_more_result, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A server error steps the page back, the same as a failed request.
                    page--;
                    try {
                        MessageHandler.showError(MusicSearchActivity.this, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 播放歌曲
     */
    private void playMusic(final Song song) {

        // deviceId 格式：客户端ID.DSN（去掉 _ 和 -）
        String deviceId = "YOUR_CLIENT_ID." + getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString("PRODUCT_DSN", "")
                .replace("_", "")
                .replace("-", "");

        // Plays the tapped song by its id and source; no progress dialog is shown for this
        // request.
        IFlyHome.INSTANCE.musicControlPlay(deviceId, song.id, song.source, new ResponseCallback() {
            @Override
            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                t.printStackTrace();
                Toast.makeText(MusicSearchActivity.this, R.string.cannot_visit_server, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(@NotNull Response<String> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(MusicSearchActivity.this, getString(R.string.playing_music, song.name), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        MessageHandler.showError(MusicSearchActivity.this, response.errorBody().string());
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
}
