package com.calvania.mysecurityV2.datav2.devices;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Body of a device command: {"param1": ..., "param2": ...}. What each holds depends on the
 * command (a level, a zoom step, a pan direction and speed, a text, audio). An unset one is left
 * out.
 */
@JsonPropertyOrder({
        "param1",
        "param2"
})
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class DeviceCmdParameters {

    @JsonProperty("param1")
    private String param1;
    @JsonProperty("param2")
    private String param2;

    @JsonProperty("param1")
    public String getParam1() {
        return param1;
    }

    @JsonProperty("param1")
    public void setParam1(String param1) {
        this.param1 = param1;
    }

    @JsonProperty("param2")
    public String getParam2() {
        return param2;
    }

    @JsonProperty("param2")
    public void setParam2(String param2) {
        this.param2 = param2;
    }

}
