package com.beldetra.remind.libaray.entitys;

import java.io.Serializable;

/**
 * One emotion result from the emotion server. Field names follow the server's JSON keys, so
 * fastjson reads and writes it through the bean getters and setters; both apps also exchange it
 * as serialized bytes.
 */
public class EmoResult implements Serializable {

    /**
     * Keep this unchanged: bytes written with another serialVersionUID fail to deserialize in the
     * other app.
     */
    private static final long serialVersionUID = 1L;

    /** Main emotion key, one of K D C Y M W T. */
    private String rc_main;
    /**
     * Renaming a field's getter or setter changes the JSON key that fastjson maps to it.
     */
    private String rc_main_value;
    private String resultcode;
    /** Time of the result as yyyyMMddHHmmss. */
    private String servertime;
    /**
     * MusicData.emoResultId holds this value for the song chosen for the result.
     */
    private String result_id;
    private String exciting;
    private String exciting_trend;

    public String getRc_main() {
        return rc_main;
    }

    public void setRc_main(String rc_main) {
        this.rc_main = rc_main;
    }

    public String getRc_main_value() {
        return rc_main_value;
    }

    public void setRc_main_value(String rc_main_value) {
        this.rc_main_value = rc_main_value;
    }

    public String getResultcode() {
        return resultcode;
    }

    public void setResultcode(String resultcode) {
        this.resultcode = resultcode;
    }

    public String getServertime() {
        return servertime;
    }

    public void setServertime(String servertime) {
        this.servertime = servertime;
    }

    public String getResult_id() {
        return result_id;
    }

    public void setResult_id(String result_id) {
        this.result_id = result_id;
    }

    public String getExciting() {
        return exciting;
    }

    public void setExciting(String exciting) {
        this.exciting = exciting;
    }

    public String getExciting_trend() {
        return exciting_trend;
    }

    public void setExciting_trend(String exciting_trend) {
        this.exciting_trend = exciting_trend;
    }
}
