/*
 * Follows the music tab's more link through the group list to one group's song list, and checks
 * the play requests that come from it. It uses MusicRun's activity, server and helpers
 * openMusicTab, connectBox, row, waitFor and idle. Each following screen is built by hand from the
 * intent the previous one started, because Robolectric records started activities without
 * launching them. On the songs screen, a greyed-out song must send no play-group request, playing
 * one song or all songs must report in a toast and move the playing icon, and a playlist with
 * nothing playable must show the server's refusal.
 */
package com.iflytek.cyber.car.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.iflytek.cyber.car.MusicRun;
import com.iflytek.cyber.car.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The music tab's "more" link -> MusicGroupActivity -> a group's MusicListActivity -> play one or all. */
@RunWith(RobolectricTestRunner.class)
public class MusicGroupActivityTest extends MusicRun {

    /**
     * Reads the text of the TextView with the given id inside a list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aGroupOpensItsSongsWhichPlayOneOrAll() throws Exception {
        openMusicTab();
        connectBox();
        activity.findViewById(R.id.tv_more_collection).performClick();
        // The more link's intent is taken from the recorder and used to build the group screen as
        // if it had been launched.
        MusicGroupActivity groups = Robolectric.buildActivity(MusicGroupActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView groupList = groups.findViewById(R.id.group_list);
        waitFor(() -> groupList.getAdapter().getItemCount() == 4);   // the search banner row and 3 groups
        RecyclerView banners = row(groupList, 0).findViewById(R.id.banner_list);
        // Position 1 of the banner row's own inner list is checked by its title.
        assertEquals("新歌榜", text(row(banners, 1), R.id.album_title));
        // Row 3 is the third group, counted after the banner row at 0.
        View ranks = row(groupList, 3);
        assertEquals("排行榜", text(ranks, R.id.category_title));
        RecyclerView albums = ranks.findViewById(R.id.album_list);
        row(albums, 0).performClick();

        Intent open = shadowOf(app).getNextStartedActivity();
        // The tapped album hands its id and its type to MusicListActivity as string extras.
        assertEquals("rk001", open.getStringExtra("id"));
        assertEquals("rank", open.getStringExtra("type"));
        MusicListActivity songs = Robolectric.buildActivity(MusicListActivity.class, open).setup().get();
        RecyclerView songList = songs.findViewById(R.id.song_list);
        waitFor(() -> songList.getAdapter().getItemCount() == 7);   // 6 songs and the footer
        View unavailable = row(songList, 3);
        assertEquals("山那边", text(unavailable, R.id.song_title));
        // A song that cannot be played is drawn in gray_400.
        assertEquals(songs.getColor(R.color.gray_400), ((TextView) unavailable.findViewById(R.id.song_title)).getCurrentTextColor());
        unavailable.findViewById(R.id.song_content).performClick();
        idle();
        // Requests are recorded as method-plus-path strings, so this proves that exact path was
        // never posted.
        assertFalse(server.requests().contains("POST /iflyhome/music_control/play_group"));

        row(songList, 1).findViewById(R.id.song_content).performClick();
        // Tapping one song toasts its title and shows the playing icon on that row.
        waitFor(() -> "正在播放：Rainy Highway".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, row(songList, 1).findViewById(R.id.iv_icon_playing).getVisibility());

        songs.findViewById(R.id.play_all_content).performClick();
        waitFor(() -> "开始播放全部歌曲".equals(ShadowToast.getTextOfLatestToast()));
        // After play all, the icon moves to the first row and leaves row 1.
        assertEquals(View.VISIBLE, row(songList, 0).findViewById(R.id.iv_icon_playing).getVisibility());
        assertFalse(row(songList, 1).findViewById(R.id.iv_icon_playing).getVisibility() == View.VISIBLE);

        // a group with no song that can be played: the server's refusal reaches the toast
        MusicListActivity refused = Robolectric.buildActivity(MusicListActivity.class,
                new Intent(app, MusicListActivity.class).putExtra("id", "pl005").putExtra("type", "playlist")).setup().get();
        RecyclerView refusedList = refused.findViewById(R.id.song_list);
        // Waits for the list to finish loading before play all is tapped.
        waitFor(() -> refusedList.getAdapter().getItemCount() == 2);
        refused.findViewById(R.id.play_all_content).performClick();
        waitFor(() -> "没有可以播放的歌曲".equals(ShadowToast.getTextOfLatestToast()));
    }
}
