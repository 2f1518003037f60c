/*
 * Audio channel for alarms and notifications. It hands AudioChannel a MediaPlayer, a Speaker and a
 * null speaker type, where SpeechSynthesizer passes IVS_SYNCED. setIndicator is an empty hook for
 * subclasses.
 */
package cn.zenvemex.iace.zenvemex;

public class Notifications extends AudioChannel {
    /**
     * 构造函数
     * @param mediaPlayer
     * @param speaker
     */
    public Notifications(MediaPlayer mediaPlayer, Speaker speaker) {
        super(mediaPlayer, speaker, null);
    }

    /**
     * 闹钟/通知状态改变回调
     * @param state 当前状态，详情参见IndicatorState枚举
     */
    public void setIndicator(IndicatorState state) {
    }

    /**
     * 闹钟/通知状态
     */
    public enum IndicatorState {
        /**
         * 关闭
         */
        OFF("OFF"),
        /**
         * 打开
         */
        ON("ON"),
        /**
         * 状态未知
         */
        UNKNOWN("UNKNOWN");

        /**
         * Holds the text that toString returns; each constant passes its own name.
         */
        private String m_name;

        IndicatorState(String name) {
            m_name = name;
        }

        public String toString() {
            return m_name;
        }
    }
}
