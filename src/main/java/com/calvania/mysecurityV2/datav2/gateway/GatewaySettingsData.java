package com.calvania.mysecurityV2.datav2.gateway;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Wrapper that writes as {"gateway_settings": {...}}, the body of a gateway update. Only the
 * settings that were set are sent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GatewaySettingsData {

    @JsonProperty("gateway_settings")
    private GatewaySettings gatewaySettings;

    @JsonProperty("gateway_settings")
    public GatewaySettings getGatewaySettings() {
        return gatewaySettings;
    }

    @JsonProperty("gateway_settings")
    public void setGatewaySettings(GatewaySettings gatewaySettings) {
        this.gatewaySettings = gatewaySettings;
    }

}
