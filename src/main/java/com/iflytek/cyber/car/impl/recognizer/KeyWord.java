/*
 * Keyword strings that onWakeUp matches by exact string equality in a switch against the keyword
 * reported by the wake engine, so their spacing, including the trailing blanks, must match
 * exactly.
 */
package com.iflytek.cyber.car.impl.recognizer;

public interface KeyWord {
    String PAUSE_MUSIC = "zan4 ting2 bo1 fang4  ";
    String START_MUSIC = "ji4 xu4 bo1 fang4  ";
    String VOLUME_UP = "yin1 liang4 tiao2 da4  ";
    String VOLUME_DOWN = "yin1 liang4 tiao2 xiao3  ";
    String NEXT_SONG = "xia4 yi4 shou3  ";
    String LAST_SONG = "shang4 yi4 shou3  ";
    String WAKE_UP_1 = "lai2 xiao3 fei1  ";
    String WAKE_UP_2 = "hai1 xiao3 fei1  ";
    String WAKE_UP_3 = "lan2 xiao3 fei1  ";
    String WAKE_UP_4 = "hei1 xiao3 fei1  ";
}
