/*
 * Holds the remote rating config read by LibRate2RateController and RateController: the ask
 * switch, the percentage gate, the comma-separated share counts, the style string and the
 * user-group code. v2rate_language and v2rate_max_times are stored and exposed but not read by the
 * other code here. The string fields stay null until set, and showRateDialog calls methods on the
 * switch and show-time values, so those must be filled first.
 */
package com.miribex.face.rate.controller;

public class RateParamBean {

    private String v2ask_switch;
    private String v2rate_language;
    private long v2rate_max_times;
    private long v2rate_rate;
    private String v2rate_show_time;
    private String v2rate_style_show;
    private long v2rate_user;

    public String getV2ask_switch() {
        return v2ask_switch;
    }

    public String getV2rate_language() {
        return v2rate_language;
    }

    public long getV2rate_max_times() {
        return v2rate_max_times;
    }

    public long getV2rate_rate() {
        return v2rate_rate;
    }

    public String getV2rate_show_time() {
        return v2rate_show_time;
    }

    public String getV2rate_style_show() {
        return v2rate_style_show;
    }

    public long getV2rate_user() {
        return v2rate_user;
    }

    public void setV2ask_switch(String v2ask_switch) {
        this.v2ask_switch = v2ask_switch;
    }

    public void setV2rate_language(String v2rate_language) {
        this.v2rate_language = v2rate_language;
    }

    public void setV2rate_max_times(long v2rate_max_times) {
        this.v2rate_max_times = v2rate_max_times;
    }

    public void setV2rate_rate(long v2rate_rate) {
        this.v2rate_rate = v2rate_rate;
    }

    public void setV2rate_show_time(String v2rate_show_time) {
        this.v2rate_show_time = v2rate_show_time;
    }

    public void setV2rate_style_show(String v2rate_style_show) {
        this.v2rate_style_show = v2rate_style_show;
    }

    public void setV2rate_user(long v2rate_user) {
        this.v2rate_user = v2rate_user;
    }
}
