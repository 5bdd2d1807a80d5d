/*
 * Reads a refresh message's JSON into boxed or object fields, so any key missing from the message
 * reads back as null. No field has a default. Unknown keys are skipped, which lets messages carry
 * extra fields.
 */
package com.calvania.mysecurityV2.datav2.xmpp;

import com.calvania.mysecurityV2.datav2.devices.DeviceState;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * JSON body of an XMPP refresh message: the gateway and, by subject, the id of the item to
 * reload, or for a device the new state to merge.
 */
@JsonPropertyOrder({
        "gateway_id",
        "device_id",
        "device_state",
        "log_id",
        "scene_id",
        "alert_id",
        "video_id"
})
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class XmppBodyResponse {

    // Integer rather than int, so a message without gateway_id gives null and not 0; unboxing it
    // unchecked throws NullPointerException.
    @JsonProperty("gateway_id")
    private Integer gatewayId;
    @JsonProperty("device_id")
    private Integer deviceId;
    // Parsed into the DeviceState model as a whole object, not as an id.
    @JsonProperty("device_state")
    private DeviceState deviceState;
    @JsonProperty("log_id")
    private Integer logId;
    @JsonProperty("scene_id")
    private Integer sceneId;
    // alert_id and video_id are text, while the other ids are Integer; this matches
    // Video.getVideoId being a String.
    @JsonProperty("alert_id")
    private String alertId;
    @JsonProperty("video_id")
    private String videoId;

    @JsonProperty("gateway_id")
    public Integer getGatewayId() {
        return gatewayId;
    }

    @JsonProperty("device_id")
    public Integer getDeviceId() {
        return deviceId;
    }

    @JsonProperty("device_state")
    public DeviceState getDeviceState() {
        return deviceState;
    }

    @JsonProperty("log_id")
    public Integer getLogId() {
        return logId;
    }

    @JsonProperty("scene_id")
    public Integer getSceneId() {
        return sceneId;
    }

    @JsonProperty("alert_id")
    public String getAlertId() {
        return alertId;
    }

    @JsonProperty("video_id")
    public String getVideoId() {
        return videoId;
    }

}
