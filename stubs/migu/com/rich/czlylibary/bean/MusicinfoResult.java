/*
 * Stand-in for the Migu music SDK's song-info result (com.rich.czlylibary, not served):
 * {"resCode": "000000" on success, "resMsg", "musicInfo": {...}}.
 */
package com.rich.czlylibary.bean;

public class MusicinfoResult {
    private String resCode;
    private String resMsg;
    private MusicInfo musicInfo;

    public String getResCode() {
        return resCode;
    }

    public String getResMsg() {
        return resMsg;
    }

    /** null unless resCode is "000000". */
    public MusicInfo getMusicInfo() {
        return musicInfo;
    }

    @Override
    public String toString() {
        return "MusicinfoResult{resCode='" + resCode + "', resMsg='" + resMsg + "', musicInfo=" + musicInfo + "}";
    }
}
