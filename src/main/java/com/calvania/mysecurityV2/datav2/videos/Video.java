/*
 * Maps one entry of the videos answer through Jackson annotations on private fields and getters.
 * With no setters, Jackson fills the fields directly. getParentClass ties each Video to its list
 * type Videos, and getId gives the video id as the item id. Keys the class does not know are
 * skipped when reading, and null fields are left out when writing.
 */
package com.calvania.mysecurityV2.datav2.videos;

import com.calvania.mysecurityV2.datav2.Item;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * One recorded video: title, record time and length as text, whether it is new, and the
 * addresses of its thumbnail and of the video itself.
 */
@JsonPropertyOrder({
        "video_id",
        "video_title",
        "video_record_time_string",
        "video_length_string",
        "is_new",
        "snapshot_uri",
        "video_uri"
})
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Video extends Item<Videos> {

    @JsonProperty("video_id")
    private String videoId;
    @JsonProperty("video_title")
    private String videoTitle;
    @JsonProperty("video_record_time_string")
    private String videoRecordTimeString;
    @JsonProperty("video_length_string")
    private String videoLengthString;
    // Boxed, so it stays null when the answer has no is_new key; check for null before unboxing
    // it.
    @JsonProperty("is_new")
    private Boolean isNew;
    // A nested object of the form {"address": ...}, read into VideoUri; null when the key is
    // absent.
    @JsonProperty("snapshot_uri")
    private VideoUri snapshotURI;
    @JsonProperty("video_uri")
    private VideoUri videoURI;

    @JsonProperty("video_id")
    public String getVideoId() {
        return videoId;
    }

    @JsonProperty("video_title")
    public String getVideoTitle() {
        return videoTitle;
    }

    @JsonProperty("video_record_time_string")
    public String getVideoRecordTimeString() {
        return videoRecordTimeString;
    }

    @JsonProperty("video_length_string")
    public String getVideoLengthString() {
        return videoLengthString;
    }

    @JsonProperty("is_new")
    public Boolean getIsNew() {
        return isNew;
    }

    @JsonProperty("snapshot_uri")
    public VideoUri getSnapshotURI() {
        return snapshotURI;
    }

    @JsonProperty("video_uri")
    public VideoUri getVideoURI() {
        return videoURI;
    }

    // The item id is this String as it stands. Video ids are text, unlike the Integer ids of
    // devices and scenes.
    @Override
    public String getId() {
        return getVideoId();
    }

    // Names Videos as the list class that holds this item type.
    @Override
    public Class<Videos> getParentClass() {
        return Videos.class;
    }

    // The fixed singular "video", beside the list key "videos" used by Videos.
    @Override
    public String getKeyName() {
        return "video";
    }

}
