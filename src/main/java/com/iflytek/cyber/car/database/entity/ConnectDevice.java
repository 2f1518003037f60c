/*
 * Holds the state of one connected device and derives its capability flags from its protocol
 * version. Callers fill the public fields and call setPropertyByProtocol once protocolVersion is
 * set; toString gives a readable dump of the state.
 */
package com.iflytek.cyber.car.database.entity;

import org.jetbrains.annotations.NotNull;

public class ConnectDevice {
    private static final String DEVICE_TYPE_CAR_CHARGE = "2";
    private static final String DEVICE_TYPE_HEADSET = "3";
    public static final String DEVICE_TYPE_HOLDER_OLD = "1";
    private static final String DEVICE_TYPE_HOLDER_NEW = "1.1";

    public static final String PAGE_TYPE_COMMON = "1";
    public static final String PAGE_TYPE_NO_FM = "2";

    public static final String NAVI_TYPE_DRIVE = "drive";
    public static final String NAVI_TYPE_WALK = "walk";
    public static final String NAVI_TYPE_RIDE = "ride";

    /**
     * Default navigation mode, equal to the drive value.
     */
    public static final String NAVI_TYPE_DEFAULT = NAVI_TYPE_DRIVE;

    public String name;
    public String typeId;
    public String pageID;
    public String protocolVersion;
    /**
     * A boxed Boolean, so it can be null as well as true or false; toString then prints null.
     */
    public Boolean isConnected;
    public String musicSource;
    public String prefix = "BK";
    public long lastTime;

    /**
     * These capability flags start false and setPropertyByProtocol only ever sets them to true,
     * never back to false, so a second call with another version adds to the earlier flags.
     */
    public boolean canWakeByVoice = false;
    public boolean canRecord = false;
    public boolean hasAtCommand = false;
    public boolean hasAtDisconnected = false;

    //当前的导航模式
    public String naviType;

    //推送需要的设备标识
    public String deviceToken;

    /**
     * protocolVersion must be non-null, because switching on a null String throws
     * NullPointerException. Example: version 1.1 sets voice wake, AT command and AT disconnect; 1
     * sets only the first two; 2 sets voice wake and recording; 3 sets recording only; any other
     * value changes nothing.
     */
    public void setPropertyByProtocol() {
        switch (protocolVersion) {
            case DEVICE_TYPE_HOLDER_OLD:
                canWakeByVoice = true;
                hasAtCommand = true;
                break;
            case DEVICE_TYPE_HOLDER_NEW:
                canWakeByVoice = true;
                hasAtCommand = true;
                hasAtDisconnected = true;
                break;
            case DEVICE_TYPE_CAR_CHARGE:
                canWakeByVoice = true;
                canRecord = true;
                break;
            case DEVICE_TYPE_HEADSET:
                canRecord = true;
                break;
            default:
                break;
        }
    }

    @Override
    public @NotNull
    String toString() {
        return "ConnectDevice{" +
                "name='" + name + '\'' +
                ", pageID='" + pageID + '\'' +
                ", protocolVersion='" + protocolVersion + '\'' +
                ", isConnected=" + isConnected +
                ", musicSource='" + musicSource + '\'' +
                ", prefix='" + prefix + '\'' +
                ", lastTime=" + lastTime +
                ", canWakeByVoice=" + canWakeByVoice +
                ", canRecord=" + canRecord +
                ", hasAtCommand=" + hasAtCommand +
                ", hasAtDisconnected=" + hasAtDisconnected +
                ", naviType=" + naviType +
                ", deviceToken=" + deviceToken +
                '}';
    }
}
