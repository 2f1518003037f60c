/*
 * A Robolectric test that walks from the song-group screen to a collection list over the music API
 * as a connected user, and checks that songs play one at a time or all together. Rows are read
 * through MusicRun's row helper, and waitFor polls until asynchronous loads or toasts arrive.
 * Clicks on the first screen are checked through the intent they start, and that intent then
 * builds the second screen.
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
import static org.robolectric.Shadows.shadowOf;

/** The older screens SongGroupActivity -> CollectionListActivity over MusicApi, as a user logged in to the server. */
@RunWith(RobolectricTestRunner.class)
public class SongGroupActivityTest extends MusicRun {

    /**
     * Reads the text of the TextView with the given id inside a row; it throws if that view is not
     * a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void groupsOpenASongListWhoseSongsPlayOneOrAll() throws Exception {
        // The box is connected before the group screen is created.
        connectBox();
        SongGroupActivity groups = Robolectric.buildActivity(SongGroupActivity.class).setup().get();
        RecyclerView groupList = groups.findViewById(R.id.group_list);
        // Four adapter items: the banner row at position 0 followed by three groups.
        waitFor(() -> groupList.getAdapter().getItemCount() == 4);   // the search banner row and 3 groups
        // The banner row holds its own nested RecyclerView, and its item at position 1 is checked.
        RecyclerView banners = row(groupList, 0).findViewById(R.id.banner_list);
        assertEquals("新歌榜", text(row(banners, 1), R.id.album_title));
        View recommended = row(groupList, 1);
        assertEquals("推荐歌单", text(recommended, R.id.category_title));
        // Tapping the second album of the recommended row must start the collection list for
        // playlist "pl002". The intent carries that id and type as extras.
        row(recommended.findViewById(R.id.album_list), 1).performClick();

        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(CollectionListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("pl002", open.getStringExtra("id"));
        assertEquals("playlist", open.getStringExtra("type"));
        CollectionListActivity songs = Robolectric.buildActivity(CollectionListActivity.class, open).setup().get();
        RecyclerView songList = songs.findViewById(R.id.song_list);
        // Five items: four songs and a footer. The song expected at position 1 is then played.
        waitFor(() -> songList.getAdapter().getItemCount() == 5);   // 4 songs and the footer
        assertEquals("星河", text(row(songList, 1), R.id.song_title));

        row(songList, 1).findViewById(R.id.song_content).performClick();
        waitFor(() -> "正在播放：星河".equals(ShadowToast.getTextOfLatestToast()));
        // After the play toast, the playing icon must show on the tapped row.
        assertEquals(View.VISIBLE, row(songList, 1).findViewById(R.id.iv_icon_playing).getVisibility());

        songs.findViewById(R.id.play_all_content).performClick();
        waitFor(() -> "开始播放全部歌曲".equals(ShadowToast.getTextOfLatestToast()));
        // Playing all moves the playing icon to row 0.
        assertEquals(View.VISIBLE, row(songList, 0).findViewById(R.id.iv_icon_playing).getVisibility());
    }
}
