package com.iflytek.cyber.car.model.music;

import java.util.List;

/**
 * One song list with its name and cover. The songs come in "items" (device music service) or in
 * "songs" (the app's own music API); both hold Song, whose "source_icon" key maps to sourceIcon.
 */
public class SongList {
    public String image;
    public String name;
    public List<Song> items;
    public List<Song> songs;
}
