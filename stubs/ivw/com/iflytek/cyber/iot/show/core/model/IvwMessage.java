// Stand-in for the wake-word engine's result model, com.iflytek.cyber.iot.show.core.model.IvwMessage:
// the Gson target of the JSON that IvwHandler hands to onWakeUp, {"rlt":[{"keyword":"..."}]}.
package com.iflytek.cyber.iot.show.core.model;

import java.util.List;

public class IvwMessage {
    private List<Rlt> rlt;

    public List<Rlt> getRlt() {
        return rlt;
    }

    public static class Rlt {
        /**
         * The recognised phrase in pinyin with tones, as listed in KeyWord.
         */
        private String keyword;

        public String getKeyword() {
            return keyword;
        }
    }
}
