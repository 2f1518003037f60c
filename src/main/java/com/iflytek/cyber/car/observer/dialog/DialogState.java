/*
 * Lists the four dialog states, each pairing a constant with its lowercase name string.
 */
package com.iflytek.cyber.car.observer.dialog;

public enum DialogState {
    LISTENING("listening"),
    IDLE("idle"),
    THINKING("thinking"),
    SPEAKING("speaking");
    public String name;
    DialogState(String name){
        this.name=name;
    }
}
