package com.calvania.mysecurityV2.datav2.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Answer of the updates, deletes and commands, and the body of the server's 4xx errors.
 * error_id 0 means success. The camera rtsp command also gets the stream's rtsp_url and its
 * max_duration in seconds.
 */
@JsonPropertyOrder({
        "error_id",
        "error_desc",
        "rtsp_url",
        "max_duration"
})
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GenericResponse {

    @JsonProperty("error_id")
    private Integer errorId;
    @JsonProperty("error_desc")
    private String errorDesc;
    @JsonProperty("rtsp_url")
    private String rtspUrl;
    @JsonProperty("max_duration")
    private Integer maxDuration;

    @JsonProperty("error_id")
    public Integer getErrorId() {
        return errorId;
    }

    @JsonProperty("error_desc")
    public String getErrorDesc() {
        return errorDesc;
    }

    @JsonProperty("rtsp_url")
    public String getRtspUrl() {
        return rtspUrl;
    }

    @JsonProperty("max_duration")
    public Integer getMaxDuration() {
        return maxDuration;
    }

}
