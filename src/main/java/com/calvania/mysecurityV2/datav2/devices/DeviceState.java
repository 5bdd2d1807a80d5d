/*
 * Holds a device's state as a bean that Jackson 1.x reads from and writes to JSON. Every typed
 * value is a nullable wrapper, so a key missing from the JSON stays null, and under NON_NULL
 * inclusion it is left out again when the object is written. Keys that match no property are
 * caught by the any-setter into a side map and written back by the any-getter, so they survive a
 * round trip. merge folds a second, possibly partial, state into this one field by field, and only
 * the non-null values of the incoming state overwrite the current ones.
 */
package com.calvania.mysecurityV2.datav2.devices;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Fixes the order in which Jackson writes the named keys and has no effect on reading. Because of
 * NON_NULL, a key whose field is null is skipped entirely rather than written as null.
 */
@JsonPropertyOrder({
        "onoff",
        "level",
        "power_level",
        "cumulated_power",
        "temperature",
        "temperature_unit",
        "humidity",
        "zoom_level",
        "zoom_level_max",
        "pan_tilt",
        "record_max_length",
        "voice_record_max_length"
})
@JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
public class DeviceState {

    // Each field is a wrapper type rather than a primitive so that null can stand for "not
    // reported". merge relies on this to tell a missing value from a real 0.
    @JsonProperty("onoff")
    private Integer onoff;
    @JsonProperty("level")
    private Integer level;
    @JsonProperty("power_level")
    private Integer powerLevel;
    @JsonProperty("cumulated_power")
    private Integer cumulatedPower;
    @JsonProperty("temperature")
    private Integer temperature;
    // This is the only non-numeric value in the state. merge treats it like the others and
    // replaces it only when the incoming value is non-null.
    @JsonProperty("temperature_unit")
    private String temperatureUnit;
    @JsonProperty("humidity")
    private Integer humidity;
    @JsonProperty("zoom_level")
    private Integer zoomLevel;
    @JsonProperty("zoom_level_max")
    private Integer zoomLevelMax;
    @JsonProperty("pan_tilt")
    private Integer panTilt;
    @JsonProperty("record_max_length")
    private Integer recordMaxLength;
    @JsonProperty("voice_record_max_length")
    private Integer voiceRecordMaxLength;
    // Holds every JSON key that matches none of the named properties. setAdditionalProperty fills
    // it, and it is written back out through getAdditionalProperties rather than as a property of
    // its own.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The onoff
     */
    @JsonProperty("onoff")
    public Integer getOnoff() {
        return onoff;
    }

    /**
     * @param onoff The onoff
     */
    @JsonProperty("onoff")
    public void setOnoff(Integer onoff) {
        // Setting null clears the value. It is then omitted on serialization, and when this object
        // is the argument of merge it leaves the target's value untouched.
        this.onoff = onoff;
    }

    /**
     * @return The level
     */
    @JsonProperty("level")
    public Integer getLevel() {
        return level;
    }

    /**
     * @param level The level
     */
    @JsonProperty("level")
    public void setLevel(Integer level) {
        this.level = level;
    }

    /**
     * @return The powerLevel
     */
    @JsonProperty("power_level")
    public Integer getPowerLevel() {
        return powerLevel;
    }

    /**
     * @param powerLevel The power_level
     */
    @JsonProperty("power_level")
    public void setPowerLevel(Integer powerLevel) {
        this.powerLevel = powerLevel;
    }

    /**
     * @return The cumulatedPower
     */
    @JsonProperty("cumulated_power")
    public Integer getCumulatedPower() {
        return cumulatedPower;
    }

    /**
     * @param cumulatedPower The cumulated_power
     */
    @JsonProperty("cumulated_power")
    public void setCumulatedPower(Integer cumulatedPower) {
        this.cumulatedPower = cumulatedPower;
    }

    /**
     * @return The temperature
     */
    @JsonProperty("temperature")
    public Integer getTemperature() {
        return temperature;
    }

    /**
     * @param temperature The temperature
     */
    @JsonProperty("temperature")
    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    /**
     * @return The temperatureUnit
     */
    @JsonProperty("temperature_unit")
    public String getTemperatureUnit() {
        return temperatureUnit;
    }

