/*
 * Jackson 1.x model of one alert, read from the alerts GET with unknown keys skipped and written
 * with null fields left out, in the listed key order. As an Item it gives alert_id as its String
 * id, Alerts as its parent list type and "alert" as its key name, so the shared list code can
 * handle alerts beside the other item kinds.
 */
package com.calvania.mysecurityV2.datav2.alerts;

import com.calvania.mysecurityV2.datav2.Item;
import com.calvania.mysecurityV2.datav2.videos.Video;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * One alert of a gateway: its text, the time it happened as text, whether it is still new
 * (unread) and the videos recorded with it.
 */
@JsonPropertyOrder({
        "alert_id",
        "alert_desc",
        "alert_time_string",
        "is_new",
        "videos"
})
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Alert extends Item<Alerts> {

    @JsonProperty("alert_id")
    private String alertId;
    @JsonProperty("alert_desc")
    private String alertDesc;
    @JsonProperty("alert_time_string")
    private String alertTimeString;
    @JsonProperty("is_new")
    private Boolean isNew;
    // Starts as an empty list, so an alert whose JSON has no videos key still gives a list to loop
    // over instead of null.
    @JsonProperty("videos")
    private List<Video> videos = new ArrayList<Video>();

    @JsonProperty("alert_id")
    public String getAlertId() {
        return alertId;
    }

    @JsonProperty("alert_desc")
    public String getAlertDesc() {
        return alertDesc;
    }

    @JsonProperty("alert_time_string")
    public String getAlertTimeString() {
        return alertTimeString;
    }

    // Boxed, so it is null when the answer has no is_new key; check for null before unboxing it.
    @JsonProperty("is_new")
    public Boolean getIsNew() {
        return isNew;
    }

    @JsonProperty("videos")
    public List<Video> getVideos() {
        return videos;
    }

    @Override
    public String getId() {
        return getAlertId();
    }

    @Override
    public Class<Alerts> getParentClass() {
        return Alerts.class;
    }

    @Override
    public String getKeyName() {
        return "alert";
    }

}
