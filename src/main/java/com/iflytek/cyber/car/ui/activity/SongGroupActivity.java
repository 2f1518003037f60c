/*
 * Lists music song groups. It takes them from the "groups" parcelable extra when present, or
 * fetches them from the server otherwise, and swipe-to-refresh fetches them again. Choosing an
 * item opens CollectionListActivity with the item's id and its type in the "id" and "type" extras
 * that activity reads. The pending request is held in a field so onDestroy can cancel it.
 */
package com.iflytek.cyber.car.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.model.music.SongGroups;
import com.iflytek.cyber.car.net.api.MusicApi;
import com.iflytek.cyber.car.ui.adapter.GroupsAdapter;
import com.iflytek.cyber.car.ui.view.WebViewSwipeRefreshLayout;
import com.iflytek.cyber.car.net.MessageHandler;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SongGroupActivity extends BaseActivity {

    private GroupsAdapter groupsAdapter;
    private WebViewSwipeRefreshLayout refreshLayout;
    private SongGroups groups;
    /**
     * Only the latest request is kept. A refresh overwrites it, so onDestroy cancels just the most
     * recent one.
     */
    private Call<SongGroups> call;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_group);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v->finish());

        if (getIntent() != null) {
            groups = getIntent().getParcelableExtra("groups");
        }

        refreshLayout = findViewById(R.id.refresh_layout);
        // Refresh always goes to the server, even when the groups came in the intent.
        refreshLayout.setOnRefreshListener(this::loadSongGroups);

        RecyclerView groupList = findViewById(R.id.group_list);
        groupsAdapter = new GroupsAdapter();
        groupList.setAdapter(groupsAdapter);
        groupsAdapter.setOnGroupItemClickListener((view, item, type) -> {
            Intent targetIntent = new Intent(SongGroupActivity.this, CollectionListActivity.class);
            targetIntent.putExtra("id", item.id);
            targetIntent.putExtra("type", type);
            startActivity(targetIntent);
        });

        // Groups passed in the intent skip the first network load entirely.
        if (groups == null) {
            loadSongGroups();
        } else {
            groupsAdapter.setGroups(groups);
            groupsAdapter.notifyDataSetChanged();
        }
    }

    private void loadSongGroups() {
        call = getMusicApi().loadSongGroups();
        call.enqueue(new Callback<SongGroups>() {
            @Override
            public void onResponse(Call<SongGroups> call, Response<SongGroups> response) {
                // The refresh spinner is stopped on both success and failure.
                refreshLayout.setRefreshing(false);
                if (response.isSuccessful()) {
                    // A successful response with no body leaves the groups already on screen.
                    if (response.body() != null) {
                        groupsAdapter.setGroups(response.body());
                        groupsAdapter.notifyDataSetChanged();
                    }
                } else {
                    try {
                        // The server's error body text is shown through MessageHandler. An
                        // IOException while reading it is only logged.
                        MessageHandler.showError(SongGroupActivity.this, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<SongGroups> call, Throwable t) {
                refreshLayout.setRefreshing(false);
                t.printStackTrace();
                // Cancelling in onDestroy makes Retrofit report onFailure. Checking isCanceled
                // keeps that from showing an error toast after the activity has closed.
                if (!call.isCanceled()) {
                    Toast.makeText(SongGroupActivity.this, R.string.cannot_visit_server, Toast.LENGTH_SHORT).show();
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
        if (call != null) {
            call.cancel();
        }
    }
}
