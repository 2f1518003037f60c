/*
 * Parses a music search reply with Gson into MusicSearchResponse, as MusicSearchActivity does, and
 * checks Song.getFromSearch. Results become songs in their order, null entries are skipped, and a
 * reply with no results gives an empty list.
 */
package com.iflytek.cyber.car.model.music;

import com.rich.gson.Gson;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Song.getFromSearch over a search reply parsed as MusicSearchActivity parses it. */
public class SongTest {

    @Test
    public void searchResultsBecomeSongsInOrderSkippingEmptyEntries() {
        // The middle result is null. The other two carry different fields, and each song keeps the
        // fields its own entry supplies.
        MusicSearchResponse reply = new Gson().fromJson("{\"results\":[{\"id\":\"s003\",\"name\":\"夜行列车\","
                + "\"source\":\"demo\"},null,{\"id\":\"s012\",\"name\":\"公路之歌\",\"available\":true}]}", MusicSearchResponse.class);
        List<Song> songs = Song.getFromSearch(reply.getResults());
        assertEquals(2, songs.size());
        assertEquals("夜行列车", songs.get(0).name);
        assertEquals("demo", songs.get(0).source);
        assertEquals("s012", songs.get(1).id);

        // "{}" has no results array at all. getFromSearch must still return an empty list instead
        // of failing.
        assertTrue(Song.getFromSearch(new Gson().fromJson("{}", MusicSearchResponse.class).getResults()).isEmpty());
    }
}
