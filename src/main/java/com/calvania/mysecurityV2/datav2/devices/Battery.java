package com.calvania.mysecurityV2.datav2.devices;

import com.calvania.mysecurityV2.R;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Battery of a device: {"level": n}, n from 0 to 10, or -1 (unknown), -2 or 255 (none).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Battery {

    @JsonProperty("level")
    private Integer level;

    @JsonProperty("level")
    public Integer getLevel() {
        return level;
    }

    // Maps a level of 0 to 10 to an icon: 9 and up full, 7-8 -> 80, 5-6 -> 60, 3-4 -> 40, 1-2 -> 20,
    // 0 or below -> 0. Callers hide the icon for -1, -2 and 255 themselves.
    public static int getBatteryIconResId(int level) {
        if (level > 8) {
            return R.drawable.picto_battery_100;
        } else if (level > 6) {
            return R.drawable.picto_battery_80;
        } else if (level > 4) {
            return R.drawable.picto_battery_60;
        } else if (level > 2) {
            return R.drawable.picto_battery_40;
        } else if (level > 0) {
            return R.drawable.picto_battery_20;
        }
        return R.drawable.picto_battery_0;
    }

}
