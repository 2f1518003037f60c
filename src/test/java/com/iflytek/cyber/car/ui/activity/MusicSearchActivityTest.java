/*
 * Checks the search box of MusicSearchActivity: typed text is searched only after a pause, while
 * the enter key searches at once. searches counts the server's search requests and name reads a
 * result row's title. The first test moves the clock with advance to show the search waits 400 ms
 * after the last change, then plays a result and waits for the device to fetch its audio. The
 * second test never moves the clock, so only the enter key can have caused its single request.
 */
package com.iflytek.cyber.car.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.cyber.car.MusicRun;
import com.iflytek.cyber.car.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** MusicSearchActivity (opened by the search box of the group list's banner row, no extras). */
@RunWith(RobolectricTestRunner.class)
public class MusicSearchActivityTest extends MusicRun {

    private long searches() {
        // Compares the whole request line, so a search sent under another path or method is not
        // counted.
        return server.requests().stream().filter(r -> r.equals("GET /iflyhome/music/search")).count();
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.music_name)).getText().toString();
    }

    @Test
    public void typingSearchesAfterAPauseShowsEveryResultAndATapPlaysIt() throws Exception {
        MusicSearchActivity screen = Robolectric.buildActivity(MusicSearchActivity.class).setup().get();
        EditText edit = screen.findViewById(R.id.search_edit);
        RecyclerView list = screen.findViewById(R.id.search_list);
        edit.setText("林");
        // 200 ms after the first character, the second edit starts the wait over.
        advance(200);
        edit.setText("林间");
        // 399 ms after the last edit, one short of the pause.
        advance(399);
        assertEquals(0, searches());                // still typing
        // At the 400th millisecond the search fires, and only once, showing the first edit's wait
        // was dropped.
        advance(1);
        waitFor(() -> list.getAdapter().getItemCount() == 5);   // header, 3 songs of 林间乐队, footer
        assertEquals(1, searches());
        // Rows 1 and 3 are songs; row 0 is the header.
        assertEquals("晨光里的公路", name(list, 1));
        assertEquals("公路之歌", name(list, 3));

        // Row 2, the middle song, is the one the toast names.
        row(list, 2).performClick();
        waitFor(() -> "正在播放：夜行列车".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.requests().contains("POST /iflyhome/music_control/play"));
        waitFor(() -> server.requests().contains("GET /music/audio/s003.wav"));   // the device plays it
    }

    @Test
    public void enterSearchesAtOnceAndNoHitSaysThereIsNothingMore() throws Exception {
        MusicSearchActivity screen = Robolectric.buildActivity(MusicSearchActivity.class).setup().get();
        EditText edit = screen.findViewById(R.id.search_edit);
        edit.setText("没有这首歌");
        // Only a key-down event is sent.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Polls with real sleeps and idle but never moves the clock forward.
        for (int i = 0; i < 300 && !"没有更多结果了".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(30);
            idle();                                  // the clock stands: no debounce has run
        }
        assertEquals("没有更多结果了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, searches());
    }
}
