/*
 * Models a battery as a Jackson 1.x bean and adds two derived views: a drawable resource id chosen
 * from the numeric level, and a whole-hour figure computed from battery_life. Null fields are
 * omitted on output, and unrecognised keys are kept in a side map so they round-trip. Both derived
 * methods unbox their Integer source, so they need that field to be set.
 */
package com.calvania.mysecurityV2.datav2.gateway;

import com.calvania.mysecurityV2.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonPropertyOrder({
        "level",
        "value",
        "charging",
        "battery_life",
        "battery_mode",
        "battery_mode_start_time"
})
@JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
public class Battery {

    @JsonProperty("level")
    private Integer level;
    @JsonProperty("value")
    private String value;
    @JsonProperty("charging")
    private Integer charging;
    @JsonProperty("battery_life")
    private Integer batteryLife;
    @JsonProperty("battery_mode")
    private Integer batteryMode;
    @JsonProperty("battery_mode_start_time")
    private Integer batteryModeStartTime;
    // Collects JSON keys not mapped to a named property. setAdditionalProperty fills it, and it is
    // written back through getAdditionalProperties.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The level
     */
    @JsonProperty("level")
    public Integer getLevel() {
        return level;
    }

    // Picks an icon by testing the level against two special values first and then against
    // descending thresholds, and the first match wins. Because 255 is checked before the ranges,
    // it gets its own icon instead of falling into "above 8". The mapping is: above 8 gives 100, 7
    // to 8 gives 80, 5 to 6 gives 60, 3 to 4 gives 40, and 1 to 2 gives 20. For example, level 5
    // fails the tests for above 8 and above 6, passes above 4, and returns picto_battery_60.
    public int getBatteryIconResId()  {
        // Comparing the Integer with an int literal unboxes it, so this is a numeric comparison,
        // and a null level throws NullPointerException here.
        if (this.level == -1)  {
            return R.drawable.picto_battery_0;
        } else if (this.level == 255)  {
            return R.drawable.picto_battery_no;
        } else if (this.level > 8)  {
            return R.drawable.picto_battery_100;
        } else if (this.level > 6)  {
            return R.drawable.picto_battery_80;
        } else if (this.level > 4)  {
            return R.drawable.picto_battery_60;
        } else if (this.level > 2)  {
            return R.drawable.picto_battery_40;
        } else if (this.level > 0)  {
            return R.drawable.picto_battery_20;
        }
        // Reached for 0 and for any negative level other than -1, which the first branch already
        // handled.
        return R.drawable.picto_battery_0;
    }

    /**
     * @param level The level
     */
    @JsonProperty("level")
    public void setLevel(Integer level) {
        this.level = level;
    }

    /**
     * @return The value
     */
    @JsonProperty("value")
    public String getValue() {
        return value;
    }

    /**
     * @param value The value
     */
    @JsonProperty("value")
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return The charging
     */
    @JsonProperty("charging")
    public Integer getCharging() {
        return charging;
    }

    /**
     * @param charging The charging
     */
    @JsonProperty("charging")
    public void setCharging(Integer charging) {
        this.charging = charging;
    }

    /**
     * @return The batteryLife
     */
    @JsonProperty("battery_life")
    public Integer getBatteryLife() {
        return batteryLife;
    }

    /**
     * @param batteryLife The battery_life
     */
    @JsonProperty("battery_life")
    public void setBatteryLife(Integer batteryLife) {
        this.batteryLife = batteryLife;
    }

    /**
     * @return The batteryMode
     */
    @JsonProperty("battery_mode")
    public Integer getBatteryMode() {
        return batteryMode;
    }

    /**
     * @param batteryMode The battery_mode
     */
    @JsonProperty("battery_mode")
    public void setBatteryMode(Integer batteryMode) {
        this.batteryMode = batteryMode;
    }

    /**
     * @return The batteryModeStartTime
     */
    @JsonProperty("battery_mode_start_time")
    public Integer getBatteryModeStartTime() {
        return batteryModeStartTime;
    }

    /**
     * @param batteryModeStartTime The battery_mode_start_time
     */
    @JsonProperty("battery_mode_start_time")
    public void setBatteryModeStartTime(Integer batteryModeStartTime) {
        this.batteryModeStartTime = batteryModeStartTime;
    }

    // Reflection-based comparison of every field, including the side map, so two batteries are
    // equal only when all of them match.
    @Override
    public boolean equals(Object o) {
        return EqualsBuilder.reflectionEquals(this, o);
    }

    // Returns the live map rather than a copy. Entries added here are written out as top-level
    // keys.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // A repeated unknown key overwrites the earlier entry of the same name.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Gives the whole quotient of battery_life divided by 60 using int division, which truncates
    // toward zero: 150 gives 2 and 59 gives 0. battery_life must be set, because unboxing a null
    // throws NullPointerException.
    public int getHoursAutonomy() {
        return this.batteryLife / 60;
    }
}
