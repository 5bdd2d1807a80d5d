package com.calvania.mysecurityV2.datav2.gateway;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * One USB port of the gateway. A state of -1 means the port is not used; otherwise type names
 * what is plugged in.
 */
@JsonPropertyOrder({
        "state",
        "type"
})
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class UsbPort {

    @JsonProperty("state")
    private Integer state;
    @JsonProperty("type")
    private String type;

    @JsonProperty("state")
    public Integer getState() {
        return state;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

}
