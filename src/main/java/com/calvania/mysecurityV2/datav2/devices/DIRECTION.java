/*
 * Maps each movement direction and home-position action to a short code, and turns a code back
 * into a constant by case-insensitive lookup.
 */
package com.calvania.mysecurityV2.datav2.devices;

public enum DIRECTION {

    RIGHT("R"),
    RIGHT_DOWN("RD"),
    DOWN("D"),
    LEFT_DOWN("LD"),
    LEFT("L"),
    LEFT_UP("LU"),
    UP("U"),
    RIGHT_UP("RU"),
    SET_HOME_POSITION("SH"),
    GO_HOME_POSITION("GH");


    private String value;

    public String getValue() {
        return value;
    }

    DIRECTION(String value) {

        this.value = value;
    }

    /**
     * Returns the constant whose code equals the text ignoring case, so "rd" gives RIGHT_DOWN;
     * null or an unknown code gives null.
     */
    public static DIRECTION fromString(String text) {
        if (text != null) {
            for (DIRECTION b : DIRECTION.values()) {
                if (text.equalsIgnoreCase(b.value)) {
                    return b;
                }
            }
        }
        return null;
    }

}