    /**
     * @param temperatureUnit The temperature_unit
     */
    @JsonProperty("temperature_unit")
    public void setTemperatureUnit(String temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    /**
     * @return The humidity
     */
    @JsonProperty("humidity")
    public Integer getHumidity() {
        return humidity;
    }

    /**
     * @param humidity The humidity
     */
    @JsonProperty("humidity")
    public void setHumidity(Integer humidity) {
        this.humidity = humidity;
    }

    /**
     * @return The zoomLevel
     */
    @JsonProperty("zoom_level")
    public Integer getZoomLevel() {
        return zoomLevel;
    }

    /**
     * @param zoomLevel The zoom_level
     */
    @JsonProperty("zoom_level")
    public void setZoomLevel(Integer zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    /**
     * @return The zoomLevelMax
     */
    @JsonProperty("zoom_level_max")
    public Integer getZoomLevelMax() {
        return zoomLevelMax;
    }

    /**
     * @param zoomLevelMax The zoom_level_max
     */
    @JsonProperty("zoom_level_max")
    public void setZoomLevelMax(Integer zoomLevelMax) {
        this.zoomLevelMax = zoomLevelMax;
    }

    /**
     * @return The panTilt
     */
    @JsonProperty("pan_tilt")
    public Integer getPanTilt() {
        return panTilt;
    }

    /**
     * @param panTilt The pan_tilt
     */
    @JsonProperty("pan_tilt")
    public void setPanTilt(Integer panTilt) {
        this.panTilt = panTilt;
    }

    /**
     * @return The recordMaxLength
     */
    @JsonProperty("record_max_length")
    public Integer getRecordMaxLength() {
        return recordMaxLength;
    }

    /**
     * @param recordMaxLength The record_max_length
     */
    @JsonProperty("record_max_length")
    public void setRecordMaxLength(Integer recordMaxLength) {
        this.recordMaxLength = recordMaxLength;
    }

    /**
     * @return The voiceRecordMaxLength
     */
    @JsonProperty("voice_record_max_length")
    public Integer getVoiceRecordMaxLength() {
        return voiceRecordMaxLength;
    }

    /**
     * @param voiceRecordMaxLength The voice_record_max_length
     */
    @JsonProperty("voice_record_max_length")
    public void setVoiceRecordMaxLength(Integer voiceRecordMaxLength) {
        this.voiceRecordMaxLength = voiceRecordMaxLength;
    }

    // Compares the two objects field by field through reflection, including the extra-property
    // map, so states that differ only in an unknown key are unequal. A null argument gives false.
    @Override
    public boolean equals(Object o) {
        return EqualsBuilder.reflectionEquals(this, o);
    }

    // Returns the live map, not a copy, so any change a caller makes to it shows up in later
    // serialization and in equals.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this once per unrecognised key while reading. A repeated key replaces the
    // earlier value because the map keeps one entry per name.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Overlays a partial update: for each typed field, a non-null value in state wins and a null
    // keeps the current value. For example, with current level 3 and onoff 1, and incoming level
    // null and onoff 0, the result is level 3 and onoff 0, since 0 is a value and not an absence.
    // The extra-property map is not merged. state must be non-null because its getters are called
    // directly.
    public void merge(final DeviceState state) {
        // Each line calls the getter twice, once to test and once to copy. Swapping the two
        // ternary branches would invert the rule and let nulls erase known values.
        this.onoff = (state.getOnoff() == null) ? this.onoff : state.getOnoff();
        this.level = (state.getLevel() == null) ? this.level : state.getLevel();
        this.powerLevel = (state.getPowerLevel() == null) ? this.powerLevel : state.getPowerLevel();
        this.cumulatedPower = (state.getCumulatedPower() == null) ? this.cumulatedPower : state.getCumulatedPower();
        this.temperature = (state.getTemperature() == null) ? this.temperature : state.getTemperature();
        this.temperatureUnit = (state.getTemperatureUnit() == null) ? this.temperatureUnit : state.getTemperatureUnit();
        this.humidity = (state.getHumidity() == null) ? this.humidity : state.getHumidity();
        this.zoomLevel = (state.getZoomLevel() == null) ? this.zoomLevel : state.getZoomLevel();
        this.zoomLevelMax = (state.getZoomLevelMax() == null) ? this.zoomLevelMax : state.getZoomLevelMax();
        this.panTilt = (state.getPanTilt() == null) ? this.panTilt : state.getPanTilt();
        this.recordMaxLength = (state.getRecordMaxLength() == null) ? this.recordMaxLength : state.getRecordMaxLength();
        this.voiceRecordMaxLength = (state.getVoiceRecordMaxLength() == null) ? this.voiceRecordMaxLength : state.getVoiceRecordMaxLength();
    }
}
