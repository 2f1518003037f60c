/* Stand-in for AMap's com.amap.api.navi.enums.SoundQuality (not usable here): the built-in voice quality the app asks for. */
package com.amap.api.navi.enums;

public enum SoundQuality {
    High_Quality
}
