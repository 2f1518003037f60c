/*
 * Robolectric tests of the music tab opened from MainActivity's tab sheet through MusicRun's
 * openMusicTab. With no box, the tab asks the user to connect one. With a box whose device has no
 * music, the bind button opens a web page built from the DSN. Once the box's DSN is stored, the
 * recommended lists and the now-playing card appear. Player state flows from the engine's play and
 * renderPlayerInfo calls through MusicStorage to the card, and the card's buttons are recorded in
 * engine.buttons.
 */
package com.iflytek.cyber.car.ui.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.iflytek.cyber.car.MusicRun;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.model.music.MusicStorage;
import com.iflytek.cyber.car.ui.activity.DeviceActivity;
import com.iflytek.cyber.car.ui.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The music tab of MainActivity's tab sheet, with and without a voice box, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MusicTabFragmentTest extends MusicRun {

    @Test
    public void withoutABoxTheTabAsksToConnectOne() {
        openMusicTab();
        // Without connectBox, only the bluetooth request layout is shown, and its connect button
        // opens the device screen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_request_bluetooth).getVisibility());
        activity.findViewById(R.id.btn_connect).performClick();
        assertEquals(DeviceActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDeviceWithoutMusicShowsTheBindButtonToItsRedirectPage() throws Exception {
        openMusicTab();
        // The phone's own DSN is captured with its hyphens removed before the box connects.
        String phoneDsn = dsn().replace("-", "");
        connectBox();    // the tab asks about the device id it holds at that moment: the app's own DSN
        waitFor(() -> activity.findViewById(R.id.layout_request_device).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_request_bluetooth).getVisibility());

        activity.findViewById(R.id.btn_bond_device).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // Base URL, bind path, "YOUR_CLIENT_ID." and the hyphen-free DSN. For example, a DSN
        // "ab-cd" gives device_id=YOUR_CLIENT_ID.abcd.
        assertEquals(server.baseUrl() + "/iflyhome/music/bind?device_id=YOUR_CLIENT_ID." + phoneDsn,
                web.getStringExtra("custom_url"));
    }

    @Test
    public void withABoxTheTabShowsTheRecommendedListsAndTheNowPlayingCardWhoseButtonsReachTheEngine() throws Exception {
        openMusicTab();
        connectBox();
        waitFor(() -> "BK1234".equals(dsn()));   // the box's own authorisation stored its DSN
        controller.pause().resume();             // the user comes back to the app
        RecyclerView board = activity.findViewById(R.id.music_board);
        // Two recommended lists are expected once the tab reloads.
        waitFor(() -> board.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_request_bluetooth).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_request_device).getVisibility());
        assertEquals("开车必听", ((TextView) row(board, 0).findViewById(R.id.album_title)).getText().toString());

        engine.play(server.baseUrl() + "/music/audio/s001.wav");
        engine.renderPlayerInfo("{\"content\":{\"title\":\"晨光里的公路\",\"titleSubtext1\":\"林间乐队\","
                + "\"art\":{\"sources\":[{\"url\":\"" + server.baseUrl() + "/static/cover.jpg\"}]}}}");
        // The card is read only after MusicStorage reports playback, so the title and
        // titleSubtext1 sent in the player info have reached it.
        waitFor(() -> MusicStorage.get().isMusicPlaying());
        assertEquals("晨光里的公路", ((TextView) activity.findViewById(R.id.song)).getText().toString());
        assertEquals("林间乐队", ((TextView) activity.findViewById(R.id.artist)).getText().toString());

        activity.findViewById(R.id.next).performClick();
        activity.findViewById(R.id.previous).performClick();
        // Pressing play while music is playing is expected to send PAUSE. containsAll ignores
        // order and any other buttons recorded.
        activity.findViewById(R.id.play).performClick();
        idle();
        assertTrue(engine.buttons.toString(), engine.buttons.containsAll(java.util.Arrays.asList("NEXT", "PREVIOUS", "PAUSE")));
        assertTrue(!MusicStorage.get().isMusicPlaying());

        // Pressing play again after the pause must send PLAY as the most recent button.
        activity.findViewById(R.id.play).performClick();
        idle();
        assertEquals("PLAY", engine.buttons.get(engine.buttons.size() - 1));
    }
}
