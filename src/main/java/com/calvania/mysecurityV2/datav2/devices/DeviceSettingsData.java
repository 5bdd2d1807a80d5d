/*
 * Wraps a single DeviceSettings under the device_settings key and keeps any other top-level keys
 * in a side map; null settings are left out when written.
 */
package com.calvania.mysecurityV2.datav2.devices;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class DeviceSettingsData {

    @JsonProperty("device_settings")
    private DeviceSettings deviceSettings;

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The deviceSettings
     */
    @JsonProperty("device_settings")
    public DeviceSettings getDeviceSettings() {
        return deviceSettings;
    }

    /**
     * 
     * @param deviceSettings
     *     The device_settings
     */
    @JsonProperty("device_settings")
    public void setDeviceSettings(DeviceSettings deviceSettings) {
        this.deviceSettings = deviceSettings;
    }

    @Override
    public boolean equals(Object obj) {
        // Reflection compares the settings field through DeviceSettings.equals and the side map by
        // its entries, so two wrappers are equal only when both match.
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    /**
     * Hashes the same fields that equals compares, so equal wrappers hash alike.
     */
    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, so a caller's changes reach the next write and the equality check.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // Stores each unmatched top-level key as Jackson reads it; a repeated key keeps its last
        // value.
        this.additionalProperties.put(name, value);
    }

}
