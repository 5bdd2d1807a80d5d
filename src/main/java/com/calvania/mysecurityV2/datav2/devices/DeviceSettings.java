/*
 * Holds a device's settings as JSON: a name and six integer options map to typed fields in a fixed
 * key order, while any other key is kept in a side map and written back out beside them. Null
 * fields are left out when writing, so only the values that are set appear. Equality and hashing
 * work by reflection over every instance field, the side map included.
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
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonPropertyOrder({
        "name",
        "partarm1_mode",
        "partarm2_mode",
        "sensitivity",
        "enable_detection",
        "detection_mode",
        "continuous_recording"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class DeviceSettings {

    @JsonProperty("name")
    private String name;

    // Integer rather than int, so an absent key stays null and is omitted on write instead of
    // becoming 0.
    @JsonProperty("partarm1_mode")
    private Integer partarm1Mode;

    @JsonProperty("partarm2_mode")
    private Integer partarm2Mode;

    @JsonProperty("sensitivity")
    private Integer sensitivity;

    @JsonProperty("enable_detection")
    private Integer enableDetection;

    @JsonProperty("detection_mode")
    private Integer detectionMode;

    @JsonProperty("continuous_recording")
    private Integer continuousRecording;

    // Receives keys with no matching field; JsonIgnore stops the map from appearing as its own
    // key, since its entries are emitted through the any-getter.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return
     * The name
     */
    @JsonProperty("name")
    public String getName() {
        return name;
    }

    /**
     * @param name
     * The name
     */
    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return
     * The partarm1Mode
     */
    @JsonProperty("partarm1_mode")
    public Integer getPartarm1Mode() {
        return partarm1Mode;
    }

    /**
     * @param partarm1Mode
     * The partarm1_mode
     */
    @JsonProperty("partarm1_mode")
    public void setPartarm1Mode(Integer partarm1Mode) {
        this.partarm1Mode = partarm1Mode;
    }

    /**
     * @return
     * The partarm2Mode
     */
    @JsonProperty("partarm2_mode")
    public Integer getPartarm2Mode() {
        return partarm2Mode;
    }

    /**
     * @param partarm2Mode
     * The partarm2_mode
     */
    @JsonProperty("partarm2_mode")
    public void setPartarm2Mode(Integer partarm2Mode) {
        this.partarm2Mode = partarm2Mode;
    }

    /**
     * @return
     * The sensitivity
     */
    @JsonProperty("sensitivity")
    public Integer getSensitivity() {
        return sensitivity;
    }

    /**
     * @param sensitivity
     * The sensitivity
     */
    @JsonProperty("sensitivity")
    public void setSensitivity(Integer sensitivity) {
        this.sensitivity = sensitivity;
    }

    /**
     * @return
     * The enableDetection
     */
    @JsonProperty("enable_detection")
    public Integer getEnableDetection() {
        return enableDetection;
    }

    /**
     * @param enableDetection
     * The enable_detection
     */
    @JsonProperty("enable_detection")
    public void setEnableDetection(Integer enableDetection) {
        this.enableDetection = enableDetection;
    }

    /**
     * @return
     * The detectionMode
     */
    @JsonProperty("detection_mode")
    public Integer getDetectionMode() {
        return detectionMode;
    }

    /**
     * @param detectionMode
     * The detection_mode
     */
    @JsonProperty("detection_mode")
    public void setDetectionMode(Integer detectionMode) {
        this.detectionMode = detectionMode;
    }

    /**
     * @return
     * The continuousRecording
     */
    @JsonProperty("continuous_recording")
    public Integer getContinuousRecording() {
        return continuousRecording;
    }

    /**
     * @param continuousRecording
     * The continuous_recording
     */
    @JsonProperty("continuous_recording")
    public void setContinuousRecording(Integer continuousRecording) {
        this.continuousRecording = continuousRecording;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares every non-static, non-transient field by reflection, additionalProperties
        // included, so two settings with equal typed fields but different unknown keys are
        // unequal; null or an object of an unrelated class gives false.
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    // Hashes the same fields that equals compares, so equal instances hash alike.
    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Hands back the live map itself; changes to it show up in equals, hashCode and the next
        // write.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // Invoked for each unmatched key while reading; a later value for the same key replaces
        // the earlier one, and because the map takes part in hashCode, adding entries changes the
        // hash of an instance already stored in a hash set.
        this.additionalProperties.put(name, value);
    }

}
