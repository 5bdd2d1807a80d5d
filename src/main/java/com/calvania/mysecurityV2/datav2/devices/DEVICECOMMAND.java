/*
 * Maps each device command to the lowercase token it carries, and turns a token back into a
 * command by case-insensitive match.
 */
package com.calvania.mysecurityV2.datav2.devices;

public enum DEVICECOMMAND {

    SHUTTER_SWITCH_UP("up"),
    SHUTTER_SWITCH_DOWN("down"),
    SHUTTER_SWITCH_STOP("stop"),

    PLUG_ON("on"),
    PLUG_OFF("off"),
    PLUG_RESET("resetcumulatedpower"),

    DIMMER_SWITCH_ON("on"),
    DIMMER_SWITCH_OFF("off"),
    DIMMER_SWITCH_LEVEL("level"),

    CAMERA_SNAPSHOT("snapshot"),
    CAMERA_RTSP("rtsp"),
    CAMERA_TS("ts"),
    CAMERA_FLV("flv"),
    CAMERA_PAN("pan"),
    CAMERA_ZOOM("zoom"),
    CAMERA_PLAYVOICE("playvoice"),
    CAMERA_RECORDSTART("recordstart"),
    CAMERA_RECORDSTOP("recordstop"),
    CAMERA_TTS("tts");


    private String value;

    public String getValue() {
        return value;
    }

    DEVICECOMMAND(String value) {

        this.value = value;
    }

    /**
     * Scans constants in declaration order and returns the first whose token matches ignoring
     * case, so "ON" yields PLUG_ON, never DIMMER_SWITCH_ON, which has the same token; null or
     * unmatched text returns null.
     */
    public static DEVICECOMMAND fromString(String text) {
        if (text != null) {
            for (DEVICECOMMAND b : DEVICECOMMAND.values()) {
                if (text.equalsIgnoreCase(b.value)) {
                    return b;
                }
            }
        }
        return null;
    }

}
