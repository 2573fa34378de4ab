/*
 * Holds one tracked step: its name, start and end times, status, and error code and message, all
 * as Strings that stay null until set. TrackEventList creates each bean and adds it to its list
 * before handing it out, so a caller fills the returned instance in place and nothing needs to be
 * stored back. No setter checks formats or that the end follows the start.
 */
package com.belleria.faceu.sdk.common.inf;

/** One tracked step of the SDK session, uploaded with sdk_close. */
public class TrackEventBean {
    private String event_name;
    private String event_start_time;
    private String event_end_time;
    private String event_status;
    private String event_error_code;
    private String event_error_message;

    public String getEvent_name() {
        return event_name;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public String getEvent_start_time() {
        return event_start_time;
    }

    public void setEvent_start_time(String event_start_time) {
        this.event_start_time = event_start_time;
    }

    public String getEvent_end_time() {
        return event_end_time;
    }

    public void setEvent_end_time(String event_end_time) {
        this.event_end_time = event_end_time;
    }

    public String getEvent_status() {
        return event_status;
    }

    public void setEvent_status(String event_status) {
        this.event_status = event_status;
    }

    public String getEvent_error_code() {
        return event_error_code;
    }

    public void setEvent_error_code(String event_error_code) {
        this.event_error_code = event_error_code;
    }

    public String getEvent_error_message() {
        return event_error_message;
    }

    public void setEvent_error_message(String event_error_message) {
        this.event_error_message = event_error_message;
    }
}
