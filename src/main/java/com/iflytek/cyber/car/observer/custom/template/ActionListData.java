package com.iflytek.cyber.car.observer.custom.template;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.iflytek.cyber.car.model.music.MusicImage;

import java.util.List;

/**
 * Gson target for an ActionList template: a title, a countdown and the selectable items.
 */
public class ActionListData {
    private long countDown;
    private String mainTitle;
    private List<Items> items;

    public long getCountDown() {
        return countDown;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public List<Items> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * One row. eventPayload is the complete event posted when the row is chosen; it is kept as the
     * raw JSON, so serializing it again gives the same text (numbers are not turned into doubles).
     */
    public static class Items {
        private String eventName;
        private JsonElement eventPayload;
        private MusicImage label;
        private String title;
        private String subTitle;

        public String getEventName() {
            return eventName;
        }

        public JsonElement getEventPayload() {
            return eventPayload;
        }

        public MusicImage getLabel() {
            return label;
        }

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }
    }
}
