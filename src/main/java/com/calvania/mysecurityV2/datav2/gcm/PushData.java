/*
 * Jackson 1.x request model built by the app and written with its three keys in the listed order;
 * any field left null is omitted from the body. Filling it through the setters is all that is
 * needed before it is written.
 */
package com.calvania.mysecurityV2.datav2.gcm;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Body of the push registration POST. remove_value "1" unregisters the token; left out, it
 * registers it.
 */
@JsonPropertyOrder({
        "device_token",
        "device_type",
        "remove_value"
})
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PushData {

    @JsonProperty("device_token")
    private String deviceToken;
    @JsonProperty("device_type")
    private String deviceType;
    // A String, not a flag: for a register body leave it null, so NON_NULL drops the key entirely
    // instead of sending any value.
    @JsonProperty("remove_value")
    private String removeValue;

    @JsonProperty("device_token")
    public String getDeviceToken() {
        return deviceToken;
    }

    @JsonProperty("device_token")
    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    @JsonProperty("device_type")
    public String getDeviceType() {
        return deviceType;
    }

    @JsonProperty("device_type")
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    @JsonProperty("remove_value")
    public String getRemoveValue() {
        return removeValue;
    }

    @JsonProperty("remove_value")
    public void setRemoveValue(String removeValue) {
        this.removeValue = removeValue;
    }

}
