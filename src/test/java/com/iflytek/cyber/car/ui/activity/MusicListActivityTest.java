/*
 * Checks MusicListActivity's paging and its empty and error states against playlists the server
 * holds under fixed ids. open builds the screen for a playlist id, shown and state read the
 * overlay that sits beside the list in the same parent, and songPages counts the song-page
 * requests the server received. The paging test loads a first page of 20 plus the footer, then
 * scrolls to fetch the last 3 songs. A further scroll must end the list with a toast and hide the
 * footer's loading view, and scrolling after that must send no more requests.
 */
package com.iflytek.cyber.car.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.cyber.car.MusicRun;
import com.iflytek.cyber.car.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** The rules MusicListActivity's paging rests on: pages of 20, the end of a list, an empty or missing list. */
@RunWith(RobolectricTestRunner.class)
public class MusicListActivityTest extends MusicRun {

    private MusicListActivity open(String id) {
        Intent intent = new Intent(app, MusicListActivity.class).putExtra("id", id).putExtra("type", "playlist");
        return Robolectric.buildActivity(MusicListActivity.class, intent).setup().get();
    }

    /** The StateView layout shown over the list, or null while the list itself shows. */
    private static ViewGroup shown(RecyclerView list) {
        // The overlay is the parent's second child; the loop stops at once when the overlay is
        // hidden, so null means the list itself is showing.
        ViewGroup stateView = (ViewGroup) ((ViewGroup) list.getParent()).getChildAt(1);
        for (int i = 0; stateView.getVisibility() == View.VISIBLE && i < stateView.getChildCount(); i++) {
            if (stateView.getChildAt(i).getVisibility() == View.VISIBLE) {
                return (ViewGroup) stateView.getChildAt(i);
            }
        }
        return null;
    }

    private static String state(RecyclerView list) {
        ViewGroup shown = shown(list);
        // The message is the last child of the visible state layout.
        return shown == null ? null : ((TextView) shown.getChildAt(shown.getChildCount() - 1)).getText().toString();
    }

    private long songPages() {
        // Used only as a before-and-after count, so its absolute value does not matter.
        return server.requests().stream().filter(r -> r.startsWith("GET /iflyhome/music/groups/pl003/songs")).count();
    }

    /** Scrolls the list, laid out 600 px high, to its last row. */
    private void scrollToEnd(RecyclerView list) {
        // Lays out at 1080 by 600 so rows exist, scrolls to the last adapter position, then lays
        // out a second time so the rows at the end get bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
    }

    @Test
    public void aLongListLoadsPageByPageUntilAnEmptyPageEndsIt() throws Exception {
        MusicListActivity screen = open("pl003");   // 23 songs
        RecyclerView list = screen.findViewById(R.id.song_list);
        // 21 is the first page's 20 songs plus the footer.
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        assertEquals(null, state(list));
        scrollToEnd(list);
        // 24 is all 23 songs plus the footer, so the second page brought 3.
        waitFor(() -> list.getAdapter().getItemCount() == 24);
        // Row 20 is the first song of the second page.
        assertEquals("下一个路口", ((TextView) row(list, 20).findViewById(R.id.song_title)).getText().toString());

        scrollToEnd(list);
        // A further scroll asks for the next page, and the empty reply ends the list with this
        // toast.
        waitFor(() -> "没有更多结果了".equals(ShadowToast.getTextOfLatestToast()));
        // Row 23 is the footer, whose loading view is hidden once the end is reached.
        assertEquals(View.GONE, row(list, 23).findViewById(R.id.loading_container).getVisibility());
        long asked = songPages();
        scrollToEnd(list);
        // A real sleep and then idle give any request a stray scroll might start time to reach the
        // server; the count must stay the same.
        Thread.sleep(200);
        idle();
        assertEquals(asked, songPages());
    }

    @Test
    public void anEmptyListShowsTheEmptyView() throws Exception {
        RecyclerView list = open("pl004").findViewById(R.id.song_list);
        // Waits until the overlay shows the empty-list message.
        waitFor(() -> "暂无歌曲".equals(state(list)));
    }

    @Test
    public void aListTheServerDoesNotKnowOffersRetry() throws Exception {
        RecyclerView list = open("pl999").findViewById(R.id.song_list);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast carries the server's error text along with the id.
        assertEquals("歌单不存在: pl999", ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.music_retry), state(list));

        // Reset so the wait below sees only the toast from the retry.
        ShadowToast.reset();
        // Clicking the visible retry layout asks for the list again.
        shown(list).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("歌单不存在: pl999", ShadowToast.getTextOfLatestToast());   // the same first page asked again
        assertEquals(app.getString(R.string.music_retry), state(list));
    }
}
