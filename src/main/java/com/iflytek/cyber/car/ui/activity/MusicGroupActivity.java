/*
 * Shows music groups in a RecyclerView, taken from a SongGroups parcelable passed as the "groups"
 * extra or, when that is missing, fetched from the music SDK for the connected device.
 * Pull-to-refresh always refetches. Tapping a group opens MusicListActivity with the song's id and
 * the type reported by the adapter.
 */
package com.iflytek.cyber.car.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.device.bluetooth.HeadsetChecker;
import com.iflytek.cyber.car.model.music.SongGroups;
import com.iflytek.cyber.car.net.MessageHandler;
import com.iflytek.cyber.car.net.api.MusicApi;
import com.iflytek.cyber.car.ui.adapter.GroupAdapter;
import com.iflytek.cyber.car.ui.view.WebViewSwipeRefreshLayout;
import com.iflytek.cyber.car.util.logger.L;
import com.iflytek.home.sdk.IFlyHome;
import com.iflytek.home.sdk.callback.ResponseCallback;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

public class MusicGroupActivity extends BaseActivity {

    private WebViewSwipeRefreshLayout refreshLayout;
    private GroupAdapter groupsAdapter;
    private Call<SongGroups> call;
    private SongGroups groups;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_group);
        L.e("打开音乐馆界面");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        if (getIntent() != null) {
            // getParcelableExtra returns null when the extra is missing, and that null triggers
            // the network load below.
            groups = getIntent().getParcelableExtra("groups");
        }

        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this::loadSongGroups);

        RecyclerView groupList = findViewById(R.id.group_list);
        groupsAdapter = new GroupAdapter();
        groupList.setAdapter(groupsAdapter);
        groupsAdapter.setOnGroupItemClickListener((view, song, type) -> {
            Intent intent = new Intent(MusicGroupActivity.this, MusicListActivity.class);
            intent.putExtra("id", song.id);
            intent.putExtra("type", type);
            startActivity(intent);
        });

        if (groups == null) {
            loadSongGroups();
        } else {
            groupsAdapter.setGroups(groups);
            groupsAdapter.notifyDataSetChanged();
        }
    }

    private void loadSongGroups() {
        // With no connected device nothing is requested, and the refresh spinner is stopped so it
        // does not keep spinning.
        if (HeadsetChecker.get().connectDevice == null) {
            refreshLayout.setRefreshing(false);
            return;
        }
        String productId = "YOUR_PRODUCT_ID";
        String dsn = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString("PRODUCT_DSN", "");
        // The device id is the product id, a dot, then the stored PRODUCT_DSN with every
        // underscore and hyphen removed; "ab_c-d" becomes "abcd". A missing DSN leaves just the
        // product id and the dot.
        String deviceId = productId + "." + dsn.replace("_", "").replace("-", "");
        L.e("deviceId：" + deviceId);
        IFlyHome.INSTANCE.getMusicGroups(deviceId, new ResponseCallback() {
            @Override
            public void onResponse(@NotNull Response<String> response) {
                // The spinner stops first, for both success and error responses.
                refreshLayout.setRefreshing(false);
                L.e("音乐馆：" + response.body());
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Gson parses the body into SongGroups, which replaces the adapter's data;
                        // a null body leaves the current list in place.
                        SongGroups groups = new Gson().fromJson(response.body(), SongGroups.class);
                        groupsAdapter.setGroups(groups);
                        groupsAdapter.notifyDataSetChanged();
                    }
                } else {
                    try {
                        // The error body text goes to MessageHandler for display; an IOException
                        // while reading it is only printed.
                        MessageHandler.showError(MusicGroupActivity.this, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                L.e("打开音乐馆界面3");
                refreshLayout.setRefreshing(false);
                t.printStackTrace();
                // Cancelled calls fail quietly; any other failure shows a cannot-reach-server
                // toast.
                if (!call.isCanceled()) {
                    Toast.makeText(MusicGroupActivity.this, R.string.cannot_visit_server, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private MusicApi getMusicApi() {
        return CarApp.from(this).createApi(MusicApi.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the call held in this field if one is set, so it stops once the screen is
        // destroyed.
        if (call != null) {
            call.cancel();
        }
    }
}
