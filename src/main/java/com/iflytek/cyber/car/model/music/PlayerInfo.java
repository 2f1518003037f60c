/*
 * Plain model of player info: an audio item id, its content and a list of Control entries, plus a
 * static Provider holding a name and a logo.
 */
package com.iflytek.cyber.car.model.music;

import com.iflytek.cyber.iot.show.core.model.Content;

import java.util.List;

/**
 * controls holds entries of the inner Control class.
 */
public class PlayerInfo {

    public String audioItemId;
    public Content content;
    public List<Control> controls;

    public static class Provider {
        public String name;
        public MusicImage logo;
    }

    public class Control {
        public String type;
        public String name;
        public boolean enabled;
        public boolean selected;
    }
}
