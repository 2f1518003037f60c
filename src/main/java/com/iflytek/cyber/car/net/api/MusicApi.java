/*
 * Retrofit calls for music: list song groups, page through a group's songs or search results, and
 * ask the server to play a single song or a whole group, each play call returning the resulting
 * MusicState.
 */
package com.iflytek.cyber.car.net.api;

import com.iflytek.cyber.car.model.music.MusicRequest;
import com.iflytek.cyber.car.model.music.MusicState;
import com.iflytek.cyber.car.model.music.Song;
import com.iflytek.cyber.car.model.music.SongGroups;
import com.iflytek.cyber.car.model.music.SongList;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MusicApi {

    @GET("/music/groups")
    Call<SongGroups> loadSongGroups();

    /**
     * type and id fill the two path segments, while page and limit become query parameters, so
     * page 2 with limit 20 requests /music/{type}/{id}/songs?page=2&limit=20.
     */
    @GET("/music/{type}/{id}/songs")
    Call<SongList> getSongs(@Path("type") String type,
                            @Path("id") String groupId,
                            @Query("page") int page,
                            @Query("limit") int limit);

    @Headers({"Content-Type: application/json"})
    @POST("/music_control/play")
    Call<MusicState> playMusic(@Body MusicRequest request);

    @Headers({"Content-Type: application/json"})
    @POST("/music_control/play_group")
    Call<MusicState> playGroupMusic(@Body MusicRequest request);

    @GET("/music/search")
    Call<List<Song>> search(@Query("keyword") String keyword, @Query("page") int page, @Query("limit") int limit);

}
