/*
 * Jackson 1.x model of the gateway's modem block, read only: it has getters but no setters, so
 * Jackson fills the private fields through their annotations.
 */
package com.calvania.mysecurityV2.datav2.gateway;

import com.calvania.mysecurityV2.datav2.devices.Signal;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The gateway's mobile modem. is_modem is 0 without a modem and 1 with one; the signal, bearer
 * (e.g. "3G") and operator describe its connection.
 */
@JsonPropertyOrder({
        "is_modem",
        "signal",
        "data_network_bearer",
        "network_operator"
})
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Modem {

    // Boxed, so a missing is_modem reads as null; compare with equals or check for null before
    // unboxing.
    @JsonProperty("is_modem")
    private Integer isModem;
    // Nested object; Signal.getSignalIconResId on it needs its level set, so check both the signal
    // and its level for null first.
    @JsonProperty("signal")
    private Signal signal;
    @JsonProperty("data_network_bearer")
    private String dataNetworkBearer;
    @JsonProperty("network_operator")
    private String networkOperator;

    @JsonProperty("is_modem")
    public Integer getIsModem() {
        return isModem;
    }

    @JsonProperty("signal")
    public Signal getSignal() {
        return signal;
    }

    @JsonProperty("data_network_bearer")
    public String getDataNetworkBearer() {
        return dataNetworkBearer;
    }

    @JsonProperty("network_operator")
    public String getNetworkOperator() {
        return networkOperator;
    }

}
